package io.casper.android.net.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import io.casper.android.StandInSession;
import io.casper.android.api.config.AppConfig;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.net.parser.ResponseParser;
import io.casper.standin.Call;
import io.casper.standin.ConfigService;
import io.casper.standin.Reply;
import io.casper.standin.SigningService;
import io.casper.standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessagingRequestTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    private Object run(HttpRequest<String> request) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        request.executeAsync(new ResponseCallback<String>() {
            @Override
            public void onSuccess(Response response, String data) {
                result.set(data);
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                result.set(t);
            }
        });
        StandInSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    @Test
    public void zeltaSignatureAndEndpointHeadersAreSentAndTheSignatureIsCached() throws Exception {
        mServer = StandInSession.start("alice");
        mServer.route("/messaging/echo", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) {
                // Echoes both headers the client sent, joined by a space, so the body shows which
                // ones arrived.
                return Reply.status(200, call.header("X-Signature") + " " + call.header("X-Endpoint"));
            }
        });
        JsonObject app = mServer.service(ConfigService.class).getConfiguration().getAsJsonObject("app");
        // Set before login so the config fetched at login already has zelta enabled.
        app.getAsJsonObject("zelta").addProperty("enabled", true);
        JsonObject endpoint = new JsonObject();
        JsonObject endpointHeaders = new JsonObject();
        endpointHeaders.addProperty("X-Endpoint", "configured");
        endpoint.add("headers", endpointHeaders);
        // Endpoint headers are keyed by path. The key must equal the path the request uses for the
        // header to be added.
        app.getAsJsonObject("requests").getAsJsonObject("endpoints").add("/messaging/echo", endpoint);
        StandInSession.logIn("alice"); // fetches the config; the login itself is signed

        HttpRequest<String> request = new HttpRequest<String>(mContext) {
            {
                // The instance initializer adds the parameter as the request is built, before
                // getUrl is ever called.
                addParam("username", "alice");
            }

            @Override
            public String getUrl() {
                return getMessagingUrl("/messaging/echo");
            }

            @Override
            protected ResponseParser<String> getResponseParser() {
                return new ResponseParser<String>() {
                    @Override
                    public String parse(ResponseBody body) throws Exception {
                        return body.string();
                    }
                };
            }
        };

        // Expected body: the signing service's signature for this URL and user, followed by the
        // configured endpoint header.
        String signed = mServer.service(SigningService.class).sign(request.getUrl(), "alice") + " configured";
        assertEquals(signed, run(request));
        // While the cached signature is valid the signing server is not asked again.
        app.getAsJsonObject("zelta").addProperty("server", mServer.getUrl() + "/nowhere");
        // Stored through SnapchatManager so the next run reads the changed config. A signature
        // fetched from the dead path could not match the one above.
        new SnapchatManager(mContext).setAppConfig(new Gson().fromJson(app, AppConfig.class));
        assertEquals(signed, run(request));
    }
}
