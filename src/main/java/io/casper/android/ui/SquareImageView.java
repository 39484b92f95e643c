/*
 * ImageView whose measured height is always set to its measured width.
 */
package io.casper.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square ImageView that dynamically adjusts it's height to match it's width
 */
public class SquareImageView extends ImageView {
  
  public SquareImageView(Context context) {
    super(context);
  }
  
  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // ImageView measures first, then the height is replaced with the measured width and the height
    // spec is ignored: a view measured 300 px wide ends up 300 by 300.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}
