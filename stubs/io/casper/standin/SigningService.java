// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the request signing server (zelta) that the config names: POST /zelta/sign with
 * "payload", the URL-safe Base64 of the request's JSON (url, headers, params), answers the header
 * X-Signature, an HMAC of the URL and the username param under this program's own key, and the
 * cache_millis for which it may be reused. A payload that can't be decoded is refused with 400.
 */
public class SigningService {

    private static final long CACHE_MILLIS = 600000L;

    private final byte[] mKey = new byte[32];

    public SigningService(StandInServer server) {
        new SecureRandom().nextBytes(mKey);
        server.route("/zelta/sign", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                String url;
                JsonObject params;
                try {
                    JsonObject payload = new Gson().fromJson(new String(Base64.getUrlDecoder().decode(call.param("payload")),
                            StandardCharsets.UTF_8), JsonObject.class);
                    url = payload.get("url").getAsString();
                    params = payload.getAsJsonObject("params");
                } catch (RuntimeException e) {
                    throw new Refused(Reply.status(400, "Bad payload"));
                }
                String username = params != null && params.has("username") ? params.get("username").getAsString() : "";
                JsonObject headers = new JsonObject();
                headers.addProperty("X-Signature", sign(url, username));
                JsonObject answer = new JsonObject();
                answer.add("headers", headers);
                answer.addProperty("cache_millis", CACHE_MILLIS);
                return Reply.json(answer);
            }
        });
    }

    /** The signature of a request to the URL by the user. */
    public String sign(String url, String username) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mKey, "HmacSHA256"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal((url + "\n" + username).getBytes(StandardCharsets.UTF_8)));
    }
}
