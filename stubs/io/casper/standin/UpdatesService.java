// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app API's updates: /api/updates answers the config with the versions added by
 * {@link #addUpdate} (newest first; beta ones only for "beta" = true), each downloadable from
 * /api/updates/download?version=NAME.
 */
public class UpdatesService {

    private static class Entry {
        String versionName;
        String description;
        byte[] file;
        boolean forceLink;
        boolean beta;
    }

    private final StandInServer mServer;
    private final List<Entry> mEntries = new ArrayList<Entry>();

    public UpdatesService(StandInServer server) {
        mServer = server;
        server.route("/api/updates", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                boolean beta = Boolean.parseBoolean(call.param("beta"));
                JsonArray updates = new JsonArray();
                for (Entry entry : entries()) {
                    if (beta || !entry.beta) {
                        JsonObject update = new JsonObject();
                        update.addProperty("version_name", entry.versionName);
                        update.addProperty("description", entry.description);
                        update.addProperty("download", mServer.getUrl() + "/api/updates/download?version="
                                + URLEncoder.encode(entry.versionName, "UTF-8"));
                        update.addProperty("force_link", entry.forceLink);
                        updates.add(update);
                    }
                }
                JsonObject answer = mServer.service(ConfigService.class).configAnswer();
                answer.add("updates", updates);
                return Reply.json(answer);
            }
        });
        server.route("/api/updates/download", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                for (Entry entry : entries()) {
                    if (entry.versionName.equals(call.param("version"))) {
                        return Reply.bytes("application/vnd.android.package-archive", entry.file);
                    }
                }
                return Reply.status(404, "Not Found");
            }
        });
    }

    public synchronized void addUpdate(String versionName, String description, byte[] file, boolean forceLink,
            boolean beta) {
        Entry entry = new Entry();
        entry.versionName = versionName;
        entry.description = description;
        entry.file = file;
        entry.forceLink = forceLink;
        entry.beta = beta;
        mEntries.add(0, entry);
    }

    private synchronized List<Entry> entries() {
        return new ArrayList<Entry>(mEntries);
    }
}
