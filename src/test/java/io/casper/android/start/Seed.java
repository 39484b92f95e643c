package io.casper.android.start;

import java.util.Collections;

import io.casper.android.StandInSession;
import io.casper.android.api.model.Snap;
import io.casper.android.api.model.Story;
import io.casper.standin.AccountService;
import io.casper.standin.ConversationsService;
import io.casper.standin.Png;
import io.casper.standin.StandInServer;
import io.casper.standin.StoriesService;

/**
 * Puts the stand-in in the state that other users would leave it in before the app signs in: the
 * account, two friends (bob and dave), a friend request from carol, a snap from bob to the account
 * and a story that bob posted. Used by the start and the join test.
 */
public final class Seed {

    public static final String FRIEND = "bob";
    public static final String REQUEST = "carol";

    private Seed() {
    }

    public static void seed(StandInServer server, String username, String password) throws Exception {
        AccountService accounts = server.service(AccountService.class);
        accounts.addAccount(username, password);
        // Every other user adds the account, but the account adds back only bob and dave. Carol's
        // add stays a pending request.
        for (String other : new String[] { FRIEND, "dave", REQUEST }) {
            accounts.addAccount(other, "secret");
            addFriend(server, other, "secret", username);
            if (!other.equals(REQUEST)) {
                addFriend(server, username, password, other);
            }
        }
        // The snap and the story use different colours, so their images can be told apart.
        byte[] photo = Png.solid(90, 160, 0x3f51b5);
        // The account is the only recipient of bob's snap.
        server.service(ConversationsService.class).deliverSnap(FRIEND, Collections.singletonList(username),
                photo, Snap.TYPE_IMAGE, 5, false);
        server.service(StoriesService.class).addStory(FRIEND, Png.solid(90, 160, 0xff9800), Story.TYPE_IMAGE, 5, false, null);
    }

    /** The user signs in on the stand-in and adds the friend. */
    private static void addFriend(StandInServer server, String user, String password, String friend) throws Exception {
        // Each add is posted as the acting user with that user's password, so the server treats it
        // as that user's own request.
        StandInSession.post(server, "/messaging/friend", user, password, "friend", friend, "action", "add");
    }
}
