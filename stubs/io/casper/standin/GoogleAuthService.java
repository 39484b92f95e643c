// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Google sign-in service (/google/auth): answers {"token": ...} for an email and
 * password of an account added with {@link #addAccount(String, String)}, and
 * {"error": "BadAuthentication"} for any other.
 */
public class GoogleAuthService {

    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Set<String> mTokens = new HashSet<String>();

    public GoogleAuthService(StandInServer server) {
        server.route("/google/auth", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                JsonObject answer = new JsonObject();
                synchronized (GoogleAuthService.this) {
                    String password = mPasswords.get(call.param("email"));
                    if (password != null && password.equals(call.param("password"))) {
                        String token = UUID.randomUUID().toString();
                        mTokens.add(token);
                        answer.addProperty("token", token);
                    } else {
                        answer.addProperty("error", "BadAuthentication");
                    }
                }
                return Reply.json(answer);
            }
        });
    }

    public synchronized void addAccount(String email, String password) {
        mPasswords.put(email, password);
    }

    public synchronized boolean isValidToken(String token) {
        return mTokens.contains(token);
    }
}
