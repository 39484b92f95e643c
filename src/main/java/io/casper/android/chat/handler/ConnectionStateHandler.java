/*
 * Forwards connection state changes to a StateListener by posting each one to the Handler's
 * thread, which runs them in posting order.
 */
package io.casper.android.chat.handler;

import io.casper.android.chat.ChatSession;
import io.casper.android.listeners.StateListener;

public class ConnectionStateHandler extends BaseHandler
{
  private StateListener mConnectionStateListener;

  public void setConnectionStateListener(StateListener listener) {
    mConnectionStateListener = listener;
  }

  /**
   * mHandler must be assigned before any dispatch while a listener is set; each post captures its
   * own state value.
   */
  public void dispatchConnectionState(final ChatSession.ConnectionState connectionState) {
    if (mConnectionStateListener != null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          mConnectionStateListener.onStateChanged(connectionState);
        }
      });
    }
  }
}
