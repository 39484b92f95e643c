package io.casper.android.ui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawing layer's stroke rules: undo/redo order, a new stroke ending redo, and clear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawingViewTest {

    private DrawingView mView;

    @Before
    public void setUp() {
        mView = new DrawingView(RuntimeEnvironment.getApplication());
        mView.layout(0, 0, 200, 200);
    }

    @Test
    public void undoRedoAndClear() {
        mView.setDrawingEnabled(true);
        stroke(10);
        stroke(50);
        mView.undo();
        assertEquals(1, strokes());
        mView.redo();
        mView.redo();
        assertEquals(2, strokes());

        // a new stroke drops what was undone
        mView.undo();
        stroke(90);
        mView.redo();
        assertEquals(2, strokes());

        mView.clearDrawing();
        mView.redo();
        mView.undo();
        assertEquals(0, strokes());
    }

    private void stroke(float y) {
        long now = SystemClock.uptimeMillis();
        mView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        mView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        mView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, y, 0));
    }

    /** The paths the view draws. */
    private int strokes() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        mView.draw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount();
    }
}
