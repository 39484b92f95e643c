package com.jalvizo.imoji.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.casper.android.StandInSession;
import io.casper.standin.ConfigService;
import io.casper.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Imoji search pages by offset and count; calls with wrong credentials fail with a status string.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImojiApiTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInSession.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void searchPagesAndWrongCredentialsFail() throws Exception {
        JsonObject imoji = mServer.service(ConfigService.class).getConfiguration().getAsJsonObject("imoji");
        ImojiApi.init(mContext, imoji.get("api_client_id").getAsString(), "wrong");
        assertEquals(Status.FAILED, search("happy", 0));

        ImojiApi.init(mContext, imoji.get("api_client_id").getAsString(), imoji.get("api_token").getAsString());
        assertEquals(25, ((List<?>) search("happy", 0)).size());
        assertEquals(5, ((List<?>) search("happy", 25)).size());
        assertEquals(0, ((List<?>) search("happy", 30)).size());
    }

    private Object search(String query, int offset) throws Exception {
        final List<Object> result = new ArrayList<>();
        ImojiApi.with(mContext).search(query, offset, 25, new Callback() {
            @Override
            public void onSuccess(Object imojis) {
                result.add(imojis);
            }

            @Override
            public void onFailure(Object status) {
                result.add(status);
            }
        });
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get(0);
    }
}
