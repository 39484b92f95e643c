/*
 * Callback notified of each chat message received or sent.
 */
package io.casper.android.listeners;

import io.casper.android.messages.Message;

public interface MessageListener {
    void onMessageReceived(Message message);
    void onMessageSent(Message message);
}
