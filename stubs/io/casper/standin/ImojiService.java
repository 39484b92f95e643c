// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Imoji sticker API, served under /imoji of the stand-in. It holds a set of
 * stickers (placeholder images: one solid colour each), each tagged with its category and
 * "sticker". POST /imoji/oauth/token (Basic auth with the client id and token of the config's
 * "imoji" credentials; grant_type client_credentials or refresh_token) hands out access tokens;
 * GET /imoji/categories and GET /imoji/search (query, offset, numResults) need one
 * (access_token); GET /imoji/image?id=ID serves a sticker's image.
 */
public class ImojiService {

    private static final String[] CATEGORIES = {"happy", "love", "party", "animals"};
    private static final int[] COLOURS = {0xfdd835, 0xe53935, 0x8e24aa, 0x43a047};
    private static final int STICKERS_PER_CATEGORY = 30;
    private static final long EXPIRES_IN_SECONDS = 3600;

    private static class Sticker {
        String id;
        int colour;
        List<String> tags = new ArrayList<String>();
    }

    private final StandInServer mServer;
    private final List<Sticker> mStickers = new ArrayList<Sticker>();
    private final Map<String, Long> mAccessTokens = new HashMap<String, Long>();
    private final Set<String> mRefreshTokens = new HashSet<String>();

    public ImojiService(StandInServer server) {
        mServer = server;
        for (int category = 0; category < CATEGORIES.length; category++) {
            for (int i = 0; i < STICKERS_PER_CATEGORY; i++) {
                Sticker sticker = new Sticker();
                sticker.id = CATEGORIES[category] + "-" + i;
                // lighter shades of the category's colour
                int mix = i % 6;
                int base = COLOURS[category];
                int r = (base >> 16 & 255) + ((255 - (base >> 16 & 255)) * mix) / 8;
                int g = (base >> 8 & 255) + ((255 - (base >> 8 & 255)) * mix) / 8;
                int b = (base & 255) + ((255 - (base & 255)) * mix) / 8;
                sticker.colour = r << 16 | g << 8 | b;
                sticker.tags.add(CATEGORIES[category]);
                sticker.tags.add("sticker");
                mStickers.add(sticker);
            }
        }

        server.route("/imoji/oauth/token", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                return token(call);
            }
        });
        server.route("/imoji/categories", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                requireToken(call);
                JsonArray categories = new JsonArray();
                for (String tag : CATEGORIES) {
                    JsonObject category = new JsonObject();
                    category.addProperty("id", tag);
                    category.addProperty("title", tag.substring(0, 1).toUpperCase(Locale.ROOT) + tag.substring(1));
                    category.add("imoji", imoji(search(tag).get(0)));
                    categories.add(category);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "SUCCESS");
                answer.add("categories", categories);
                return Reply.json(answer);
            }
        });
        server.route("/imoji/search", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                requireToken(call);
                List<Sticker> matches = search(call.param("query"));
                int offset = Math.max(0, Integer.parseInt(call.param("offset")));
                int count = Math.max(0, Integer.parseInt(call.param("numResults")));
                JsonArray results = new JsonArray();
                for (int i = offset; i < matches.size() && i < offset + count; i++) {
                    results.add(imoji(matches.get(i)));
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "SUCCESS");
                answer.add("results", results);
                return Reply.json(answer);
            }
        });
        server.route("/imoji/image", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                for (Sticker sticker : mStickers) {
                    if (sticker.id.equals(call.param("id"))) {
                        return Reply.bytes("image/png", Png.solid(64, 64, sticker.colour));
                    }
                }
                return Reply.status(404, "Not Found");
            }
        });
    }

    private synchronized Reply token(Call call) {
        JsonObject credentials = mServer.service(ConfigService.class).getConfiguration().getAsJsonObject("imoji");
        String expected = "Basic " + Base64.getEncoder().encodeToString((credentials.get("api_client_id").getAsString()
                + ":" + credentials.get("api_token").getAsString()).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(call.header("Authorization"))) {
            return Reply.status(401, "Unauthorized");
        }
        String grantType = call.param("grant_type");
        if ("refresh_token".equals(grantType)) {
            if (!mRefreshTokens.remove(call.param("refresh_token"))) {
                return Reply.status(401, "Unauthorized");
            }
        } else if (!"client_credentials".equals(grantType)) {
            return Reply.status(400, "Bad Request");
        }
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        mAccessTokens.put(accessToken, System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000);
        mRefreshTokens.add(refreshToken);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESS");
        answer.addProperty("token_type", "bearer");
        answer.addProperty("access_token", accessToken);
        answer.addProperty("refresh_token", refreshToken);
        answer.addProperty("expires_in", EXPIRES_IN_SECONDS);
        return Reply.json(answer);
    }

    private synchronized void requireToken(Call call) throws Refused {
        Long expiry = mAccessTokens.get(call.param("access_token"));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            throw new Refused(Reply.status(401, "Unauthorized"));
        }
    }

    /**
     * The stickers with a tag containing the query, ignoring case.
     */
    private List<Sticker> search(String query) {
        String text = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Sticker> matches = new ArrayList<Sticker>();
        for (Sticker sticker : mStickers) {
            for (String tag : sticker.tags) {
                if (tag.contains(text)) {
                    matches.add(sticker);
                    break;
                }
            }
        }
        return matches;
    }

    private JsonObject imoji(Sticker sticker) throws Exception {
        JsonObject png = new JsonObject();
        png.addProperty("thumbnail", mServer.getUrl() + "/imoji/image?id=" + sticker.id);
        JsonObject images = new JsonObject();
        images.add("png", png);
        JsonObject imoji = new JsonObject();
        imoji.addProperty("id", sticker.id);
        imoji.add("images", images);
        return imoji;
    }
}
