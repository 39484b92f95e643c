package io.casper.android.cache.table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.casper.android.api.model.Friend;
import io.casper.android.api.model.FriendAddInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendsTableTest {

    @Test
    public void friendsRoundTripAsFreshRowsApartFromAddedMe() {
        FriendsTable friends = FriendsTable.getInstance();
        Friend blocked = new Friend();
        blocked.setName("bob");
        blocked.setType(Friend.TYPE_BLOCKED);
        friends.insert(blocked);
        Friend mutual = new Friend();
        mutual.setName("carol");
        mutual.setDisplay("Carol");
        friends.insert(mutual);
        FriendAddInfo incoming = new FriendAddInfo();
        incoming.setName("dave");
        incoming.setDirection(Friend.DIRECTION_INCOMING);
        AddedMeFriendsTable.getInstance().insert(incoming);

        Friend bob = friends.getFriend("bob");
        assertEquals("", bob.getDisplay());
        assertNotSame(bob, friends.getFriend("bob"));
        assertEquals("carol", friends.getFriendsWhereNot(FriendsTable.FriendListType.TYPE, "2").get(0).getName());
        assertEquals(1, friends.getFriendsWhere(FriendsTable.FriendListType.TYPE, "2").size());
        assertEquals(2, friends.getFriendCount());
        assertNull(friends.getFriend("dave"));
        assertTrue(AddedMeFriendsTable.getInstance()
                .getFriendsWhere(AddedMeFriendsTable.AddedMeFriendsType.TYPE, "0").contains(incoming));
    }
}
