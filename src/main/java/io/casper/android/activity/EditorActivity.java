/*
 * Hosts the editing screen for an image, a video or a blank canvas named by the launching Intent,
 * stacking a DrawingView, a CaptionView and a StickerView over the media inside one canvas frame.
 * onCreate reads the media type and file, decodes and orients the image or starts the looping
 * video, then wires every control through setupCaptionToolbar and setupClickListeners. showToolbar
 * decides which of the three overlays accepts touch input at a time. Rotate, flip and filter all
 * start from the shared mBitmap and reach the screen through showBitmap, which posts to the
 * main-thread Handler. Save and send render the whole canvas frame to a file with ExportViewTask;
 * a video send also builds a thumbnail and a zip of the video plus a PNG overlay before starting
 * SendActivity, and results from the location, font and Imoji pickers return through
 * onActivityResult.
 */
package io.casper.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.gson.Gson;
import com.jalvizo.imoji.sdk.Imoji;
import com.snapchat.android.util.PhotoEffectTask;
import com.squareup.picasso.Picasso;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.adapter.FragmentListPagerAdapter;
import io.casper.android.adapter2.EmojiAdapter;
import io.casper.android.analytics.event.FiltersEvent;
import io.casper.android.analytics.event.ImojiEvent;
import io.casper.android.api.model.SnapFilter;
import io.casper.android.cache.table.GeofilterTable;
import io.casper.android.data.util.Clock;
import io.casper.android.dialog.NumberPickerDialog;
import io.casper.android.fragments.EmojiPickerFragment;
import io.casper.android.fragments.EmptyFragment;
import io.casper.android.fragments.ImojiPickerFragment;
import io.casper.android.fragments.filter.GeoFilterFactory;
import io.casper.android.fragments.filter.SavedMediaFilterFactory;
import io.casper.android.log.DebugLog;
import io.casper.android.manager.AddonManager;
import io.casper.android.manager.AnalyticsManager;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.LocationPreferences;
import io.casper.android.manager.SnapFiles;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.login.ExportViewTask;
import io.casper.android.login.GenerateVideoThumbnailTask;
import io.casper.android.ui.CaptionView;
import io.casper.android.ui.DrawingView;
import io.casper.android.ui.sticker.StickerView;
import io.casper.android.util.AppUtils;
import io.casper.android.util.BitmapUtils;
import io.casper.android.util.MemoryUtil;
import io.casper.android.ui.AutoScaleImageView.Size;
import io.casper.android.util.UiUtils;
import io.casper.android.util.ZipWriter;
import io.casper.android.util.emoji.AssetEmojiProvider;
import io.casper.android.util.emoji.AssetImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.IOUtils;

/**
 * The fields mContext, the account and account-manager fields, and ensureLoggedIn are inherited
 * from BaseActivity; every dialog, toast and manager here is built on that inherited mContext.
 */
public class EditorActivity extends BaseActivity {

    private static final String TAG = "EditorActivity";

    /**
     * Intent extra keys read by onCreate: KEY_TYPE selects the editing mode, KEY_FILE and
     * KEY_FILE_VIDEO_CAPTION carry file paths that are wrapped in File objects, and KEY_FRONT_CAM
     * is read as a boolean that defaults to false when the extra is absent.
     */
    public static final String KEY_FRONT_CAM = "front_cam";
    public static final String KEY_FILE = "file";
    public static final String KEY_FILE_VIDEO_CAPTION = "file_video_caption";
    /**
     * A missing KEY_TYPE makes onCreate show a toast and finish. Any value other than these three
     * passes the media switch without matching a case, so no media is loaded, but the toolbars and
     * listeners are still set up.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_TYPE_BLANK = "blank";
    public static final String KEY_TYPE_IMAGE = "image";
    public static final String KEY_TYPE_VIDEO = "video";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and only
     * results returned with RESULT_OK reach that switch, so a cancelled picker changes nothing.
     */
    private static final int ACTION_CHOOSE_LOCATION = 1003;
    private static final int ACTION_CHOOSE_FONT = 1001;
    private static final int ACTION_CHOOSE_STICKER = 1000;
    private static final int ACTION_CHOOSE_IMOJI = 1002;

    /**
     * Asset names handed to the emoji loaders in onCreate: each of the two plain names goes to its
     * own AssetImageLoader, while the two zip names are passed together to a single
     * AssetEmojiProvider.
     */
    public static final String KEY_ASSET_EMOJI_ANDROID_PNG = "emoji_android_png";
    public static final String KEY_ASSET_EMOJI_APPLE_PNG = "emoji_apple_png";
    public static final String KEY_ASSET_ZIPPED_EMOJI_TWITTER_PNG = "emoji_twitter_png.zip";
    public static final String KEY_ASSET_ZIPPED_EMOJI_TWITTER_SVG = "emoji_twitter_svg.zip";

    /**
     * Links each filter preview ImageView to the effect id it previews. setupFilterPreviews clears
     * and refills it, and onDestroy clears it so the views are no longer referenced from here.
     */
    private Map<ImageView, Integer> mFilterPreviewViewMap =
            new HashMap<ImageView, Integer>();

    private Picasso mPicasso;

    /**
     * Index of the current caption style, from 0 to 4, kept in step with the CaptionView type and
     * the number icon on the type button; 0 pairs with TYPE_NONE, 1 with TYPE_STANDARD and so on
     * up to 4 with TYPE_LARGE_LEFT.
     */
    private int mCaptionType = 0;

