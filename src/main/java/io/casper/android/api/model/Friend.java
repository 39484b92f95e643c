/*
 * Represents one friend entry parsed from JSON that can also be stored as a database record.
 * Friends sort by the label a person sees: the display name when present, otherwise the user name,
 * compared without regard to case. Equality depends on the user name alone. The grouping type has
 * no JSON key; it starts as DEFAULT and changes through a setter that returns this, so calls can
 * be chained.
 */
package io.casper.android.api.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.casper.android.database.base.DatabaseRecord;

public class Friend extends DatabaseRecord implements Comparable {

    /**
     * Possible values of the direction string, which getDirection returns exactly as the JSON gave
     * it.
     */
    public static final String DIRECTION_INCOMING = "INCOMING";
    public static final String DIRECTION_OUTGOING = "OUTGOING";

    public static final String ADDED_BY_USERNAME = "ADDED_BY_USERNAME";
    public static final String ADDED_BY_QR_CODE = "ADDED_BY_QR_CODE";
    public static final String ADDED_BY_ADDED_ME_BACK = "ADDED_BY_ADDED_ME_BACK";

    /**
     * Values for the type field. The numbering skips 4 and 5, and getType returns whatever number
     * the JSON held, without checking it against these.
     */
    public static final int TYPE_MUTUAL = 0;
    public static final int TYPE_PENDING = 1;
    public static final int TYPE_BLOCKED = 2;
    public static final int TYPE_DELETED = 3;
    public static final int TYPE_FOLLOWING = 6;
    @SerializedName("user_id")
    private String userID;

    @SerializedName("can_see_custom_stories")
    private boolean canSeeCustomStories;

    @SerializedName("direction")
    private String direction;

    @SerializedName("name")
    private String name;

    @SerializedName("display")
    private String display;

    @SerializedName("type")
    private int type;

    @SerializedName("is_shared_story")
    private boolean isSharedStory;

    @SerializedName("ts")
    private long ts;

    @SerializedName("reverse_ts")
    private long reverseTs;

    @SerializedName("friendmoji_string")
    private String friendmojiString;

    /**
     * Has no SerializedName, so Gson fills it only under its own field name. Otherwise it keeps
     * DEFAULT until setFriendsListGroupingType changes it.
     */
    private FriendGroupingType friendsListGroupingType = FriendGroupingType.DEFAULT;

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts without a check, so comparing with a non-Friend throws ClassCastException. The
        // order itself comes from compareByName.
        return compareByName((Friend) o);
    }

    public String getUserID() {
        return userID;
    }

    public boolean isCanSeeCustomStories() {
        return canSeeCustomStories;
    }

    public String getDirection() {
        return direction;
    }

    public String getName() {
        return name;
    }

    public String getDisplay() {
        // Turns a missing display name into an empty string, so callers and compareByName never
        // get null here.
        return display == null ? "" : display;
    }

    public int getType() {
        return type;
    }

    public boolean isSharedStory() {
        return isSharedStory;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setCanSeeCustomStories(boolean canSeeCustomStories) {
        this.canSeeCustomStories = canSeeCustomStories;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSharedStory(boolean sharedStory) {
        isSharedStory = sharedStory;
    }

    /**
     * Boxes the primitive field, so the result is never null. An absent ts reads as 0.
     */
    public Long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public Long getReverseTs() {
        return reverseTs;
    }

    public void setReverseTs(long reverseTs) {
        this.reverseTs = reverseTs;
    }

    public String getFriendmojiString() {
        return friendmojiString;
    }

    public void setFriendmojiString(String friendmojiString) {
        this.friendmojiString = friendmojiString;
    }

    /**
     * Uses this friend's display name, or its name when the display is empty, and compares it
     * without regard to case against the other friend's label, chosen the same way. Example: "Ann"
     * against a friend with an empty display and the name "bob" compares "Ann" with "bob" and
     * returns a negative value.
     */
    public int compareByName(@NonNull Friend o) {

        if (!TextUtils.isEmpty(getDisplay())) {
            //display exists, compare it with the other's
            if (!TextUtils.isEmpty(o.getDisplay())) {
                return getDisplay().compareToIgnoreCase(o.getDisplay());
            }
            if (!TextUtils.isEmpty(o.getName())) {
                return getDisplay().compareToIgnoreCase(o.getName());
            }
        } else if (!TextUtils.isEmpty(getName())) {
            if (!TextUtils.isEmpty(o.getDisplay())) {
                return getName().compareToIgnoreCase(o.getDisplay());

            }
            if (!TextUtils.isEmpty(o.getName())) {
                return getName().compareToIgnoreCase(o.getName());
            }
        }
        // Reached when either side has neither a display nor a name. Such friends compare equal to
        // everyone.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares names only, so records with the same name but different user ids or types are
        // equal. Two null names also match, through TextUtils.equals.
        if (obj instanceof Friend) {
            return TextUtils.equals(((Friend) obj).getName(), getName());
        }
        return false;
    }

    /**
     * Sections a friends list can group a friend under.
     */
    public enum FriendGroupingType {
        DEFAULT,
        BESTS,
        RECENTS,
        REPLY,
        TYPE
    }

    public FriendGroupingType getFriendsListGroupingType() {
        return friendsListGroupingType;
    }

    /**
     * Returns this so the call can be chained after construction or lookup.
     */
    public Friend setFriendsListGroupingType(FriendGroupingType friendsListGroupingType) {
        this.friendsListGroupingType = friendsListGroupingType;
        return this;
    }
}
