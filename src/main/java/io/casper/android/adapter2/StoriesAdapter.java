/*
 * Supplies rows for the stories list, whose backing list holds story groups and native ads. A
 * story row shows either the user's own stories, with a popup menu that deletes them all after
 * confirmation and then asks the fragment to reload, or a friend's stories; tapping either opens
 * the matching screen with the group serialized to JSON. Thumbnails are fetched lazily: the first
 * bind of a story marks it DOWNLOADING in an ItemStateTracker and starts one of three network
 * requests, and each request's callback moves the story to DOWNLOADED or FAILED. Every state
 * change fires the tracker's listener, which posts notifyDataSetChanged through mHandler, so the
 * next bind loads the cached thumbnail file or a placeholder.
 */
package io.casper.android.adapter2;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.nativead.NativeAdDetails;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.FriendStoriesActivity;
import io.casper.android.activity.MyStoriesActivity;
import io.casper.android.adapter3.ObjectAdapter;
import io.casper.android.adapter.viewholder.SeenViewHolder;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.fragments.StoriesFragment2;
import io.casper.android.login.DeleteStoriesTask;
import io.casper.android.login.state.ItemStateTracker;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.network.request.LiveStoryThumbnailRequest;
import io.casper.android.network.request.StoryThumbnailRequest;
import io.casper.android.network.request.StoryThumbnailsRequest;
import io.casper.android.api.model.Story;
import io.casper.android.api.model.StoryDetails;
import io.casper.android.api.model.StoryThumbnails;
import io.casper.android.api.model.UserStories;
import io.casper.android.api.model.UserStory;
import io.casper.android.data.util.Clock;
import io.casper.android.story.StoryGroup;
import io.casper.android.ui.BlurTransform;

import java.util.List;

/**
 * Reads items from the inherited mData list and posts refreshes through the inherited mHandler.
 */
public class StoriesAdapter extends ObjectAdapter {
    /**
     * View type ids must stay within 0..VIEW_COUNT-1, because the list view indexes its
     * recycled-row pools by them.
     */
    private static final int TYPE_STORY          = 0;
    private static final int TYPE_ADVERTISEMENT  = 1;
    private static final int VIEW_COUNT          = 2;

    /**
     * Kept only so loadStories can be called once a delete finishes.
     */
    private StoriesFragment2                mStoriesFragment;
    private AppSettings                 mSettingsManager;
    private AccountStore                mAccountManager;
    private Picasso                     mPicasso;
    private InternalCacheManager mInternalCacheManager;
    /**
     * Holds one download state per Story for the adapter's lifetime; this adapter starts a
     * thumbnail request only when a story's state is NONE, so rebinding a row does not fire a
     * second request.
     */
    private ItemStateTracker<Story>     mThumbnailDownloadStateManager;

