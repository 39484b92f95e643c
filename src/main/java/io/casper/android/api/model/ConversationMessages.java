/*
 * Holds one conversation's message entries and its messaging auth as parsed from JSON, and picks
 * out the snaps among the entries.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConversationMessages {

    @SerializedName("messages")
    private List<ConversationEntry> messages;
    @SerializedName("messaging_auth")
    private MessagingAuth messaging_auth;

    /**
     * Builds a new list on each call and keeps only entries whose type is SNAP, in their original
     * order. A missing messages array gives an empty list, not null.
     */
    public List<Snap> getSnaps() {
        List<Snap> snaps = new ArrayList<>();
        if (messages != null) {
            for (ConversationEntry entry : messages) {
                if (entry.getEntryType() == ConversationEntry.EntryType.SNAP) {
                    snaps.add(entry.getSnap());
                }
            }
        }

        return snaps;
    }
}
