package io.casper.android.util;

import io.casper.android.R;
import io.casper.android.api.model.Conversation;
import io.casper.android.api.model.Snap;
import io.casper.android.model.Account;

import java.util.List;

/**
 * Texts, counts and icons of snaps and conversations.
 */
public class SnapUtils {

    /**
     * The participant of the conversation that is not the account; when the participants are
     * missing, the other party of the last snap.
     */
    public static String getOtherUsername(Account account, Conversation conversation) {
        List<String> participants = conversation.getParticipants();
        if (participants != null) {
            for (String participant : participants) {
                // The first participant other than the account wins. When none differs, for
                // example a conversation with oneself, the last snap decides.
                if (!participant.equals(account.getUsername())) {
                    return participant;
                }
            }
        }
        Snap lastSnap = conversation.getLastSnap();
        // Null when there is neither another participant nor a last snap.
        return lastSnap != null ? getOtherUsername(lastSnap) : null;
    }

    /**
     * The other party of the snap: the recipient of a sent snap, otherwise the sender.
     */
    public static String getOtherUsername(Snap snap) {
        return snap.isSent() ? snap.getRecipient() : snap.getSender();
    }

    /**
     * The received snaps of the conversation that were neither viewed nor screenshotted.
     */
    public static int countUnviewedSnaps(Conversation conversation) {
        int count = 0;
        // A conversation without loaded messages counts zero.
        if (conversation.getConversationMessages() != null) {
            for (Snap snap : conversation.getConversationMessages().getSnaps()) {
                // Sent snaps never count, whatever their view state.
                if (snap.isReceived() && !snap.isViewedOrScreenshot()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The list icon of a snap: a pending chat, a screenshot, an unviewed or viewed received
     * image/video, or a sent image/video.
     */
    public static int getSnapIcon(Snap snap, boolean pendingChat) {
        boolean video = snap.isVideo();
        // Order matters. A pending chat wins over everything, a screenshot icon shows even for a
        // sent snap, and sent snaps never get viewed or unviewed icons.
        if (pendingChat) {
            return R.drawable.snap_pending_chat;
        } else if (snap.isScreenshot()) {
            return R.drawable.snap_screenshot;
        } else if (snap.isSent()) {
            return video ? R.drawable.sent_video : R.drawable.sent_image;
        } else if (!snap.isViewedOrScreenshot()) {
            return video ? R.drawable.received_video_unviewed : R.drawable.received_image_unviewed;
        }
        return video ? R.drawable.received_video_viewed : R.drawable.received_image_viewed;
    }
}
