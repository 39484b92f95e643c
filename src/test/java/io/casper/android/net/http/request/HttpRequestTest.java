package io.casper.android.net.http.request;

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

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.casper.android.api.request.ConfigRequest;
import io.casper.android.api.response2.ConfigResponse;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.net.error.NetworkException;
import io.casper.standin.StandInServer;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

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

    /**
     * Runs the request and returns [callback name, response, data or throwable].
     */
    private List<Object> run(ConfigRequest request) throws Exception {
        final List<Object> result = new ArrayList<Object>();
        request.executeAsync(new ResponseCallback<ConfigResponse>() {
            @Override
            public void onSuccess(Response response, ConfigResponse data) {
                result.add("success");
                result.add(response);
                result.add(data);
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                result.add("failure");
                result.add(response);
                result.add(t);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        return result;
    }

    private void setApiServer(String url) {
        // The route is stored in the preferences, so every ConfigRequest made afterwards uses it.
        new RoutingPreferences(mContext).setRouting(RoutingPreferences.PREFERENCE_ROUTING_CASPER_API_SERVER, url);
    }

    @Test
    public void errorStatusReachesOnSuccessUnparsedAndExecuteSyncThrows() throws Exception {
        // No handler serves this path, so the server answers 404.
        setApiServer(mServer.getUrl() + "/nowhere");
        ConfigRequest request = new ConfigRequest(mContext);

        // A 404 is still a completed call. It goes to onSuccess with the response, and the data is
        // null because the body is not parsed.
        List<Object> result = run(request);
        assertEquals("success", result.get(0));
        assertEquals(404, ((Response) result.get(1)).code());
        assertNull(result.get(2));

        try {
            // The sync path turns the same status into a NetworkException that carries the
            // response.
            request.executeSync();
            fail();
        } catch (NetworkException e) {
            assertEquals(404, e.getResponse().code());
        }
    }

    @Test
    public void unreachableServerReachesOnFailure() throws Exception {
        // Port 0 gets a free port. Closing the socket leaves nothing listening there, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        setApiServer("http://127.0.0.1:" + port);

        List<Object> result = run(new ConfigRequest(mContext));
        assertEquals("failure", result.get(0));
        // The failure has no response, since none came back.
        assertNull(result.get(1));
    }
}
