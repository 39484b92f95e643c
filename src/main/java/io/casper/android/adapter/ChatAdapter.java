/*
 * Shows the active account's chat messages. It uses the _right layout for messages whose sender
 * matches the account's username and the _left layout for everyone else's. Text bodies are shown
 * directly. Media bodies load from the internal cache through the shared Picasso instance, or
 * start an asynchronous download whose callback updates the row only if it still shows the same
 * message. Messages are only ever appended, through addMessage, which redraws the whole list.
 */
package io.casper.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvira.lib.okhttpwrapper.response.ResponseStatus;
import com.norvira.lib.okhttpwrapper.response.callback.ResponseCallback;
import com.squareup.picasso.Picasso;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.api.model.ChatMessage;
import io.casper.android.messages.ConversationMessage;
import io.casper.android.api.request.MediaDownloader;
import io.casper.android.model.Account;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.InternalCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    private Context mContext;
    private AccountStore mAccountManager;
    private InternalCacheManager mInternalCacheManager;
    private List<ChatMessage> mDataSet = new ArrayList<ChatMessage>();
    /**
     * Read once, in the constructor, which calls methods on it, so an active account must exist
     * before the adapter is created.
     */
    private Account mSnapchatAccount;

    private Picasso mPicasso;

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_ME = 0;
    private static final int TYPE_FRIEND = 1;

    /**
     * Compared with each message's sender to pick the row layout.
     */
    private String mMyUsername;

    public ChatAdapter(Context context) {
        mContext = context;
        mAccountManager = new AccountStore(mContext);
        mInternalCacheManager = new InternalCacheManager(mContext);

        mSnapchatAccount = mAccountManager.getActiveAccount();

        mPicasso = CasperApplication.getPicasso();

        mMyUsername = mSnapchatAccount.getUsername();
    }

    @Override
    public int getItemViewType(int position) {
        // A null sender or any other username counts as a friend's message. For example, with
        // mMyUsername "alice", sender "alice" gives TYPE_ME and a null sender gives TYPE_FRIEND.
        ConversationMessage.Sender sender = mDataSet.get(position).getSender();
        if (sender != null && mMyUsername.equals(sender.getUsername())) {
            return TYPE_ME;
        } else {
            return TYPE_FRIEND;
        }
    }

    @Override
    public ChatAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Would stay null for any other view type, but getItemViewType only ever returns the two
        // constants.
        MessageViewHolder vh = null;

        if (viewType == TYPE_ME) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_chat_message_right, parent, false);
            vh = new MessageViewHolder(v);
        } else if (viewType == TYPE_FRIEND) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_chat_message_left, parent, false);
            vh = new MessageViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        final ChatMessage message = mDataSet.get(position);

        // Every message must have a body; its type string picks one of three displays.
        final ChatMessage.Body body = message.getBody();
        final String type = body.getType();

        // As in getItemViewType, a message may have no sender.
        final String from = message.getSender() == null ? null : message.getSender().getUsername();

        holder.mFromText.setText(from);
        // Marks the row's message, so a download that ends after the row is recycled leaves it be.
        holder.mImageView.setTag(message);

        // Types are compared with the lower-cased enum names, so Type.TEXT gives "text" and
        // Type.MEDIA gives "media". Locale.US keeps that conversion the same whatever the device
        // language is. Any other type string changes none of the three views.
        if (type == null) {
            holder.mMessageText.setVisibility(View.GONE);
            holder.mImageView.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.GONE);
        } else if (type.equals(ChatMessage.Body.Type.TEXT.name().toLowerCase(Locale.US))) {
            holder.mMessageText.setVisibility(View.VISIBLE);
            holder.mImageView.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mMessageText.setText(body.getText());
        } else if (type.equals(ChatMessage.Body.Type.MEDIA.name().toLowerCase(Locale.US))) {
            holder.mMessageText.setVisibility(View.GONE);
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.mProgressBar.setVisibility(View.VISIBLE);
            // Clears any image and click left over from a recycled holder before loading the new one.
            holder.mImageView.setImageDrawable(null);
            holder.mImageView.setOnClickListener(null);

            // The cache path is computed once, so the download callback and the click handler both
            // use the same File.
            final File file = mInternalCacheManager.getCacheFile(message);

            // A cached file goes straight to Picasso and the progress bar is hidden, with no
            // download.
            if (mInternalCacheManager.hasCachedFile(message)) {
                mPicasso.load(file).into(holder.mImageView);
                holder.mProgressBar.setVisibility(View.GONE);
            } else {
                // On a true result, the callback loads the file from the cache path computed
                // above.
                MediaDownloader mediaDownloader = new MediaDownloader(mContext, message);
                // The callback holds this holder, and acts only while the row still shows this
                // message.
                mediaDownloader.setCallback(new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(ResponseStatus status, Boolean response) {
                        onMediaDownloaded(status, response);
                    }

                    @Override
                    public void onFailure(ResponseStatus status) {
                        // Hides the progress bar only while the holder still shows this message;
                        // the image stays empty.
                        if (holder.mImageView.getTag() == message) {
                            holder.mProgressBar.setVisibility(View.GONE);
                        }
                    }

                    public void onMediaDownloaded(ResponseStatus status, Boolean response) {
                        // The tag is compared by reference, so a different ChatMessage object with
                        // equal content does not count as a match.
                        if (holder.mImageView.getTag() != message) {
                            return;
                        }
                        holder.mProgressBar.setVisibility(View.GONE);

                        // A false result leaves the image empty, with the progress bar already
                        // hidden.
                        if (response) {
                            mPicasso.load(file).into(holder.mImageView);

                            // When the thumbnail is clicked start an intent
                            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the cached file in an app that handles ACTION_VIEW;
                                    // startActivity throws ActivityNotFoundException if there is
                                    // no such app.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    // The type is fixed to image/jpeg.
                                    i.setDataAndType(Uri.fromFile(file), "image/jpeg");
                                    mContext.startActivity(i);
                                }
                            });
                        }
                    }
                });
                // Returns at once, so the bind ends with the progress bar still showing until a
                // callback runs.
                mediaDownloader.executeAsync();
            }
        }
    }

    /**
     * Appends to the end without checking for duplicates, then redraws every row instead of
     * reporting a single insertion.
     */
    public void addMessage(ChatMessage message) {
        mDataSet.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    /**
     * Looks up the row's child views once for each inflated layout. Both layouts need the from,
     * message, image and progressBar ids, because onBindViewHolder calls methods on all four views
     * and findViewById returns null for an id it cannot find.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private TextView mFromText;
        private TextView mTimeText;
        private TextView mMessageText;
        private ImageView mImageView;
        private ProgressBar mProgressBar;

        public MessageViewHolder(View view) {
            super(view);

            mView = view;

            mFromText = (TextView) view.findViewById(R.id.from);
            mMessageText = (TextView) view.findViewById(R.id.message);
            mImageView = (ImageView) view.findViewById(R.id.image);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

}
