package io.casper.android.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import io.casper.android.api.model.Friend;
import io.casper.android.cache.table.FriendsTable;
import io.casper.android.update.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the best friends and recent friends of the active account, and the username a snap
 * replies to; resolves usernames to display names through the friends table.
 */
public class FriendManager extends PreferenceStore {

    private static final String PREFERENCE_FRIENDS_BESTS           = "pref_friends_bests";
    private static final String PREFERENCE_FRIENDS_RECENTS         = "pref_friends_recents";
    private static final String PREFERENCE_FRIENDS_REPLY_USERNAME  = "pref_friends_reply_username";

    public FriendManager(Context context) {
        super(context);
    }

    /**
     * @return the friend's display name, or the username when the friend has none or is unknown.
     */
    public static String resolveDisplayName(String username) {
        // An unknown username falls back to the username itself.
        Friend friend = FriendsTable.getInstance().getFriend(username);
        // An empty display name also falls back to the username.
        if (friend != null && !TextUtils.isEmpty(friend.getDisplay())) {
            return friend.getDisplay();
        }
        return username;
    }

    public void setBests(List<String> bests) {
        // Stored as JSON array text under one key, replacing the previous list.
        setString(PREFERENCE_FRIENDS_BESTS, mJsonSerializer.toJson(bests));
    }

    public void setRecents(List<String> recents) {
        setString(PREFERENCE_FRIENDS_RECENTS, mJsonSerializer.toJson(recents));
    }

    /**
     * @return a new list of the best friends' usernames, which the caller may change.
     */
    public List<String> getBests() {
        return getNames(PREFERENCE_FRIENDS_BESTS);
    }

    /**
     * @return a new list of the recent friends' usernames, which the caller may change.
     */
    public List<String> getRecents() {
        return getNames(PREFERENCE_FRIENDS_RECENTS);
    }

    /**
     * @return the username the next snap replies to, or "" for none.
     */
    public String getReplyUsername() {
        String username = getString(PREFERENCE_FRIENDS_REPLY_USERNAME, null);
        // Returns "" rather than null, so callers can compare it without a null check.
        return username == null ? "" : username;
    }

    /**
     * @param username the username to reply to, or null to clear it.
     */
    public void setReplyUsername(String username) {
        setString(PREFERENCE_FRIENDS_REPLY_USERNAME, username);
    }

    @SuppressWarnings("unchecked")
    private List<String> getNames(String key) {
        String json = getString(key, null);
        List<String> names = null;
        if (json != null) {
            // The cast is unchecked because the list's element type is known only through the type
            // token.
            names = (List<String>) mJsonSerializer.fromJson(json, new TypeToken<List<String>>() {}.getType(), true);
        }
        // Both a missing preference and a null parse result give a fresh empty list, so callers
        // never get null.
        return names == null ? new ArrayList<String>() : names;
    }

}
