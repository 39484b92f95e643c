package io.casper.android;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.heinrichreimersoftware.materialdrawer.DrawerView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.casper.android.activity.SnapchatLoginActivity;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.RoutingPreferences;
import io.casper.standin.AccountService;
import io.casper.standin.StandInServer;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The steps that the tests share: start the stand-in with the app's API server pointed at it, log in through
 * the login screen, act as another user on the stand-in, tap a drawer row, and wait a bounded time for what a
 * background job brings about.
 */
public final class StandInSession {

    private StandInSession() {
    }

    /** Starts the stand-in, routes the app to it, and adds each named account with the password "secret". */
    public static StandInServer start(String... usernames) throws Exception {
        StandInServer server = StandInServer.start();
        // The route is kept in the app's preferences, so it has to be written before any activity
        // or request reads the server address.
        new RoutingPreferences(RuntimeEnvironment.getApplication())
                .setRouting(RoutingPreferences.PREFERENCE_ROUTING_CASPER_API_SERVER, server.getUrl());
        for (String username : usernames) {
            // Every account gets "secret", the password that logIn types.
            server.service(AccountService.class).addAccount(username, "secret");
        }
        return server;
    }

    /** Types the user and the password "secret" into the login screen, taps login, and waits for the account. */
    public static void logIn(String username) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its views exist.
        SnapchatLoginActivity login = Robolectric.buildActivity(SnapchatLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.text_username)).setText(username);
        ((EditText) login.findViewById(R.id.text_password)).setText("secret");
        login.findViewById(R.id.button_login).performClick();
        // Login finishes asynchronously. The wait ends once AccountStore has an active account,
        // and fails by timeout otherwise.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new AccountStore(context).getActiveAccount() != null;
            }
        });
    }

    /** Posts the fields (name, value, ...) to the stand-in as the user, logged in anew with the password. */
    public static JsonObject post(StandInServer server, String path, String user, String password, String... fields)
            throws Exception {
        // A separate login call yields a fresh auth_token, independent of the app's own session.
        FormEncodingBuilder login = new FormEncodingBuilder().add("username", user).add("password", password);
        FormEncodingBuilder form = new FormEncodingBuilder().add("username", user)
                .add("auth_token", call(server, "/messaging/login", login).get("auth_token").getAsString());
        // Fields come as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException for
        // the last name.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return call(server, path, form);
    }

    private static JsonObject call(StandInServer server, String path, FormEncodingBuilder form) throws Exception {
        Request request = new Request.Builder().url(server.getUrl() + path).post(form.build()).build();
        // The response body must be a JSON object; getAsJsonObject throws IllegalStateException
        // for anything else.
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** Taps the main screen's drawer row with this text. */
    public static void clickDrawerItem(Activity main, int textRes) {
        // Rows are found by layout. The drawer's first child holds them, and a row with exactly
        // two children has its title TextView second.
        ViewGroup list = (ViewGroup) ((DrawerView) main.findViewById(R.id.drawer)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 2
                    && main.getString(textRes).equals(((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Reached when no row matched, for example after the text or the row layout changed.
        throw new AssertionError("no drawer item " + main.getString(textRes));
    }

    /** Idles the main looper until the condition holds; fails after about twenty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 2000 rounds with a 10ms sleep come to about 20 seconds, plus the time spent idling and
        // checking.
        for (int i = 0; i < 2000; i++) {
            // Runs what was posted to the main looper before each check, so results delivered
            // there can show up.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
