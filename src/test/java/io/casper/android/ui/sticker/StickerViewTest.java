package io.casper.android.ui.sticker;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sticker layer's touch rules: selecting and dragging only while enabled, and removing the sticker
 * selected by touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerViewTest {

    @Test
    public void selectMoveAndRemove() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);
        ColorDrawable first = new ColorDrawable(Color.RED);
        ColorDrawable second = new ColorDrawable(Color.BLUE);
        view.addDrawable(first);
        view.addDrawable(second);

        // both sit in the middle; the second (on top) is dragged to the left edge, disabled first
        view.setEnabled(false);
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 150));
        view.setEnabled(true);
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 150));
        touch(view, MotionEvent.ACTION_MOVE, 40);
        touch(view, MotionEvent.ACTION_UP, 40);

        // a touch on the middle now selects the first one, which is removed
        touch(view, MotionEvent.ACTION_DOWN, 150);
        touch(view, MotionEvent.ACTION_UP, 150);
        view.removeSelected();
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 150));
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 40));
    }

    private static boolean touch(StickerView view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        return view.onTouchEvent(MotionEvent.obtain(now, now, action, x, 150, 0));
    }
}
