package io.casper.android.net.request.download;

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

import io.casper.android.net.callback.ResponseCallback;
import io.casper.standin.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A 404 page says false and writes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadRequestTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void refusesAnErrorPage() throws Exception {
        // The target does not exist beforehand, so any file here afterwards would come from the
        // download.
        File missing = new File(mContext.getCacheDir(), "missing");
        final List<Boolean> result = new ArrayList<>();
        // No font named "none" exists, so the server returns an error page instead of a file.
        String url = mServer.getUrl() + "/api/fonts/download?name=none";
        new DownloadRequest(mContext, url, missing).executeAsync(new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Response response, Boolean written) {
                result.add(written);
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                // Null marks onFailure, so the assertion below tells a failed call apart from a
                // refused one.
                result.add(null);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        // The error status arrives through onSuccess as false, not through onFailure.
        assertEquals(Boolean.FALSE, result.get(0));
        // The error page body is not left behind as the downloaded file.
        assertFalse(missing.exists());
    }
}