    public StoriesAdapter(Context context, StoriesFragment2 storiesFragment) {
        super(context);
        mStoriesFragment = storiesFragment;
        mSettingsManager = new AppSettings(mContext);
        mAccountManager = new AccountStore(mContext);
        mPicasso = CasperApplication.getPicasso();
        mInternalCacheManager = new InternalCacheManager(mContext);
        mThumbnailDownloadStateManager = new ItemStateTracker<>();
        // The listener is registered before any bind, so every state change from a request
        // callback already refreshes the list.
        mThumbnailDownloadStateManager.setStateChangedListener(new ItemStateTracker.StateChangedListener() {
            @Override
            public void onStateChanged() {
                // Posting through mHandler runs the refresh on that handler's thread instead of
                // inside the network callback; the next getView pass then reads the new state.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Any object that is neither a StoryGroup nor an ad falls back to the story type, and
        // getView then casts it to StoryGroup.
        int type = TYPE_STORY;

        Object item = mData.get(position);
        if (item instanceof StoryGroup) {
            type = TYPE_STORY;
        }
        else if (item instanceof NativeAdDetails) {
            type = TYPE_ADVERTISEMENT;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_STORY: {
                // The holder is final because the menu listener needs holder.menuImage to anchor
                // its popup.
                final SeenViewHolder holder;

                if (view == null) {
                    view = mInflater.inflate(R.layout.list_item_story, null);
                    holder = new SeenViewHolder(view);
                    view.setTag(holder);
                }
                else {
                    holder = (SeenViewHolder) view.getTag();
                }

                final StoryGroup storyHelperContainer = (StoryGroup) mData.get(position);
                final Story story;
                String      username;
                long        timestamp;
                final StoryThumbnails thumbnails;
                // The group's type decides whether the own-stories or the friend-stories fields
                // are read below.
                int         type                = storyHelperContainer.getType();

                // Cancels the previous load and clears the previous image of a recycled view so
                // neither is shown while this story's thumbnail is pending.
                mPicasso.cancelRequest(holder.imageView);
                // Clearing the image means a row whose thumbnail is still DOWNLOADING shows
                // nothing until the refresh arrives.
                holder.imageView.setImageDrawable(null);

                // type 0 is the user's own story
                if (type == StoryGroup.TYPE_MY_STORIES) {
                    // Only the own-stories row shows the menu; the friend branch hides it again on
                    // recycled rows.
                    holder.menuImage.setVisibility(View.VISIBLE);

                    final List<StoryDetails> myStories = storyHelperContainer.getMyStories();
                    // The first entry supplies the story, username and timestamp shown in the row,
                    // so getMyStories must not be empty, or get(0) throws.
                    Story myStory = myStories.get(0).getStory();
                    story = myStory;
                    username = myStory.getUsername();
                    timestamp = myStory.getTimestamp();
                    // Own stories carry no thumbnails object, so their thumbnail comes from
                    // StoryThumbnailsRequest when the story needs auth and from
                    // StoryThumbnailRequest otherwise.
                    thumbnails = null;

                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, MyStoriesActivity.class);
                            // The whole group is passed as Gson JSON in the "container" extra for
                            // the own-stories screen to parse.
                            intent.putExtra("container", new Gson().toJson(storyHelperContainer));
                            mContext.startActivity(intent);
                        }
                    });

                    holder.menuImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup is anchored to the menu icon of the row that was tapped.
                            PopupMenu popupMenu = new PopupMenu(mContext, holder
                                    .menuImage);
                            popupMenu.getMenuInflater().inflate(R.menu.popup_story_all,
                                    popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.action_delete_all_stories: {
                                            // The confirmation cannot be dismissed by back or
                                            // outside taps, so the only ways out are yes or
                                            // cancel.
                                            MaterialDialog.Builder builder = new MaterialDialog.Builder(
                                                    mContext);
                                            builder.title(R.string.title_confirm_action);
                                            builder.content(R.string.info_delete_stories);
                                            builder.positiveText(R.string.button_yes);
                                            builder.negativeText(R.string.button_cancel);
                                            builder.cancelable(false);
                                            builder
                                                    .callback(new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void onPositive(MaterialDialog dialog) {
                                                            super.onPositive(dialog);

                                                            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(
                                                                    mContext);
                                                            // An indeterminate progress dialog that cannot be
                                                            // cancelled blocks the screen until the delete task
                                                            // reports completion.
                                                            dialogBuilder.progress(true, 0);
                                                            final MaterialDialog progressDialog = dialogBuilder
                                                                    .build();
                                                            progressDialog.setCanceledOnTouchOutside(false);
                                                            progressDialog.setCancelable(false);
                                                            progressDialog.setContent(mContext
                                                                    .getString(R.string.info_deleting));
                                                            progressDialog.show();

                                                            // Deletes every own story in the group; completion
                                                            // dismisses the progress dialog and reloads the
                                                            // stories through the fragment, which rebuilds the
                                                            // list.
                                                            new DeleteStoriesTask(
                                                                    mContext,
                                                                    myStories,
                                                                    new DeleteStoriesTask.CompletionListener() {
                                                                        @Override
                                                                        public void onComplete() {
                                                                            progressDialog.dismiss();
                                                                            mStoriesFragment
                                                                                    .loadStories();
                                                                        }
                                                                    }
                                                            ).execute();
                                                        }
                                                    });

                                            builder.show();
                                            return true;
                                        }
                                    }
                                    // Returning false for any other menu id leaves the click
                                    // unhandled.
                                    return false;
                                }
                            });
                            popupMenu.show();
                        }
                    });
                }
                else {
                    holder.menuImage.setVisibility(View.GONE);

                    final UserStories container = storyHelperContainer.getFriendStoryContainer();
                    // The first friend story drives the row, so the container's story list must
                    // hold at least one entry.
                    UserStory friendStory = storyHelperContainer.getFriendStoryContainer().getStories().get(0);
                    story = friendStory.getStory();
                    username = friendStory.getStory().getUsername();
                    timestamp = story.getTimestamp();
                    // A friend's thumbnails object, when present, selects the live-story thumbnail
                    // request below.
                    thumbnails = container.getThumbnails();

                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, FriendStoriesActivity.class);
                            intent.putExtra("container", new Gson().toJson(container));
                            mContext.startActivity(intent);
                        }
                    });
                }

                // Relative time at minute resolution; for example a timestamp 90 seconds before
                // Clock.now() rounds down to one minute ago.
                String time = DateUtils.getRelativeTimeSpanString(timestamp,
                        Clock.now(), DateUtils.MINUTE_IN_MILLIS)
                        .toString();

                // Shared stories get a star icon that explains the flag in an info dialog when
                // tapped.
                boolean shared = story.isShared();
                if (shared) {
                    holder.seenImage.setImageResource(R.drawable.ic_star);
                    holder.seenImage.setVisibility(View.VISIBLE);
                    holder.seenImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                            builder.title(R.string.title_info);
                            builder.content(R.string.info_shared_story);
                            builder.positiveText(R.string.button_close);
                            new DialogWrapper(builder.build()).show();
                        }
                    });

                }
                else {
                    // Hides the star a recycled row may still show from a shared story.
                    holder.seenImage.setVisibility(View.GONE);
                }

                String usernameStr = FriendManager.resolveDisplayName(username);

                holder.usernameText.setText(usernameStr);
                holder.extraText.setText(String.format(
                        mContext.getString(R.string.item_media_time),
                        time));

                // username is assigned in either branch, so a final copy is needed for the
                // anonymous long-press listener.
                final String finalUsername = username;

                holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the row's click listener does
                        // not also run.
                        mAccountManager.replyToSnap(finalUsername);
                        return true;
                    }
                });

                ItemStateTracker.DownloadState
                        downloadState
                        = mThumbnailDownloadStateManager.getState(story);
                // Only a story still in NONE starts a request, and it is marked DOWNLOADING first
                // so binds made while the request runs do not start another.
                if (downloadState ==
                        ItemStateTracker.DownloadState.NONE) {
                    mThumbnailDownloadStateManager
                            .setState(story,
                                    ItemStateTracker.DownloadState.DOWNLOADING);

                    // Chooses the request: a story that needs auth uses StoryThumbnailsRequest, a
                    // friend story with a thumbnails object uses LiveStoryThumbnailRequest with
                    // its unviewed thumbnails, and anything else uses StoryThumbnailRequest.
                    if (story.isNeedsAuth()) {
                        new StoryThumbnailsRequest(
                                mContext, story)
                                .executeAsync(new ResponseCallback<Boolean>() {
                                    @Override
                                    public void onSuccess
                                            (Response response,
                                             Boolean success) {
                                        // A response whose result is false is routed to onFailure
                                        // with a null throwable, so each request ends in either
                                        // DOWNLOADED or FAILED.
                                        if (success) {
                                            mThumbnailDownloadStateManager
                                                    .setState
                                                            (story,
                                                                    ItemStateTracker
                                                                            .DownloadState
                                                                            .DOWNLOADED);
                                        } else {
                                            onFailure(response, null);
                                        }
                                    }

                                    @Override
                                    public void onFailure
                                            (Response response,
                                             Throwable throwable) {
                                        // FAILED triggers a refresh like any other state change,
                                        // and the next bind shows the no-image placeholder.
                                        mThumbnailDownloadStateManager
                                                .setState
                                                        (story,
                                                                ItemStateTracker.DownloadState.FAILED);
                                    }
                                });
                    }
                    else if (thumbnails != null) {
                        // Passes the unviewed thumbnails from the friend's container together with
                        // the story.
                        new LiveStoryThumbnailRequest(
                                mContext,
                                story, thumbnails.getUnviewed())
                                .executeAsync(new ResponseCallback<Boolean>() {
                                    @Override
                                    public void onSuccess
                                            (Response response,
                                             Boolean success) {
                                        if (success) {
                                            mThumbnailDownloadStateManager
                                                    .setState
                                                            (story,
                                                                    ItemStateTracker
                                                                            .DownloadState
                                                                            .DOWNLOADED);
                                        } else {
                                            onFailure(response, null);
                                        }
                                    }

                                    @Override
                                    public void onFailure
                                            (Response response,
                                             Throwable throwable) {
                                        mThumbnailDownloadStateManager
                                                .setState
                                                        (story,
                                                                ItemStateTracker.DownloadState.FAILED);
                                    }
                                });
                    } else {
                        // Fallback for stories that need no auth and have no thumbnails object,
                        // which covers the user's own stories.
                        new StoryThumbnailRequest(
                                mContext,
                                story)
                                .executeAsync(new ResponseCallback<Boolean>() {
                                    @Override
                                    public void onSuccess
                                            (Response response,
                                             Boolean success) {
                                        if (success) {
                                            mThumbnailDownloadStateManager
                                                    .setState
                                                            (story,
                                                                    ItemStateTracker
                                                                            .DownloadState
                                                                            .DOWNLOADED);
                                        } else {
                                            onFailure(response, null);
                                        }
                                    }

                                    @Override
                                    public void onFailure
                                            (Response response,
                                             Throwable throwable) {
                                        mThumbnailDownloadStateManager
                                                .setState
                                                        (story,
                                                                ItemStateTracker.DownloadState.FAILED);
                                    }
                                });
                    }

                }
                else if (downloadState == ItemStateTracker.DownloadState.DOWNLOADED) {
                    // The circle-icon setting decides whether the cached file is drawn through a
                    // BlurTransform or as it is.
                    if (mSettingsManager.isShowCircleStoryIcons()) {
                        mPicasso.load(mInternalCacheManager.
                                getThumbnailFile(story))
                                .transform(new BlurTransform(250, 0))
                                .into(holder.imageView);
                    }
                    else {
                        // The file comes from the internal cache, where this adapter expects the
                        // finished thumbnail request to have put it.
                        mPicasso.load(mInternalCacheManager
                                .getThumbnailFile(story)).into
                                (holder.imageView);
                    }
                }
                else if (downloadState == ItemStateTracker.DownloadState.FAILED) {
                    // While a story is DOWNLOADING none of these branches runs, and the image
                    // stays cleared.
                    holder.imageView.setImageResource(R.drawable.no_image);
                }
            }
            break;
                // Ads reuse the story layout and holder, so an ad row can be recycled from a story
                // row.
                case TYPE_ADVERTISEMENT: {
                SeenViewHolder holder;

                if (view == null) {
                    view = mInflater.inflate(R.layout.list_item_story, null);
                    holder = new SeenViewHolder(view);
                    view.setTag(holder);
                }
                else {
                    holder = (SeenViewHolder) view.getTag();
                }

                final NativeAdDetails nativeAdDetails = (NativeAdDetails) mData.get(position);

                // Hides the menu and star icons that a recycled story row may still be showing.
                holder.menuImage.setVisibility(View.GONE);
                holder.seenImage.setVisibility(View.GONE);
                holder.usernameText.setText(nativeAdDetails.getTitle());
                // The subtitle is the tap-to-download string filled with the featured-app label
                // instead of a time.
                holder.extraText.setText(String.format(
                        mContext.getString(R.string.item_media_time_tap_download),
                        mContext.getString(R.string.info_featured_app)));
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the tap to the ad object with the context instead of opening an
                        // app screen.
                        nativeAdDetails.sendClick(mContext);
                    }
                });

                // The ad image is loaded asynchronously by Picasso into the row's image view.
                mPicasso.load(nativeAdDetails.getImageUrl()).into(holder.imageView);
                break;
            }

            default: {
                // do nothing
                break;
            }
        }

        // For an unmatched view type the incoming view is returned unchanged, and it can be null.
        return view;
    }
}
