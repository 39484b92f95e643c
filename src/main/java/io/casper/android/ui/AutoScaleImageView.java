package io.casper.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import io.casper.android.log.DebugLog;

/**
 * Automatically resizes the View's bounds to the ImageView's drawable dimensions.
 */
public class AutoScaleImageView extends ImageView {
  
  private static final String TAG = "AutoScaleImageView";
  
  private int mGravity = Gravity.CENTER;
  
  public AutoScaleImageView(Context context) {
    this(context, null);
  }
  
  public AutoScaleImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public AutoScaleImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  @Override
  public void setScaleType(ScaleType scaleType) {
    super.setScaleType(scaleType);
    
    // update component view offsets
    updatePadding();
    
    // update view size
    updateLayoutParams();
  }
  
  public void setGravity(int gravity) {
    mGravity = gravity;
    
    // update component view offsets
    updatePadding();
    
    // update view size
    updateLayoutParams();
  }
  
  /**
   * Sizes the view from the parent's current size, the drawable's intrinsic size and the scale
   * type. It returns without changes when the parent, drawable or layout params are missing, so it
   * has to run again once they exist.
   */
  private void updateLayoutParams() {
    ViewGroup parentView = getParentView();
    if (parentView == null) {
      // parent is not set. wait for a !null parent object
      DebugLog.error(TAG, "Attempting to Init LayoutParams, but Parent View is null");
      return;
    }
    
    Drawable backgroundDrawable = getDrawable();
    if (backgroundDrawable == null) {
      // no drawable to position within view. do nothing
      return;
    }
    
    ScaleType scaleType = getScaleType();
    if (scaleType == null) {
      // unasssigned scalType. do nothing
      return;
    }
    
    final int parentWidth = parentView.getWidth();
    final int parentHeight = parentView.getHeight();
    DebugLog.debugFormat(TAG, "initLayoutParams [width=%s, height=%s]", parentWidth, parentHeight);
    
    final int drawableWidth = backgroundDrawable.getIntrinsicWidth();
    final int drawableHeight = backgroundDrawable.getIntrinsicHeight();
    DebugLog.debugFormat(TAG, "initLayoutParams [intrinsicWidth=%s, intrinsicHeight=%s]",
      drawableWidth, drawableHeight);
    
    Size backgroundSize = null;
    
    switch(scaleType) {
      case FIT_CENTER:
        // maintain the background aspect ratio. fit the largest dimension
        float fitCenterAspectRatio =
          ((float) drawableWidth / drawableHeight) / ((float) parentWidth / parentHeight);
        // Ratio of the drawable's aspect to the parent's aspect. Drawable 200x100 in parent
        // 100x100 gives 2.0, so the size becomes 100x50. A zero parent or drawable dimension makes
        // this ratio Infinity or NaN.
        if (fitCenterAspectRatio > 1) {
          // drawable is relatively wider
          backgroundSize = new Size(parentWidth, (int) (parentHeight / fitCenterAspectRatio));
        } else {
          // drawable is relatively taller
          backgroundSize = new Size((int) (parentWidth * fitCenterAspectRatio), parentHeight);
        }
        break;
      case CENTER_CROP:
        // maintain the aspect ratio. show a portion of the background for the smallest dimension
        float centerCropAspectRatio =
          ((float) drawableWidth / drawableHeight) / ((float) parentWidth / parentHeight);
        // Same ratio as FIT_CENTER, but the other dimension is stretched past the parent. With a
        // ratio of 2.0 in a 100x100 parent the view becomes 200x100, so it overflows its parent.
        if (centerCropAspectRatio > 1) {
          // drawable is relatively wider
          backgroundSize = new Size((int) (parentWidth * centerCropAspectRatio), parentHeight);
        } else {
          // drawable is relatively taller
          backgroundSize = new Size(parentWidth, (int) (parentHeight / centerCropAspectRatio));
        }
        break;
      default:
        // fill the parent's entire width/height
        backgroundSize = new Size(parentWidth, parentHeight);
        break;
    }
    
    // use the scaled size to resize the view
    int width = backgroundSize.width;
    int height = backgroundSize.height;
    
    ViewGroup.LayoutParams params = getLayoutParams();
    if (params == null) {
      // LayoutParams are not yet initialized
      DebugLog.error(TAG, "Attempting to Init LayoutParams, but Parent LayoutParams is null");
      return;
    }
    
    // A computed zero, such as a parent that has not been laid out yet, falls back to WRAP_CONTENT
    // instead of giving the view zero size.
    params.width = (width == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
    params.height = (height == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
    
    // set component view's layout dimens
    setLayoutParams(params);
    DebugLog.debugFormat(TAG, "initLayoutParams [layoutParams.width=%s, layoutParams.height=%s]",
      params.width, params.height);
  }
  
  /**
   * Padding is only used for CENTER_CROP, to push the oversized content toward the chosen gravity
   * edge. All other scale types clear the padding to zero.
   */
  private void updatePadding() {
    ViewGroup parentView = getParentView();
    if (parentView == null) {
      // parent is not set. do nothing
      DebugLog.error(TAG, "Attempting to Init Padding, but View has no Parent View");
      return;
    }
    
    Drawable backgroundDrawable = getDrawable();
    if (backgroundDrawable == null) {
      // no drawable to position within view. do nothing
      DebugLog.error(TAG, "Attempting to Init Padding, but View has no Background Drawable.");
      return;
    }
    
    if (getScaleType() != ScaleType.CENTER_CROP) {
      // only change positioning if needed
      setPadding(0, 0, 0, 0);
      DebugLog.debugFormat(TAG, "initPadding [left=%s, top=%s, right=%s, bottom=%s]",
        0, 0, 0, 0);
      return;
    }
    
    final int drawableWidth = backgroundDrawable.getIntrinsicWidth();
    final int drawableHeight = backgroundDrawable.getIntrinsicHeight();
    
    final int parentWidth = parentView.getWidth();
    final int parentHeight = parentView.getHeight();
    
    final int gravity = mGravity;
    
    // maintain the aspect ratio. show a portion of the background for the smallest dimension
    float centerCropAspectRatio =
      ((float) drawableWidth / drawableHeight) / ((float) parentWidth / parentHeight);
    Size backgroundSize;
    // The scaled size keeps the drawable's aspect and matches the parent on the shorter side.
    // Drawable 200x100 in parent 100x100 becomes 200x100, so the overflow is 100 px.
    if (centerCropAspectRatio > 1) {
      // drawable is relatively wider
      backgroundSize =
        new Size((int) (drawableWidth * parentHeight / (float) drawableHeight), parentHeight);
    } else {
      // drawable is relatively taller
      backgroundSize =
        new Size(parentWidth, (int) (drawableHeight * parentWidth / (float) drawableWidth));
    }
    
    Rect padding = new Rect();
    
    // The overflow is padded on the gravity side, and horizontal centre gets no padding at all.
    // Left and right are exclusive, with left checked first.
    if (isLeftGravity(gravity)) {
      padding.left = (backgroundSize.width - parentWidth);
    } else if (isRightGravity(gravity)) {
      padding.right = (backgroundSize.width - parentWidth);
    }
    
    if (isTopGravity(gravity)) {
      padding.top = (backgroundSize.height - parentHeight);
    } else if (isBottomGravity(gravity)) {
      padding.bottom = (backgroundSize.height - parentHeight);
    }
    
    // set component view Padding
    setPadding(padding.left, padding.top, padding.right, padding.bottom);
    DebugLog.debugFormat(TAG, "initPadding [left=%s, top=%s, right=%s, bottom=%s]",
      padding.left, padding.top, padding.right, padding.bottom);
  }
  
  private ViewGroup getParentView() {
    ViewParent parent = getParent();
    return (parent instanceof ViewGroup) ? ((ViewGroup) parent) : null;
  }
  
  /**
   * TOP and BOTTOM share bits with CENTER_VERTICAL, so those bits are masked out. Otherwise CENTER
   * would also count as top and bottom. The same holds for the horizontal checks.
   */
  public static boolean isTopGravity(int gravity) {
    return ((gravity & Gravity.TOP & ~Gravity.CENTER_VERTICAL) != 0);
  }
  
  public static boolean isBottomGravity(int gravity) {
    return ((gravity & Gravity.BOTTOM & ~Gravity.CENTER_VERTICAL) != 0);
  }
  
  public static boolean isLeftGravity(int gravity) {
    return ((gravity & Gravity.LEFT & ~Gravity.CENTER_HORIZONTAL) != 0);
  }
  
  public static boolean isRightGravity(int gravity) {
    return ((gravity & Gravity.RIGHT & ~Gravity.CENTER_HORIZONTAL) != 0);
  }
  
  public static class Size {
    
    public final int width;
    public final int height;
    
    public Size(int width, int height) {
      this.width = width;
      this.height = height;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }
  }
}
