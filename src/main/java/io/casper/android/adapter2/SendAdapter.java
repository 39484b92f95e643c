/*
 * Lists send targets, friends plus My Story and All Friends rows, each with a checkbox, and lets
 * the list be narrowed by a text query. mData holds the full set while mFilteredData holds what is
 * shown; add and clear update both, and getCount, getItem and every view and header method read
 * the filtered list. Checked friends are kept by username in mSelectedFriends, while the two
 * special rows set boolean flags. Every checkbox change calls notifyDataSetChanged, which reports
 * the current selection to the listener before redrawing. Header ids group friends the same way
 * the friend list does and put both special rows under one fixed id.
 */
package io.casper.android.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import io.casper.android.R;
import io.casper.android.adapter.model.AllFriendsItem;
import io.casper.android.adapter.model.MyStoryItem;
import io.casper.android.adapter3.ObjectAdapter;
import io.casper.android.adapter.viewholder.LetterViewHolder;
import io.casper.android.adapter.viewholder.SelectableViewHolder;
import io.casper.android.api.model.Friend;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SendAdapter extends ObjectAdapter implements Filterable, StickyListHeadersAdapter {

    private SelectionChangeListener mSelectionChangeListener;

    /**
     * The rows currently shown. A published filter result replaces this list, while mData keeps
     * the full set that later queries search again.
     */
    private List<Object> mFilteredData;
    /**
     * Usernames of the checked friends. The contains checks keep it free of duplicates, and
     * getSelectedFriends returns this same list, so changes made by a caller change the adapter's
     * selection.
     */
    private List<String> mSelectedFriends;
    private boolean mMyStory;
    private boolean mAllFriends;

    public SendAdapter(Context context) {
        super(context);

        mFilteredData = new ArrayList<>();
        mSelectedFriends = new ArrayList<>();
    }

    public void setSelectionChangeListener(SelectionChangeListener selectionChangeListener) {
        mSelectionChangeListener = selectionChangeListener;
    }

    public List<String> getSelectedFriends() {
        return mSelectedFriends;
    }

    public boolean isAllFriends() {
        return mAllFriends;
    }

    public boolean isMyStory() {
        return mMyStory;
    }

    /**
     * Count and items come from the filtered list, so every position given to getView or the
     * header methods indexes mFilteredData, not mData.
     */
    @Override
    public int getCount() {
        return mFilteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredData.get(position);
    }

    /**
     * New items go into both lists so they show up before any filter has run. After a filter
     * publishes, add appends to whichever list that filter produced.
     */
    @Override
    public void add(Object item) {
        mFilteredData.add(item);
        super.add(item);
    }

    @Override
    public void clear() {
        mFilteredData.clear();
        super.clear();
    }

    /**
     * Friends map to TYPE_FRIEND and the two special items map to TYPE_OTHER. Any other object
     * also falls through to TYPE_FRIEND and is then cast to Friend.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = mFilteredData.get(position);
        if (object instanceof Friend) {

        } else if (object instanceof MyStoryItem || object instanceof AllFriendsItem) {
            return TYPE_OTHER;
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
                final SelectableViewHolder holder;
                if (view == null) {
                    view = mInflater.inflate(R.layout.list_item_send, null);
                    holder = new SelectableViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (SelectableViewHolder) view.getTag();
                }

                final Friend friend = (Friend) mFilteredData.get(position);
                String username = friend.getName();
                String display = friend.getDisplay();

                // TextUtils.isEmpty treats a null display name like an empty one here.
                if (TextUtils.isEmpty(display)) {
                    holder.displayText.setText(username);
                    holder.usernameText.setVisibility(View.GONE);
                } else {
                    holder.displayText.setText(display);
                    holder.usernameText.setText(username);
                    holder.usernameText.setVisibility(View.VISIBLE);
                }

                // The listener is attached before setChecked, so a recycled box whose state flips
                // fires it for the new friend. Because the new state comes from mSelectedFriends
                // itself, the add or remove does nothing, but notifyDataSetChanged still runs.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if (checked) {
                            if (!mSelectedFriends.contains(friend.getName())) {
                                mSelectedFriends.add(friend.getName());
                            }
                        } else {
                            if (mSelectedFriends.contains(friend.getName())) {
                                mSelectedFriends.remove(friend.getName());
                            }
                        }

                        // Reports the new selection to the listener through the override below,
                        // then redraws.
                        notifyDataSetChanged();
                    }
                });

                holder.checkBox.setChecked(mSelectedFriends.contains(friend.getName()));

                // Tapping anywhere on the row toggles the box through performClick, so it goes
                // through the same change listener.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.checkBox.performClick();
                    }
                });

                break;
            case TYPE_OTHER:
                final SelectableViewHolder otherHolder;
                if (view == null) {
                    view = mInflater.inflate(R.layout.list_item_send, null);
                    otherHolder = new SelectableViewHolder(view);
                    view.setTag(otherHolder);
                } else {
                    otherHolder = (SelectableViewHolder) view.getTag();
                }

                Object object = mFilteredData.get(position);
                // setChecked runs before the new listener is attached, so the listener left from
                // the view's previous bind is removed first.
                otherHolder.checkBox.setOnCheckedChangeListener(null);
                // The All Friends row shows a second line of text, and its box mirrors
                // mAllFriends. The My Story row hides the second line and mirrors mMyStory.
                if (object instanceof AllFriendsItem) {
                    otherHolder.usernameText.setVisibility(View.VISIBLE);
                    otherHolder.displayText.setText(R.string.title_all_friends);
                    otherHolder.usernameText.setText(R.string.title_all_friends_ban);
                    otherHolder.checkBox.setChecked(mAllFriends);
                    otherHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            if (checked) {
                                mAllFriends = true;
                            } else {
                                mAllFriends = false;
                            }
                            notifyDataSetChanged();
                        }
                    });
                } else if (object instanceof MyStoryItem) {
                    otherHolder.usernameText.setVisibility(View.GONE);
                    otherHolder.displayText.setText(R.string.title_my_story);
                    otherHolder.checkBox.setChecked(mMyStory);
                    otherHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            if (checked) {
                                mMyStory = true;
                            } else {
                                mMyStory = false;
                            }
                            notifyDataSetChanged();
                        }
                    });
                }

                otherHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        otherHolder.checkBox.performClick();
                    }
                });

                break;
        }

        return view;
    }

    /**
     * Each call returns a new Filter. performFiltering runs off the UI thread and publishResults
     * runs back on it. A match is a case-insensitive substring of the display name or the
     * username; for example, "AL" matches the username "sally". Non-friend rows are kept only for
     * an empty query, so My Story and All Friends disappear while the user types.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Object> filterList = new ArrayList<>();

                // When mData is null, the shown list becomes the source that is searched.
                if (mData == null) {
                    mData = (ArrayList<Object>) mFilteredData;
                }

                // A null constraint keeps every row, as an empty query does.
                if (constraint != null) {
                    if (mData != null && mData.size() > 0) {
                        for (Object object : mData) {
                            String q = constraint.toString();
                            if (object instanceof Friend) {
                                Friend friend = (Friend) object;
                                // Unlike getView, this calls getDisplay().toLowerCase() directly,
                                // so the display name has to be non-null for every friend being
                                // filtered.
                                if (friend.getDisplay().toLowerCase().contains(q.toLowerCase())
                                        || friend.getName().toLowerCase().contains(q.toLowerCase())) {
                                    filterList.add(object);
                                }
                            } else {
                                if (q.isEmpty()) {
                                    filterList.add(object);
                                }
                            }
                        }
                    }

                    results.values = filterList;
                } else {
                    // A copy of the full set, so later adds to mFilteredData do not reach mData
                    // through a shared list.
                    results.values = new ArrayList<Object>(mData);
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Only the shown list is swapped, and mData stays whole. Publishing also goes
                // through notifyDataSetChanged, so the listener hears about it too.
                mFilteredData = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The listener gets the live selection list and both flags before the base class redraws the
     * rows.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mSelectionChangeListener != null) {
            mSelectionChangeListener.onSelectionChanged(
                    mSelectedFriends, mAllFriends, mMyStory);
        }

        super.notifyDataSetChanged();
    }

    /**
     * Same headers as the friend list, except that blocked entries keep the default color. The
     * special rows get an empty View as their header.
     */
    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_FRIEND:
                LetterViewHolder holder;
                holder = new LetterViewHolder(mInflater.inflate(R.layout.header_friends, null));
                holder.view.setVisibility(View.VISIBLE);

                Friend friend = (Friend) mFilteredData.get(position);
                String name = friend.getDisplay();
                if (TextUtils.isEmpty(name)) {
                    name = friend.getName();
                }

                switch (friend.getFriendsListGroupingType()) {
                    case DEFAULT:
                        holder.letter.setVisibility(View.VISIBLE);
                        holder.letter.setText(name.toUpperCase().substring(0, 1));
                        break;
                    case TYPE:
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
            default:
                return new View(mContext);
        }
    }

    /**
     * Ids mirror the friend list: character codes for letters, -1 to -8 for fixed sections, and 0
     * for groupings or types not listed. Special rows share -9, so My Story and All Friends sit
     * under one header apart from every friend section.
     */
    @Override
    public long getHeaderId(int position) {
        switch (getItemViewType(position)) {
            case TYPE_FRIEND:
                Friend friend = (Friend) mFilteredData.get(position);
                String name = friend.getDisplay();

                if (TextUtils.isEmpty(name)) {
                    name = friend.getName();
                }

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
                        return 0;
                    case RECENTS:
                        return -1;
                    case BESTS:
                        return -2;
                    case REPLY:
                        return -3;
                }
                return 0;
            case TYPE_OTHER:
                return -9;
        }

        return 0;
    }

    /**
     * Adds a username without duplicating it. It does not call notifyDataSetChanged, so the
     * listener only hears of it at the next change, and rows already on screen keep their old
     * check state until they are rebound.
     */
    public void addSelectedFriend(String username) {
        if (!mSelectedFriends.contains(username)) {
            mSelectedFriends.add(username);
        }
    }

    /**
     * Values returned by getItemViewType and switched on by getView and both header methods.
     */
    private static final int TYPE_FRIEND = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_OTHER = 2;

    private static final int VIEW_COUNT = 3;

    /**
     * Called from notifyDataSetChanged with the live selection list and both flags, on each
     * checkbox change and each published filter result.
     */
    public interface SelectionChangeListener {
        void onSelectionChanged(List<String> selectedFriends, boolean allFriends, boolean myStory);
    }
}
