/*
 * Vertical-list RecyclerView that calls an optional ScrollCallback whenever a scroll leaves the
 * last item in view. The constructor installs its own LinearLayoutManager, and the scroll listener
 * reads its counts.
 */
package io.casper.android.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class EndlessRecyclerView extends RecyclerView {
  
  // context
  private Context mContext;
  
  // endless scrolling data
  private LinearLayoutManager mLayoutManager;
  private int mVisibleItemCount;
  private int mTotalItemCount;
  private int mPastVisiblesItems;
  
  // scroll callback
  public interface ScrollCallback {
    void onEndReached();
  }
  
  // members
  private ScrollCallback mScrollCallback;

  public EndlessRecyclerView(Context context) {
    this(context, null);
  }

  public EndlessRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    
    // init layout manager
    mLayoutManager = new LinearLayoutManager(mContext);
    setLayoutManager(mLayoutManager);
    
    // init scroller
    setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // algorithm for infinite/endless scrolling
        mVisibleItemCount = mLayoutManager.getChildCount();
        mTotalItemCount = mLayoutManager.getItemCount();
        mPastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
        
        // Visible child count plus first visible position reaching the item count means the last
        // item is on screen: 4 children from position 6 of 10 items gives 10 >= 10. This fires on
        // every scroll event while it holds, so the callback must tolerate repeated calls.
        if ((mVisibleItemCount + mPastVisiblesItems) >= mTotalItemCount) {
          if (mScrollCallback != null) {
            mScrollCallback.onEndReached();
          }
        }
      }
    });
  }
  
  public void setScrollCallback(ScrollCallback callback) {
    mScrollCallback = callback;
  }
}
