/*
 * Posts received and sent messages to a MessageListener on the Handler's thread, in the order they
 * are dispatched.
 */
package io.casper.android.chat.handler;

import io.casper.android.listeners.MessageListener;
import io.casper.android.messages.Message;

public class PacketHandler extends BaseHandler
{
  private MessageListener mPacketListener;

  public void setPacketListener(MessageListener listener) {
    mPacketListener = listener;
  }

  public void dispatchReceived(final Message scMessage) {
    if (mPacketListener != null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          mPacketListener.onMessageReceived(scMessage);
        }
      });
    }
  }

  /**
   * Called by the writer thread only after a write returns; with no listener set, both dispatch
   * methods drop the message.
   */
  public void dispatchSent(final Message scMessage) {
    if (mPacketListener != null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          mPacketListener.onMessageSent(scMessage);
        }
      });
    }
  }
}
