package io.casper.android;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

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
 * the login screen, and wait a bounded time for what a background job brings about.
 */
public final class StandInSession {

    private StandInSession() {
    }

    /** Starts the stand-in, routes the app to it, and adds each named account with the password "secret". */
    public static StandInServer start(String... usernames) throws Exception {
        StandInServer server = StandInServer.start();
        new RoutingPreferences(RuntimeEnvironment.getApplication())
                .setRouting(RoutingPreferences.PREFERENCE_ROUTING_CASPER_API_SERVER, server.getUrl());
        for (String username : usernames) {
            server.service(AccountService.class).addAccount(username, "secret");
        }
        return server;
    }

    /** Types the user and the password "secret" into the login screen, taps login, and waits for the account. */
    public static void logIn(String username) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        SnapchatLoginActivity login = Robolectric.buildActivity(SnapchatLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.text_username)).setText(username);
        ((EditText) login.findViewById(R.id.text_password)).setText("secret");
        login.findViewById(R.id.button_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new AccountStore(context).getActiveAccount() != null;
            }
        });
    }

    /** Idles the main looper until the condition holds; fails after about twenty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
