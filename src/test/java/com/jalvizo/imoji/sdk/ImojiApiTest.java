package com.jalvizo.imoji.sdk;

import android.app.Application;
import android.content.Context;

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
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * Imoji calls with wrong credentials fail with a status string.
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
    public void wrongCredentialsFail() throws Exception {
        JsonObject imoji = mServer.service(ConfigService.class).getConfiguration().getAsJsonObject("imoji");
        ImojiApi.init(mContext, imoji.get("api_client_id").getAsString(), "wrong");
        // Filled by the callback and polled by waitFor, which idles the main looper between
        // checks.
        final List<Object> result = new ArrayList<>();
        // Both outcomes are recorded, so an unexpected success fails the assertion instead of
        // timing out.
        ImojiApi.with(mContext).search("happy", 0, 25, new Callback() {
            @Override
            public void onSuccess(Object imojis) {
                result.add(imojis);
            }

            @Override
            public void onFailure(Object status) {
                result.add(status);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        // Only the first outcome is checked.
        assertEquals(Status.FAILED, result.get(0));
    }
}
