/*
 * Grid view that reports reaching its end to an optional ScrollCallback. The constructor installs
 * an EndlessScrollListener whose onLoadMore forwards to that callback.
 */
package io.casper.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class EndlessGridView extends GridView {
  
  // context
  private Context mContext;
  
  // scroll callback
  public interface ScrollCallback {
    void onEndReached();
  }
  
  // members
  private ScrollCallback mScrollCallback;

  public EndlessGridView(Context context) {
    this(context, null);
  }

  public EndlessGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    
    setOnScrollListener(new EndlessScrollListener() {
      @Override
      public boolean onLoadMore(int page, int totalItemsCount) {
        // With no callback set, the request is dropped, but true is still returned.
        if (mScrollCallback != null) {
          mScrollCallback.onEndReached();
        }
        return true;
      }
    });
  }
  
  public void setScrollCallback(ScrollCallback callback) {
    mScrollCallback = callback;
  }
}