    /**
     * Created on the thread that runs onCreate, which is the main thread, so runnables posted to
     * it may touch views even when posted from the worker threads used by rotate and flip.
     */
    private Handler mHandler;
    private FrameLayout mFragmentContainer;
    private FrameLayout mCanvasFrame;
    private FrameLayout mDrawingFrame;
    private FrameLayout mStickerFrame;
    private FrameLayout mCaptionFrame;
    private ImageView mImageView;
    private VideoView mVideoView;
    private ImageButton mStretchButton;
    private Toolbar mToolbar;
    private Toolbar mCaptionToolbar;
    private Toolbar mDrawingToolbar;
    private Toolbar mStickerToolbar;
    /**
     * The toolbar most recently passed to showToolbar; onBackPressed compares it with mToolbar to
     * decide whether a back press only returns to the main toolbar.
     */
    private Toolbar mCurrentToolbar;
    private Toolbar mBottomToolbar;
    private Toolbar mFilterToolbar;
    private TextView mTimeText;
    private ImageButton mCaptionButton;
    private ImageButton mTypeCaptionButton;
    private ImageButton mRotateCaptionButton;
    private ImageButton mPalleteCaptionButton;
    private ImageButton mDrawingButton;
    private ImageButton mRotateButton;
    private ImageButton mStickerButton;
    private ImageButton mFlipVerticalButton;
    private ImageButton mFlipHorizontalButton;
    private ImageButton mExitCaptionButton;
    private ImageButton mIncreaseCaptionButton;
    private ImageButton mDecreaseCaptionButton;
    private ImageButton mResizeCaptionButton;
    private SeekBar mCaptionSizeSeekBar;
    private LinearLayout mCaptionSizeContainer;
    private ImageButton mExitDrawingButton;
    private ImageButton mPalleteDrawingButton;
    private ImageButton mUndoDrawingButton;
    private ImageButton mRedoDrawingButton;
    private ImageButton mExitStickerButton;
    private ImageButton mAddImojiButton;
    private ImageButton mAddAndroidEmojiButton;
    private ImageButton mAddAppleEmojiButton;
    private ImageButton mAddTwitterEmojiButton;
    private ImageButton mRemoveStickerButton;
    private ImageButton mTimeButton;
    private ImageButton mShowFiltersButton;
    private ImageButton mChooseLocationButton;
    private ImageButton mSaveButton;
    private ImageButton mSendButton;
    private ImageView mNoneFilterButton;
    private ImageView mInstasnapFilterButton;
    private ImageView mBwFilterButton;
    private ImageView mSepiaFilterButton;
    private ImageView mInvertFilterButton;
    private ImageView mSketchFilterButton;
    private CaptionView mCaptionView;
    private StickerView mStickerView;
    private DrawingView mDrawingView;
    private EmojiPickerFragment mTwitterEmojiPickerFragment;
    private EmojiPickerFragment mAndroidEmojiPickerFragment;
    private EmojiPickerFragment mAppleEmojiPickerFragment;
    private ImojiPickerFragment mImojiPickerFragment;
    /**
     * The decoded, oriented image that rotate, flip and every filter start from. It is set only in
     * the image branch of onCreate, so it stays null for video and blank canvases; worker threads
     * replace it while holding the activity's monitor, and onDestroy recycles it.
     */
    private Bitmap mBitmap;
    private String mMediaType;
    /**
     * Toggled by the stretch button: true shows the image with CENTER_CROP, filling the view and
     * cutting off edges, false with FIT_CENTER, showing the whole image.
     */
    private boolean mStretched;
    private boolean mUsedFrontCam;
    /**
     * Source media named by KEY_FILE; the image branch decodes it, the video branch plays it, and
     * the video send path packs it into the zip unchanged.
     */
    private File mMediaFile;
    /**
     * Optional image named by KEY_FILE_VIDEO_CAPTION; in video mode it is loaded into mImageView
     * with Picasso.
     */
    private File mMediaOverlayFile;
    /**
     * One non-cancellable progress dialog shared by the save and send flows; each flow sets its
     * content text before showing it and dismisses it on success or error.
     */
    private MaterialDialog mProgressDialog;
    private ViewPager mFilterPager;
    private FragmentListPagerAdapter mFilterPagerAdapter;
    private InternalCacheManager mInternalCacheManager;
    private SnapchatManager mSnapchatManager;
    private AppSettings mSettingsManager;
    private SnapFiles mSavedMediaManager;
    private AddonManager mAddonManager;
    private LocationPreferences mLocationManager;
    private GeofilterTable mGeoFiltersTable;
    /**
     * Video length in whole seconds, set when the player is prepared and passed to SendActivity as
     * the media time; it stays 0 if preparation never finishes. For example a 15,500 ms clip gives
     * 15500 / 1000 = 15 through integer division.
     */
    private int mVideoDuration;

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer, checked in this order: any fragment on the back stack
        // is popped, then an open caption size slider is hidden, then a secondary toolbar is
        // swapped back to the main one. Only when none of these apply is the confirm dialog shown,
        // because finishing drops every unsaved edit.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if (mCaptionSizeContainer.getVisibility() == View.VISIBLE) {
            mCaptionSizeContainer.setVisibility(View.GONE);
        } else if (mCurrentToolbar != null && mCurrentToolbar != mToolbar) {
            showToolbar(mToolbar);
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.title(R.string.title_confirm_action);
            builder.content(R.string.info_lose_snap);
            builder.positiveText(R.string.button_yes);
            builder.negativeText(R.string.button_cancel);
            // The dialog cannot be dismissed by tapping outside or pressing back, so the user must
            // choose yes or cancel explicitly.
            builder.cancelable(false);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Playback is stopped only when the VideoView exists and is still playing; the
                    // activity then finishes regardless of media type.
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        mVideoView.stopPlayback();
                    }
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the looping video whenever the activity comes back to the foreground, since
        // onCreate only started it once; image and blank modes need nothing here.
        if (mMediaType.equals(KEY_TYPE_VIDEO) && mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reposition the CaptionView text
        mCaptionView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCaptionView.resetPosition();
            }
        }, 500);
        // Reposition the StickerView stickers
        mStickerView.reposition();
    }

    @Override
    protected void onDestroy() {
        // Teardown order matters: stickers are removed and the ImageView's drawable is cleared
        // before the Bitmap is recycled, because a view still drawing a recycled Bitmap throws
        // when it next draws.
        super.onDestroy();
        DebugLog.debug(TAG, "onDestroy");
        MemoryUtil.logMemory(TAG, "onDestroy[start]");
        // Remove all stickers from the StickerView
        if (mStickerView != null) {
            mStickerView.removeAll();
        }
        // Release the ImageView's drawable
        if (mImageView != null) {
            // Detaches the image so that recycling mBitmap just below cannot leave the ImageView
            // pointing at a recycled Bitmap.
            mImageView.setImageDrawable(null);
        }
        // Recycle the Bitmap
        if (mBitmap != null) {
            // Setting the field to null after recycle keeps later null checks, such as the one in
            // applyFilter, from reaching the recycled Bitmap.
            mBitmap.recycle();
            mBitmap = null;
        }
        // Clear Filter Preview View Map
        if (mFilterPreviewViewMap != null) {
            mFilterPreviewViewMap.clear();
        }
        // Clean up all Drawables
        AppUtils.unbindDrawables(findViewById(R.id.rootview));
        // Call the Garbage Collector
        System.gc();
        // Logged after the clean-up and the requested collection, so the start and end entries of
        // onDestroy can be compared to see how much memory the teardown released.
        MemoryUtil.logMemory(TAG, "onDestroy[end]");
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // When the login check fails, onCreate returns before setContentView, so no view fields
        // are assigned on that path.
        if (!ensureLoggedIn()) return;
        setContentView(R.layout.activity_editor);
        MemoryUtil.logMemory(TAG, "onCreate[start]");
        // Initialize the Handler
        mHandler = new Handler(Looper.myLooper());
        // Check for the correct Intent
        Intent intent = getIntent();
        mMediaType = intent.getStringExtra(KEY_TYPE);
        // Without a media type there is nothing to edit, so the activity finishes; every other
        // setup step lives in the else branch and is skipped on this path.
        if (mMediaType == null) {
            // Media Type has not been specified
            Toast.makeText(mContext, R.string.title_error_occurred, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Media Type has been selected
            // Check if we received a File
            if (intent.hasExtra(KEY_FILE)) {
                mMediaFile = new File(intent.getStringExtra(KEY_FILE));
                // A missing file only raises a toast here; setup continues, and the image branch
                // later finishes the activity if decoding returns null.
                if (!mMediaFile.exists()) {
                    Toast.makeText(mContext, R.string.error_file_not_found,
                            Toast.LENGTH_SHORT).show();
                }
                // Check if we received a Caption Video File
                if (intent.hasExtra(KEY_FILE_VIDEO_CAPTION)) {
                    // The overlay path is read only inside the KEY_FILE check, so it is ignored
                    // whenever no main file was passed.
                    mMediaOverlayFile = new File(intent.getStringExtra(KEY_FILE_VIDEO_CAPTION));
                }
            }
            // Check if front cam was used
            mUsedFrontCam = intent.getBooleanExtra(KEY_FRONT_CAM, false);
            // Initialize Picasso
            mPicasso = CasperApplication.getPicasso();
            // Initialize the GeoFilters Table
            mGeoFiltersTable = GeofilterTable.getInstance();
            // Initialize SnapchatManager and InternalCacheManager
            mSnapchatManager = new SnapchatManager(mContext);
            mInternalCacheManager = new InternalCacheManager(mContext);
            mSavedMediaManager = new SnapFiles(mContext);
            mSettingsManager = new AppSettings(mContext);
            mAddonManager = new AddonManager(mContext);
            mLocationManager = new LocationPreferences(mContext);
            // Initialize the Progress Dialog
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            // An indeterminate spinner with no fixed content; the save and send listeners set the
            // text each time before showing it, and both cancel settings below keep users from
            // closing it while files are written.
            builder.progress(true, 0);
            mProgressDialog = builder.build();
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Initialize ImageView
            mImageView = (ImageView) findViewById(R.id.imageView);
            // Initialize VideoView
            mVideoView = (VideoView) findViewById(R.id.videoView);
            mFilterPager = (ViewPager) findViewById(R.id.filterPager);
            mFilterPagerAdapter = new FragmentListPagerAdapter(this, getSupportFragmentManager());
            mFilterPager.setAdapter(mFilterPagerAdapter);
            // Keeps up to five pages on each side of the current filter page alive, so swiping
            // across several saved and geo filters does not recreate their fragments each time.
            mFilterPager.setOffscreenPageLimit(5);
            // Must follow the manager and table initialisation above, because loadFilters reads
            // mAddonManager, mSavedMediaManager and mGeoFiltersTable as well as the adapter set
            // just before.
            loadFilters();
            // Initialize the FragmentContainer
            mFragmentContainer = (FrameLayout)
                    findViewById(R.id.fragmentContainer);
            // Initialize the Toolbars
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mCaptionToolbar = (Toolbar) findViewById(R.id.captionToolbar);
            mDrawingToolbar = (Toolbar) findViewById(R.id.drawingToolbar);
            mStickerToolbar = (Toolbar) findViewById(R.id.stickerToolbar);
            mBottomToolbar = (Toolbar) findViewById(R.id.bottomToolbar);
            mFilterToolbar = (Toolbar) findViewById(R.id.filtersToolbar);
            // Setup the FrameLayouts
            mCanvasFrame = (FrameLayout) findViewById(R.id.canvasFrame);
            mDrawingFrame = (FrameLayout) findViewById(R.id.drawingFrame);
            mStickerFrame = (FrameLayout) findViewById(R.id.stickerFrame);
            mCaptionFrame = (FrameLayout) findViewById(R.id.captionFrame);
            // Initialize Main Toolbar Buttons
            mCaptionButton = (ImageButton) mToolbar.findViewById(R.id.captionButton);
            mDrawingButton = (ImageButton) mToolbar.findViewById(R.id.drawingButton);
            mStretchButton = (ImageButton) mToolbar.findViewById(R.id.stretchButton);
            mRotateButton = (ImageButton) mToolbar.findViewById(R.id.rotateButton);
            mStickerButton = (ImageButton) mToolbar.findViewById(R.id.stickerButton);
            mFlipVerticalButton = (ImageButton) mToolbar.findViewById(R.id.flipVerticalButton);
            mFlipHorizontalButton = (ImageButton) mToolbar.findViewById(R.id.flipHorizontalButton);
            // Initialize Caption Toolbar Buttons
            mExitCaptionButton = (ImageButton) mCaptionToolbar.findViewById(R.id.exitCaptionButton);
            mTypeCaptionButton = (ImageButton) mCaptionToolbar.findViewById(R.id.typeCaptionButton);
            mRotateCaptionButton = (ImageButton) mCaptionToolbar
                    .findViewById(R.id.rotateCaptionButton);
            mPalleteCaptionButton = (ImageButton) mCaptionToolbar
                    .findViewById(R.id.palleteCaptionButton);
            mIncreaseCaptionButton = (ImageButton) mCaptionToolbar
                    .findViewById(R.id.increaseCaptionButton);
            mDecreaseCaptionButton = (ImageButton) mCaptionToolbar
                    .findViewById(R.id.decreaseCaptionButton);
            mResizeCaptionButton = (ImageButton) mCaptionToolbar
                    .findViewById(R.id.resizeCaptionButton);
            // The size container and its seek bar are looked up on the whole layout rather than
            // inside the caption toolbar; the resize button and onBackPressed toggle this
            // container's visibility.
            mCaptionSizeContainer = (LinearLayout) findViewById(R.id.captionSizeContainer);
            mCaptionSizeSeekBar = (SeekBar) findViewById(R.id.captionSizeSeekBar);
            // Initialize Drawing Toolbar Buttons
            mExitDrawingButton = (ImageButton) mDrawingToolbar
                    .findViewById(R.id.exitDrawingButton);
            mPalleteDrawingButton = (ImageButton) mDrawingToolbar
                    .findViewById(R.id.palleteDrawingButton);
            mUndoDrawingButton = (ImageButton) mDrawingToolbar
                    .findViewById(R.id.undoDrawingButton);
            mRedoDrawingButton = (ImageButton) mDrawingToolbar
                    .findViewById(R.id.redoDrawingButton);
            // Initialize Sticker Toolbar Buttons
            mExitStickerButton = (ImageButton) mStickerToolbar
                    .findViewById(R.id.exitStickerButton);
            mAddImojiButton = (ImageButton) mStickerToolbar
                    .findViewById(R.id.addImojiButton);
            mAddAndroidEmojiButton = (ImageButton) mStickerToolbar
                    .findViewById(R.id.addAndroidEmojiButton);
            mAddAppleEmojiButton = (ImageButton) mStickerToolbar
                    .findViewById(R.id.addAppleEmojiButton);
            mAddTwitterEmojiButton = (ImageButton) mStickerToolbar
                    .findViewById(R.id.addTwitterEmojiButton);
            mRemoveStickerButton = (ImageButton) mStickerToolbar
                    .findViewById(R.id.removeStickerButton);
            // Initialize Bottom Toolbar Buttons
            mTimeButton = (ImageButton) mBottomToolbar.findViewById(R.id.timeButton);
            mTimeText = (TextView) mBottomToolbar.findViewById(R.id.timeText);
            mShowFiltersButton = (ImageButton) mBottomToolbar.findViewById(R.id.showFiltersButton);
            mChooseLocationButton = (ImageButton)
                    mBottomToolbar.findViewById(R.id.chooseLocationButton);
            mSaveButton = (ImageButton) mBottomToolbar.findViewById(R.id.saveButton);
            mSendButton = (ImageButton) mBottomToolbar.findViewById(R.id.sendButton);
            // Initialize Filter Toolbar Buttons
            mNoneFilterButton = (ImageView)
                    mFilterToolbar.findViewById(R.id.noneFilterButton);
            mInstasnapFilterButton = (ImageView)
                    mFilterToolbar.findViewById(R.id.instasnapFilterButton);
            mBwFilterButton = (ImageView)
                    mFilterToolbar.findViewById(R.id.bwFilterButton);
            mSepiaFilterButton = (ImageView)
                    mFilterToolbar.findViewById(R.id.sepiaFilterButton);
            mInvertFilterButton = (ImageView)
                    mFilterToolbar.findViewById(R.id.invertFilterButton);
            mSketchFilterButton = (ImageView)
                    mFilterToolbar.findViewById(R.id.sketchFilterButton);
            // Initialize DrawingView
            mDrawingView = new DrawingView(mContext);
            mDrawingFrame.addView(mDrawingView);
            // Initialize CaptionView
            mCaptionView = new CaptionView(mContext, mCaptionFrame);
            mCaptionFrame.addView(mCaptionView);
            // Initialize StickerView
            mStickerView = new StickerView(mContext);
            mStickerFrame.addView(mStickerView);
            mStickerView.setup(mContext);
            // Show Editor Toolbar as default
            showToolbar(mToolbar);
            // Configure Editor based on Media Type
            switch (mMediaType) {
                case KEY_TYPE_IMAGE: {
                    // Show Time Button
                    mTimeButton.setVisibility(View.VISIBLE);
                    // Image and blank snaps show the duration stored with the account, which the
                    // time button below lets the user change.
                    mTimeText.setText(String.valueOf(
                            mSnapchatAccountManager.getLastSnapDuration()));
                    // Optimize the decoded Bitmap
                    Point screenSize = UiUtils.getScreenSize(mContext);
                    // Only the stored dimensions are needed at this stage; outWidth and outHeight
                    // become originalSize below, before any pixels are decoded.
                    BitmapFactory.Options options = BitmapUtils.readBounds(mMediaFile);
                    // Prepare for decoding
                    int screenWidth = screenSize.x;
                    int screenHeight = screenSize.y;
                    DebugLog.debugFormat(TAG, "Screen Dimensions w=%s h=%s", screenWidth,
                            screenHeight);
                    // Limit the boundary to 1080x1920 on larger screens
                    if (screenWidth >= 1080 && screenHeight >= 1920) {
                        screenWidth = 1080;
                        screenHeight = 1920;
                    }
                    Size boundary = new Size(screenWidth, screenHeight);
                    DebugLog.debugFormat(TAG, "Boundary Dimensions w=%s h=%s", boundary.getWidth(),
                            boundary.getHeight());
                    Size originalSize = new Size(options.outWidth, options.outHeight);
                    DebugLog.debugFormat(TAG, "Bitmap Dimensions w=%s h=%s", originalSize.getWidth(),
                            originalSize.getHeight());
                    // The scaled width and height computed from the original size and the boundary
                    // are the target passed to decodeScaledBitmap below.
                    Size scaledBitmapSize = BitmapUtils.calculateScaledSize(originalSize, boundary);
                    DebugLog.debugFormat(TAG, "Scaled Bitmap Dimensions w=%s h=%s",
                            scaledBitmapSize.getWidth(), scaledBitmapSize.getHeight());
                    int width = scaledBitmapSize.getWidth();
                    int height = scaledBitmapSize.getHeight();
                    // Check ExifInformation for Orientation
                    int rotationAngle = 0;
                    try {
                        ExifInterface exifInterface =
                                new ExifInterface(mMediaFile.getAbsolutePath());
                        int orientation = exifInterface.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        // Only the three pure rotations are mapped; for example a photo tagged
                        // ORIENTATION_ROTATE_90 gets rotationAngle 90 and is turned a quarter turn
                        // after decoding.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotationAngle = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotationAngle = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotationAngle = 270;
                                break;
                        }
                        DebugLog.debugFormat(TAG, "ExifOrientation Rotation=%s", rotationAngle);
                    } catch (Exception e) {
                        DebugLog.errorWithMessage(TAG,
                                "Processing ExifInformation for Bitmap failed with Exception", e);
                    }
                    // Decode Bitmap
                    mBitmap = BitmapUtils.decodeScaledBitmap(mMediaFile.getAbsolutePath(), width,
                            height);
                    // A failed decode ends the activity; the return also skips the caption
                    // toolbar, listener and emoji picker setup that follow the switch.
                    if (mBitmap == null) {
                        Toast.makeText(mContext, R.string.error_image, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    } else if (rotationAngle != 0) {
                        // Check if we need to rotate the Bitmap according to Exif information
                        try {
                            // If rotateBitmap throws, the assignment never happens and mBitmap
                            // keeps the unrotated image, which is still shown below.
                            mBitmap = BitmapUtils.rotateBitmap(mBitmap, rotationAngle);
                        } catch (Throwable throwable) {
                            DebugLog.errorFormatWithThrowable(TAG,
                                    "Rotating Bitmap [%s degrees] failed with Exception", throwable,
                                    rotationAngle);
                        }
                    }
                    showBitmap(mBitmap);
                    // Setup Filter Preview
                    setupFilterPreviews();
                    break;
                }
                // Video mode hides rotate, stretch, both flips and the filter button because those
                // act on mBitmap, which stays null for video; the duration comes from the player
                // instead of the time picker.
                case KEY_TYPE_VIDEO: {
                    // Adjust Bottom Toolbar
                    mTimeButton.setVisibility(View.GONE);
                    mTimeText.setVisibility(View.GONE);
                    // Show the caption Image
                    if (mMediaOverlayFile != null) {
                        // The caption image loads asynchronously into the same ImageView that
                        // shows photos in image mode.
                        mPicasso.load(mMediaOverlayFile).into(mImageView);
                    }
                    // Adjust Toolbar
                    mRotateButton.setVisibility(View.GONE);
                    mStretchButton.setVisibility(View.GONE);
                    mFlipHorizontalButton.setVisibility(View.GONE);
                    mFlipVerticalButton.setVisibility(View.GONE);
                    // Hide the Filters Button
                    mShowFiltersButton.setVisibility(View.GONE);
                    // Configure VideoView
                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Looping makes the preview replay until the activity leaves; the
                            // duration is read here because the VideoView only knows it once the
                            // media is prepared.
                            mediaPlayer.setLooping(true);
                            try {
                                mVideoDuration = mVideoView.getDuration() / 1000;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            boolean handled = false;
                            // Only an unknown error with one of these two extra codes gets the
                            // reopen dialog and is reported as handled; every other error returns
                            // false and is left to the VideoView's default handling.
                            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && (extra == -12
                                    || extra == Integer.MIN_VALUE)) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(
                                        mContext);
                                builder.title(R.string.title_error_occurred);
                                builder.content(R.string.info_video_error_reopen);
                                builder.positiveText(R.string.button_ok);
                                builder.negativeText(R.string.button_cancel);
                                builder.callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // Reopens the same file from scratch and starts it again;
                                        // cancelling leaves the failed player as it is.
                                        mVideoView.setVideoPath(mMediaFile.getAbsolutePath());
                                        mVideoView.start();
                                    }
                                });
                                builder.show();
                                handled = true;
                            }
                            return handled;
                        }
                    });
                    // The path is set, focus requested and playback started in that order; the
                    // prepared and error listeners are registered first so they apply to this
                    // first load.
                    mVideoView.setVideoPath(mMediaFile.getAbsolutePath());
                    mVideoView.requestFocus();
                    mVideoView.start();
                    break;
                }
                // A blank canvas loads no media, so only the duration control is shown; the
                // caption, drawing and sticker layers are the whole snap.
                case KEY_TYPE_BLANK: {
                    // Show Time Button and set duration
                    mTimeButton.setVisibility(View.VISIBLE);
                    mTimeText.setText(String.valueOf(
                            mSnapchatAccountManager.getLastSnapDuration()));
                    break;
                }
            }
            // Setup Caption Toolbar
            setupCaptionToolbar();
            // Setup Click Listeners
            setupClickListeners();
            // Initialize the EmojiFragments
            mAndroidEmojiPickerFragment = EmojiPickerFragment.newInstance(
                    new AssetImageLoader(mContext, KEY_ASSET_EMOJI_ANDROID_PNG),
                    new EmojiAdapter.EmojiCallback() {
                        @Override
                        public void onEmojiSelected(Drawable drawable) {
                    mStickerView.addDrawable(drawable);
                    popFragmentBackStack();
                }
            });
            mAppleEmojiPickerFragment = EmojiPickerFragment.newInstance(
                    new AssetImageLoader(mContext, KEY_ASSET_EMOJI_APPLE_PNG),
                    new EmojiAdapter.EmojiCallback() {
                        @Override
                        public void onEmojiSelected(Drawable drawable) {
                    mStickerView.addDrawable(drawable);
                    popFragmentBackStack();
                }
            });
            // Unlike the other two pickers, this one gets a shared provider built from both zip
            // assets instead of its own AssetImageLoader.
            mTwitterEmojiPickerFragment = EmojiPickerFragment.newInstance(
                    AssetEmojiProvider.getInstance(mContext, KEY_ASSET_ZIPPED_EMOJI_TWITTER_PNG,
                            KEY_ASSET_ZIPPED_EMOJI_TWITTER_SVG),
                    new EmojiAdapter.EmojiCallback() {
                        @Override
                        public void onEmojiSelected(Drawable drawable) {
                    mStickerView.addDrawable(drawable);
                    popFragmentBackStack();
                }
            });
            // Initialize the ImojiFragment
            mImojiPickerFragment = new ImojiPickerFragment();
            MemoryUtil.logMemory(TAG, "onCreate[end]");
        }
    }

    /**
     * Public entry point that forwards an Imoji to the StickerView, doing the same as the Imoji
     * result branch of onActivityResult without the analytics event.
     */
    public void addImoji(Imoji imoji) {
        mStickerView.addImoji(imoji);
    }

    /**
     * Called once from onCreate; inflateMenu adds items on each call, so calling it again would
     * repeat the font items in the menu.
     */
    public void setupCaptionToolbar() {
        // Configure Caption Toolbar
        mCaptionToolbar.inflateMenu(R.menu.activity_editor_caption);
        mCaptionToolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled = false;
                        switch (item.getItemId()) {
                            case R.id.action_change_font:
                                // Opens the font picker with its choose flag set; the chosen font
                                // path comes back through onActivityResult under
                                // ACTION_CHOOSE_FONT.
                                Intent intent =
                                        new Intent(mContext, FontsActivity.class);
                                intent.putExtra(FontsActivity.ACTION_CHOOSE_FONT, true);
                                startActivityForResult(intent, ACTION_CHOOSE_FONT);
                                handled = true;
                                break;
                            case R.id.action_remove_font:
                                try {
                                    // A null typeface removes the custom font; any error from
                                    // CaptionView is logged instead of closing the editor.
                                    mCaptionView.setTypeface(null);
                                } catch (Throwable throwable) {
                                    DebugLog.errorWithMessage(TAG,
                                            "Removing TypeFace from CaptionView failed with Exception", throwable);
                                }
                                handled = true;
                                break;
                        }
                        // Only the two font items report true; any other menu id returns false and
                        // is left to the Toolbar.
                        return handled;
                    }
                });
    }

    /**
     * Must be called after onCreate has found every button and created the overlays. Listeners
     * read fields at click time, so later changes such as a new mBitmap or a new caption type are
     * always seen.
     */
    public void setupClickListeners() {
        // setup Main Toolbar
        mCaptionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showToolbar(mCaptionToolbar);
                        // A first tap on an empty caption picks the standard style, resets the
                        // type index to 1 with its icon, focuses the caption and toggles the
                        // keyboard; when a caption already exists only the toolbar changes.
                        if (mCaptionView.getType() == CaptionView.TYPE_NONE) {
                            mCaptionType = 1;
                            mTypeCaptionButton.setImageResource(R.drawable.ic_1);
                            mCaptionView.setType(CaptionView.TYPE_STANDARD);
                            mCaptionView.requestFocus();
                            UiUtils.toggleKeyboard(mContext);

                        }
                    }
                });
        mDrawingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showToolbar(mDrawingToolbar);
                    }
                });
        mRotateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rotation runs on a new thread so the image work stays off the main
                        // thread; showBitmap posts the result back through mHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Locking on the activity keeps rotate and both flips from
                                    // replacing mBitmap at the same time when buttons are tapped
                                    // quickly, since each thread reads and then reassigns the
                                    // field.
                                    synchronized (EditorActivity.this) {
                                        mBitmap = BitmapUtils.rotateBitmap(mBitmap, 90);
                                        showBitmap(mBitmap);
                                    }
                                } catch (Throwable throwable) {
                                    DebugLog.errorFormatWithThrowable(TAG,
                                            "Rotating Bitmap [%s degrees] failed with Exception",
                                            throwable,
                                            90);
                                }
                                // The icon turn is posted whether or not the rotation succeeded,
                                // and it accumulates: four taps leave the button at 360 degrees.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRotateButton.setRotation(mRotateButton.getRotation() + 90);
                                    }
                                });
                            }
                        }).start();
                    }
                });
        mStretchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the scale type changes; mBitmap itself is untouched, so the export
                        // of the canvas frame captures whichever framing is showing.
                        mStretched = !mStretched;
                        mStretchButton.setImageResource(mStretched ? R.drawable.ic_collapse :
                                R.drawable.ic_expand);
                        mImageView.setScaleType(mStretched ? ImageView.ScaleType.CENTER_CROP :
                                ImageView.ScaleType.FIT_CENTER);
                    }
                });
        mStickerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showToolbar(mStickerToolbar);
                    }
                });
        mFlipVerticalButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern as rotate: a worker thread replaces mBitmap under the
                        // activity lock and showBitmap posts the result, while a failure is logged
                        // and the old image stays.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (EditorActivity.this) {
                                        mBitmap = BitmapUtils.flipVertical(mBitmap);
                                        showBitmap(mBitmap);
                                    }
                                } catch (Throwable throwable) {
                                    DebugLog.errorWithMessage(TAG,
                                            "Failed to Flip Bitmap Vertically", throwable);
                                }
                            }
                        }).start();
                    }
                });
        mFlipHorizontalButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (EditorActivity.this) {
                                        mBitmap = BitmapUtils.flipHorizontal(mBitmap);
                                        showBitmap(mBitmap);
                                    }
                                } catch (Throwable throwable) {
                                    DebugLog.errorWithMessage(TAG,
                                            "Failed to Flip Bitmap Horizontally", throwable);
                                }
                            }
                        }).start();
                    }
                });
        // setup Caption Toolbar
        mExitCaptionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving the caption toolbar also closes the size slider and the
                        // keyboard, so neither remains open over the main toolbar.
                        mCaptionSizeContainer.setVisibility(View.GONE);
                        showToolbar(mToolbar);
                        UiUtils.hideKeyboard((Activity) mContext);
                    }
                });
        mTypeCaptionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap resets caption rotation and steps the style index with
                        // wrap-around: from 4 it becomes 5, which is reset to 0 and selects
                        // TYPE_NONE, and the next tap goes back to 1 and TYPE_STANDARD.
                        UiUtils.hideKeyboard((Activity) mContext);
                        mCaptionView.applyRotation(0);
                        mCaptionType++;
                        if (mCaptionType == 5) {
                            mCaptionType = 0;
                        }
                        if (mCaptionType == 0) {
                            mTypeCaptionButton.setImageResource(R.drawable.ic_0);
                            mCaptionView.setType(CaptionView.TYPE_NONE);
                        }
                        if (mCaptionType == 1) {
                            mTypeCaptionButton.setImageResource(R.drawable.ic_1);
                            mCaptionView.setType(CaptionView.TYPE_STANDARD);
                        }
                        if (mCaptionType == 2) {
                            mTypeCaptionButton.setImageResource(R.drawable.ic_2);
                            mCaptionView.setType(CaptionView.TYPE_STANDARD_LEFT);
                        }
                        if (mCaptionType == 3) {
                            mTypeCaptionButton.setImageResource(R.drawable.ic_3);
                            mCaptionView.setType(CaptionView.TYPE_LARGE);
                        }
                        if (mCaptionType == 4) {
                            mTypeCaptionButton.setImageResource(R.drawable.ic_4);
                            mCaptionView.setType(CaptionView.TYPE_LARGE_LEFT);
                        }
                    }
                });
        mRotateCaptionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rotation is kept inside CaptionView and cleared to 0 by the style button
                        // above on every style change.
                        mCaptionView.rotate();
                    }
                });
        mPalleteCaptionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                        builder.title(R.string.title_change_colour);
                        // Position 0 of the list edits the text colour and position 1 the
                        // background colour; any other position does nothing.
                        builder.items(R.array.items_caption_colour_type);
                        builder.itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView,
                                                    final int position, CharSequence text) {
                                if (position == 0) {
                                    // Both pickers open on the caption's current colour; the
                                    // confirm listener receives the picked colour as its int
                                    // argument, and cancel has no listener, so nothing changes.
                                    ColorPickerDialogBuilder.with(mContext)
                                            .initialColor(mCaptionView.getTextColor())
                                            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                            .density(12)
                                            .setPositiveButton(mContext.getString(
                                                    R.string.button_ok), new
                                                    ColorPickerClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface
                                                                                    dialogInterface,
                                                                            int i,
                                                                            Integer[] integers) {
                                                            mCaptionView.setTextColor(i);
                                                        }
                                                    })
                                            .setNegativeButton(mContext.getString(
                                                    R.string.button_cancel), null)
                                            .build()
                                            .show();
                                } else if (position == 1) {
                                    ColorPickerDialogBuilder.with(mContext)
                                            .initialColor(mCaptionView.getBackgroundColor())
                                            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                            .density(12)
                                            .setPositiveButton(mContext.getString(
                                                    R.string.button_ok), new
                                                    ColorPickerClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface
                                                                                    dialogInterface,
                                                                            int i,
                                                                            Integer[] integers) {
                                                            mCaptionView.setBackgroundColor(i);
                                                        }
                                                    })
                                            .setNegativeButton(mContext.getString(
                                                    R.string.button_cancel), null)
                                            .build()
                                            .show();
                                }
                            }
                        }).show();
                    }
                });
        mIncreaseCaptionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap changes the size by 2 and a long press by 15, all in the units
                        // CaptionView reports from getTextSize; the seek bar's position is not
                        // updated by these buttons.
                        mCaptionView.setTextSize(mCaptionView.getTextSize() + 2);
                    }
                });
        mIncreaseCaptionButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mCaptionView.setTextSize(mCaptionView.getTextSize() + 15);
                        // Returning true consumes the long press, so the ordinary click listener
                        // does not also add 2 when the finger lifts.
                        return true;
                    }
                });
        mDecreaseCaptionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCaptionView.setTextSize(mCaptionView.getTextSize() - 2);
                    }
                });
        mDecreaseCaptionButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mCaptionView.setTextSize(mCaptionView.getTextSize() - 15);
                        return true;
                    }
                });
        mResizeCaptionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the size slider; onBackPressed and the exit caption button both
                        // hide it again.
                        boolean show = mCaptionSizeContainer.getVisibility() == View.VISIBLE;
                        mCaptionSizeContainer.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
        // With the 1/5 mapping below, a caption size of 20 starts the bar at 100, and moving the
        // bar to 250 sets the size to 50.
        mCaptionSizeSeekBar.setMax(500);
        // The reverse of the listener's mapping below: progress is five times the text size.
        mCaptionSizeSeekBar.setProgress((int) (mCaptionView.getTextSize() * 5));
        mCaptionSizeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // The seek bar's full range of 0..500 maps to sizes 0..100.
                        float p = progress / 5f;
                        mCaptionView.setTextSize(p);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        // setup Drawing Toolbar
        mExitDrawingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showToolbar(mToolbar);
                    }
                });
        // Opens the colour wheel on the brush's current colour and applies the picked colour to
        // later strokes; cancel keeps the old one.
        mPalleteDrawingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ColorPickerDialogBuilder.with(mContext)
                                .initialColor(mDrawingView.getColor())
                                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                .density(12)
                                .setPositiveButton(mContext.getString(R.string.button_ok), new
                                        ColorPickerClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface,
                                                                int i,
                                                                Integer[] integers) {
                                                mDrawingView.setColor(i);
                                            }
                                        })
                                .setNegativeButton(mContext.getString(R.string.button_cancel), null)
                                .build()
                                .show();
                    }
                });
        mUndoDrawingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo and redo step through the DrawingView's own history; clearing the
                        // whole drawing needs the long press below.
                        mDrawingView.undo();
                    }
                });
        mRedoDrawingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDrawingView.redo();
                    }
                });
        // A long press asks for confirmation before erasing every stroke; the dialog cannot be
        // dismissed, so the user must pick yes or cancel.
        mUndoDrawingButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                        builder.title(R.string.title_confirm_action);
                        builder.content(R.string.info_clear_drawing);
                        builder.positiveText(R.string.button_yes);
                        builder.negativeText(R.string.button_cancel);
                        builder.cancelable(false);
                        builder.callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                mDrawingView.clearDrawing();
                            }
                        });
                        builder.show();
                        return true;
                    }
                });
        // setup Sticker Toolbar
        mExitStickerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showToolbar(mToolbar);
                    }
                });
        mAddImojiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFragment(mImojiPickerFragment);
                    }
                });
        mAddAndroidEmojiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFragment(mAndroidEmojiPickerFragment);
                    }
                });
        mAddAppleEmojiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFragment(mAppleEmojiPickerFragment);
                    }
                });
        mAddTwitterEmojiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFragment(mTwitterEmojiPickerFragment);
                    }
                });
        mRemoveStickerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap removes only the selected sticker, while the long press below asks
                        // before removing all of them.
                        mStickerView.removeSelected();
                    }
                });
        mRemoveStickerButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                        builder.title(R.string.title_confirm_action);
                        builder.content(R.string.info_clear_stickers);
                        builder.positiveText(R.string.button_yes);
                        builder.negativeText(R.string.button_cancel);
                        builder.cancelable(false);
                        builder.callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                mStickerView.removeAll();
                            }
                        });
                        builder.show();
                        return true;
                    }
                });
        mStickerView.setChangeListener(
                new StickerView.StickerChangeListener() {
                    @Override
                    public void onStickerCountChanged(int amount) {
                        // The remove button is shown only while at least one sticker exists, so it
                        // is hidden again when the count drops to 0.
                        mRemoveStickerButton.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
                    }
                });
        mStickerView.invalidate();
        // Setup Caption FrameLayout
        mCaptionFrame.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean handled = false;
                        if (mCaptionView.isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
                            UiUtils.hideKeyboard((Activity) mContext);
                            mCaptionFrame.requestFocus();
                            handled = true;
                        }
                        return handled;
                    }
                });
        // Setup Bottom Toolbar
        mTimeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the stored duration; a chosen value is saved back to
                        // the account manager and shown, and the send flow reads it from the
                        // account manager when it starts SendActivity.
                        new NumberPickerDialog().showNumberPicker(
                                (Activity) mContext, mSnapchatAccountManager.getLastSnapDuration(), new NumberPickerDialog.NumberSelectedCallback() {
                                    @Override
                                    public void onNumberSelected(int newNumber) {
                                        mSnapchatAccountManager.setLastSnapDuration(newNumber);
                                        mTimeText.setText(String.valueOf(newNumber));
                                    }
                                });
                    }
                });
        mShowFiltersButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the filter strip and swaps the icon so it reads as a close arrow
                        // while the strip is open.
                        mFilterToolbar.setVisibility(mFilterToolbar.getVisibility() != View.VISIBLE
                                ? View.VISIBLE : View.GONE);
                        mShowFiltersButton.setImageResource(mFilterToolbar.getVisibility() == View.VISIBLE ?
                                R.drawable.ic_chevron_down : R.drawable.ic_image_filter_bw);
                    }
                });
        mChooseLocationButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen coordinates arrive in onActivityResult under
                        // ACTION_CHOOSE_LOCATION, which refreshes geo filters and rebuilds the
                        // filter pager.
                        startActivityForResult(
                                new Intent(mContext, LocationPickerActivity.class),
                                ACTION_CHOOSE_LOCATION);
                    }
                });
        mSaveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressDialog.setContent(getString(R.string.info_processing_image));
                        mProgressDialog.show();
                        Clock.createMediaId(mSnapchatAccount.getUsername());
                        // Image and blank snaps are rendered from the canvas frame, so the saved
                        // JPEG contains the filter, drawing, caption and stickers exactly as
                        // shown.
                        if (mMediaType.equals(KEY_TYPE_IMAGE) ||
                                mMediaType.equals(KEY_TYPE_BLANK)) {
                            // The false argument asks for an image destination; the video branch
                            // below passes true.
                            final File file = mSavedMediaManager.getSentFile(
                                    mSnapchatAccount.getUsername(), false);
                            // Export runs as a task and reports back through the callback, where
                            // the progress dialog is dismissed and the file is scanned so it shows
                            // up in media listings.
                            new ExportViewTask(
                                    file,
                                    mCanvasFrame,
                                    Bitmap.CompressFormat.JPEG,
                                    mSnapchatManager.getImageQuality(),
                                    new ExportViewTask.ExportCallback() {
                                        @Override
                                        public void onSuccess() {
                                            mProgressDialog.dismiss();
                                            mSavedMediaManager.scanFile(
                                                    "image/jpeg", file);
                                            Toast.makeText(mContext,
                                                    R.string.info_saved,
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            mProgressDialog.dismiss();
                                            Toast.makeText(mContext, throwable.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }).execute();
                        } else if (mMediaType.equals(KEY_TYPE_VIDEO)) {
                            // Video save copies mMediaFile as is and does not export the canvas
                            // frame; copy and scan run inside this click handler before the dialog
                            // is dismissed.
                            File videoFile = mSavedMediaManager.getSentFile(
                                    mSnapchatAccount.getUsername(), true);
                            mSavedMediaManager.copyFile(
                                    mMediaFile, videoFile);
                            mSavedMediaManager.scanFile(
                                    "video/mp4", videoFile);
                            mProgressDialog.dismiss();
                            Toast.makeText(mContext,
                                    R.string.info_saved,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        mSendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressDialog.setContent(getString(R.string.info_processing_image));
                        mProgressDialog.show();
                        // The media id names the internal cache file for this send and is passed
                        // to SendActivity, tying the exported file to the send.
                        final String mediaId =
                                Clock.createMediaId(mSnapchatAccount.getUsername());

                        if (mMediaType.equals(KEY_TYPE_IMAGE) ||
                                mMediaType.equals(KEY_TYPE_BLANK)) {
                            // The canvas is exported to the cache file for this media id, which is
                            // also the file passed to SendActivity.
                            final File file = mInternalCacheManager.getMediaFile(mediaId);
                            new ExportViewTask(
                                    file,
                                    mCanvasFrame,
                                    Bitmap.CompressFormat.JPEG,
                                    mSnapchatManager.getImageQuality(),
                                    new ExportViewTask.ExportCallback() {
                                        @Override
                                        public void onSuccess() {
                                            mProgressDialog.dismiss();
                                            // With auto-save on, the exported JPEG is also copied
                                            // to a sent-media file and scanned before SendActivity
                                            // starts.
                                            if (mSettingsManager.isAutoSaveSentSnaps()) {
                                                mProgressDialog.setContent(
                                                        getString(R.string.title_auto_saving));
                                                File savedFile =
                                                        mSavedMediaManager.getSentFile(
                                                                mSnapchatAccount.getUsername(), false);
                                                mSavedMediaManager.copyFile(
                                                        mInternalCacheManager.getMediaFile(
                                                                mediaId),
                                                        savedFile);
                                                mSavedMediaManager.scanFile(
                                                        "image/jpeg",
                                                        savedFile);
                                            }
                                            Intent intent = new Intent(
                                                    mContext, SendActivity.class);
                                            intent.putExtra(SendActivity.KEY_MEDIA_ID,
                                                    mediaId);
                                            intent.putExtra(SendActivity.KEY_MEDIA_FILE,
                                                    mInternalCacheManager.getMediaFile(
                                                            mediaId)
                                                            .getAbsolutePath());
                                            // A blank snap is exported as a JPEG, so it is sent
                                            // as an image.
                                            intent.putExtra(SendActivity.KEY_MEDIA_TYPE,
                                                    KEY_TYPE_IMAGE);
                                            // The duration is read from the account manager here,
                                            // so a value picked with the time button just before
                                            // sending is used.
                                            intent.putExtra(
                                                    SendActivity.KEY_MEDIA_TIME,
                                                    mSnapchatAccountManager.getLastSnapDuration());
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            mProgressDialog.dismiss();
                                            Toast.makeText(mContext, throwable.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }).execute();
                        } else if (mMediaType.equals(KEY_TYPE_VIDEO)) {
                            // Video send runs three steps in a chain, each started from the
                            // previous success callback: export the canvas as an overlay, build a
                            // thumbnail from the video, then zip video and overlay. An error at
                            // any step dismisses the dialog and shows the error message.
                            final File overlayFile =
                                    mInternalCacheManager.getMediaFile(mediaId);
                            // PNG keeps transparency, so the parts of the overlay with no caption,
                            // drawing or sticker stay see-through; JPEG has no alpha channel. No
                            // quality argument is passed here, unlike the JPEG exports.
                            new ExportViewTask(
                                    overlayFile,
                                    mCanvasFrame,
                                    Bitmap.CompressFormat.PNG,
                                    new ExportViewTask.ExportCallback() {
                                        @Override
                                        public void onSuccess() {
                                            mProgressDialog.setContent(
                                                    mContext.getString(R.string.info_processing_thumbnail));
                                            // The thumbnail goes to a temp file, and its path is
                                            // passed to SendActivity alongside the zip.
                                            final File thumbnailFile =
                                                    mInternalCacheManager.getTempFile();
                                            new GenerateVideoThumbnailTask(
                                                    thumbnailFile,
                                                    mMediaFile,
                                                    new GenerateVideoThumbnailTask.ExportCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            FileOutputStream outputStream = null;
                                                            mProgressDialog.setContent(
                                                                    getString(R.string.info_processing_zip));
                                                            File zipFile =
                                                                    mInternalCacheManager.getTempFile();
                                                            // Creates the temp directory if needed, so opening
                                                            // the output stream below does not fail on a missing
                                                            // folder.
                                                            zipFile.getParentFile().mkdirs();
                                                            // One random suffix names both zip entries, so video
                                                            // and overlay carry matching names; nextLong can be
                                                            // negative, which puts a minus sign in the names.
                                                            String suffix = String.valueOf(
                                                                    new Random().nextLong());
                                                            ZipWriter zipWriter = new ZipWriter();
                                                            zipWriter.addFile(
                                                                    "media~Snapchat-" + suffix +
                                                                            ".zip.nomedia",
                                                                    mMediaFile);
                                                            zipWriter.addFile(
                                                                    "overlay~Snapchat-" + suffix +
                                                                            ".zip.nomedia",
                                                                    overlayFile);
                                                            zipWriter.close();
                                                            // Any failure while writing the zip logs, dismisses
                                                            // the dialog, shows a toast and returns before
                                                            // SendActivity starts; the finally block still runs
                                                            // on that return.
                                                            try {
                                                                byte[] buffer =
                                                                        zipWriter.toByteArray();
                                                                outputStream = new FileOutputStream(
                                                                        zipFile.getAbsolutePath());
                                                                outputStream.write(buffer, 0,
                                                                        buffer.length);
                                                                outputStream.close();
                                                            } catch (Throwable throwable) {
                                                                DebugLog.errorWithMessage(TAG,
                                                                        "Exporting files to Zip failed",
                                                                        throwable);
                                                                mProgressDialog.dismiss();
                                                                Toast.makeText(mContext,
                                                                        R.string.info_action_failed,
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                                return;
                                                            } finally {
                                                                // Closing quietly covers the paths where write
                                                                // throws before the explicit close; after a normal
                                                                // close the second close has no effect.
                                                                IOUtils.closeQuietly(outputStream);
                                                            }
                                                            // Auto-save stores the plain video without the
                                                            // overlay, because it copies mMediaFile rather than
                                                            // the zip.
                                                            if (mSettingsManager.isAutoSaveSentSnaps()) {
                                                                mProgressDialog.setContent(
                                                                        getString(R.string.title_auto_saving));
                                                                File videoFile = mSavedMediaManager.getSentFile(
                                                                        mSnapchatAccount.getUsername(), true);
                                                                mSavedMediaManager.copyFile(
                                                                        mMediaFile, videoFile);
                                                                mSavedMediaManager.scanFile(
                                                                        "video/mp4",
                                                                        videoFile);
                                                            }
                                                            mProgressDialog.dismiss();
                                                            Intent intent = new Intent(
                                                                    mContext, SendActivity.class);
                                                            intent.putExtra(SendActivity.KEY_MEDIA_ID,
                                                                    mediaId);
                                                            intent.putExtra(
                                                                    SendActivity.KEY_MEDIA_FILE,
                                                                    zipFile.getAbsolutePath());
                                                            intent.putExtra(
                                                                    SendActivity.KEY_MEDIA_FILE_THUMBNAIL,
                                                                    thumbnailFile.getAbsolutePath());
                                                            // mMediaType is always KEY_TYPE_VIDEO on this path,
                                                            // and the time sent is the prepared video length,
                                                            // not the picker value used for images.
                                                            intent.putExtra(SendActivity.KEY_MEDIA_TYPE,
                                                                    mMediaType);
                                                            intent.putExtra(SendActivity.KEY_MEDIA_TIME,
                                                                    mVideoDuration);
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onError(Throwable throwable) {
                                                            mProgressDialog.dismiss();
                                                            Toast.makeText(mContext,
                                                                    throwable.getMessage(),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    }).execute();
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            mProgressDialog.dismiss();
                                            Toast.makeText(mContext, throwable.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }).execute();
                        }
                    }
                });
        // Setup Filter Toolbar
        mNoneFilterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The plain button passes -1, while the other buttons pass the same ids
                        // that setupFilterPreviews uses for their thumbnails, so each preview
                        // shows the effect its button applies.
                        applyFilter(-1);
                        AnalyticsManager.sendEvent(
                                new FiltersEvent(mContext).setFilter("None"));
                    }
                });
        mInstasnapFilterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyFilter(3);
                        AnalyticsManager.sendEvent(
                                new FiltersEvent(mContext).setFilter("Insta Snap"));
                    }
                });
        mBwFilterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyFilter(0);
                        AnalyticsManager.sendEvent(
                                new FiltersEvent(mContext).setFilter("Black and White"));
                    }
                });
        mSepiaFilterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyFilter(1);
                        AnalyticsManager.sendEvent(
                                new FiltersEvent(mContext).setFilter("Sepia"));
                    }
                });
        mInvertFilterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyFilter(2);
                        AnalyticsManager.sendEvent(
                                new FiltersEvent(mContext).setFilter("Inverted"));
                    }
                });
        mSketchFilterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyFilter(8);
                        AnalyticsManager.sendEvent(
                                new FiltersEvent(mContext).setFilter("Sketch"));
                    }
                });
        // setup CaptionView
        mCaptionView.setKeyboardCloseListener(
                new CaptionView.KeyboardCloseListener() {
                    @Override
                    public void onKeyboardClosed() {
                        UiUtils.hideKeyboard((Activity) mContext);
                        mCaptionFrame.requestFocus();
                    }
                });
    }

    /**
     * Builds one small thumbnail of mBitmap, shows it unchanged on the plain button and runs each
     * effect on it asynchronously so every filter button previews its result; must run after
     * mBitmap is set.
     */
    private void setupFilterPreviews() {
        // clear the previous data
        mFilterPreviewViewMap.clear();
        // Generate thumbnail
        final Bitmap previewBitmap = ThumbnailUtils.extractThumbnail(mBitmap, 100, 100);
        // Set original as button image
        mNoneFilterButton.setImageBitmap(previewBitmap);
        // Add filter processor to Map
        mFilterPreviewViewMap.put(mInstasnapFilterButton, 3);
        mFilterPreviewViewMap.put(mBwFilterButton, 0);
        mFilterPreviewViewMap.put(mSepiaFilterButton, 1);
        mFilterPreviewViewMap.put(mInvertFilterButton, 2);
        mFilterPreviewViewMap.put(mSketchFilterButton, 8);
        // HashMap iteration order is unspecified, so the tasks start in no fixed order and their
        // previews may appear in any order.
        for (Map.Entry<ImageView, Integer> entry : mFilterPreviewViewMap.entrySet()) {
            final ImageView imageView = entry.getKey();
            int filterId = entry.getValue();
            final PhotoEffectTask task = new PhotoEffectTask(mContext, filterId, new PhotoEffectTask.PhotoEffectListener() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    // A null result falls back to the unfiltered thumbnail so the button never
                    // stays blank.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // Failsafe shows preview
                        imageView.setImageBitmap(previewBitmap);
                    }
                }
            });
            task.execute(previewBitmap);
        }
    }

    /**
     * Shows only the given toolbar and enables only the overlay that matches it: caption, drawing
     * or sticker. Passing mToolbar disables all three, so taps on the canvas then reach none of
     * them.
     */
    public void showToolbar(Toolbar toolbar) {
        // Show/Hide Toolbar elements
        mCurrentToolbar = toolbar;
        // The main toolbar becomes INVISIBLE rather than GONE, so it keeps its layout space while
        // hidden; the other toolbars use GONE.
        mToolbar.setVisibility(mToolbar == toolbar ? View.VISIBLE : View.INVISIBLE);
        mCaptionToolbar.setVisibility(toolbar == mCaptionToolbar ? View.VISIBLE : View.GONE);
        mDrawingToolbar.setVisibility(toolbar == mDrawingToolbar ? View.VISIBLE : View.GONE);
        mStickerToolbar.setVisibility(toolbar == mStickerToolbar ? View.VISIBLE : View.GONE);
        // Enabled or Disable Views
        mCaptionView.setEnabled(toolbar == mCaptionToolbar);
        mDrawingView.setDrawingEnabled(toolbar == mDrawingToolbar);
        mStickerView.setEnabled(toolbar == mStickerToolbar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK is ignored, so cancelling a picker leaves the
        // editor unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_CHOOSE_LOCATION:
                    // Show Dialog
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                    builder.progress(true, 0);
                    builder.content(R.string.info_loading_geofilters);
                    builder.positiveText(R.string.button_close);
                    final MaterialDialog progressDialog = builder.build();
                    progressDialog.show();
                    // Fetch Latitude and Longitude from Intent
                    String latitude = data.getStringExtra(LocationPickerActivity.LOCATION_LATITUDE);
                    String longitude = data.getStringExtra(LocationPickerActivity.LOCATION_LONGITUDE);
                    // The coordinates are stored as the strings received; refreshGeoFilters then
                    // runs, and its count is shown before loadFilters rebuilds the filter pages
                    // from the table.
                    mLocationManager.setLatitude(latitude);
                    mLocationManager.setLongitude(longitude);
                    DebugLog.debugFormat(TAG, "Received Location from LocationPicker latitude=%s longitude=%s",
                            latitude, longitude);
                    // Refresh GeoFilters and show UI
                    mLocationManager.refreshGeoFilters(new LocationPreferences.GeoFiltersUpdatedListener() {
                        @Override
                        public void onGeoFiltersUpdated(int size) {
                            progressDialog.dismiss();
                            Toast.makeText(mContext, String.format("%s GeoFilter(s) at Location!", size),
                                    Toast.LENGTH_SHORT).show();
                            loadFilters();
                        }
                    });
                    break;
                case ACTION_CHOOSE_FONT:
                    // The font picker returns a file path; a file that no longer exists is
                    // skipped, and a font that fails to load only prints its stack trace.
                    String fontPath = data.getStringExtra(FontsActivity.KEY_FONT);
                    File fontFile = new File(fontPath);
                    if (fontFile.exists()) {
                        try {
                            Typeface tf = Typeface.createFromFile(fontFile);
                            mCaptionView.setTypeface(tf);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case ACTION_CHOOSE_IMOJI:
                    // The Imoji arrives as a JSON string and is parsed with Gson; a missing extra
                    // adds nothing, and any parsing or adding failure is caught and ignored.
                    try {
                        String jsonString = data.getStringExtra(ImojiActivity.KEY_IMOJI);
                        if (jsonString != null) {
                            Gson gson = new Gson();
                            Imoji imoji = gson.fromJson(jsonString, Imoji.class);
                            mStickerView.addImoji(imoji);
                        }
                    } catch (Throwable throwable) {
                    }
                    // The analytics event is sent after the try block, so it goes out even when no
                    // Imoji was added; its action names the media type.
                    ImojiEvent imojiEvent = new ImojiEvent(mContext).setImojiLabel("Add");
                    switch (mMediaType) {
                        case KEY_TYPE_BLANK:
                            imojiEvent.setImojiAction("Blank");
                            break;
                        case KEY_TYPE_IMAGE:
                            imojiEvent.setImojiAction("Photo");
                            break;
                        case KEY_TYPE_VIDEO:
                            imojiEvent.setImojiAction("Video");
                            break;
                    }
                    AnalyticsManager.sendEvent(imojiEvent);
                    break;
            }
        }
    }

    /**
     * Runs the effect on the stored mBitmap every time, so filters never stack: choosing sepia
     * after black and white starts from the original. Does nothing while no image is loaded, as in
     * video and blank modes.
     */
    public void applyFilter(final int photoEffect) {
        // Check if Image has been loaded
        if (mBitmap == null) {
            return;
        }
        // The filtered Bitmap is only shown, never stored in mBitmap, so a later rotate or flip
        // works on and shows the unfiltered image.
        PhotoEffectTask task = new PhotoEffectTask(mContext, photoEffect, new PhotoEffectTask.PhotoEffectListener() {
            @Override
            public void onComplete(Bitmap bitmap) {
                if (bitmap == null) {
                    DebugLog.debug(TAG, "PhotoEffectTask returned null Bitmap");
                } else {
                    showBitmap(bitmap);
                }
            }
        });
        // The task receives mBitmap itself; a null result leaves the current image and only writes
        // a debug entry.
        task.execute(mBitmap);
    }

    /**
     * Fragments are tagged by class name. A fragment that is not yet added is placed in the
     * container and put on the back stack, so back or popFragmentBackStack removes it; an added
     * one is shown again by looking up its tag.
     */
    public void showFragment(Fragment fragment) {
        String className = fragment.getClass().getName();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fm.findFragmentByTag(className));
        } else {
            transaction.add(mFragmentContainer.getId(), fragment, className);
            transaction.addToBackStack(className);
        }
        transaction.commit();
    }

    /**
     * Any added fragment with this class tag is removed first, then the container content is
     * replaced and the change is put on the back stack under the same tag.
     */
    public void replaceFragment(Fragment newFragment) {
        String className = newFragment.getClass().getName();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (newFragment.isAdded()) {
            transaction.remove(fm.findFragmentByTag(className));
        }
        transaction.replace(mFragmentContainer.getId(), newFragment, className);
        transaction.addToBackStack(className);
        transaction.commit();
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry, closing all pickers opened
     * through showFragment at once.
     */
    public void popFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Safe to call from any thread because it posts to the main-thread Handler; a null Bitmap is
     * ignored, so a failed effect or rotation keeps the current image.
     */
    private void showBitmap(final Bitmap bitmap) {
        if (bitmap != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mImageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Rebuilds the filter pages from scratch, so repeated calls, such as after a location change,
     * do not duplicate pages; the first page is always an EmptyFragment, ahead of any filters.
     */
    private void loadFilters() {
        mFilterPagerAdapter.clear();
        // Add the empty first page
        mFilterPagerAdapter.addFragment(new EmptyFragment());
        // Add saved filters
        if (mAddonManager.isSlideFiltersEnabled()) {
            for (File file : mSavedMediaManager.listFilters()) {
                mFilterPagerAdapter.addFragment(SavedMediaFilterFactory.create(file));
            }
        }
        // Add geo filters
        for (SnapFilter geofilter : mGeoFiltersTable.getAllGeoFilters()) {
            mFilterPagerAdapter.addFragment(GeoFilterFactory.create(geofilter));
        }
    }
}
