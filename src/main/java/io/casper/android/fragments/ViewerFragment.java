/*
 * Shows one snap, story or saved file full screen as a photo or a video, and offers toolbar
 * actions to save, share, forward, reply or update view, replay and screenshot status. One of the
 * three factory methods sets the arguments. onCreateView reads them, resolves the item and its
 * cached media file, applies the auto-save and auto-mark settings and sends a "View" analytics
 * event. It then loads the image with Picasso, or prepares the VideoView and wires a BackKeyView
 * controller, and setupMenu inflates the menu for the mode. onMenuItemClick later reads the mType,
 * mMediaType, mMediaFile and item fields that onCreateView set, and setUserVisibleHint starts or
 * pauses video as the page is shown or hidden.
 */
package io.casper.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.EditorActivity;
import io.casper.android.analytics.event.SnapInteractionEvent;
import io.casper.android.log.DebugLog;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AnalyticsManager;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.LearntPreferences;
import io.casper.android.manager.SnapFiles;
import io.casper.android.api.model.Snap;
import io.casper.android.api.model.Story;
import io.casper.android.api.model.UserStory;
import io.casper.android.network.request.UpdateSnapsRequest;
import io.casper.android.network.request.UpdateStoriesRequest;
import io.casper.android.cache.table.FriendStoriesTable;
import io.casper.android.cache.table.StoryTable;
import io.casper.android.ui.BackKeyView;
import io.casper.android.ui.BaseKeyView;
import io.casper.android.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer for one item: a snap passed whole, a story looked up by id, or a file given by
 * path. The "type" argument picks the mode and fixes which menu is inflated and which fields are
 * filled.
 */
