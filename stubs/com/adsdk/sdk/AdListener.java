/*
 * Stand-in for the MobFox SDK listener (com.adsdk.sdk; no registry serves the SDK).
 */
package com.adsdk.sdk;

public interface AdListener {

    void adClosed(Ad ad, boolean completed);

    void adLoadSucceeded(Ad ad);

    void adShown(Ad ad, boolean succeeded);

    void adClicked();

    void noAdFound();
}
