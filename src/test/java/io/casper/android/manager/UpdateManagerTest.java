package io.casper.android.manager;

import android.app.Application;
import android.content.Context;

import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import io.casper.android.StandInSession;
import io.casper.android.api.request.ConfigRequest;
import io.casper.android.api.response2.ConfigResponse;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.standin.ConfigService;
import io.casper.standin.StandInServer;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // Started fresh for each test and stopped in tearDown, so one test's config edits never
        // reach another.
        mServer = StandInSession.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void fetchedConfigIsAppliedOnceToTheStores() throws Exception {
        // Points the served TOS at this server's /terms, a value the test can tell apart from the
        // default.
        mServer.service(ConfigService.class).getConfiguration().getAsJsonObject("routing")
                .getAsJsonObject("casper").addProperty("tos", mServer.getUrl() + "/terms");

        // fetched as MainActivity does
        final AtomicReference<Object> result = new AtomicReference<Object>();
        new ConfigRequest(mContext).executeAsync(new ResponseCallback<ConfigResponse>() {
            @Override
            public void onSuccess(Response response, ConfigResponse data) {
                result.set(data);
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                result.set(t);
            }
        });
        // Waits until either callback has stored something. The AtomicReference carries that value
        // from the callback's thread.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result.get() != null;
            }
        });
        // The message prints the throwable if onFailure ran instead.
        assertTrue(String.valueOf(result.get()), result.get() instanceof ConfigResponse);
        ConfigResponse configResponse = (ConfigResponse) result.get();
        assertTrue(configResponse.isSuccess());
        UpdateManager updateManager = new UpdateManager(mContext);
        // One call hands the fetched configuration to all of the stores below.
        updateManager.applyConfiguration(configResponse.getConfiguration(), configResponse.getConfigurationChecksum());

        RoutingPreferences routingPreferences = new RoutingPreferences(mContext);
        assertEquals(mServer.getUrl() + "/terms", routingPreferences.getTosUrl());
        // The served config names this server for the API and for requests, and each store ends up
        // with it.
        assertEquals(mServer.getUrl(), routingPreferences.getApiServerUrl());
        assertEquals(mServer.getUrl(), new SnapchatManager(mContext).getAppConfig().getRequests().getServer());
        // The banner network order is kept as the config lists it.
        assertEquals(Arrays.asList("ADMOB", "MOPUB"), new CasperAdManager(mContext).getNetworkOrderBanner());

        // The same checksum again changes nothing: a value set since stays.
        routingPreferences.setRouting(RoutingPreferences.PREFERENCE_ROUTING_CASPER_TOS, "local");
        updateManager.applyConfiguration(configResponse.getConfiguration(), configResponse.getConfigurationChecksum());
        assertEquals("local", routingPreferences.getTosUrl());
    }
}
