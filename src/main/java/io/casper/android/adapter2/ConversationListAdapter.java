/*
 * Supplies rows for a list view whose backing list mixes three kinds of objects: conversations,
 * queued media uploads and native ads. getItemViewType maps each object's runtime class to a view
 * type, and getView uses that type to pick a layout, reuse a recycled row through the view holder
 * stored in its tag, and bind the row's text, icon and click handlers. Conversation rows open the
 * conversation screen on tap and start a reply on long press. Upload rows show the upload's state;
 * after a failed upload or send they let the user retry through BackgroundUploadIntentService or
 * cancel by deleting the stored upload and broadcasting a state update. removeBackgroundUploads
 * strips every upload item from the list.
 */
package io.casper.android.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.nativead.NativeAdDetails;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.ConversationActivity;
import io.casper.android.adapter3.ObjectAdapter;
import io.casper.android.adapter.viewholder.SendingViewHolder;
import io.casper.android.adapter.viewholder.UserViewHolder;
import io.casper.android.model.Account;
import io.casper.android.model.MediaItem;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.FriendManager;
import io.casper.android.network.request.media.payload.SendMediaPayload;
import io.casper.android.api.model.Conversation;
import io.casper.android.api.model.Snap;
import io.casper.android.cache.table.BackgroundUploadsTable;
import io.casper.android.service.BackgroundUploadIntentService;
import io.casper.android.util.SnapUtils;
import io.casper.android.util.UiUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Reads its items from the inherited mData list and inflates rows with the inherited mInflater, so
 * both must be ready from the ObjectAdapter constructor before the first getView call.
 */
public class ConversationListAdapter extends ObjectAdapter {
    /**
     * The list view uses view type ids as indexes into its pools of recycled rows, so each id must
     * lie in 0..VIEW_COUNT-1, and adding a type means raising VIEW_COUNT.
     */
    private static final int TYPE_CONVERSATION           = 0;
    private static final int TYPE_BACKGROUND_UPLOAD_TASK = 1;
    private static final int TYPE_ADVERTISEMENT          = 2;
    private static final int VIEW_COUNT                  = 3;

    private AccountStore        mAccountManager;
    private Picasso             mPicasso;
    /**
     * Captured once at construction; its username decides whether a conversation has a pending
     * chat for this user, so rows keep using this account until a new adapter is built.
     */
    private Account             mSnapchatAccount;
    /**
     * Shared uploads table that the retry and cancel handlers write to.
     */
    private BackgroundUploadsTable mBackgroundUploadsTable;

