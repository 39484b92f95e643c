package io.casper.android.adapter2;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import io.casper.android.adapter.model.EmptyModelA;
import io.casper.android.adapter.model.EmptyModelB;
import io.casper.android.api.model.Friend;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * The rules the send screen and the friend actions rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendRulesTest {

    @Test
    public void refreshKeepsOneRowEachAndFiltersFriendsWithoutDisplay() throws Exception {
        final SendAdapter adapter = new SendAdapter(RuntimeEnvironment.getApplication());
        Friend reply = new Friend();
        reply.setName("bob");
        for (int refresh = 0; refresh < 2; refresh++) {
            adapter.clear();
            adapter.add(new EmptyModelA());
            adapter.add(new EmptyModelB());
            adapter.add(reply);
        }
        assertEquals(3, adapter.getCount());

        adapter.getFilter().filter("BO");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 1;
            }
        });
        assertEquals(reply, adapter.getItem(0));
    }
}
