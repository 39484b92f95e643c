package io.casper.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Finger drawing layer of the editor. Each touch from down to up is one stroke in the current
 * colour. Undo moves the last stroke to the redo list, redo brings it back, and a new stroke
 * empties the redo list. Touches are only taken while drawing is enabled.
 */
public class DrawingView extends View {

    /**
     * The width is in dp, e.g. 6 dp is 12 px on a display of density 2.0.
     */
    private static final float STROKE_WIDTH_DP = 6;

    private final List<Stroke> mStrokes = new ArrayList<Stroke>();
    private final List<Stroke> mUndoneStrokes = new ArrayList<Stroke>();
    /**
     * One Paint is shared by all strokes; onDraw sets its colour for each stroke.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This is non-null only between a down and its up or cancel.
     */
    private Stroke mCurrentStroke;
    private int mColor = Color.RED;
    private boolean mDrawingEnabled;

    public DrawingView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                STROKE_WIDTH_DP, getResources().getDisplayMetrics()));
    }

    public void setDrawingEnabled(boolean enabled) {
        mDrawingEnabled = enabled;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * The colour of the strokes drawn from now on; earlier strokes keep theirs.
     */
    public void setColor(int color) {
        mColor = color;
    }

    public void undo() {
        // Undo on an empty drawing does nothing; so does redo with nothing undone.
        if (!mStrokes.isEmpty()) {
            mUndoneStrokes.add(mStrokes.remove(mStrokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!mUndoneStrokes.isEmpty()) {
            mStrokes.add(mUndoneStrokes.remove(mUndoneStrokes.size() - 1));
            invalidate();
        }
    }

    /**
     * Removes every stroke; a cleared drawing cannot be brought back with redo.
     */
    public void clearDrawing() {
        mStrokes.clear();
        mUndoneStrokes.clear();
        mCurrentStroke = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDrawingEnabled) {
            // Returning false lets the touches go to the views below while drawing is off.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // getAction includes the pointer index, so events of a second finger reach default and are
        // ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentStroke = new Stroke(mColor);
                mCurrentStroke.path.moveTo(x, y);
                // a dot for a tap without movement
                mCurrentStroke.path.lineTo(x + 0.1f, y + 0.1f);
                mStrokes.add(mCurrentStroke);
                // A new stroke empties the redo list, so undone strokes cannot come back after it.
                mUndoneStrokes.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentStroke != null) {
                    mCurrentStroke.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentStroke != null) {
                    mCurrentStroke.path.lineTo(x, y);
                    mCurrentStroke = null;
                }
                break;
            default:
                // Returning false here also skips the redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : mStrokes) {
            // The colour is set per stroke because each stroke keeps the colour it was drawn in.
            mPaint.setColor(stroke.color);
            canvas.drawPath(stroke.path, mPaint);
        }
    }

    private static class Stroke {
        final Path path = new Path();
        final int color;

        Stroke(int color) {
            this.color = color;
        }
    }
}
