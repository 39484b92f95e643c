/*
 * Carries a conversation's sequence numbers keyed by user, as parsed from JSON.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ConversationState {

    /**
     * Sequence number per user.
     */
    @SerializedName("user_sequences")
    private Map<String, Long> user_sequences;

}
