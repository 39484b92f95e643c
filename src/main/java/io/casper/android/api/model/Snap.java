/*
 * Represents one snap from JSON, mapping short keys to readable fields. A snap can be stored as a
 * database record or passed as a Serializable. The integer state and type fields are read through
 * the STATE_ and TYPE_ constants, and the direction comes from the id suffix. Broadcast is an int
 * in JSON but a boolean to callers. Two snaps are equal only when the inherited record equality
 * holds and their ids match.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import io.casper.android.database.base.DatabaseRecord;

public class Snap extends DatabaseRecord implements Serializable {

    /**
     * Values of state. STATE_NONE is -1, but a snap without st in its JSON keeps the int default
     * 0, which reads as STATE_SENT.
     */
    public static final int STATE_SENT = 0;
    public static final int STATE_DELIVERED = 1;
    public static final int STATE_VIEWED = 2;
    public static final int STATE_SCREENSHOT = 3;
    public static final int STATE_NONE = -1;

    /**
     * Values of type. The friend request kinds, 3 to 6, are separate numbers, so isImage and
     * isVideo both return false for them.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_VIDEO_NOAUDIO = 2;
    public static final int TYPE_FRIEND_REQUEST = 3;
    public static final int TYPE_FRIEND_REQUEST_IMAGE = 4;
    public static final int TYPE_FRIEND_REQUEST_VIDEO = 5;
    public static final int TYPE_FRIEND_REQUEST_VIDEO_NOAUDIO = 6;

    @SerializedName("sn")
    private String sender;

    @SerializedName("rp")
    private String recipient;

    @SerializedName("es_id")
    private String esId;

    @SerializedName("c_id")
    private String clientID;

    @SerializedName("id")
    private String id;

    @SerializedName("st")
    private int state;

    @SerializedName("m")
    private int type;

    /**
     * Boxed, so it stays null when ts is absent, unlike the int fields, which fall back to 0.
     */
    @SerializedName("ts")
    private Long lastInteractionTimestamp;

    @SerializedName("sts")
    private Long sentTimestamp;

    @SerializedName("t")
    private int viewTime;

    @SerializedName("replayed")
    private boolean replayed;

    /**
     * Kept as an int to match the JSON. isBroadcast treats any nonzero value as true, and
     * setBroadcast writes only 0 or 1.
     */
    @SerializedName("broadcast")
    private int broadcast;

    @SerializedName("broadcast_media_url")
    private String broadcastMediaUrl;

    @SerializedName("zipped")
    private boolean zipped;

    @SerializedName("broadcast_hide_timer")
    private boolean broadcastHideTimer;

    public String getRecipient() {
        return recipient;
    }

    public String getSender() {
        return sender;
    }

    public String getClientID() {
        return clientID;
    }

    public String getSnapId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getViewTime() {
        return viewTime;
    }

    public boolean isReplayed() {
        return replayed;
    }

    public Long getLastInteractionTimestamp() {
        return lastInteractionTimestamp;
    }

    public Long getSentTimestamp() {
        return sentTimestamp;
    }

    // sent snaps have ids ending in "s"
    public boolean isSent() {
        // A null id makes both this and isReceived false, and an id ending in neither letter is
        // neither sent nor received.
        return id != null && id.endsWith("s");
    }

    // received snaps have ids ending in "r"
    public boolean isReceived() {
        return id != null && id.endsWith("r");
    }

    public boolean isScreenshot() {
        return state == STATE_SCREENSHOT;
    }


    /**
     * True for state 2 or 3, so a screenshotted snap also counts as viewed here.
     */
    public boolean isViewedOrScreenshot() {
        return state == STATE_VIEWED || state == STATE_SCREENSHOT;
    }

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    public boolean isVideo() {
        // Counts both the video type with audio and the one without, 1 and 2.
        return type == TYPE_VIDEO || type == TYPE_VIDEO_NOAUDIO;
    }

    public boolean isZipped() {
        return zipped;
    }

    public String getEsId() {
        return esId;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLastInteractionTimestamp(Long lastInteractionTimestamp) {
        this.lastInteractionTimestamp = lastInteractionTimestamp;
    }

    public void setSentTimestamp(Long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public void setViewTime(int viewTime) {
        this.viewTime = viewTime;
    }

    public void setReplayed(boolean replayed) {
        this.replayed = replayed;
    }

    public boolean isBroadcast() {
        return broadcast != 0;
    }

    public void setBroadcast(boolean broadcast) {
        // Stores 1 for true and 0 for false. For example, setBroadcast(true) followed by
        // isBroadcast() returns true.
        this.broadcast = broadcast ? 1 : 0;
    }

    public void setZipped(boolean zipped) {
        this.zipped = zipped;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Snap)) return false;
        // Also requires the inherited equality from DatabaseRecord, so two snaps with the same id
        // can still be unequal.
        if (!super.equals(o)) return false;

        Snap snap = (Snap) o;

        // Two null ids count as equal.
        return id != null ? id.equals(snap.id) : snap.id == null;
    }

    @Override
    public int hashCode() {
        // Mixes the inherited hash with the id hash, in step with equals, which checks both. With
        // inherited hash h and a null id, the result is 31 * h.
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
