// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Stand-in for the app API's config endpoint (/api/config), one of the servers that can't be had
 * here. It answers the configuration it keeps in memory, with the SHA-256 of that configuration as
 * the checksum. The configuration points the messaging service, the API server and the other URLs
 * back at the stand-in itself; a test may change it through {@link #getConfiguration()}.
 */
public class ConfigService {

    private final JsonObject mConfiguration = new JsonObject();

    public ConfigService(final StandInServer server) {
        String url = server.getUrl();

        JsonObject requests = new JsonObject();
        requests.addProperty("server", url);
        requests.addProperty("version", "1");
        requests.add("endpoints", new JsonObject());
        JsonObject zelta = new JsonObject();
        zelta.addProperty("enabled", false);
        zelta.addProperty("server", url + "/zelta/sign");
        JsonObject login = new JsonObject();
        login.addProperty("google_auth_request", false);
        login.addProperty("mode", "standard");
        login.addProperty("client_auth_request", false);
        login.addProperty("snapchat_version", "1.0.0");
        JsonObject connect = new JsonObject();
        connect.addProperty("version", "1");
        connect.addProperty("platform", "android");
        connect.addProperty("appVersion", "1.0.0");
        JsonObject chat = new JsonObject();
        chat.addProperty("session_ping_enabled", true);
        chat.add("connect", connect);
        JsonObject app = new JsonObject();
        app.addProperty("photo_snap_compression", 80);
        app.addProperty("max_simultaneous_downloads_stories", 3);
        app.addProperty("max_simultaneous_downloads_snaps", 3);
        app.add("zelta", zelta);
        app.add("requests", requests);
        app.add("login", login);
        app.addProperty("version_text", "stand-in");
        app.add("chat", chat);
        mConfiguration.add("app", app);

        JsonObject identifiers = new JsonObject();
        identifiers.add("admob", pair("banner", "standin-admob-banner", "interstitial", "standin-admob-interstitial"));
        identifiers.add("mopub", pair("banner", "standin-mopub-banner", "interstitial", "standin-mopub-interstitial"));
        identifiers.add("mobfox", pair("id", "standin-mobfox", "id_interstitial", "standin-mobfox-interstitial"));
        identifiers.add("startapp", pair("app_id", "standin-startapp-app", "account_id", "standin-startapp-account"));
        identifiers.add("avocarrot", pair("placement_key", "standin-avocarrot-placement", "api_key", "standin-avocarrot-key"));
        JsonObject startapp = new JsonObject();
        startapp.addProperty("display_native_snaps", false);
        startapp.addProperty("display_native_stories", false);
        JsonObject mediation = new JsonObject();
        mediation.addProperty("frequency_interstitial", 5);
        mediation.addProperty("network", "ADMOB");
        mediation.addProperty("network_interstitial", "ADMOB");
        mediation.add("network_order_banner", array("ADMOB", "MOPUB"));
        mediation.add("network_order_interstitial", array("ADMOB", "MOPUB"));
        mediation.add("startapp", startapp);
        JsonObject ads = new JsonObject();
        ads.add("identifiers", identifiers);
        ads.add("configuration", mediation);
        ads.add("fallback_ads", new JsonArray());
        mConfiguration.add("ads", ads);

        JsonObject kb = new JsonObject();
        for (String page : new String[]{"authentication_google", "authentication_snapchat", "login_issues_google",
                "login_issues_snapchat", "custom_video_thumbnails", "knowledgebase"}) {
            kb.addProperty(page, url + "/kb/" + page);
        }
        kb.addProperty("signing_server", url + "/zelta/sign");
        JsonObject casper = new JsonObject();
        casper.add("api", pair("server", url, "private_server", url));
        casper.add("kb", kb);
        casper.addProperty("tos", url + "/kb/terms-of-use");
        JsonObject routing = new JsonObject();
        routing.add("casper", casper);
        mConfiguration.add("routing", routing);

        JsonObject polling = new JsonObject();
        polling.addProperty("enabled", true);
        polling.addProperty("interval_override", 0);
        mConfiguration.add("polling", polling);

        JsonObject google = new JsonObject();
        google.addProperty("property_id", "UA-STANDIN-1");
        JsonObject analytics = new JsonObject();
        analytics.add("google", google);
        mConfiguration.add("analytics", analytics);

        mConfiguration.add("imoji", pair("api_client_id", "standin-imoji", "api_token", UUID.randomUUID().toString()));

        JsonObject auth = new JsonObject();
        auth.addProperty("refresh_on_launch", false);
        auth.addProperty("valid_millis", 3600000L);
        JsonObject security = new JsonObject();
        security.addProperty("enabled", false);
        security.add("auth", auth);
        mConfiguration.add("security", security);

        JsonObject freeAddon = new JsonObject();
        freeAddon.addProperty("title", "Remove advertisements");
        freeAddon.addProperty("credits", 100);
        freeAddon.addProperty("addon", "remove_advertisements");
        JsonArray freeAddons = new JsonArray();
        freeAddons.add(freeAddon);
        JsonObject freeAddonsConfig = new JsonObject();
        freeAddonsConfig.addProperty("enabled", false);
        freeAddonsConfig.addProperty("app_key", "standin-offerwall");
        freeAddonsConfig.add("free_addons", freeAddons);
        mConfiguration.add("free_addons", freeAddonsConfig);

        JsonObject update = new JsonObject();
        update.addProperty("interval_check", 86400000L);
        mConfiguration.add("update", update);

        server.route("/api/config", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                return Reply.json(configAnswer());
            }
        });
    }

    /**
     * The live configuration; changes show in the next answer.
     */
    public JsonObject getConfiguration() {
        return mConfiguration;
    }

    /**
     * The config answer: success, the configuration and its checksum.
     */
    public synchronized JsonObject configAnswer() throws Exception {
        String json = mConfiguration.toString();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("configuration", mConfiguration.deepCopy());
        answer.addProperty("checksum", String.format("%064x", new BigInteger(1, digest)));
        return answer;
    }

    private static JsonObject pair(String key1, String value1, String key2, String value2) {
        JsonObject object = new JsonObject();
        object.addProperty(key1, value1);
        object.addProperty(key2, value2);
        return object;
    }

    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

}
