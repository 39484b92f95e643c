package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.api.model.SnapFilter;
import io.casper.android.cache.table.GeofilterTable;
import io.casper.android.camera.CameraActivity;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.ui.CaptionView;
import io.casper.android.ui.DrawingView;
import io.casper.standin.LocationService;
import io.casper.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor jobs, logged in as alice: open, draw, caption size, filters, geofilters, save, send,
 * and the camera that opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInSession.start("alice");
        StandInSession.logIn("alice");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void missingTypeIsRefused() {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, new Intent()).create().get();
        assertTrue(editor.isFinishing());
        assertEquals(mContext.getString(R.string.title_error_occurred), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageOpensAndNoneFilterShowsTheOriginal() throws Exception {
        EditorActivity editor = open(EditorActivity.KEY_TYPE_IMAGE, photo());
        final ImageView imageView = (ImageView) editor.findViewById(R.id.imageView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return imageView.getDrawable() != null;
            }
        });
        final Bitmap original = shown(imageView);

        editor.findViewById(R.id.sepiaFilterButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(imageView) != original;
            }
        });
        editor.findViewById(R.id.noneFilterButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(imageView) == original;
            }
        });
    }

    @Test
    public void drawingTakesTouchesOnlyInTheDrawingToolbar() throws Exception {
        EditorActivity editor = open(EditorActivity.KEY_TYPE_BLANK, null);
        DrawingView drawing = (DrawingView) ((FrameLayout) editor.findViewById(R.id.drawingFrame)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(drawing.onTouchEvent(down));

        editor.findViewById(R.id.drawingButton).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.drawingToolbar).getVisibility());
        assertTrue(drawing.onTouchEvent(down));
    }

    @Test
    public void captionSeekBarSetsTheSize() throws Exception {
        EditorActivity editor = open(EditorActivity.KEY_TYPE_BLANK, null);
        CaptionView caption = (CaptionView) ((FrameLayout) editor.findViewById(R.id.captionFrame)).getChildAt(0);
        SeekBar seekBar = (SeekBar) editor.findViewById(R.id.captionSizeSeekBar);
        assertEquals((int) (caption.getTextSize() * 5), seekBar.getProgress());

        seekBar.setProgress(251);
        assertEquals(50.2f, caption.getTextSize(), 0.01f);
    }

    @Test
    public void chosenLocationLoadsNearGeofilters() throws Exception {
        LocationService location = mServer.service(LocationService.class);
        byte[] png = "png".getBytes("UTF-8");
        location.addFilter("near", 52.52, 13.405, 1000, SnapFilter.POSITION_BOTTOM, png);
        location.addFilter("far", 48.85, 2.35, 1000, null, png);
        location.addFilter("lens", 52.52, 13.405, 1000, null, png).lens = true;

        EditorActivity editor = open(EditorActivity.KEY_TYPE_BLANK, null);
        editor.findViewById(R.id.chooseLocationButton).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        assertEquals(LocationPickerActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("latitude", "52.521").putExtra("longitude", "13.405"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1 GeoFilter(s) at Location!".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        List<SnapFilter> stored = GeofilterTable.getInstance().getAllGeoFilters();
        assertEquals("near", stored.get(0).getFilterId());
        assertEquals(2, ((ViewPager) editor.findViewById(R.id.filterPager)).getAdapter().getCount());
    }

    @Test
    public void blankSnapIsSavedAndSentAsImage() throws Exception {
        final EditorActivity editor = open(EditorActivity.KEY_TYPE_BLANK, null);
        assertEquals("10", ((TextView) editor.findViewById(R.id.timeText)).getText().toString());

        editor.findViewById(R.id.saveButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mContext.getString(R.string.info_saved).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        editor.findViewById(R.id.sendButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(editor).peekNextStartedActivity() != null;
            }
        });
        Intent send = shadowOf(editor).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("image", send.getStringExtra("media_type"));
        assertEquals(10, send.getIntExtra("media_time", 0));
        assertTrue(new File(send.getStringExtra("media_file")).length() > 0);
    }

    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.captureButton).performClick();
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("image", editor.getStringExtra("type"));
        assertTrue(new File(editor.getStringExtra("file")).exists());
        assertTrue(camera.isFinishing());
    }

    private EditorActivity open(String type, File file) throws Exception {
        Intent intent = new Intent(mContext, EditorActivity.class).putExtra("type", type);
        if (file != null) {
            intent.putExtra("file", file.getAbsolutePath());
        }
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        // forget the screens that the login started
        while (shadowOf(editor).getNextStartedActivity() != null) {
        }
        return editor;
    }

    private File photo() throws Exception {
        File file = new InternalCacheManager(mContext).getTempFile();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private static Bitmap shown(ImageView imageView) {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }
}
