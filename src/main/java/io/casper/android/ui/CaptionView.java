/*
 * An editable caption laid over a container view. setType picks its visibility, size, colours,
 * weight and gravity for one of five formats, and each type decides whether the caption drags on
 * both axes or only one. onTouch turns finger moves into X and Y offsets, hides the keyboard while
 * dragging, and tells taps from drags by how long the touch lasts. rotate and applyRotation change
 * mRotation, and onTouch and resetPosition read it, so they behave differently once the caption
 * stands at 90 or 270 degrees. Back presses are caught before the input method and passed to an
 * optional KeyboardCloseListener.
 */
package io.casper.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import io.casper.android.manager.FontManager;
import io.casper.android.log.DebugLog;
import io.casper.android.util.UiUtils;

public class CaptionView extends EditText implements View.OnTouchListener {
  
  // TAG
  private static final String TAG = "CaptionView";
  /**
   * Longest time in milliseconds from ACTION_DOWN to ACTION_UP that still counts as a tap; a touch
   * held 200 ms or longer counts as a drag even if the finger never moved.
   */
  private static final int MAX_CLICK_DURATION = 200;
  
  // caption formats
  public static int TYPE_NONE = 0;
  /**
   * Values accepted by setType; any other value is stored but changes nothing else.
   */
  public static int TYPE_STANDARD = 1;
  public static int TYPE_STANDARD_LEFT = 2;
  public static int TYPE_LARGE_LEFT = 3;
  public static int TYPE_LARGE = 4;
  
  // context
  private Context mContext;
  
  // previous drag position
  private int mPrevX;
  /**
   * Last raw screen coordinates seen by onTouch; each move shifts the view by the difference from
   * these and then replaces them.
   */
  private int mPrevY;
  
  // click time
  private long mStartClickTime;
  
  // members
  private int mStandardTextColour;
  private int mStandardBackgroundColour;
  private int mLargeTextColour;
  private int mLargeBackgroundColour;
  private float mStandardTextSize;
  private float mLargeTextSize;
  private float mScaledDensity;
  
  /**
   * Colours as the caller passed them, before setBackgroundColor adds transparency, so the getters
   * return what was set.
   */
  private int mCurrentTextColour;
  private int mCurrentbackgroundColour;
  
  /**
   * rotate only moves this between 0, 90 and 270.
   */
  private int mType;
  private View mViewContainer;
  private int mRotation = 0;
  
  private boolean mDragEnabled;
  
  // interface for listening to keyboard close events
  public interface KeyboardCloseListener {
    void onKeyboardClosed();
  }
  
  /**
   * Null until set; dispatchKeyEventPreIme checks for null before calling it.
   */
  private KeyboardCloseListener mKeyboardCloseListener;
  
  // custom fontManager
  private FontManager mFontManager;
  
  /**
   * Constructor
   */
  public CaptionView(Context context, View viewContainer) {
    super(context);
    mContext = context;
    mFontManager = new FontManager(mContext);
    mViewContainer = viewContainer;
    mScaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
    // The default EditText size in pixels divided by scaledDensity gives sp, the unit
    // setTextSize(float) takes: 42 px at a scaled density of 3 gives 14 sp.
    mStandardTextSize = new EditText(context).getTextSize() / mScaledDensity;
    // Large captions come out at 150 px on any screen: at scaled density 3 this is 50 sp, which
    // setTextSize turns back into 150 px.
    mLargeTextSize = 150/ mScaledDensity;
    mStandardTextColour = Color.WHITE;
    mStandardBackgroundColour = Color.BLACK;
    mLargeTextColour = Color.WHITE;
    mLargeBackgroundColour = Color.TRANSPARENT;
    
    this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    this.setLongClickable(false);
    this.setOnTouchListener(this);
    int padding = (int) UiUtils.dpToPx(8, context);
    this.setPadding(padding, padding, padding, padding);
    
    //initialize with no type
    setType(TYPE_NONE);

    this.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
      }
      
