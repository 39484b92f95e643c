// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app API's purchases (/api/addons, field "username"): the add-on ids a user
 * owns. A store that sells nothing by itself: none are purchased unless a test's own call to
 * {@link #setPurchased(String, String...)} says so.
 */
public class AddonsService {

    private final Map<String, List<String>> mPurchases = new HashMap<String, List<String>>();

    public AddonsService(StandInServer server) {
        server.route("/api/addons", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                JsonArray addons = new JsonArray();
                synchronized (AddonsService.this) {
                    List<String> owned = mPurchases.get(call.param("username"));
                    if (owned != null) {
                        for (String addon : owned) {
                            addons.add(addon);
                        }
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("success", true);
                answer.add("addons", addons);
                return Reply.json(answer);
            }
        });
    }

    public synchronized void setPurchased(String username, String... addons) {
        mPurchases.put(username, new ArrayList<String>(Arrays.asList(addons)));
    }
}
