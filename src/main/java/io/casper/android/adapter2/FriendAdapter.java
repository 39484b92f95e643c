/*
 * Binds a list of Friend objects to rows with sticky section headers, and turns each row's popup
 * menu into friend actions sent over the network. getView fills a row and shows only the menu
 * entries that suit the friend's type and request direction. When the user picks an entry, it
 * shows a shared blocking progress dialog and runs a FriendRequest whose result goes to one shared
 * callback. That callback dismisses the dialog and shows the server message as a toast; on success
 * it also fetches conversations and hands them to the sync manager. getHeaderId and getHeaderView
 * derive the grouping from the same fields of each friend, so a row's header id and its header
 * text have to change together.
 */
package io.casper.android.adapter2;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.adapter3.ObjectAdapter;
import io.casper.android.adapter.viewholder.LetterViewHolder;
import io.casper.android.adapter.viewholder.MenuViewHolder;
import io.casper.android.network.request.ConversationsRequest;
import io.casper.android.network.request.FriendRequest;
import io.casper.android.data.api.model.ConversationsResponse;
import io.casper.android.data.api.response.FriendResponse;
import io.casper.android.api.model.Friend;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.SnapchatSyncManager;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.dialog2.DialogWrapper;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FriendAdapter extends ObjectAdapter implements StickyListHeadersAdapter {

    /**
     * The only view type getItemViewType returns, so VIEW_COUNT is 1 and getView, getHeaderView
     * and getHeaderId each have a single real branch.
     */
    private static final int TYPE_FRIEND = 0;

    private static final int VIEW_COUNT = 1;

    private SnapchatSyncManager mSnapchatSyncManager;

    private AccountStore mAccountManager;

    /**
     * One non-cancelable dialog shared by every row. It is shown just before each FriendRequest
     * starts and dismissed only inside mFriendHttpCallback, so every request path has to end in
     * onSuccess or onFailure for it to go away.
     */
    private MaterialDialog mProgressDialog;

    public FriendAdapter(Context context) {
        super(context);

        mSnapchatSyncManager = new SnapchatSyncManager(mContext);
        mAccountManager = new AccountStore(mContext);

        // The dialog is built once here rather than per click. progress(true, 0) makes it
        // indeterminate, and setCancelable(false) keeps back presses from closing it while a
        // request runs.
        MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(mContext);
        materialDialogBuilder.progress(true, 0);
        materialDialogBuilder.content(mContext.getString(R.string.info_one_moment));

        mProgressDialog = materialDialogBuilder.build();
        mProgressDialog.setCancelable(false);
    }

    /**
     * A field initializer, so it exists before the constructor body runs. It only reads
     * mProgressDialog when invoked, which happens after the constructor has built the dialog.
     */
    private ResponseCallback<FriendResponse> mFriendHttpCallback =
            new ResponseCallback<FriendResponse>() {
                @Override
                public void onSuccess(Response response, FriendResponse object) {
                    mProgressDialog.dismiss();
                    // A response can parse fine and still report failure. That case is passed to
                    // onFailure with the server's message, so both outcomes end in the same toast.
                    if (object.isSuccess()) {
                        Toast.makeText(mContext, object.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        // After a successful change, the conversation list is fetched again and
                        // handed to the sync manager. Nothing is shown if this follow-up request
                        // fails.
                        new ConversationsRequest(mContext).executeAsync(new ResponseCallback<ConversationsResponse>() {
                            @Override
                            public void onSuccess(Response response, ConversationsResponse object) {
                                mSnapchatSyncManager.syncConversationsResponse(object);
                            }

                            @Override
                            public void onFailure(Response response, Throwable error) {

                            }
                        });
                    } else {
                        onFailure(response, new Exception(object.getMessage()));
                    }
                }

                @Override
                public void onFailure(Response response, Throwable error) {
                    mProgressDialog.dismiss();
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            };

    /**
     * Every position yields TYPE_FRIEND whatever the item is, so the other methods cast each item
     * in mData to Friend; a non-Friend item would throw ClassCastException there.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = mData.get(position);
        if (object instanceof Friend) {

        }

        return TYPE_FRIEND;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_FRIEND:
                MenuViewHolder holder;
                // Standard row recycling: a fresh row gets a MenuViewHolder stored in its tag, and
                // a recycled row reuses the holder from its tag.
                if (view == null) {
                    view = mInflater.inflate(R.layout.list_item_friend, null);
                    holder = new MenuViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (MenuViewHolder) view.getTag();
                }

                final Friend friend = (Friend) mData.get(position);
                String username = friend.getName();
                String display = friend.getDisplay();

                // display.isEmpty() requires getDisplay to be non-null. An empty display name puts
                // the username in the main text and hides the second line; otherwise the display
                // name leads and the username sits below it.
                if ((display.isEmpty())) {
                    holder.displayText.setText(username);
                    holder.usernameText.setVisibility(View.GONE);
                } else {
                    holder.displayText.setText(display);
                    holder.usernameText.setText(username);
                    holder.usernameText.setVisibility(View.VISIBLE);
                }

                // A new PopupMenu is built on every bind, anchored to this row's menu button. The
                // click listeners below capture it, so the menu always matches the friend
                // currently bound to the row.
                final PopupMenu popup = new PopupMenu(mContext, holder.menuButton);
                popup.getMenuInflater().inflate(R.menu.popup_friend, popup.getMenu());

                Menu popupMenu = popup.getMenu();
                final MenuItem itemEdit = popupMenu.findItem(R.id.action_edit_display);
                final MenuItem itemSendSnap = popupMenu.findItem(R.id.action_send_snap);
                final MenuItem itemDeleteFriend = popupMenu.findItem(R.id.action_unfriend);
                final MenuItem itemAccept = popupMenu.findItem(R.id.action_accept_request);
                final MenuItem itemDeleteRequest = popupMenu.findItem(R.id.action_delete_request);
                final MenuItem itemBlockUser = popupMenu.findItem(R.id.action_block_user);
                final MenuItem itemUnblockUser = popupMenu.findItem(R.id.action_unblock_user);

                // Sets which menu entries are visible. Mutual friends get edit, send, unfriend and
                // block. Pending or following entries always get block and never unfriend or
                // unblock. INCOMING adds only accept, and OUTGOING adds edit, send and delete
                // request. Blocked and deleted entries get only unblock. Any other direction or
                // type leaves the untouched entries as the menu resource defines them.
                switch (friend.getType()) {
                    case Friend.TYPE_MUTUAL:
                        itemEdit.setVisible(true);
                        itemSendSnap.setVisible(true);
                        itemDeleteFriend.setVisible(true);
                        itemBlockUser.setVisible(true);
                        itemAccept.setVisible(false);
                        itemDeleteRequest.setVisible(false);
                        itemUnblockUser.setVisible(false);
                        break;
                    case Friend.TYPE_PENDING:
                    case Friend.TYPE_FOLLOWING:
                        itemDeleteFriend.setVisible(false);
                        itemBlockUser.setVisible(true);
                        itemUnblockUser.setVisible(false);
                        if (TextUtils.equals(friend.getDirection(), "INCOMING")) {
                            itemEdit.setVisible(false);
                            itemSendSnap.setVisible(false);
                            itemAccept.setVisible(true);
                            itemDeleteRequest.setVisible(false);
                        } else if (TextUtils.equals(friend.getDirection(), "OUTGOING")) {
                            itemEdit.setVisible(true);
                            itemSendSnap.setVisible(true);
                            itemAccept.setVisible(false);
                            itemDeleteRequest.setVisible(true);
                        }
                        break;
                    case Friend.TYPE_BLOCKED:
                    case Friend.TYPE_DELETED:
                        itemEdit.setVisible(false);
                        itemSendSnap.setVisible(false);
                        itemDeleteFriend.setVisible(false);
                        itemBlockUser.setVisible(false);
                        itemAccept.setVisible(false);
                        itemDeleteRequest.setVisible(false);
                        itemUnblockUser.setVisible(true);
                        break;
                }

                // Send snap goes straight to the account store, with no network request and no
                // progress dialog. Every other entry builds a FriendRequest for this friend first.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_send_snap) {
                            mAccountManager.replyToSnap(friend.getName());
                        } else {
                            final FriendRequest friendRequest = new FriendRequest(mContext, friend);
                            if (item.getItemId() == R.id.action_edit_display) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                                builder.title(R.string.action_edit_display);
                                builder.positiveText(R.string.button_update);
                                builder.negativeText(R.string.button_cancel);
                                // Opens an input dialog whose hint is the username and whose
                                // prefilled text is the current display name. The request is only
                                // sent from onInput, after the user confirms.
                                builder.input(friend.getName(), friend.getDisplay(),
                                        new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                                mProgressDialog.show();
                                                friendRequest.withDisplay(input.toString());
                                                friendRequest.executeAsync(mFriendHttpCallback);
                                            }
                                        });

                                new DialogWrapper(builder.build()).show();

                            } else {
                                // Each action shows the progress dialog, sets one operation on the
                                // request and runs it with the shared callback. Unfriend and
                                // delete request both map to deleteFriend. An unknown id returns
                                // false, so the click is reported as not handled.
                                switch (item.getItemId()) {
                                    case R.id.action_unfriend:
                                        mProgressDialog.show();
                                        friendRequest.deleteFriend();
                                        friendRequest.executeAsync(mFriendHttpCallback);
                                        break;
                                    case R.id.action_accept_request:
                                        mProgressDialog.show();
                                        friendRequest.addFriend();
                                        friendRequest.executeAsync(mFriendHttpCallback);
                                        break;
                                    case R.id.action_delete_request:
                                        mProgressDialog.show();
                                        friendRequest.deleteFriend();
                                        friendRequest.executeAsync(mFriendHttpCallback);
                                        break;
                                    case R.id.action_block_user:
                                        mProgressDialog.show();
                                        friendRequest.blockFriend();
                                        friendRequest.executeAsync(mFriendHttpCallback);
                                        break;
                                    case R.id.action_unblock_user:
                                        mProgressDialog.show();
                                        friendRequest.unblockFriend();
                                        friendRequest.executeAsync(mFriendHttpCallback);
                                        break;
                                    default:
                                        return false;
                                }
                            }
                        }

                        return true;
                    }
                });

                // The menu button and the whole row both open the same popup.
                holder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.show();
                    }
                });

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.show();
                    }
                });

                break;
        }

        return view;
    }

    /**
     * A new header view is inflated on every call, and the passed-in view is never reused. The
     * text color is reset to the theme color each time, so only the blocked section under TYPE
     * grouping ends up red.
     */
    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        int blueColor = mContext.getResources().getColor(R.color.theme_primary);
        int redColor = mContext.getResources().getColor(R.color.red);
        switch (getItemViewType(position)) {
            case TYPE_FRIEND:
                LetterViewHolder holder;
                holder = new LetterViewHolder(mInflater.inflate(R.layout.header_friends, null));
                holder.view.setVisibility(View.VISIBLE);

                holder.letter.setTextColor(blueColor);

                Friend friend = (Friend) mData.get(position);
                String name = friend.getDisplay();
                // The header uses the display name, or the username when the display name is
                // empty. getHeaderId makes the same choice, so both agree on the first letter.
                if (TextUtils.isEmpty(name)) {
                    name = friend.getName();
                }

                switch (friend.getFriendsListGroupingType()) {
                    case DEFAULT:
                        holder.letter.setVisibility(View.VISIBLE);
                        // Example: the display name "bob" gives the header "B". An empty display
                        // name and an empty username would make substring(0, 1) throw.
                        holder.letter.setText(name.toUpperCase().substring(0, 1));
                        break;
                    case TYPE:
                        // Friend types not listed here leave the letter with whatever text the
                        // header layout defines.
                        switch (friend.getType()) {
                            case Friend.TYPE_MUTUAL:
                                holder.letter.setVisibility(View.VISIBLE);
                                holder.letter.setText(R.string.title_friends);
                                break;
                            case Friend.TYPE_PENDING:
                                holder.letter.setVisibility(View.VISIBLE);
                                holder.letter.setText(R.string.title_requests);
                                break;
                            case Friend.TYPE_BLOCKED:
                                holder.letter.setVisibility(View.VISIBLE);
                                holder.letter.setText(R.string.title_blocked);
                                holder.letter.setTextColor(redColor);
                                break;
                            case Friend.TYPE_DELETED:
                                holder.letter.setVisibility(View.VISIBLE);
                                holder.letter.setText(R.string.info_deleted);
                                break;
                            case Friend.TYPE_FOLLOWING:
                                holder.letter.setVisibility(View.VISIBLE);
                                holder.letter.setText("Following");
                                break;
                        }
                        break;
                    case RECENTS:
                        holder.letter.setVisibility(View.VISIBLE);
                        holder.letter.setText(R.string.title_recent);
                        break;
                    case BESTS:
                        holder.letter.setVisibility(View.VISIBLE);
                        holder.letter.setText(R.string.title_best_friends);
                        break;
                    case REPLY:
                        holder.letter.setVisibility(View.VISIBLE);
                        holder.letter.setText(R.string.action_reply);
                        break;
                }

                return holder.view;
        }

        // Only reached if getItemViewType ever returns something other than TYPE_FRIEND.
        return null;
    }

    /**
     * The list library puts consecutive rows with equal ids under one header, so ids have to
     * separate exactly the sections that getHeaderView labels differently. Example: with DEFAULT
     * grouping, "alice" and "Adam" both give 'A' = 65 and share a header.
     */
    @Override
    public long getHeaderId(int position) {
        switch (getItemViewType(position)) {
            case TYPE_FRIEND:
                Friend friend = (Friend) mData.get(position);
                String name = friend.getDisplay();

                if (TextUtils.isEmpty(name)) {
                    name = friend.getName();
                }

                // Letter sections use the character code, the fixed sections use negative ids
                switch (friend.getFriendsListGroupingType()) {
                    case DEFAULT:
                        return name.toUpperCase().charAt(0);
                    case TYPE:
                        switch (friend.getType()) {
                            case Friend.TYPE_MUTUAL:
                                return -6;
                            case Friend.TYPE_PENDING:
                                return -4;
                            case Friend.TYPE_BLOCKED:
                                return -5;
                            case Friend.TYPE_DELETED:
                                return -7;
                            case Friend.TYPE_FOLLOWING:
                                return -8;
                        }
                        // A friend type not listed above breaks out and reaches return 0, so all
                        // such rows share header id 0.
                        break;
                    case RECENTS:
                        return -1;
                    case BESTS:
                        return -2;
                    case REPLY:
                        return -3;
                }
        }

        return 0;
    }
}