      @Override
      public void afterTextChanged(Editable s) {
        // Text edits can change a rotated caption's height, so the rotation is applied again to
        // re-centre it. An unrotated caption stays where the user dragged it.
        if (isRotated()) applyRotation(mRotation);
      }
    });
  }
  
  /**
   * Reports the size in sp rather than pixels, so the value can go straight back into setTextSize:
   * 42 px at scaled density 3 reads as 14.
   */
  @Override
  public float getTextSize() {
    return super.getTextSize() / mScaledDensity;
  }
  
  /**
   * Every size change drops focus and, through the clearFocus override, hides the cursor.
   */
  @Override
  public void setTextSize(float size) {
    super.setTextSize(size);
    clearFocus();
  }
  
  @Override
  public void clearFocus() {
    super.clearFocus();
    setCursorVisible(false);
  }
  
  public void setKeyboardCloseListener(KeyboardCloseListener keyboardCloseListener) {
    mKeyboardCloseListener = keyboardCloseListener;
  }
  
  public void setDragEnabled(boolean dragEnabled) {
    mDragEnabled = dragEnabled;
  }
  
  /**
   * Disabling also stops focus and clicks, and onTouch ignores all events while disabled, so a
   * TYPE_NONE caption can't be edited or moved.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    this.setFocusable(enabled);
    this.setFocusableInTouchMode(enabled);
    this.setClickable(enabled);
  }

  /**
   * Rotated captions keep the place applyRotation gave them. Otherwise the caption goes to the
   * left edge, a third of the way down: Y 400 in a 1200 px container. If the container hasn't been
   * laid out yet, its height is 0 and so is Y.
   */
  public void resetPosition() {
    if (!isRotated()) {
      setX(0);
      setY(mViewContainer.getHeight()/3);
    }
  }
  
  public void setTextColor(int color) {
    super.setTextColor(color);
    mCurrentTextColour = color;
  }
  
  /**
   * The view draws the colour at 0.6 alpha through UiUtils.withAlpha, but the colour as given is
   * stored for getBackgroundColor.
   */
  public void setBackgroundColor(int color) {
    super.setBackgroundColor(UiUtils.withAlpha(color, 0.6f));
    mCurrentbackgroundColour = color;
  }
  
  public int getTextColor() {
    return mCurrentTextColour;
  }
  
  public int getBackgroundColor() {
    return mCurrentbackgroundColour;
  }
  
  /**
   * The two standard types span the parent's width with wrap-content height and drag on one axis
   * only. The two large types keep their current layout params, draw bold and drag on both axes.
   */
  public void setType(int type) {
    mType = type;
    // Hidden and disabled; text size and gravity keep whatever the previous type set.
    if (mType == TYPE_NONE) {
      setVisibility(View.GONE);
      setEnabled(false);
      setTextColor(mStandardTextColour);
      setBackgroundColor(mStandardBackgroundColour);
      setBold(false);
    } else if (mType == TYPE_STANDARD) {
      setVisibility(View.VISIBLE);
      setTextSize(mStandardTextSize);
      setTextColor(mStandardTextColour);
      setBackgroundColor(mStandardBackgroundColour);
      setBold(false);
      resetPosition();
      setDragEnabled(false);
      setEnabled(true);
      setGravity(Gravity.CENTER);
      setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    } else if (mType == TYPE_STANDARD_LEFT) {
      setVisibility(View.VISIBLE);
      setTextSize(mStandardTextSize);
      setTextColor(mStandardTextColour);
      setBackgroundColor(mStandardBackgroundColour);
      setBold(false);
      resetPosition();
      setDragEnabled(false);
      setEnabled(true);
      setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    } else if (mType == TYPE_LARGE_LEFT) {
      setVisibility(View.VISIBLE);
      setTextSize(mLargeTextSize);
      setTextColor(mLargeTextColour);
      setBackgroundColor(mLargeBackgroundColour);
      setDragEnabled(true);
      setEnabled(true);
      setBold(true);
      resetPosition();
      setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    } else if (mType == TYPE_LARGE) {
      setVisibility(View.VISIBLE);
      setTextSize(mLargeTextSize);
      setTextColor(mLargeTextColour);
      setBackgroundColor(mLargeBackgroundColour);
      setDragEnabled(true);
      setEnabled(true);
      setBold(true);
      resetPosition();
      setGravity(Gravity.CENTER);
    }
  }
  
  private void setBold(boolean bold) {
    setTypeface(mFontManager.getDefaultTypeface(), (bold) ? Typeface.BOLD : Typeface.NORMAL);
  }
  
  public int getType() {
    return mType;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Returning false passes the event on to EditText's own touch handling.
    if (!isEnabled()) return false;
    
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Start Click Time
        mStartClickTime = System.currentTimeMillis();
        
        // A rotated caption stands upright, so X becomes the axis it always moves on. The other
        // axis is recorded only when drag is enabled, because moves ignore it otherwise.
        if (isRotated()) {
          // update previous X
          mPrevX = (int) event.getRawX();

          // update previous Y
          if (mDragEnabled) mPrevY = (int) event.getRawY();
        } else {
          // update previous Y
          mPrevY = (int) event.getRawY();

          // update previous X
          if (mDragEnabled) mPrevX = (int) event.getRawX();
        }
        
        break;
        
      // Each move shifts the view by the raw change since the last event: with mPrevY 500 and a
      // new raw Y of 530, the view moves down 30 px and mPrevY becomes 530.
      case MotionEvent.ACTION_MOVE:
        // close the keyboard
        UiUtils.hideKeyboard(getContext(), this);
        
        if (isRotated()) {
          // update X
          setX(getX() + (int) event.getRawX() - mPrevX);

          // update Y
          if (mDragEnabled) setY(getY() + (int) event.getRawY() - mPrevY);

          // update previous X
          mPrevX = (int) event.getRawX();

          // update previous Y
          if (mDragEnabled) mPrevY = (int) event.getRawY();
        } else {
          // update Y
          setY(getY() + (int) event.getRawY() - mPrevY);

          // update X
          if (mDragEnabled) setX(getX() + (int) event.getRawX() - mPrevX);

          // update previous Y
          mPrevY = (int) event.getRawY();

          // update previous X
          if (mDragEnabled) mPrevX = (int) event.getRawX();
        }
        
        // Consuming the move keeps EditText's own touch handling from seeing the drag.
        return true;
        
      case MotionEvent.ACTION_UP:
        long clickDuration = System.currentTimeMillis() - mStartClickTime;
        // A 150 ms touch is a tap: the cursor shows and false lets EditText handle it. A 350 ms
        // touch is a drag: focus is dropped and the event is consumed.
        if (clickDuration < MAX_CLICK_DURATION) {
          // handle click event
          DebugLog.debug(TAG, "CaptionView received Click");
          setCursorVisible(true);
        } else {
          // item was dragged
          DebugLog.debug(TAG, "CaptionView was Dragged");
          clearFocus();
          return true;
        }
    }
    
    return false;
  }
  
  @Override
  public boolean dispatchKeyEventPreIme(KeyEvent event) {
    // Runs before the input method sees the key, so the listener hears back presses while the
    // keyboard is open. Only the first, non-repeated ACTION_DOWN starts tracking. The ACTION_UP
    // counts only if it was tracked and not cancelled, and both are consumed.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      KeyEvent.DispatcherState state = getKeyDispatcherState();
      if (state != null) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
          state.startTracking(event, this);
          return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()
          && state.isTracking(event)) {
          if (mKeyboardCloseListener != null) {
            mKeyboardCloseListener.onKeyboardClosed();
          }
          return true;
        }
      }
    }
    
    return super.dispatchKeyEventPreIme(event);
  }
  
  /**
   * Cycles 0 to 90 to 270 and back to 0, skipping 180; any other stored value leaves the caption
   * as it is.
   */
  public void rotate() {
    // update view as necessary
    switch(mRotation) {
      case 0:
        // 0 -> 90
        applyRotation(90);
        break;
      
      case 90:
        // 90 -> 270
        applyRotation(270);
        break;
        
      case 270:
        // 270 -> 0
        applyRotation(0);
        break;
    }
  }
  
  /**
   * The parent must be a FrameLayout, or the cast throws, and it must already be laid out. For 90
   * and 270 the caption is made as wide as the parent is tall and centred, so after turning about
   * its own centre it spans the parent's height. In a 1080 by 1920 parent, X is (1080 - 1920) / 2
   * = -420, which puts its centre at 540.
   */
  public void applyRotation(int rotation) {
    // get the parent view
    FrameLayout parentView = (FrameLayout) getParent();
    
    // get the width and height of the parent's view
    int parentWidth = parentView.getWidth();
    int parentHeight = parentView.getHeight();
    
    // get height of view
    int height = getHeight();
    
    // update rotation
    mRotation = rotation;
    
    // update view as necessary
    if (mRotation == 0) {
      // not rotated
      setX(0);
      // At 0 degrees, resetPosition below overrides this Y and moves the caption a third of the
      // way down.
      setY(0);
      getLayoutParams().width = parentWidth;
    } else if (mRotation == 90) {
      // rotated 90
      setX((parentWidth - parentHeight) / 2);
      // Centres vertically: in a 1920 px parent, a 100 px tall caption gets Y 910.
      setY((parentHeight/2) - (height/2));
      getLayoutParams().width = parentHeight;
    } else if (mRotation == 270) {
      // rotated 270
      setX((parentWidth - parentHeight) / 2);
      setY((parentHeight/2) - (height/2));
      getLayoutParams().width = parentHeight;
    }
    
    // rotate the caption
    setRotation(mRotation);
    // Changing the width field alone doesn't trigger a layout; requestLayout makes the new width
    // take effect.
    requestLayout();
    
    // update position
    resetPosition();
  }
  
  public boolean isRotated() {
    return (mRotation == 90 || mRotation == 270);
  }
}