    public ConversationListAdapter(Context context) {
        super(context);
        mAccountManager = new AccountStore(mContext);
        mPicasso = CasperApplication.getPicasso();
        mSnapchatAccount = mAccountManager.getActiveAccount();
        mBackgroundUploadsTable = BackgroundUploadsTable.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // An object of any other class falls back to the conversation type, and getView then casts
        // it to Conversation.
        int type = TYPE_CONVERSATION;

        Object item = mData.get(position);
        if (item instanceof Conversation) {
            type = TYPE_CONVERSATION;
        }
        else if (item instanceof MediaItem) {
            type = TYPE_BACKGROUND_UPLOAD_TASK;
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
    public View getView(final int position, View view, ViewGroup parent) {
        // The list view only passes back a recycled row of the same view type, so the tag of a
        // non-null view always holds the holder class that this case created.
        switch (getItemViewType(position)) {
            case TYPE_CONVERSATION: {
                UserViewHolder holder;
                if (view == null) {
                    // Inflating with a null parent leaves the row without its parent's layout
                    // params; the holder is stored in the tag so later reuse skips the view
                    // lookups.
                    view = mInflater.inflate(R.layout.list_item_snap, null);
                    holder = new UserViewHolder(view);
                    view.setTag(holder);
                }
                else {
                    holder = (UserViewHolder) view.getTag();
                }

                final Conversation conversation = (Conversation) mData.get(position);
                // The last snap supplies the row's timestamp, the other user's name and the status
                // icon.
                final Snap         snap         = conversation.getLastSnap();

                String time = UiUtils.getRelativeTime(snap.getLastInteractionTimestamp());

                final String username    = SnapUtils.getOtherUsername(snap);
                String       usernameStr = FriendManager.resolveDisplayName(username);

                holder.usernameText.setText(usernameStr);

                // Picks the text by count: 1 unviewed snap gives the singular string filled with
                // "1" and the time, 3 gives the plural string with "3", and 0 gives the time-only
                // string.
                int numNewSnaps = SnapUtils.countUnviewedSnaps(conversation);
                if (numNewSnaps == 1) {
                    holder.extraText.setText(String.format(
                            mContext.getString(R.string.item_media_new_snap),
                            String.valueOf(numNewSnaps), time));
                } else if (numNewSnaps > 1) {
                    holder.extraText.setText(String.format(
                            mContext.getString(R.string.item_media_new_snaps),
                            String.valueOf(numNewSnaps), time));
                } else {
                    holder.extraText.setText(String.format(
                            mContext.getString(R.string.item_media_time),
                            time));
                }

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ConversationActivity.class);
                        // The conversation travels as Gson JSON in the "conversation" extra, so
                        // the receiving activity has to parse it back into a Conversation.
                        intent.putExtra("conversation", new Gson().toJson(conversation));
                        mContext.startActivity(intent);
                    }
                });

                holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the ordinary click listener
                        // does not also fire.
                        mAccountManager.replyToSnap(username);
                        return true;
                    }
                });

                List<String> pendingChatsFor = conversation.getPendingChatsFor();

                // A null pending list means no pending chat; otherwise the row has one only when
                // the active account's username is in it.
                boolean pendingChat =
                        pendingChatsFor != null && pendingChatsFor.contains(mSnapchatAccount.getUsername());

                // The icon depends on both the snap and the pending flag, so it is reset on every
                // bind.
                holder.imageView.setImageResource(SnapUtils.getSnapIcon(snap, pendingChat));

                // Only rows with a pending chat get an icon tap that explains the state in an info
                // dialog.
                if (pendingChat) {
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                            builder.title(R.string.title_info);
                            builder.content(R.string.info_pending_chats);
                            builder.positiveText(R.string.button_close);
                            new DialogWrapper(builder.build()).show();
                        }
                    });
                }
                else {
                    // Clears the listener a recycled row may still carry from an earlier
                    // pending-chat conversation.
                    holder.imageView.setOnClickListener(null);
                }
            }
            break;
            case TYPE_BACKGROUND_UPLOAD_TASK: {
                SendingViewHolder holder;

                if (view == null) {
                    view = mInflater.inflate(R.layout.list_item_background_upload, null);
                    holder = new SendingViewHolder(view);
                    view.setTag(holder);
                }
                else {
                    holder = (SendingViewHolder) view.getTag();
                }

                // The upload item is captured as final so the retry and cancel listeners act on
                // this row's item and not on whatever the recycled view shows later.
                final MediaItem     backgroundUpload = (MediaItem) mData.get(position);
                final SendMediaPayload sendMedia        = backgroundUpload.getSendMedia();

                // Stays empty when there are no recipients and the upload is not posted to the
                // story.
                String           sending          = "";

                List<String> recipients = sendMedia.getRecipients();
                // Examples: no recipients with a story post gives "My Story"; one recipient gives
                // that friend's display name, prefixed with "My Story & " for a story post; three
                // recipients with a story post gives "My Story & 3 friends", and without it "3
                // friends".
                if (recipients.size() == 0) { // my story
                    if (sendMedia.isPostToStory()) {
                        sending = "My Story";
                    }
                }
                else if (recipients.size() == 1) {
                    if (sendMedia.isPostToStory()) {
                        sending = "My Story & " +FriendManager.resolveDisplayName(recipients.get(0));
                    }
                    else {
                        sending = FriendManager.resolveDisplayName(recipients.get(0));
                    }
                }
                else {
                    if (sendMedia.isPostToStory()) {
                        sending = "My Story & " + recipients.size() + " friends";
                    }
                    else {
                        sending = recipients.size() + " friends";
                    }
                }

                // The theme colour filter is applied on every bind, whether the row is freshly
                // inflated or recycled.
                UiUtils.setProgressBarColorFilter(holder.progressBar, UiUtils.THEME_COLOUR_FILTER);

                holder.usernameText.setText(sending);

                // Each state case sets the visibility of the icon, cancel, retry and progress
                // views together, because a recycled row may still show the controls of another
                // state.
                switch (backgroundUpload.getState()) {
                    case MediaItem.STATE_WAITING: {
                        // Waiting rows show a static upload icon and no progress bar.
                        holder.extraText.setText("Waiting to Upload...");
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(R.drawable.ic_upload_grey);
                        holder.cancelImage.setVisibility(View.GONE);
                        holder.retryImage.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    }

                    // While uploading, the icon is swapped for the progress bar and no actions are
                    // offered.
                    case MediaItem.STATE_UPLOADING: {
                        holder.extraText.setText("Uploading...");
                        holder.imageView.setVisibility(View.GONE);
                        holder.cancelImage.setVisibility(View.GONE);
                        holder.retryImage.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    }

                    // A failed upload shows the error icon together with the cancel and retry
                    // controls.
                    case MediaItem.STATE_UPLOADING_FAILED: {
                        holder.extraText.setText("Failed to Upload");
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(R.drawable.ic_error_red);
                        holder.cancelImage.setVisibility(View.VISIBLE);
                        holder.retryImage.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);

                        holder.retryImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The state is set to STATE_WAITING and written to the table
                                // first, so the stored row already holds that state when the
                                // service is started with only the item's id.
                                backgroundUpload.setState(MediaItem.STATE_WAITING);
                                mBackgroundUploadsTable.update(backgroundUpload);

                                Intent intent = new Intent(mContext, BackgroundUploadIntentService.class);
                                intent.putExtra("id", backgroundUpload.getId());

                                mContext.startService(intent);
                            }
                        });

                        holder.cancelImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel deletes the stored upload but does not touch mData; the
                                // broadcast afterwards lets receivers of that action reload the
                                // list.
                                mBackgroundUploadsTable.delete(
                                        backgroundUpload);

                                mContext.sendBroadcast(new Intent(
                                        "io.casper.android.INTENT_BACKGROUND_UPLOAD_STATE_UPDATED"));
                            }
                        });

                        break;
                    }

                    // Sending mirrors the uploading layout with different text.
                    case MediaItem.STATE_SENDING: {
                        holder.extraText.setText("Sending...");
                        holder.imageView.setVisibility(View.GONE);
                        holder.cancelImage.setVisibility(View.GONE);
                        holder.retryImage.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    }

                    // A failed send offers the same retry and cancel behaviour as a failed upload:
                    // reset to waiting and restart the service, or delete and broadcast.
                    case MediaItem.STATE_SENDING_FAILED: {
                        holder.extraText.setText("Failed to Send");
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(R.drawable.ic_error_red);
                        holder.cancelImage.setVisibility(View.VISIBLE);
                        holder.retryImage.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);

                        holder.retryImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backgroundUpload.setState(MediaItem.STATE_WAITING);
                                mBackgroundUploadsTable.update(backgroundUpload);

                                Intent intent = new Intent(mContext,
                                        BackgroundUploadIntentService.class);
                                intent.putExtra("id", backgroundUpload.getId());

                                mContext.startService(intent);
                            }
                        });

                        holder.cancelImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBackgroundUploadsTable.delete(backgroundUpload);
                                mContext.sendBroadcast(new Intent(
                                        "io.casper.android.INTENT_BACKGROUND_UPLOAD_STATE_UPDATED"));
                            }
                        });

                        break;
                    }
                }
            }
            break;

            // Ads reuse the conversation row layout and holder, so an ad row can be recycled from
            // a conversation row and the other way round.
            case TYPE_ADVERTISEMENT: {
                UserViewHolder holder;

                if (view == null) {
                    view = mInflater.inflate(R.layout.list_item_snap, null);
                    holder = new UserViewHolder(view);
                    view.setTag(holder);
                }
                else {
                    holder = (UserViewHolder) view.getTag();
                }

                final NativeAdDetails nativeAdDetails = (NativeAdDetails) mData.get(position);

                holder.usernameText.setText(nativeAdDetails.getTitle());
                // The subtitle is the tap-to-download string filled with the featured-app label
                // instead of a time.
                holder.extraText.setText(String.format(
                        mContext.getString(R.string.item_media_time_tap_download),
                        mContext.getString(R.string.info_featured_app)));

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the tap to the ad object together with the context, instead of
                        // opening an app screen.
                        nativeAdDetails.sendClick(mContext);
                    }
                });

                // Picasso loads the ad image asynchronously into the row's image view; the gray
                // background shows behind it while it loads.
                mPicasso.load(nativeAdDetails.getImageUrl()).into(holder.imageView);
                holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
                break;
            }

            default: {
                // do nothing
                break;
            }
        }

        // For an unmatched view type the view passed in is returned unchanged, and it can be null.
        return view;
    }

    /**
     * Synchronized on the adapter so two callers cannot strip the list at the same time; removing
     * through the iterator avoids a ConcurrentModificationException during the loop.
     */
    public synchronized void removeBackgroundUploads() {
        Iterator<Object> iterator = mData.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof MediaItem) {
                iterator.remove();
                // notifyDataSetChanged runs once for each removed item, so a list without upload
                // items triggers no refresh at all.
                notifyDataSetChanged();
            }
        }
    }
}
