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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sticker layer's rules: the count listener, removing the selected sticker, selecting and
 * dragging by touch only while enabled, and removing all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerViewTest {

    @Test
    public void addSelectMoveAndRemove() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);
        final List<Integer> counts = new ArrayList<Integer>();
        view.setChangeListener(new StickerView.StickerChangeListener() {
            public void onStickerCountChanged(int amount) {
                counts.add(amount);
            }
        });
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

        view.removeAll();
        assertEquals("[1, 2, 1, 0]", counts.toString());
    }

    private static boolean touch(StickerView view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        return view.onTouchEvent(MotionEvent.obtain(now, now, action, x, 150, 0));
    }
}
