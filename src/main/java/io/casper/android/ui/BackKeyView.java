package io.casper.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

public class BackKeyView extends BaseKeyView {
  
  private Context mContext;
  
  /**
   * Constructor
   */
  public BackKeyView(Context context) {
    super(context);
    mContext = context;
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // close the activity
      Activity activity = (Activity) mContext;
      // The context must be an Activity, or this cast throws. Back always finishes the activity
      // and consumes the event.
      activity.finish();
      return true;
    } else {
      // parent view to handle
      return super.dispatchKeyEvent(event);
    }
  }
  
  @Override
  public void onCloseRequest() {
    // do nothing here
  }
  
  // invoke onCloseRequest in super class
  public void invokeBaseClose() {
    super.onCloseRequest();
  }
}