public class ViewerFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Viewing-mode values kept in mType, chosen from the "type" argument string in onCreateView.
     */
    public static final int TYPE_SNAP = 0;

    public static final int TYPE_STORY = 1;

    public static final int TYPE_FILE = 2;

    private static final String TAG = "ViewerFragment";

    /**
     * Media-kind values kept in mMediaType; they reuse the numbers 0 and 1 of the mode constants,
     * so the two sets must never be compared with each other.
     */
    public static final int TYPE_MEDIA_PHOTO = 0;

    public static final int TYPE_MEDIA_VIDEO = 1;

    private StoryTable mStoriesTable;

    private FriendStoriesTable mFriendStoriesTable;

    /**
     * Set only in snap mode, taken whole from the serialized "snap" argument rather than looked up
     * by id.
     */
    private Snap mSnap;

    /**
     * Set only in story mode, to the first story found for the id, with the story table searched
     * before the friend stories table.
     */
    private Story mStory;

    private Context mContext;

    /**
     * In snap and story mode this is the internal cache file for the item; in file mode it is
     * built from the "path" argument.
     */
    private File mMediaFile;

    /**
     * Caption overlay for snaps and stories; it stays null in file mode, is drawn over a video
     * when the file exists, and can be passed to the editor when forwarding.
     */
    private File mMediaOverlayFile;

    private int mMediaType;

    private int mType;

    private SnapFiles mSavedMediaManager;

    private AccountStore mSnapchatAccountManager;

    private CasperAdManager mAdManager;

    private Picasso mPicasso;

    private Toolbar mToolbar;

    private VideoView mVideoView;

    private ImageView mImageView;

    private InternalCacheManager mInternalCacheManager;

    private ProgressBar mProgressBar;

    /**
     * Created in onCreateView and closed at once; it only gets a player to control after the video
     * reports it is prepared.
     */
    private BackKeyView mMediaController;

    private FrameLayout mMediaControllerFrame;

    private TextView mTimeText;

    private AppSettings mSettingsManager;

    /**
     * First friend-story row whose id matches, or null; it is sent with the menu's mark-viewed and
     * screenshot story updates.
     */
    private UserStory mFriendStoryContainer;

    @Override
    public void onStop() {
        // The null check covers a stop before onCreateView has assigned the view.
        if(mVideoView != null) {
            mVideoView.pause();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if(mVideoView != null) {
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager can call this before onCreateView, which is why every view field is null-checked
        // below.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Start the video playing
            if ((mVideoView != null) && (mMediaType == TYPE_MEDIA_VIDEO)) {
                mVideoView.start();
            }
        } else {
            // Make sure we've paused video if we can't see this page
            if ((mVideoView != null) && (mMediaType == TYPE_MEDIA_VIDEO)) {
                mVideoView.pause();
            }
        }

        // Hide the toolbar and the media controller
        if(mToolbar != null) {
            // Runs on both showing and hiding, so each page comes into view with its toolbar and
            // controller hidden.
            mToolbar.setVisibility(View.GONE);
        }

        if(mMediaController != null) {
            mMediaController.invokeBaseClose();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host Activity doubles as the Context; it is cast back to Activity for back
        // navigation and for finish().
        mContext = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_viewer, container, false);

        mStoriesTable = StoryTable.getInstance();
        mFriendStoriesTable = FriendStoriesTable.getInstance();
        mInternalCacheManager = new InternalCacheManager(mContext);
        mSnapchatAccountManager = new AccountStore(mContext);
        mSavedMediaManager = new SnapFiles(mContext);
        mPicasso = CasperApplication.getPicasso();
        mAdManager = new CasperAdManager(mContext);
        mSettingsManager = new AppSettings(mContext);
        mMediaControllerFrame = (FrameLayout) rootView.findViewById(R.id.mediaControllerFrame);
        mMediaController = new BackKeyView(mContext);
        // Starts hidden; taps on the image view toggle it later.
        mMediaController.invokeBaseClose();
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mVideoView = (VideoView) rootView.findViewById(R.id.videoView);
        mImageView = (ImageView) rootView.findViewById(R.id.imageView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mTimeText = (TextView) rootView.findViewById(R.id.timeText);

        // setupMenu sets the same listener again, so either call alone is enough.
        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });

        // Setup theme
        UiUtils.setProgressBarColorFilter(mProgressBar, UiUtils.WHITE_COLOUR_FILTER);

        // "unknown" marks a missing argument; if either is missing a blank View is returned, with
        // no media and no menu.
        String id = getArguments().getString("id", "unknown");
        String type = getArguments().getString("type", "unknown");

        if(id.equals("unknown") || type.equals("unknown")) {
            return new View(mContext);
        }

        // Own stories are added before friend stories, so when an id matches both, mStory comes
        // from the story table while mFriendStoryContainer still holds the friend row.
        if(type.equals("story")) {
            //Get story object from id
            mType = TYPE_STORY;

            List<Story> allStories = new ArrayList<>();
            List<Story> stories = mStoriesTable.findByColumn(StoryTable.StoryColumn.ID, id);
            // The friend stories table is queried with the StoryTable id column.
            List<UserStory> friendStories = mFriendStoriesTable.findByColumn(StoryTable.StoryColumn.ID, id);

            allStories.addAll(stories);

            for (UserStory story : friendStories) {
                allStories.add(story.getStory());
            }

            if(friendStories.size() > 0) {
                mFriendStoryContainer = friendStories.get(0);
            }

            if (allStories.size() > 0) {
                mStory = allStories.get(0);
            } else {
                // With no match in either table the fragment shows a blank View and leaves mType
                // set to TYPE_STORY.
                return new View(mContext);
            }
        }

        if(type.equals("snap")) {
            mType = TYPE_SNAP;
            // The "id" argument is not used for snaps; it only has to pass the "unknown" check
            // above.
            mSnap = (Snap) getArguments().getSerializable("snap");
        }

        if(type.equals("file")) {
            mType = TYPE_FILE;
            mToolbar.setTitle(getArguments().getString("display", "unknown"));
            mMediaFile = new File(getArguments().getString("path", "unknown"));
        }

        // The setting decides the starting visibility; each branch below can still hide the text
        // when there is no positive time.
        mTimeText.setVisibility(mSettingsManager.isShowViewTime() ? View.VISIBLE : View.GONE);

        //Setup views and data
        if(mType == TYPE_SNAP) {
            mMediaFile = mInternalCacheManager.getMediaFile(mSnap);
            mMediaOverlayFile = mInternalCacheManager.getOverlayFile(mSnap);
            mMediaType = mSnap.isImage() ? TYPE_MEDIA_PHOTO : TYPE_MEDIA_VIDEO;

            // Math.round turns the time into whole units: for example 2.6 gives "3", while 0.4
            // rounds to 0 and hides the text.
            long time = Math.round(mSnap.getViewTime());
            if (time > 0) {
                mTimeText.setText(String.valueOf(time));
            } else {
                mTimeText.setVisibility(View.GONE);
            }

            String userDisplay = FriendManager.resolveDisplayName(mSnap.getSender());

            mToolbar.setTitle(userDisplay);

            // The auto-save runs as soon as the view is built, before the media has been shown.
            if (mSettingsManager.isAutoSaveSnapsOpen()) {
                mSavedMediaManager.saveSnap(mSnap);
            }

            // Mark as viewed setting
            if (mSettingsManager.isAutoMarkViewedSnapsOpen() && mSnap.getViewTime() > 0) {
                new UpdateSnapsRequest(mContext, new UpdateSnapsRequest.SnapPayload(mSnap)).execute();
            }

            AnalyticsManager.sendEvent(new SnapInteractionEvent(mContext)
                    .fromSnap(mSnap)
                    .setInteractionLabel("View"));
        } else if(mType == TYPE_STORY) {
            mMediaFile = mInternalCacheManager.getMediaFile(mStory);
            mMediaOverlayFile = mInternalCacheManager.getOverlayFile(mStory);
            mMediaType = mStory.isImage() ? TYPE_MEDIA_PHOTO : TYPE_MEDIA_VIDEO;

            long time = Math.round(mStory.getTime());
            if (time > 0) {
                mTimeText.setText(String.valueOf(time));
            } else {
                mTimeText.setVisibility(View.GONE);
            }

            String userDisplay = FriendManager.resolveDisplayName(mStory.getUsername());
            mToolbar.setTitle(userDisplay);

            if (mSettingsManager.isAutoSaveStoriesOpen()) {
                mSavedMediaManager.saveStory(mStory);
            }

            if (mSettingsManager.isAutoMarkViewedStoriesOpen()) {
                // This automatic update sends the story without the friend-story container, unlike
                // the menu's mark-viewed action.
                new UpdateStoriesRequest(mContext, new UpdateStoriesRequest.StoryPayload(mStory)).execute();
            }

            AnalyticsManager.sendEvent(new SnapInteractionEvent(mContext)
                    .fromStory(mStory)
                    .setInteractionLabel("View"));

            // Shows the swipe-navigation hint only the first time stories are viewed.
            LearntPreferences.showSnackBarOnce(mContext,
                    LearntPreferences.VIEWER_SWIPE_NAVIGATE_STORIES, R.string.info_swipe_up_down_navigation);
        } else if(mType == TYPE_FILE) {
            // Only names ending in the lowercase ".jpg" count as photos; "a.JPG" or "a.png" would
            // be treated as video.
            mMediaType = mMediaFile.getName().endsWith(".jpg") ? TYPE_MEDIA_PHOTO : TYPE_MEDIA_VIDEO;
            mTimeText.setVisibility(View.GONE);

            AnalyticsManager.sendEvent(new SnapInteractionEvent(mContext)
                    .fromSavedSnap(mMediaType == TYPE_MEDIA_PHOTO)
                    .setInteractionLabel("View"));

            LearntPreferences.showSnackBarOnce(mContext,
                    LearntPreferences.VIEWER_SWIPE_NAVIGATE_SAVED_SNAPS, R.string.info_swipe_up_down_navigation);
        }

        // The Activity is closed and an empty View returned, so no ads, playback or menu are set
        // up for a missing file.
        if (!mMediaFile.exists()) {
            Toast.makeText(mContext, R.string.error_file_not_found, Toast.LENGTH_SHORT).show();
            ((Activity) mContext).finish();
            return new View(mContext);
        }

        // Setup ads
        mAdManager.showBannerAd((LinearLayout) rootView.findViewById(R.id.adView));
        // Pauses video while an ad is on screen; the ad's failure and close callbacks do nothing.
        mAdManager.setAdListener(new CasperAdManager.InternalAdListener() {
            @Override
            public void onAdShown() {
                if(mMediaType == TYPE_MEDIA_VIDEO) {
                    mVideoView.pause();
                }
            }

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        //Show media
        if (mMediaType == TYPE_MEDIA_PHOTO) {
            // Tapping the photo toggles the toolbar between visible and gone.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToolbar.setVisibility(mToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });

            // The spinner is shown until Picasso calls back, and both the success and the error
            // path hide it again.
            mProgressBar.setVisibility(View.VISIBLE);
            mPicasso.load(mMediaFile).into(mImageView, new Callback() {

                @Override
                public void onSuccess() {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // The request is cancelled once the callback has run, so Picasso stops
                    // tracking the image view.
                    mPicasso.cancelRequest(mImageView);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mPicasso.cancelRequest(mImageView);
                }
            });
        } else {
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Logs the playback position together with the error codes for debugging.
                    DebugLog.debugFormat(TAG,"VideoView Position=%s onError[what=%s, extra=%s]",
                            mp.getCurrentPosition(), what, extra);

                    return true;//Prevent OnCompletion being called or dialog popup
                }
            });

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only if the page is visible now; otherwise
                    // setUserVisibleHint(true) starts it later.
                    if(getUserVisibleHint()) {
                        mVideoView.start();
                    }

                    // The controller drives the VideoView only through this adapter; release() is
                    // left empty, and the VideoView keeps its player.
                    mMediaController.setMediaPlayer(new BaseKeyView.MediaPlayerControl() {
                        @Override
                        public void start() {
                            mVideoView.start();
                        }

                        @Override
                        public void pause() {
                            mVideoView.pause();
                        }

                        @Override
                        public int getDuration() {
                            return mVideoView.getDuration();
                        }

                        @Override
                        public int getCurrentPosition() {
                            return mVideoView.getCurrentPosition();
                        }

                        @Override
                        public void seekTo(int pos) {
                            mVideoView.seekTo(pos);
                        }

                        @Override
                        public boolean isPlaying() {
                            return mVideoView.isPlaying();
                        }

                        @Override
                        public int getBufferPercentage() {
                            return mVideoView.getBufferPercentage();
                        }

                        @Override
                        public boolean canPause() {
                            return mVideoView.canPause();
                        }

                        @Override
                        public boolean canSeekBackward() {
                            return mVideoView.canSeekBackward();
                        }

                        @Override
                        public boolean canSeekForward() {
                            return mVideoView.canSeekForward();
                        }

                        @Override
                        public void release() {
                        }

                    });

                    // The controller attaches to this frame only after the video is prepared,
                    // because it has no player before then.
                    mMediaController.setAnchorView(mMediaControllerFrame);

                }

            });

            // The URI is parsed from a plain file path that has no scheme.
            mVideoView.setVideoURI(Uri.parse(mMediaFile.getPath()));
            mVideoView.requestFocus();

            // For video, the image view that shows the overlay takes the taps and toggles the
            // toolbar and the controller together.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToolbar.setVisibility(mToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                    if (mMediaController.isShowing()) {
                        mMediaController.invokeBaseClose();
                    } else {
                        mMediaController.show(0);
                    }
                }
            });

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion is passed to onPlaybackCompleted, which is empty here.
                    onPlaybackCompleted();
                }
            });

            // Draws the caption overlay into the image view above the video when the overlay file
            // exists.
            if ((mMediaOverlayFile != null) && (mMediaOverlayFile.exists())) {
                mPicasso.load(mMediaOverlayFile).into(mImageView);
            }
        }

        // Reached only on the success path; every early return above leaves the toolbar without a
        // menu.
        setupMenu();
        return rootView;
    }

    /**
     * Only the id is stored, so onCreateView must find the story again in the story or friend
     * stories table.
     */
    public static ViewerFragment newStoryInstance(Story story) {
        Bundle args = new Bundle();
        args.putString("type", "story");
        args.putString("id", story.getStoryId());

        ViewerFragment fragment = new ViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The whole Snap is serialized into the arguments; the id is added only so the "unknown" check
     * passes.
     */
    public static ViewerFragment newSnapInstance(Snap snap) {
        Bundle args = new Bundle();
        args.putString("type", "snap");
        args.putString("id", snap.getSnapId());
        args.putSerializable("snap", snap);

        ViewerFragment fragment = new ViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fixed id "0" is there only to get past the "unknown" check; file mode relies on "path"
     * and "display".
     */
    public static ViewerFragment newFileInstance(String name, String path) {
        Bundle args = new Bundle();
        args.putString("id", "0");
        args.putString("type", "file");
        args.putString("display", name);
        args.putString("path", path);

        ViewerFragment fragment = new ViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when the video finishes; it does nothing here, and being public it can be overridden.
     */
    public void onPlaybackCompleted() {
    }

    /**
     * Toolbar.inflateMenu adds to any existing items, so a second call would duplicate the menu
     * entries.
     */
    public void setupMenu() {
        // Setup the toolbar
        mToolbar.setOnMenuItemClickListener(this);

        // Determine what the toolbar will show
        if (mType == TYPE_SNAP) {
            mToolbar.inflateMenu(R.menu.activity_media_snap);
        } else if (mType == TYPE_STORY) {
            mToolbar.inflateMenu(R.menu.activity_media_story);
        } else if (mType == TYPE_FILE) {
            mToolbar.inflateMenu(R.menu.activity_media_file);
        }
    }

    // Handles clicks on the toolbar menu items
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // Each action checks mType; in a mode without a branch it does only the analytics and
        // toast part, for example Save in file mode saves nothing but still reports "Saved".
        switch (menuItem.getItemId()) {
            case R.id.action_save: {
                SnapInteractionEvent event = new SnapInteractionEvent(mContext);
                event.setInteractionLabel("Save");

                if (mType == TYPE_SNAP) {
                    mSavedMediaManager.saveSnap(mSnap);
                    event.fromSnap(mSnap);
                } else if (mType == TYPE_STORY) {
                    mSavedMediaManager.saveStory(mStory);
                    event.fromStory(mStory);
                }

                AnalyticsManager.sendEvent(event);
                Toast.makeText(mContext, R.string.info_saved, Toast.LENGTH_SHORT).show();
                return true;
            }
            case R.id.action_share: {
                // The MIME type follows the media kind alone: photos are sent as JPEG and
                // everything else as MP4.
                String mimeType = (mMediaType == TYPE_MEDIA_PHOTO ? "image/jpeg" : "video/mp4");
                File mediaLocation = null;

                SnapInteractionEvent event = new SnapInteractionEvent(mContext);
                event.setInteractionLabel("Share");

                if (mType == TYPE_SNAP) {
                    // The media is copied to the external cache before sharing, so the receiving app
                    // gets a copy there rather than the internal cache file.
                    mediaLocation = mSavedMediaManager.getSnapCacheFile(mSnap);

                    mSavedMediaManager.copyFile(
                            mMediaFile,
                            mediaLocation
                    );

                    event.fromSnap(mSnap);
                } else if (mType == TYPE_STORY) {
                    mediaLocation = mSavedMediaManager.getStoryCacheFile(mStory);

                    mSavedMediaManager.copyFile(
                            mMediaFile,
                            mediaLocation
                    );

                    event.fromStory(mStory);
                } else if (mType == TYPE_FILE) {
                    // Saved files get a new share file on every share, so sharing the same file
                    // repeatedly creates a copy each time.
                    mediaLocation = mSavedMediaManager.getShareCacheFile(mMediaType == TYPE_MEDIA_PHOTO);

                    mSavedMediaManager.copyFile(
                            mMediaFile,
                            mediaLocation
                    );

                    event.fromSavedSnap(mMediaType == TYPE_MEDIA_PHOTO);
                }

                AnalyticsManager.sendEvent(event);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(mimeType);
                // The chooser gets a file Uri for the copied location, not for mMediaFile itself.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaLocation));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.action_share)));
                return true;
            }
            case R.id.action_mark_viewed: {
                // The story update includes the friend-story container, which is null when the
                // story came only from the story table.
                if (mType == TYPE_SNAP) {
                    new UpdateSnapsRequest(mContext, new UpdateSnapsRequest.SnapPayload(mSnap)).execute();
                } else if (mType == TYPE_STORY) {
                    new UpdateStoriesRequest(mContext, new UpdateStoriesRequest.StoryPayload(mStory).withFriendStory(mFriendStoryContainer)).execute();
                }

                Toast.makeText(mContext, R.string.info_marking_viewed, Toast.LENGTH_SHORT).show();
                return true;
            }
            case R.id.action_mark_replayed: {
                SnapInteractionEvent event = new SnapInteractionEvent(mContext);
                event.setInteractionLabel("Replayed");

                // Only snaps get a replayed update, but the analytics event is sent in every mode.
                if (mType == TYPE_SNAP) {
                    new UpdateSnapsRequest(mContext, new UpdateSnapsRequest.SnapPayload(mSnap).withReplayed(true)).execute();
                    event.fromSnap(mSnap);
                }

                AnalyticsManager.sendEvent(event);

                return true;
            }
            case R.id.action_mark_screenshot: {
                SnapInteractionEvent event = new SnapInteractionEvent(mContext);
                event.setInteractionLabel("Screenshot");

                // Snaps and stories each send a screenshot update; file mode only sends the event.
                if (mType == TYPE_SNAP) {
                    new UpdateSnapsRequest(mContext, new UpdateSnapsRequest.SnapPayload(mSnap).withScreenshot(true)).execute();
                    event.fromSnap(mSnap);
                } else if (mType == TYPE_STORY) {
                    new UpdateStoriesRequest(mContext, new UpdateStoriesRequest.StoryPayload(mStory).withFriendStory(mFriendStoryContainer).withScreenshot(true)).execute();
                    event.fromStory(mStory);
                }

                AnalyticsManager.sendEvent(event);

                Toast.makeText(mContext, R.string.info_marking_screenshot, Toast.LENGTH_SHORT).show();
                return true;
            }
            case R.id.action_reply: {
                SnapInteractionEvent event = new SnapInteractionEvent(mContext);
                event.setInteractionLabel("Reply");

                // A reply opens the main screen aimed at the snap's sender or the story's
                // username.
                if (mType == TYPE_SNAP) {
                    mSnapchatAccountManager.openMainWithReply(mSnap.getSender());
                    event.fromSnap(mSnap);
                } else if (mType == TYPE_STORY) {
                    mSnapchatAccountManager.openMainWithReply(mStory.getUsername());
                    event.fromStory(mStory);
                }

                AnalyticsManager.sendEvent(event);

                return true;
            }
            case R.id.action_send_as_snap: {
                // The editor receives the absolute path of the viewed media file in "file", and
                // "type" tells it image or video.
                String targetFile = mMediaFile.getAbsolutePath();
                final Intent intent = new Intent(mContext, EditorActivity.class);
                intent.putExtra("file", targetFile);

                SnapInteractionEvent event = new SnapInteractionEvent(mContext);
                event.setInteractionLabel("Forward");

                if (mType == TYPE_SNAP) {
                    event.fromSnap(mSnap);
                } else if (mType == TYPE_STORY) {
                    event.fromStory(mStory);
                } else if (mType == TYPE_FILE) {
                    event.fromSavedSnap(mMediaType == TYPE_MEDIA_PHOTO);
                }

                AnalyticsManager.sendEvent(event);

                // Photos open the editor straight away without asking.
                if(mMediaType == TYPE_MEDIA_PHOTO) {
                    intent.putExtra("type", "image");
                    startActivity(intent);
                }

                if(mMediaType == TYPE_MEDIA_VIDEO) {
                    intent.putExtra("type", "video");

                    // Saved files have no caption overlay
                    if (mType == TYPE_FILE) {
                        startActivity(intent);
                        return true;
                    }

                    // For snap and story videos the user chooses whether to send the caption
                    // overlay with the video; Yes adds its path as "file_video_caption" and No
                    // forwards the video alone.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                    builder.title(R.string.title_confirm_action);
                    builder.content(R.string.info_forward_video_caption);
                    builder.positiveText(R.string.button_yes);
                    builder.negativeText(R.string.button_no);
                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            intent.putExtra("file_video_caption", mMediaOverlayFile.getAbsolutePath());
                            startActivity(intent);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            startActivity(intent);
                        }
                    });
                    builder.show();
                }

                return true;
            }
            default:
                // Returning false leaves unknown menu items for other handlers.
                return false;
        }
    }
}
