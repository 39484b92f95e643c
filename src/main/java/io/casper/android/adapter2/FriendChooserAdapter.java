/*
 * Shows a filterable, sectioned list of friends with one check box each, and tracks the usernames
 * of the checked friends. Rows added through add go into both the base list and a filtered list.
 * getCount, getItem, and the row and header views all read the filtered list, which the filter
 * replaces on each search. Each call to notifyDataSetChanged, including those from check changes
 * and filter results, first reports the current selection to the listener. Headers come from each
 * friend's grouping type, and getHeaderId returns matching ids so that rows in one section share a
 * header.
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
import io.casper.android.adapter3.ObjectAdapter;
import io.casper.android.adapter.viewholder.CheckboxViewHolder;
import io.casper.android.adapter.viewholder.LetterViewHolder;
import io.casper.android.api.model.Friend;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FriendChooserAdapter extends ObjectAdapter implements Filterable, StickyListHeadersAdapter {

    /**
     * Called from notifyDataSetChanged with the selected names. While it is null, no selection is
     * reported.
     */
    private SelectionChangeListener mSelectionChangeListener;

    /**
     * The visible subset of rows. add keeps it in step with the base list, and each published
     * filter result replaces it with a new list.
     */
    private List<Object> mFilteredData = new ArrayList<>();

    /**
     * Holds usernames, not display names, and the contains checks before each add keep duplicates
     * out.
     */
    private List<String> mSelectedFriends = new ArrayList<>();

    public FriendChooserAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the field itself, so changes a caller makes show up in the adapter's selection.
     */
    public List<String> getSelectedFriends() {
        return mSelectedFriends;
    }

    /**
     * Only a name that is not already selected causes a refresh and a listener call.
     */
    public void selectFriend(String friend) {
        if (!mSelectedFriends.contains(friend)) {
            mSelectedFriends.add(friend);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mFilteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredData.get(position);
    }

    @Override
    public void add(Object object) {
        // Appended to both lists, so a new row is visible before any filter has run.
        mFilteredData.add(object);
        super.add(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CheckboxViewHolder viewHolder;
        // The holder is created with a new row and kept in its tag, so a recycled row skips the
        // view lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_friend_chooser, null);

            viewHolder = new CheckboxViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CheckboxViewHolder) convertView.getTag();
        }

        final Friend friend = (Friend) mFilteredData.get(position);

        String name = friend.getName();
        String display = friend.getDisplay();

        // With no display name, the username becomes the main text and the second line is hidden.
        // Otherwise the display name is shown with the username below it.
        if (TextUtils.isEmpty(display)) {
            viewHolder.displayText.setText(name);
            viewHolder.usernameText.setVisibility(View.GONE);
        } else {
            viewHolder.displayText.setText(display);
            viewHolder.usernameText.setText(name);
            viewHolder.usernameText.setVisibility(View.VISIBLE);
        }

        // The listener is replaced before setChecked below. On a recycled row, a change of check
        // state is then reported against this row's friend, not the one the row showed before. The
        // contains checks make that call leave the selection unchanged, but it still calls
        // notifyDataSetChanged.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!mSelectedFriends.contains(friend.getName())) {
                        mSelectedFriends.add(friend.getName());
                    }
                } else {
                    if (mSelectedFriends.contains(friend.getName())) {
                        mSelectedFriends.remove(friend.getName());
                    }
                }

                // Goes through the override below, so every toggle also reports the new selection.
                notifyDataSetChanged();
            }
        });
        viewHolder.checkBox.setChecked(mSelectedFriends.contains(friend.getName()));
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row toggles the check box, which runs the listener above.
                viewHolder.checkBox.performClick();
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Object> filteredArray = new ArrayList();

                // If the base list is null, it is taken from the filtered list so there is
                // something to search.
                if (mData == null) {
                    mData = (ArrayList<Object>) mFilteredData;
                }

                if (constraint != null) {
                    if (mData != null && mData.size() > 0) {

                        for (Object o : (ArrayList<Object>) mData) {
                            // The match is a case-insensitive substring test on the display name
                            // or the username. For example, "an" matches a friend named "Dana".
                            String searchString = constraint.toString().toLowerCase();

                            if (o instanceof Friend) {
                                Friend f = (Friend) o;
                                if (!f.getDisplay().toLowerCase().contains(searchString) &&
                                        !f.getName().toLowerCase().contains(searchString)) {
                                    continue;
                                }

                                filteredArray.add(o);
                            } else {
                                // Non-friend rows are only shown when there is no search text
                                if (searchString.isEmpty()) {
                                    filteredArray.add(o);
                                }
                            }
                        }
                    }

                    // A non-null constraint always yields a new list, which is empty when the base
                    // list is empty.
                    results.values = filteredArray;
                } else {
                    // A null constraint shows a copy of the whole base list.
                    results.values = new ArrayList<Object>(mData);
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs publishResults on the UI thread, so the visible list is swapped and
                // refreshed there rather than on the filtering thread.
                mFilteredData = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        // The selection is reported before the views are refreshed, on every refresh.
        if (mSelectionChangeListener != null) {
            mSelectionChangeListener.onSelectionChanged(mSelectedFriends);
        }

        super.notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call, and the passed-in convertView is not
        // reused.
        convertView = mInflater.inflate(R.layout.header_friends, null);

        LetterViewHolder viewHolder = new LetterViewHolder(convertView);
        viewHolder.view.setVisibility(View.VISIBLE);

        Friend friend = (Friend) mFilteredData.get(position);

        String first = friend.getDisplay();
        if (TextUtils.isEmpty(first)) {
            first = friend.getName();
        }

        switch (friend.getFriendsListGroupingType()) {
            case DEFAULT:
                viewHolder.letter.setVisibility(View.VISIBLE);
                // Shows the upper-cased first character of the display name, or of the username
                // when there is no display name. For example, "dana" shows "D".
                viewHolder.letter.setText(first.toUpperCase().substring(0, 1));
                break;
            case BESTS:
                viewHolder.letter.setVisibility(View.VISIBLE);
                viewHolder.letter.setText(R.string.title_best_friends);
                break;
            case RECENTS:
                viewHolder.letter.setVisibility(View.VISIBLE);
                viewHolder.letter.setText(R.string.title_recent);
                break;
            case REPLY:
                viewHolder.letter.setVisibility(View.VISIBLE);
                viewHolder.letter.setText(R.string.action_reply);
                break;
            // Labels the section by relationship type. A type not listed here leaves the letter
            // view as the layout defines it.
            case TYPE:
                switch (friend.getType()) {
                    case Friend.TYPE_MUTUAL:
                        viewHolder.letter.setVisibility(View.VISIBLE);
                        viewHolder.letter.setText(R.string.title_friends);
                        break;
                    case Friend.TYPE_PENDING:
                        viewHolder.letter.setVisibility(View.VISIBLE);
                        viewHolder.letter.setText(R.string.title_requests);
                        break;
                    case Friend.TYPE_BLOCKED:
                        viewHolder.letter.setVisibility(View.VISIBLE);
                        viewHolder.letter.setText(R.string.title_blocked);
                        break;
                    case Friend.TYPE_DELETED:
                        viewHolder.letter.setVisibility(View.VISIBLE);
                        viewHolder.letter.setText(R.string.info_deleted);
                        break;
                    case Friend.TYPE_FOLLOWING:
                        viewHolder.letter.setVisibility(View.VISIBLE);
                        viewHolder.letter.setText("Following");
                        break;
                }
                break;
        }

        return viewHolder.view;
    }

    @Override
    public long getHeaderId(int position) {
        Friend friend = (Friend) mFilteredData.get(position);

        String first = friend.getDisplay();
        if (TextUtils.isEmpty(first)) {
            first = friend.getName();
        }

        // Negative ids identify the fixed section headers; letters use their char code
        switch (friend.getFriendsListGroupingType()) {
            case DEFAULT:
                // The char widens to its code, so "Dana" and "dan" both give 68 ('D') and share
                // one header.
                return first.toUpperCase().charAt(0);
            case BESTS:
                return -2;
            case RECENTS:
                return -1;
            case REPLY:
                return -3;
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
                break;
        }

        // Grouping or relationship types not listed above all fall through to 0 and so share one
        // header.
        return 0L;
    }

    /**
     * Lets a caller follow the selection as it changes. It receives the live list of selected
     * usernames after each refresh.
     */
    public interface SelectionChangeListener {

        public void onSelectionChanged(List<String> selectedFriends);
    }
}
