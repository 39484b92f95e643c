package io.casper.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flask.colorpicker.ColorPickerView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor jobs, logged in as alice: open, draw, caption size, types, colours and font, filters, rotate, flip,
 * stretch, geofilters, save, send, a video with its overlay sent as a zip, the location picker's answer, and the
 * camera that opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // The server must be running before the log-in, because the log-in goes through it.
        mServer = StandInSession.start("alice");
        StandInSession.logIn("alice");
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's start gets a fresh one.
        mServer.stop();
    }

    @Test
    public void missingTypeIsRefused() {
        // There is no "type" extra, so the editor has to give up during create.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, new Intent()).create().get();
        assertTrue(editor.isFinishing());
        assertEquals(mContext.getString(R.string.title_error_occurred), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageOpensAndNoneFilterShowsTheOriginal() throws Exception {
        EditorActivity editor = open(EditorActivity.KEY_TYPE_IMAGE, photo());
        final ImageView imageView = (ImageView) editor.findViewById(R.id.imageView);
        // A null "before" accepts the first bitmap shown. Holding that exact object lets the none
        // filter be checked by identity below.
        final Bitmap original = waitForNewBitmap(imageView, null);

        click(editor, R.id.sepiaFilterButton, imageView);
        editor.findViewById(R.id.noneFilterButton).performClick();
        // The none filter must put back the very bitmap that was first loaded. A fresh copy with
        // the same pixels would not match.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((BitmapDrawable) imageView.getDrawable()).getBitmap() == original;
            }
        });
    }

    @Test
    public void drawingTakesTouchesOnlyInTheDrawingToolbar() throws Exception {
        EditorActivity editor = open(EditorActivity.KEY_TYPE_BLANK, null);
        DrawingView drawing = (DrawingView) ((FrameLayout) editor.findViewById(R.id.drawingFrame)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Outside drawing mode the drawing view must refuse touches. This leaves them to the views
        // beneath it.
        assertFalse(drawing.onTouchEvent(down));

        editor.findViewById(R.id.drawingButton).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.drawingToolbar).getVisibility());
        // The same down event is reused on purpose, so only the drawing toolbar's state differs
        // between the two calls.
        assertTrue(drawing.onTouchEvent(down));
    }

    @Test
    public void captionSeekBarSetsTheSize() throws Exception {
        EditorActivity editor = open(EditorActivity.KEY_TYPE_BLANK, null);
        CaptionView caption = (CaptionView) ((FrameLayout) editor.findViewById(R.id.captionFrame)).getChildAt(0);
        SeekBar seekBar = (SeekBar) editor.findViewById(R.id.captionSizeSeekBar);
        // The seek bar holds five times the text size, cut to an int.
        assertEquals((int) (caption.getTextSize() * 5), seekBar.getProgress());

        seekBar.setProgress(251);
        // For example, a progress of 251 gives 251 / 5 = 50.2.
        assertEquals(50.2f, caption.getTextSize(), 0.01f);
    }

    @Test
    public void timePickerIsBuiltAgainWhenTheEditorIsRecreated() throws Exception {
        Intent intent = new Intent(mContext, EditorActivity.class).putExtra("type", EditorActivity.KEY_TYPE_BLANK);
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        controller.get().findViewById(R.id.timeButton).performClick();
        // Runs the posted work that shows the dialog before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is used exactly as the editor spells it. If either spelling changes, the lookup
        // finds nothing.
        DialogFragment picker = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("NUMBER_PCIKER_DIALOG");
        assertTrue(picker.getDialog().isShowing());
    }

    @Test
    public void draggedCaptionKeepsItsPlaceWhenTyped() throws Exception {
        EditorActivity editor = open(EditorActivity.KEY_TYPE_BLANK, null);
        CaptionView caption = (CaptionView) ((FrameLayout) editor.findViewById(R.id.captionFrame)).getChildAt(0);
        editor.findViewById(R.id.captionButton).performClick();
        long now = SystemClock.uptimeMillis();
        // A drag from y 100 to y 150 moves the caption down.
        caption.onTouch(caption, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        caption.onTouch(caption, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 150, 0));
        float y = caption.getY();

        // Typing must not move the caption back to its default place.
        caption.append("a");
        assertEquals(y, caption.getY(), 0f);
    }

    @Test
    public void chosenLocationLoadsNearGeofilters() throws Exception {
        LocationService location = mServer.service(LocationService.class);
        byte[] png = "png".getBytes("UTF-8");
        // The "near" filter is at the chosen spot, with a radius of 1000.
        location.addFilter("near", 52.52, 13.405, 1000, SnapFilter.POSITION_BOTTOM, png);
        // The "far" filter is hundreds of kilometres away, so it is out of range.
        location.addFilter("far", 48.85, 2.35, 1000, null, png);
        // The "lens" filter sits at the same spot. It is flagged as a lens and must not be
        // counted.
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

        // Only "near" is expected in the table, in the first place.
        List<SnapFilter> stored = GeofilterTable.getInstance().getAllGeoFilters();
        assertEquals("near", stored.get(0).getFilterId());
        // Two filter pages are expected when one geofilter is stored.
        assertEquals(2, ((ViewPager) editor.findViewById(R.id.filterPager)).getAdapter().getCount());
    }

    @Test
    public void blankSnapIsSavedAndSentAsImage() throws Exception {
        EditorActivity editor = open(EditorActivity.KEY_TYPE_BLANK, null);
        // A new snap starts at 10 seconds. The send below must carry the same 10.
        assertEquals("10", ((TextView) editor.findViewById(R.id.timeText)).getText().toString());

        editor.findViewById(R.id.saveButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mContext.getString(R.string.info_saved).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The save has finished, so the send works on a snap that is already stored.
        Intent send = send(editor);
        assertEquals("image", send.getStringExtra("media_type"));
        assertEquals(10, send.getIntExtra("media_time", 0));
        // A non-empty file shows that the blank canvas was really rendered to an image.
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
        // The camera hands over to the editor and closes itself.
        assertTrue(camera.isFinishing());
    }

    @Test
    public void imageFlipsRotatesAndStretches() throws Exception {
        EditorActivity editor = open(EditorActivity.KEY_TYPE_IMAGE, photo());
        ImageView imageView = (ImageView) editor.findViewById(R.id.imageView);
        waitForNewBitmap(imageView, null);

        Bitmap shown = click(editor, R.id.flipHorizontalButton, imageView);
        // The photo is 40x30, so width * 3 equals height * 4 (120 = 120). A flip keeps that shape.
        assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);
        shown = click(editor, R.id.rotateButton, imageView);
        // After the 90 degree turn the image is 30x40, so width * 4 equals height * 3.
        assertEquals(shown.getWidth() * 4, shown.getHeight() * 3);
        // The rotate button turns with the image, so its own rotation tracks the total angle.
        assertEquals(90f, editor.findViewById(R.id.rotateButton).getRotation(), 0f);
        shown = click(editor, R.id.flipVerticalButton, imageView);
        // A vertical flip after the turn keeps the 30x40 shape.
        assertEquals(shown.getWidth() * 4, shown.getHeight() * 3);

        editor.findViewById(R.id.stretchButton).performClick();
        // Stretch toggles between crop and fit, and the second tap must bring fit back.
        assertEquals(ImageView.ScaleType.CENTER_CROP, imageView.getScaleType());
        editor.findViewById(R.id.stretchButton).performClick();
        assertEquals(ImageView.ScaleType.FIT_CENTER, imageView.getScaleType());
    }

    @Test
    public void captionCyclesTypesTakesAColourAndAFont() throws Exception {
        EditorActivity editor = open(EditorActivity.KEY_TYPE_BLANK, null);
        CaptionView caption = (CaptionView) ((FrameLayout) editor.findViewById(R.id.captionFrame)).getChildAt(0);
        editor.findViewById(R.id.captionButton).performClick();
        assertEquals(CaptionView.TYPE_STANDARD, caption.getType());
        // After standard, the types run in this order and wrap round to standard after none.
        int[] types = { CaptionView.TYPE_STANDARD_LEFT, CaptionView.TYPE_LARGE, CaptionView.TYPE_LARGE_LEFT,
                CaptionView.TYPE_NONE, CaptionView.TYPE_STANDARD };
        for (int type : types) {
            editor.findViewById(R.id.typeCaptionButton).performClick();
            assertEquals(type, caption.getType());
        }

        editor.findViewById(R.id.palleteCaptionButton).performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView items = choice.getListView();
        // The first entry of the choice list opens the colour wheel.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView wheel = (ColorPickerView) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        wheel.setLightness(0.25f);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen colour reaches the caption only after posted work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(wheel.getSelectedColor(), caption.getTextColor());

        Typeface standard = caption.getTypeface();
        File font = new File(editor.getCacheDir(), "font.ttf");
        // The font is copied out of the test resources so it can be passed as a file path, as the
        // fonts screen would return it.
        FileUtils.copyInputStreamToFile(getClass().getResourceAsStream("/fonts/ComingSoon.ttf"), font);
        Toolbar captionToolbar = (Toolbar) editor.findViewById(R.id.captionToolbar);
        captionToolbar.getMenu().performIdentifierAction(R.id.action_change_font, 0);
        Intent fonts = shadowOf(editor).getNextStartedActivity();
        assertTrue(fonts.getBooleanExtra("action_choose_font", false));
        shadowOf(editor).receiveResult(fonts, Activity.RESULT_OK, new Intent().putExtra("font", font.getPath()));
        // This checks object identity only: any new typeface passes.
        assertNotSame(standard, caption.getTypeface());
        captionToolbar.getMenu().performIdentifierAction(R.id.action_remove_font, 0);
        // Removing the font must leave a typeface other than one built from that file.
        assertNotEquals(Typeface.createFromFile(font), caption.getTypeface());
    }

    @Test
    public void videoLoopsUnderItsOverlayAndIsSentAsAZip() throws Exception {
        File video = new InternalCacheManager(mContext).getTempFile();
        FileUtils.writeStringToFile(video, "video");
        File overlay = new InternalCacheManager(mContext).getTempFile();
        FileOutputStream out = new FileOutputStream(overlay);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // the device's decoder: a one-second 8x8 clip
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Frame times are in microseconds. -1 asks for any frame, and the others cover the start,
        // the middle (500000) and the end (1000000).
        for (long time : new long[] { -1, 0, 500000, 1000000 }) {
            ShadowMediaMetadataRetriever.addFrame(source, time, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        Intent intent = new Intent(mContext, EditorActivity.class).putExtra("type", EditorActivity.KEY_TYPE_VIDEO)
                .putExtra("file", video.getAbsolutePath()).putExtra("file_video_caption", overlay.getAbsolutePath());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        final ImageView overlayView = (ImageView) editor.findViewById(R.id.imageView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Picasso hands its results on after a 200 ms delay on its own thread
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return overlayView.getDrawable() != null;
            }
        });
        VideoView videoView = (VideoView) editor.findViewById(R.id.videoView);
        // The video plays from the original file, while the overlay is shown in the image view
        // above it.
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        MediaPlayer player = new MediaPlayer();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        // The editor sets looping in its prepared callback, so a plain player is passed in to read
        // the result.
        assertTrue(player.isLooping());
        // Drops the screens that were started during set-up, as open does, so send reads the send
        // screen.
        while (shadowOf(editor).getNextStartedActivity() != null) {
        }

        Intent send = send(editor);
        assertEquals("video", send.getStringExtra("media_type"));
        // A video send carries a thumbnail and a zip instead of a single image.
        assertTrue(send.hasExtra("media_id") && send.hasExtra("media_time"));
        assertTrue(new File(send.getStringExtra("media_file_thumbnail")).length() > 0);
        ZipFile zip = new ZipFile(send.getStringExtra("media_file"));
        // The zip holds exactly two entries: the video first, then the overlay, told apart by
        // their name prefixes.
        assertEquals(2, zip.size());
        assertTrue(Collections.list(zip.entries()).get(0).getName().startsWith("media~"));
        assertTrue(Collections.list(zip.entries()).get(1).getName().startsWith("overlay~"));
        zip.close();
    }

    @Test
    public void locationPickerAnswersTheTappedPosition() throws Exception {
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Done without a tapped position must leave the picker open.
        shadowOf(picker).clickMenuItem(R.id.action_done);
        assertTrue(!picker.isFinishing());

        View map = picker.getFragmentManager().findFragmentById(R.id.map).getView();
        long now = SystemClock.uptimeMillis();
        // The tap lands a quarter of the way in from the top-left corner.
        float x = map.getWidth() / 4f, y = map.getHeight() / 4f;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(picker).clickMenuItem(R.id.action_done);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The answer comes back as strings. The signs show the position came from the tapped
        // point: north and west.
        assertTrue(Double.parseDouble(result.getStringExtra("latitude")) > 0);
        assertTrue(Double.parseDouble(result.getStringExtra("longitude")) < 0);
    }

    /**
     * Opens the editor with the given type, and with the file only when one is given.
     */
    private EditorActivity open(String type, File file) throws Exception {
        Intent intent = new Intent(mContext, EditorActivity.class).putExtra("type", type);
        if (file != null) {
            intent.putExtra("file", file.getAbsolutePath());
        }
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Runs the work posted during set-up before the test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        // A refused opening finishes at once, as the missing-type test shows, so anything else
        // here means the extras were not accepted.
        assertFalse(editor.isFinishing());
        // forget the screens that the login started
        while (shadowOf(editor).getNextStartedActivity() != null) {
        }
        return editor;
    }

    /**
     * Returns a fresh 40x30 JPEG. The 4:3 shape is what the rotate test measures.
     */
    private File photo() throws Exception {
        File file = new InternalCacheManager(mContext).getTempFile();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Taps the button and answers the image shown after it. */
    /** Taps send and returns the send screen's intent. */
    private static Intent send(final EditorActivity editor) throws Exception {
        // Sending works in the background, so the send screen is started later.
        editor.findViewById(R.id.sendButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Peek leaves the intent in place for the get below.
                return shadowOf(editor).peekNextStartedActivity() != null;
            }
        });
        Intent send = shadowOf(editor).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        return send;
    }

    /**
     * Taps the button and returns the image shown after it. That image must be a different object
     * from the one before.
     */
    private static Bitmap click(EditorActivity editor, int button, ImageView imageView) throws Exception {
        Bitmap before = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        editor.findViewById(button).performClick();
        return waitForNewBitmap(imageView, before);
    }

    private static Bitmap waitForNewBitmap(final ImageView imageView, final Bitmap before) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checks object identity, not pixels, so the view must get a new bitmap object.
                return imageView.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) imageView.getDrawable()).getBitmap() != before;
            }
        });
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }
}

