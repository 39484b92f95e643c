package io.casper.android.adapter2;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

import io.casper.android.adapter.model.EmptyModelA;
import io.casper.android.adapter.model.EmptyModelB;
import io.casper.android.api.model.Friend;
import io.casper.android.data.api.response.FriendResponse;
import io.casper.android.model.MediaItem;
import io.casper.android.network.request.media.payload.MediaUpload;
import io.casper.android.network.request.media.payload.SendMediaPayload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the send screen and the friend actions rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendRulesTest {

    @Test
    public void refreshKeepsOneRowEachAndFiltersFriendsWithoutDisplay() throws Exception {
        SendAdapter adapter = new SendAdapter(RuntimeEnvironment.getApplication());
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
        for (int i = 0; i < 500 && adapter.getCount() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(reply, adapter.getItem(0));
    }

    @Test
    public void friendAnswerHasBothNamesAndBlankMediaQueuesAsImage() {
        FriendResponse answer = new Gson().fromJson("{\"success\":true,\"message\":\"ok\"}", FriendResponse.class);
        assertTrue(answer.isSuccess() && answer.isSuccessful());

        MediaUpload upload = new MediaUpload();
        upload.setFile(new File("/tmp/blank.jpg"));
        SendMediaPayload payload = new SendMediaPayload();
        payload.setRecipients(Collections.singletonList("bob"));
        MediaItem item = new MediaItem(upload, payload);
        assertEquals(new File("/tmp/blank.jpg"), item.getUploadMedia().getFile());
        assertEquals(0, item.getUploadMedia().getType());
        assertEquals(Collections.singletonList("bob"), item.getSendMedia().getRecipients());
    }
}
