package io.casper.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.ui.CaptionView;
import io.casper.standin.StandInServer;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * More editor jobs, logged in as alice: rotate, flip, stretch; caption types, colours and font; a video
 * with its overlay, sent as a zip; and the location picker's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMoreJobsTest {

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
    public void imageFlipsRotatesAndStretches() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File file = new InternalCacheManager(mContext).getTempFile();
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        EditorActivity editor = open(EditorActivity.KEY_TYPE_IMAGE, file);
        ImageView imageView = (ImageView) editor.findViewById(R.id.imageView);
        waitForNewBitmap(imageView, null);

        Bitmap shown = click(editor, R.id.flipHorizontalButton, imageView);
        assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);
        shown = click(editor, R.id.rotateButton, imageView);
        assertEquals(shown.getWidth() * 4, shown.getHeight() * 3);
        assertEquals(90f, editor.findViewById(R.id.rotateButton).getRotation(), 0f);
        shown = click(editor, R.id.flipVerticalButton, imageView);
        assertEquals(shown.getWidth() * 4, shown.getHeight() * 3);

        editor.findViewById(R.id.stretchButton).performClick();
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
        int[] types = { CaptionView.TYPE_STANDARD_LEFT, CaptionView.TYPE_LARGE, CaptionView.TYPE_LARGE_LEFT,
                CaptionView.TYPE_NONE, CaptionView.TYPE_STANDARD };
        for (int type : types) {
            editor.findViewById(R.id.typeCaptionButton).performClick();
            assertEquals(type, caption.getType());
        }

        editor.findViewById(R.id.palleteCaptionButton).performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView items = choice.getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView wheel = (ColorPickerView) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        wheel.setLightness(0.25f);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(wheel.getSelectedColor(), caption.getTextColor());

        Typeface standard = caption.getTypeface();
        File font = new File(editor.getCacheDir(), "font.ttf");
        FileUtils.copyInputStreamToFile(getClass().getResourceAsStream("/fonts/ComingSoon.ttf"), font);
        Toolbar captionToolbar = (Toolbar) editor.findViewById(R.id.captionToolbar);
        captionToolbar.getMenu().performIdentifierAction(R.id.action_change_font, 0);
        Intent fonts = shadowOf(editor).getNextStartedActivity();
        assertTrue(fonts.getBooleanExtra("action_choose_font", false));
        shadowOf(editor).receiveResult(fonts, Activity.RESULT_OK, new Intent().putExtra("font", font.getPath()));
        assertNotSame(standard, caption.getTypeface());
        captionToolbar.getMenu().performIdentifierAction(R.id.action_remove_font, 0);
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
        for (long time : new long[] { -1, 0, 500000, 1000000 }) {
            ShadowMediaMetadataRetriever.addFrame(source, time, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        Intent intent = new Intent(mContext, EditorActivity.class).putExtra("type", EditorActivity.KEY_TYPE_VIDEO)
                .putExtra("file", video.getAbsolutePath()).putExtra("file_video_caption", overlay.getAbsolutePath());
        final EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        final ImageView overlayView = (ImageView) editor.findViewById(R.id.imageView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Picasso hands its results on after a 200 ms delay on its own thread
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return overlayView.getDrawable() != null;
            }
        });
        VideoView videoView = (VideoView) editor.findViewById(R.id.videoView);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        MediaPlayer player = new MediaPlayer();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        while (shadowOf(editor).getNextStartedActivity() != null) {
        }

        editor.findViewById(R.id.sendButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(editor).peekNextStartedActivity() != null;
            }
        });
        Intent send = shadowOf(editor).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("video", send.getStringExtra("media_type"));
        assertTrue(send.hasExtra("media_id") && send.hasExtra("media_time"));
        assertTrue(new File(send.getStringExtra("media_file_thumbnail")).length() > 0);
        ZipFile zip = new ZipFile(send.getStringExtra("media_file"));
        assertEquals(2, zip.size());
        assertTrue(Collections.list(zip.entries()).get(0).getName().startsWith("media~"));
        assertTrue(Collections.list(zip.entries()).get(1).getName().startsWith("overlay~"));
        zip.close();
    }

    @Test
    public void locationPickerAnswersTheTappedPosition() throws Exception {
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(picker).clickMenuItem(R.id.action_done);
        assertTrue(!picker.isFinishing());

        View map = picker.getFragmentManager().findFragmentById(R.id.map).getView();
        long now = SystemClock.uptimeMillis();
        float x = map.getWidth() / 4f, y = map.getHeight() / 4f;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(picker).clickMenuItem(R.id.action_done);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(Double.parseDouble(result.getStringExtra("latitude")) > 0);
        assertTrue(Double.parseDouble(result.getStringExtra("longitude")) < 0);
    }

    private EditorActivity open(String type, File file) throws Exception {
        Intent intent = new Intent(mContext, EditorActivity.class).putExtra("type", type);
        if (file != null) {
            intent.putExtra("file", file.getAbsolutePath());
        }
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Taps the button and answers the image shown after it. */
    private static Bitmap click(EditorActivity editor, int button, ImageView imageView) throws Exception {
        Bitmap before = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        editor.findViewById(button).performClick();
        return waitForNewBitmap(imageView, before);
    }

    private static Bitmap waitForNewBitmap(final ImageView imageView, final Bitmap before) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return imageView.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) imageView.getDrawable()).getBitmap() != before;
            }
        });
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }
}
