package io.casper.android.net.request.download;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.casper.android.net.callback.ResponseCallback2;
import io.casper.standin.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A download writes the whole file and says true; a 404 page says false and writes nothing.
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
    public void writesTheFileAndRefusesAnErrorPage() throws Exception {
        File file = new File(mContext.getCacheDir(), "download");
        assertEquals(Boolean.TRUE, download(mServer.getUrl() + "/api/fonts", file));
        assertTrue(file.length() > 0);

        File missing = new File(mContext.getCacheDir(), "missing");
        assertEquals(Boolean.FALSE, download(mServer.getUrl() + "/api/fonts/download?name=none", missing));
        assertFalse(missing.exists());
    }

    private Boolean download(String url, File file) throws Exception {
        final List<Boolean> result = new ArrayList<>();
        new DownloadRequest(mContext, url, file).executeAsync(new ResponseCallback2<Boolean>() {
            @Override
            public void onSuccess(Response response, Boolean written) {
                result.add(written);
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                result.add(null);
            }
        });
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get(0);
    }
}
