// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the app API's fonts: GET /api/fonts lists the fonts (success, fonts: [{name,
 * download}]), each downloadable from /api/fonts/download?name=NAME. The fonts are copies of fonts
 * this machine has: a few TrueType files under /usr/share/fonts, or when there are none, a few of
 * the fonts that Robolectric's native runtime jar carries on the classpath; each is listed by its
 * file name.
 */
public class FontsService {

    private static final int MAX_FONTS = 4;
    private static final String[] CLASSPATH_FONTS = {"ComingSoon", "CutiveMono", "DancingScript-Regular"};

    private final StandInServer mServer;
    private Map<String, byte[]> mFonts;

    public FontsService(StandInServer server) {
        mServer = server;
        server.route("/api/fonts", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                JsonArray fonts = new JsonArray();
                for (String name : fonts().keySet()) {
                    JsonObject font = new JsonObject();
                    font.addProperty("name", name);
                    font.addProperty("download", mServer.getUrl() + "/api/fonts/download?name="
                            + URLEncoder.encode(name, "UTF-8"));
                    fonts.add(font);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("success", true);
                answer.add("fonts", fonts);
                return Reply.json(answer);
            }
        });
        server.route("/api/fonts/download", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                byte[] font = fonts().get(call.param("name"));
                return font == null ? Reply.status(404, "Not Found") : Reply.bytes("application/x-font-ttf", font);
            }
        });
    }

    private synchronized Map<String, byte[]> fonts() throws Exception {
        if (mFonts != null) {
            return mFonts;
        }
        mFonts = new TreeMap<String, byte[]>();
        File folder = new File("/usr/share/fonts");
        if (folder.isDirectory()) {
            List<File> files = new ArrayList<File>(FileUtils.listFiles(folder, new String[]{"ttf"}, true));
            java.util.Collections.sort(files);
            for (File file : files) {
                if (mFonts.size() < MAX_FONTS) {
                    mFonts.put(file.getName().substring(0, file.getName().length() - 4), Files.readAllBytes(file.toPath()));
                }
            }
        }
        if (mFonts.isEmpty()) {
            for (String name : CLASSPATH_FONTS) {
                InputStream in = FontsService.class.getResourceAsStream("/fonts/" + name + ".ttf");
                if (in != null) {
                    try {
                        mFonts.put(name, IOUtils.toByteArray(in));
                    } finally {
                        in.close();
                    }
                }
            }
        }
        return mFonts;
    }
}
