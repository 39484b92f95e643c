package io.casper.android.manager;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import io.casper.android.StandInSession;
import io.casper.android.api.response2.ConfigResponse;
import io.casper.standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerAdsTest {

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
    public void fetchedAdNetworkOrderReachesTheAdManager() throws Exception {
        ConfigResponse configResponse = UpdateManagerTest.fetchConfig(mContext);
        new UpdateManager(mContext).applyConfiguration(configResponse.getConfiguration(), configResponse.getConfigurationChecksum());

        assertEquals(Arrays.asList("ADMOB", "MOPUB"), new CasperAdManager(mContext).getNetworkOrderBanner());
    }
}
