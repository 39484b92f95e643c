package io.casper.android.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.jalvizo.imoji.sdk.Imoji;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.casper.android.CasperApplication;
import io.casper.android.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker layer of the editor. Stickers are drawables placed at a position relative to the view's
 * size, so they stay in place when the view is resized. A new sticker appears in the middle and
 * is selected; while the view is enabled a touch selects the topmost sticker under the finger and
 * drags it. The change listener hears the sticker count after every add and remove.
 */
public class StickerView extends View {

    private static final String TAG = "StickerView";

    public interface StickerChangeListener {
        void onStickerCountChanged(int amount);
    }

    private final List<Sticker> mStickers = new ArrayList<Sticker>();
    /** Picasso keeps targets weakly: the pending Imoji loads are held here until they end. */
    private final List<Target> mPendingTargets = new ArrayList<Target>();

    private Context mContext;
    private Sticker mSelected;
    private Sticker mDragged;
    private float mLastX;
    private float mLastY;
    private StickerChangeListener mChangeListener;

    public StickerView(Context context) {
        super(context);
        mContext = context;
    }

    public void setup(Context context) {
        mContext = context;
    }

    public void setChangeListener(StickerChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    public void addDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        Sticker sticker = new Sticker(drawable);
        mStickers.add(sticker);
        mSelected = sticker;
        onStickersChanged();
    }

    /**
     * Loads the Imoji's image and adds it as a sticker once it has arrived.
     */
    public void addImoji(Imoji imoji) {
        String url = imoji.getImageUrl(Imoji.ImageFormat.Png, Imoji.ImageSize.ImageSizeThumbnail);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mPendingTargets.remove(this);
                addDrawable(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                mPendingTargets.remove(this);
                DebugLog.error(TAG, "Loading the Imoji sticker failed");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        mPendingTargets.add(target);
        CasperApplication.getPicasso().load(url).into(target);
    }

    public void removeSelected() {
        if (mSelected != null && mStickers.remove(mSelected)) {
            // the next tap removes the sticker that is now on top
            mSelected = mStickers.isEmpty() ? null : mStickers.get(mStickers.size() - 1);
            onStickersChanged();
        }
    }

    public void removeAll() {
        mStickers.clear();
        mSelected = null;
        mDragged = null;
        onStickersChanged();
    }

    /**
     * Positions are relative to the view's size, so a new size only needs a redraw.
     */
    public void reposition() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = findSticker(x, y);
                if (mDragged == null) {
                    return false;
                }
                mSelected = mDragged;
                // the touched sticker comes to the top
                mStickers.remove(mDragged);
                mStickers.add(mDragged);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragged != null && getWidth() > 0 && getHeight() > 0) {
                    mDragged.centerX += (x - mLastX) / getWidth();
                    mDragged.centerY += (y - mLastY) / getHeight();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragged = null;
                break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : mStickers) {
            int[] bounds = bounds(sticker);
            sticker.drawable.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
            sticker.drawable.draw(canvas);
        }
    }

    private Sticker findSticker(float x, float y) {
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            int[] bounds = bounds(mStickers.get(i));
            if (x >= bounds[0] && x <= bounds[2] && y >= bounds[1] && y <= bounds[3]) {
                return mStickers.get(i);
            }
        }
        return null;
    }

    /**
     * A sticker's longer side is a third of the view's shorter side; it keeps its aspect ratio.
     */
    private int[] bounds(Sticker sticker) {
        float side = Math.min(getWidth(), getHeight()) / 3f;
        int intrinsicWidth = sticker.drawable.getIntrinsicWidth();
        int intrinsicHeight = sticker.drawable.getIntrinsicHeight();
        float width = side;
        float height = side;
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            if (intrinsicWidth >= intrinsicHeight) {
                height = side * intrinsicHeight / intrinsicWidth;
            } else {
                width = side * intrinsicWidth / intrinsicHeight;
            }
        }
        float cx = sticker.centerX * getWidth();
        float cy = sticker.centerY * getHeight();
        return new int[]{(int) (cx - width / 2), (int) (cy - height / 2),
                (int) (cx + width / 2), (int) (cy + height / 2)};
    }

    private void onStickersChanged() {
        invalidate();
        if (mChangeListener != null) {
            mChangeListener.onStickerCountChanged(mStickers.size());
        }
    }

    private static class Sticker {
        final Drawable drawable;
        float centerX = 0.5f;
        float centerY = 0.5f;

        Sticker(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
