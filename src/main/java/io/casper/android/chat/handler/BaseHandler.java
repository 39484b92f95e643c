/*
 * Gives each dispatcher subclass a public Handler field, assigned by its owner before dispatching.
 */
package io.casper.android.chat.handler;

import android.os.Handler;

public class BaseHandler
{
  public Handler mHandler;
}
