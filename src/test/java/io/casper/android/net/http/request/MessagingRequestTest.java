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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.casper.android.api.config.AppConfig;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.net.callback.ResponseCallback2;
import io.casper.android.net.parser.ResponseParser;
import io.casper.standin.Call;
import io.casper.standin.ConfigService;
import io.casper.standin.Reply;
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
        request.executeAsync(new ResponseCallback2<String>() {
            @Override
            public void onSuccess(Response response, String data) {
                result.set(data);
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                result.set(t);
            }
        });
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result.get();
    }

    @Test
    public void zeltaSignatureAndEndpointHeadersAreSentAndTheSignatureIsCached() throws Exception {
        mServer = StandInServer.start();
        final AtomicInteger signatures = new AtomicInteger();
        mServer.route("/zelta/sign", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) {
                JsonObject headers = new JsonObject();
                headers.addProperty("X-Signature", "signed-" + signatures.incrementAndGet());
                JsonObject answer = new JsonObject();
                answer.addProperty("cache_millis", 60000);
                answer.add("headers", headers);
                return Reply.json(answer);
            }
        });
        mServer.route("/messaging/echo", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) {
                return Reply.status(200, call.header("X-Signature") + " " + call.header("X-Endpoint") + " " + call.param("username"));
            }
        });
        JsonObject app = mServer.service(ConfigService.class).getConfiguration().getAsJsonObject("app");
        app.getAsJsonObject("zelta").addProperty("enabled", true);
        JsonObject endpoint = new JsonObject();
        JsonObject endpointHeaders = new JsonObject();
        endpointHeaders.addProperty("X-Endpoint", "configured");
        endpoint.add("headers", endpointHeaders);
        app.getAsJsonObject("requests").getAsJsonObject("endpoints").add("/messaging/echo", endpoint);
        new SnapchatManager(mContext).setAppConfig(new Gson().fromJson(app, AppConfig.class));

        HttpRequest<String> request = new HttpRequest<String>(mContext) {
            {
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

        assertEquals("signed-1 configured alice", run(request));
        // While the cached signature is valid the zelta server is not asked again.
        assertEquals("signed-1 configured alice", run(request));
    }
}
