package io.casper.android.adapter2;

import android.app.Application;
import android.view.View;
import android.widget.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import io.casper.android.adapter.model.AllFriendsItem;
import io.casper.android.adapter.model.MyStoryItem;
import io.casper.android.api.model.Friend;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the send screen and the friend actions rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendRulesTest {

    /**
     * Two passes stand for two refreshes. The count of 3 holds only if each pass's clear() drops
     * the earlier pass's rows. bob has no display name, so the filter has to match on his name.
     */
    @Test
    public void refreshKeepsOneRowEachAndFiltersFriendsWithoutDisplay() throws Exception {
        final SendAdapter adapter = new SendAdapter(RuntimeEnvironment.getApplication());
        Friend reply = new Friend();
        reply.setName("bob");
        // Without the clear() in each pass the adapter would hold 6 rows here, not 3.
        for (int refresh = 0; refresh < 2; refresh++) {
            adapter.clear();
            adapter.add(new MyStoryItem());
            adapter.add(new AllFriendsItem());
            adapter.add(reply);
        }
        assertEquals(3, adapter.getCount());

        adapter.getFilter().filter("BO");
        // The filter publishes its result asynchronously, so the count is polled rather than read
        // at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 1;
            }
        });
        // "BO" matches "bob" ignoring case, and the My Story and All Friends rows drop out of a
        // filtered list.
        assertEquals(reply, adapter.getItem(0));
    }

    @Test
    public void aNullFilterShowsEveryRowAgain() throws Exception {
        Friend bob = new Friend();
        bob.setName("bob");
        final SendAdapter send = new SendAdapter(RuntimeEnvironment.getApplication());
        send.add(new MyStoryItem());
        send.add(bob);
        final FriendChooserAdapter chooser = new FriendChooserAdapter(RuntimeEnvironment.getApplication());
        chooser.add(bob);
        Filter sendFilter = send.getFilter();
        Filter chooserFilter = chooser.getFilter();

        sendFilter.filter("zz");
        chooserFilter.filter("zz");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.getCount() == 0 && chooser.getCount() == 0;
            }
        });
        // A null constraint brings back every row, including the non-friend My Story row: 2 rows
        // in the send list and 1 in the chooser.
        sendFilter.filter(null);
        chooserFilter.filter(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.getCount() == 2 && chooser.getCount() == 1;
            }
        });
    }

    @Test
    public void aRecycledRowKeepsMyStoryAndAllFriendsApart() {
        SendAdapter adapter = new SendAdapter(RuntimeEnvironment.getApplication());
        adapter.add(new MyStoryItem());
        adapter.add(new AllFriendsItem());
        // A null convertView builds a fresh row, and clicking it ticks My Story.
        View row = adapter.getView(0, null, null);
        row.performClick();
        assertTrue(adapter.isMyStory());

        adapter.getView(1, row, null); // the My Story row recycled for All Friends
        // Rebinding the row must not carry My Story's click or checked state over to All Friends.
        assertTrue(adapter.isMyStory());
        assertFalse(adapter.isAllFriends());
    }
}
