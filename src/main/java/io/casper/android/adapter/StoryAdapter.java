/*
 * Drives the story list. Each row is either the user's own story (StoryDetails, with a popup menu
 * for stats and deletion) or a friend's story (UserStory, with a viewed marker). Two
 * ItemStateTrackers hold the download state of each story, one for the media and one for the
 * thumbnail; onBindViewHolder reads them to pick the row's text, image and tap action, and starts
 * the downloads that change them. Every state change posts a full redraw, so rows rebind with the
 * new state. addStories seeds both trackers from the internal cache before the rows appear, and
 * downloadStory sends media downloads through one shared OkHttp Dispatcher that caps how many run
 * at once.
 */
package io.casper.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.SwipeStoriesActivity;
import io.casper.android.activity.ViewerActivity;
import io.casper.android.dialog.StoryStatsDialog;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.fragments.ViewerFragment;
import io.casper.android.login.state.ItemStateTracker;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.SnapFiles;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.media.files.MediaFileHolder;
import io.casper.android.data.util.Clock;
import io.casper.android.api.model.Story;
import io.casper.android.api.model.StoryDetails;
import io.casper.android.api.model.UserStory;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.network.request.DeleteStoryRequest;
import io.casper.android.network.request.StoryAuthBlobRequest;
import io.casper.android.network.request.StoryThumbnailRequest;
import io.casper.android.network.request.StoryThumbnailsRequest;
import io.casper.android.ui.BlurTransform;
import io.casper.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> {
    /**
     * Row types returned by getItemViewType; 0 is used for any other element and binds nothing.
     */
    public static final int TYPE_STORY_ME = 1;
    public static final int TYPE_STORY_FRIEND = 2;

    /**
     * Holds StoryDetails and UserStory objects side by side; each element's class decides its row
     * type.
     */
    private List<Object> mDataSet = new ArrayList<>();

    private Picasso mPicasso;
    /**
     * Media download state of each story (NONE, DOWNLOADING, DOWNLOADED, FAILED, DELETED), which
     * selects the row's status text and tap action.
     */
    private ItemStateTracker<Story> mStoryDownloadStateManager;
    /**
     * Thumbnail state is tracked apart from media state, so a row can show its thumbnail while the
     * media is still missing or has failed, and the reverse.
     */
    private ItemStateTracker<Story> mThumbnailDownloadStateManager;
    private AppSettings mSettingsManager;
    private AccountStore mAccountManager;
    private SnapchatManager mSnapchatManager;
    private InternalCacheManager mInternalCacheManager;
    private SnapFiles mSavedMediaManager;
    /**
     * Shared by all story media downloads from this adapter, so their limit on simultaneous
     * requests applies across all rows. Thumbnail requests do not use it.
     */
    private Dispatcher mDispatcher;

    private Context mContext;

    public StoryAdapter(Context context) {
        mContext = context;

        mPicasso = CasperApplication.getPicasso();

        mInternalCacheManager = new InternalCacheManager(mContext);
        mSavedMediaManager = new SnapFiles(mContext);
        mSettingsManager = new AppSettings(mContext);
        mAccountManager = new AccountStore(mContext);
        mSnapchatManager = new SnapchatManager(mContext);
        mDispatcher = new Dispatcher();
        // The cap comes from SnapchatManager. With a cap of 2, a third story that starts
        // downloading waits in the dispatcher's queue until one of the first two finishes.
        mDispatcher.setMaxRequests(mSnapchatManager.getMaxSimultaneousDownloadsStories());

        mStoryDownloadStateManager = new ItemStateTracker<>();
        mThumbnailDownloadStateManager = new ItemStateTracker<>();

        // setState is called from inside onBindViewHolder (thumbnail start and auto-download), and
        // RecyclerView throws if notifyDataSetChanged runs during a layout pass. The refresh is
        // therefore posted to run later on the calling thread's Looper instead of running at once.
        mStoryDownloadStateManager.setStateChangedListener(new ItemStateTracker.StateChangedListener() {
            @Override
            public void onStateChanged() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChangedSafely();
                    }
                });
            }
        });

        // Same deferral for thumbnail changes; both trackers redraw the whole list, not just the
        // row that changed.
        mThumbnailDownloadStateManager.setStateChangedListener(new ItemStateTracker.StateChangedListener() {
            @Override
            public void onStateChanged() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChangedSafely();
                    }
                });
            }
        });
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row types share one layout; onBindViewHolder shows or hides the menu button and the
        // viewed icon to tell them apart.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_story, parent, false);
        return new StoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final StoryViewHolder holder, final int position) {
        // Only the two story types bind. For type 0 the story stays null and the whole body below
        // is skipped, so a recycled row keeps its old content.
        int type = getItemViewType(position);

        Story story = null;

        if (type == TYPE_STORY_ME) {
            final StoryDetails myStory = (StoryDetails) mDataSet.get(position);
            story = myStory.getStory();

            // Own stories show the menu button and never the viewed icon; friend rows below do the
            // opposite.
            holder.mMenuImage.setVisibility(View.VISIBLE);
            holder.mSeenImage.setVisibility(View.GONE);

            holder.mMenuImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is built anew on each tap from popup_story_single and anchored to
                    // the menu button.
                    PopupMenu menu = new PopupMenu(mContext, holder.mMenuImage);
                    menu.getMenuInflater().inflate(R.menu.popup_story_single, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_stats:

                                    // The stats dialog needs an Activity, so this cast requires
                                    // the adapter to have been created with one.
                                    new StoryStatsDialog().showStoryStats((Activity) mContext, myStory);
                                    break;

                                case R.id.action_delete_story:

                                    // Deletion asks for confirmation first; cancelable(false)
                                    // means the dialog can only be closed with its buttons.
                                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);

                                    builder.title(R.string.title_confirm_action);
                                    builder.content(R.string.info_delete_story);
                                    builder.positiveText(R.string.button_yes);
                                    builder.negativeText(R.string.button_cancel);
                                    builder.cancelable(false);

                                    builder.callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);

                                            // An indeterminate progress dialog that the user
                                            // cannot dismiss is shown while the request runs and
                                            // is closed on either outcome.
                                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                                            builder.progress(true, 0);

                                            final MaterialDialog progressDialog = builder.build();
                                            progressDialog.setCanceledOnTouchOutside(false);
                                            progressDialog.setCancelable(false);
                                            progressDialog.setContent(mContext.getString(R.string.info_deleting));
                                            progressDialog.show();

                                            // The row is removed only after the server reports
                                            // success; on failure the list stays unchanged and a
                                            // toast reports it.
                                            new DeleteStoryRequest(mContext, myStory.getStory()).executeAsync(new ResponseCallback<Void>() {
                                                @Override
                                                public void onSuccess(Response response, Void responsePayload) {
                                                    progressDialog.dismiss();
                                                    // Removes the deleted story itself, wherever its row
                                                    // is now.
                                                    mDataSet.remove(myStory);
                                                    notifyDataSetChangedSafely();
                                                }

                                                @Override
                                                public void onFailure(Response response, Throwable error) {
                                                    progressDialog.dismiss();
                                                    Toast.makeText(mContext, R.string.info_action_failed, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });

                                    DialogWrapper dialog = new DialogWrapper(builder.build());
                                    dialog.show();

                                    return false;

                                default:
                                    return false;
                            }

                            return true;
                        }
                    });
                    menu.show();
                }
            });
        } else if (type == TYPE_STORY_FRIEND) {
            UserStory userStory = (UserStory) mDataSet.get(position);
            story = userStory.getStory();

            holder.mMenuImage.setVisibility(View.GONE);
            // The viewed marker comes straight from UserStory.isViewed.
            holder.mSeenImage.setVisibility(userStory.isViewed() ? View.VISIBLE : View.GONE);
        }

        if (story != null) {
            // Relative age at minute resolution, with the timestamp read as milliseconds. A story
            // posted 5 minutes ago reads as "5 minutes ago", and that text is inserted into each
            // state's status string below.
            CharSequence timestampText = DateUtils.getRelativeTimeSpanString(story.getTimestamp(), Clock.now(), DateUtils.MINUTE_IN_MILLIS);

            // FriendManager turns the username into the name shown on the row.
            holder.mUsernameText.setText(FriendManager.resolveDisplayName(story.getUsername()));
            // Cancels the load and clears the image left over from a recycled row before any new
            // image is loaded into it.
            mPicasso.cancelRequest(holder.mImageView);
            holder.mImageView.setImageDrawable(null);

            // Both states are read once here. A change made during this bind appears on the posted
            // redraw, not in this pass.
            ItemStateTracker.DownloadState downloadState = mStoryDownloadStateManager.getState(story);
            ItemStateTracker.DownloadState thumbDownloadState = mThumbnailDownloadStateManager.getState(story);

            // Only apply filter to ProgressBar
            UiUtils.setProgressBarColorFilter(holder.mProgressBar, UiUtils.THEME_COLOUR_FILTER);

            // NONE means no download has been tried yet. FAILED shares the visible image and
            // hidden spinner, then takes the retry branch below.
            if (downloadState == ItemStateTracker.DownloadState.NONE || downloadState == ItemStateTracker.DownloadState.FAILED) {
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.INVISIBLE);

                if (downloadState != ItemStateTracker.DownloadState.NONE) {
                    if (mSettingsManager.isShowCircleStoryIcons()) {
                        // BlurTransform is applied only when circle icons are enabled; cached
                        // thumbnails further down make the same choice.
                        mPicasso.load(R.drawable.no_image).transform(new BlurTransform(250, 0)).into(holder.mImageView);
                    } else {
                        mPicasso.load(R.drawable.no_image).into(holder.mImageView);
                    }

                    // The status uses info_failed_tap_retry with the relative age. A tap retries
                    // through downloadStory, which moves the story back to DOWNLOADING.
                    holder.mExtraText.setText(String.format(mContext.getString(R.string.info_failed_tap_retry), timestampText));

                    final Story finalStory = story;
                    holder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadStory(finalStory);
                        }
                    });

                    // Failed: thumbnail and long-press handling are skipped until a retry, so the
                    // recycled row's long press is cleared.
                    holder.mView.setOnLongClickListener(null);
                    return;
                }

                holder.mExtraText.setText(String.format(mContext.getString(R.string.item_media_time_tap_download), timestampText));

                // Auto-download starts from the bind itself. downloadStory sets DOWNLOADING at
                // once, and its posted redraw rebinds this row into the spinner state; without
                // auto-download, a tap starts it.
                if (mSettingsManager.isAutoDownloadStories()) {
                    downloadStory(story);
                } else {
                    final Story finalStory = story;
                    holder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadStory(finalStory);
                        }
                    });
                }
            } else if (downloadState == ItemStateTracker.DownloadState.DOWNLOADING) {
                // The spinner replaces the image while the media downloads; taps only show a toast
                // saying it is in progress.
                holder.mImageView.setVisibility(View.INVISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);

                holder.mExtraText.setText(String.format(mContext.getString(R.string.item_media_time_downloading), timestampText));

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, R.string.info_media_downloading, Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (downloadState == ItemStateTracker.DownloadState.DOWNLOADED) {
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.INVISIBLE);

                holder.mExtraText.setText(String.format(mContext.getString(R.string.item_media_time_tap_view), timestampText));

                final Story finalStory = story;
                // Which viewer opens is decided on each tap. The experimental swipe viewer
                // receives the username and story id; the default viewer receives the TYPE_STORY
                // flag and the whole Story as Gson JSON.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSettingsManager.isExperimentalSwipeStories()) {
                            Intent i = new Intent(mContext, SwipeStoriesActivity.class);

                            i.putExtra("username", finalStory.getUsername());
                            i.putExtra("id", finalStory.getStoryId());

                            mContext.startActivity(i);
                        } else {
                            Intent i = new Intent(mContext, ViewerActivity.class);

                            i.putExtra("type", ViewerFragment.TYPE_STORY);
                            i.putExtra("data", new Gson().toJson(finalStory));

                            mContext.startActivity(i);
                        }
                    }
                });
            } else if (downloadState == ItemStateTracker.DownloadState.DELETED) {
                // downloadStory got a 404 or 410. The row stays tappable but only shows a toast,
                // with no retry.
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.INVISIBLE);

                holder.mExtraText.setText(R.string.item_media_deleted);

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, R.string.item_media_deleted, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Thumbnail handling runs regardless of the media state, except after a failed media
            // download, which returned early. A thumbnail still DOWNLOADING matches no branch and
            // leaves the image cleared above.
            if (thumbDownloadState == ItemStateTracker.DownloadState.NONE) {
                final Story finalStory = story;

                // Marked DOWNLOADING before the request, so redraws during the request find a
                // state other than NONE and do not start a second fetch for the same story.
                mThumbnailDownloadStateManager.setState(finalStory, ItemStateTracker.DownloadState.DOWNLOADING);

                // Stories that need auth use StoryThumbnailsRequest, others use
                // StoryThumbnailRequest. Both report a Boolean, and false is sent to onFailure, so
                // it ends in FAILED just like an error.
                if (finalStory.isNeedsAuth()) {
                    new StoryThumbnailsRequest(mContext, finalStory).executeAsync(new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Response response, Boolean responsePayload) {
                            if (responsePayload) {
                                mThumbnailDownloadStateManager.setState(finalStory, ItemStateTracker.DownloadState.DOWNLOADED);
                            } else {
                                onFailure(response, null);
                            }
                        }

                        @Override
                        public void onFailure(Response response, Throwable error) {
                            mThumbnailDownloadStateManager.setState(finalStory, ItemStateTracker.DownloadState.FAILED);
                        }
                    });
                } else {
                    new StoryThumbnailRequest(mContext, finalStory).executeAsync(new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Response response, Boolean responsePayload) {
                            if (responsePayload) {
                                mThumbnailDownloadStateManager.setState(finalStory, ItemStateTracker.DownloadState.DOWNLOADED);
                            } else {
                                onFailure(response, null);
                            }
                        }

                        @Override
                        public void onFailure(Response response, Throwable error) {
                            mThumbnailDownloadStateManager.setState(finalStory, ItemStateTracker.DownloadState.FAILED);
                        }
                    });
                }
            } else if (thumbDownloadState == ItemStateTracker.DownloadState.DOWNLOADED) {
                // Loads the thumbnail file from the internal cache, which holds it either from the
                // request above or from an earlier session found by addStories.
                if (mSettingsManager.isShowCircleStoryIcons()) {
                    mPicasso.load(mInternalCacheManager.getThumbnailFile(story))
                            .transform(new BlurTransform(250, 0))
                            .into(holder.mImageView);
                } else {
                    mPicasso.load(mInternalCacheManager.getThumbnailFile(story))
                            .into(holder.mImageView);
                }
            } else if (thumbDownloadState == ItemStateTracker.DownloadState.FAILED) {
                // A failed thumbnail falls back to a generic unviewed image or video icon; a story
                // that is neither keeps the cleared image.
                if (story.isImage()) {
                    holder.mImageView.setImageResource(R.drawable.received_image_unviewed);
                } else if (story.isVideo()) {
                    holder.mImageView.setImageResource(R.drawable.received_video_unviewed);
                }
            }

            // This only matters on friend rows, where the icon can be visible; it opens a dialog
            // explaining what the viewed icon means.
            holder.mSeenImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);

                    builder.title(R.string.title_info);
                    builder.content(R.string.info_viewed_icon);
                    builder.positiveText(R.string.button_close);

                    builder.show();
                }
            });

            final Story finalStory = story;
            // A long press opens the main screen set up to reply to the story's author. Returning
            // true consumes the press, so no click follows it.
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mAccountManager.openMainWithReply(finalStory.getUsername());

                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The element's class decides the row type; anything other than the two story classes
        // falls through to 0.
        Object object = mDataSet.get(position);

        if (object instanceof StoryDetails) {
            return TYPE_STORY_ME;
        } else if (object instanceof UserStory) {
            return TYPE_STORY_FRIEND;
        }

        return 0;
    }

    /**
     * Clears only the rows; both trackers keep their states, and addStories resets them for any
     * story added again.
     */
    public void clear() {
        mDataSet.clear();
        notifyDataSetChangedSafely();
    }

    /**
     * Seeds state before the rows appear, so the first bind already sees cache hits. Each story's
     * two states are reset, then set to DOWNLOADED if the cache holds that file, so a cached story
     * is never fetched again and an earlier FAILED or DELETED result is discarded. Elements of
     * other types are still appended and bind as type 0.
     */
    public void addStories(List<?> data) {
        for (Object obj : data) {
            Story story = null;

            if (obj instanceof StoryDetails) {
                story = ((StoryDetails) obj).getStory();
            } else if (obj instanceof UserStory) {
                story = ((UserStory) obj).getStory();
            }

            if (story != null) {
                mStoryDownloadStateManager.resetState(story);
                mThumbnailDownloadStateManager.resetState(story);

                if (mInternalCacheManager.isStoryCached(story)) {
                    mStoryDownloadStateManager.setState(story, ItemStateTracker.DownloadState.DOWNLOADED);
                }

                if (mInternalCacheManager.isThumbnailCached(story)) {
                    mThumbnailDownloadStateManager.setState(story, ItemStateTracker.DownloadState.DOWNLOADED);
                }
            }
        }

        mDataSet.addAll(data);
        notifyDataSetChangedSafely();
    }

    /**
     * Any exception from notifyDataSetChanged, such as one thrown mid-layout, is swallowed, and
     * that refresh is lost until the next change.
     */
    private void notifyDataSetChangedSafely() {
        try {
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * DOWNLOADING is set before the request, so the posted redraw shows the spinner while the
     * request runs.
     */
    public void downloadStory(final Story story) {
        mStoryDownloadStateManager.setState(story, ItemStateTracker.DownloadState.DOWNLOADING);

        StoryAuthBlobRequest request = new StoryAuthBlobRequest(mContext, story);
        // Sends this request through the adapter's shared dispatcher so the cap on simultaneous
        // downloads covers it.
        request.mOkHttpClient.setDispatcher(mDispatcher);

        request.executeAsync(new ResponseCallback<MediaFileHolder>() {
            @Override
            public void onSuccess(Response response, MediaFileHolder responsePayload) {
                // Result mapping: 200 with a payload gives DOWNLOADED, 404 or 410 gives DELETED,
                // and anything else (for example 500, or a 200 with no payload) goes to onFailure
                // and ends as FAILED.
                int statusCode = response.code();

                if (statusCode == 200 && responsePayload != null) {
                    mStoryDownloadStateManager.setState(story, ItemStateTracker.DownloadState.DOWNLOADED);

                    // Saving happens only after a successful download and only when auto-save is
                    // on.
                    if (mSettingsManager.isAutoSaveStories()) {
                        mSavedMediaManager.saveStory(story);
                    }
                } else if (statusCode == 404 || statusCode == 410) {
                    mStoryDownloadStateManager.setState(story, ItemStateTracker.DownloadState.DELETED);
                } else {
                    onFailure(response, null);
                }
            }

            @Override
            public void onFailure(Response response, Throwable error) {
                mStoryDownloadStateManager.setState(story, ItemStateTracker.DownloadState.FAILED);
            }
        });
    }

    /**
     * Holds a row's views, found once per inflated layout; the enclosing adapter reads its fields
     * directly.
     */
    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView mUsernameText;
        private TextView mExtraText;
        private ImageView mImageView;
        private ImageButton mMenuImage;
        private ImageView mSeenImage;
        private ProgressBar mProgressBar;

        public StoryViewHolder(View view) {
            super(view);
            mView = view;
            mUsernameText = (TextView) view.findViewById(R.id.usernameText);
            mExtraText = (TextView) view.findViewById(R.id.extraText);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            mMenuImage = (ImageButton) view.findViewById(R.id.menuImage);
            mSeenImage = (ImageView) view.findViewById(R.id.seenImage);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
