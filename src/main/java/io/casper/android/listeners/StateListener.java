/*
 * Callback notified with the new connection state whenever it changes.
 */
package io.casper.android.listeners;

import io.casper.android.chat.ChatSession;

public interface StateListener {
    void onStateChanged(ChatSession.ConnectionState status);
}
