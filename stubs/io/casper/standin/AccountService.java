// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the messaging service's accounts: accounts with passwords, session tokens given
 * by /messaging/login and ended by /messaging/logout. Accounts exist only after
 * {@link #addAccount(String, String)}. Other services check a request's "username" and
 * "auth_token" with {@link #requireAccount(Call)}.
 */
public class AccountService {

    /**
     * One account; the services that deliver snaps count sent and received.
     */
    public static class Account {
        public final String username;
        public String password;
        public String email;
        public long sent;
        public long received;
        public long addedFriendsTimestamp;
        public final String dtoken1i = UUID.randomUUID().toString();
        public final String dtoken1v = UUID.randomUUID().toString();

        Account(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    private final StandInServer mServer;
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Map<String, String> mTokens = new HashMap<String, String>();

    public AccountService(StandInServer server) {
        mServer = server;
        server.route("/messaging/login", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                return login(call);
            }
        });
        server.route("/messaging/logout", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                synchronized (AccountService.this) {
                    requireAccount(call);
                    mTokens.remove(call.param("auth_token"));
                }
                return Reply.json(new JsonObject());
            }
        });
    }

    public synchronized Account addAccount(String username, String password) {
        Account account = new Account(username, password);
        mAccounts.put(username, account);
        return account;
    }

    public synchronized Account account(String username) {
        return mAccounts.get(username);
    }

    /**
     * @return the account whose session the call's "username" and "auth_token" name
     * @throws Refused (401) when the token is not a live session of that account
     */
    public synchronized Account requireAccount(Call call) throws Exception {
        String username = call.param("username");
        String token = call.param("auth_token");
        if (username == null || token == null || !username.equals(mTokens.get(token))) {
            throw new Refused(Reply.status(401, "Unauthorized"));
        }
        return mAccounts.get(username);
    }

    private synchronized Reply login(Call call) {
        Account account = mAccounts.get(call.param("username"));
        String googleToken = call.param("google_token");
        JsonObject answer = new JsonObject();
        if (account == null || !account.password.equals(call.param("password"))) {
            answer.addProperty("logged", false);
            answer.addProperty("status", -100);
            answer.addProperty("message", "The username or password is incorrect.");
            return Reply.json(answer);
        }
        if (googleToken != null && !mServer.service(GoogleAuthService.class).isValidToken(googleToken)) {
            answer.addProperty("logged", false);
            answer.addProperty("status", -101);
            answer.addProperty("message", "The Google sign-in is not valid.");
            return Reply.json(answer);
        }

        String token = UUID.randomUUID().toString();
        mTokens.put(token, account.username);
        answer.addProperty("logged", true);
        answer.addProperty("status", 0);
        answer.addProperty("username", account.username);
        answer.addProperty("email", account.email);
        answer.addProperty("auth_token", token);
        answer.addProperty("score", account.sent + account.received);
        answer.addProperty("sent", account.sent);
        answer.addProperty("received", account.received);
        answer.addProperty("added_friends_timestamp", account.addedFriendsTimestamp);
        answer.addProperty("dtoken1i", account.dtoken1i);
        answer.addProperty("dtoken1v", account.dtoken1v);
        return Reply.json(answer);
    }
}
