package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.database.AccountTable;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.GoogleAuthManager;
import io.casper.android.model.Account;
import io.casper.android.start.Seed;
import io.casper.standin.AccountService;
import io.casper.standin.ConfigService;
import io.casper.standin.GoogleAuthService;
import io.casper.standin.StandInServer;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnapchatLoginActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInSession.start();
        Seed.seed(mServer, "alice", "secret");
        // The sent count of 3 is what the first test reads back after login, as both the sent
        // count and the score.
        mServer.service(AccountService.class).account("alice").sent = 3;
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next test's start gets a new server with no state left
        // over.
        mServer.stop();
    }

    @Test
    public void launchTermsLoginAndMainScreen() throws Exception {
        // LaunchActivity shows a dialog on setup; clicking its positive button is what starts the
        // login screen checked below.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent loginIntent = shadowOf(launch).getNextStartedActivity();
        assertEquals(SnapchatLoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        // logIn returns once the login screen has started the next screen, so the started intent
        // is ready to read.
        Intent mainIntent = shadowOf(logIn(loginIntent, "secret")).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        AccountStore accountStore = new AccountStore(mContext);
        Account account = accountStore.getActiveAccount();
        assertEquals("alice", account.getUsername());
        assertEquals(3, accountStore.getSent());
        assertEquals(3, accountStore.getScore());

        // A second login of the same username keeps one row, with the new session token.
        logIn(new Intent(mContext, SnapchatLoginActivity.class), "secret");
        assertEquals(1, AccountTable.getInstance().findAll().size());
        // Compared against the account read before the second login, so the token must have
        // changed in storage.
        assertFalse(account.getAuthToken().equals(accountStore.getActiveAccount().getAuthToken()));

        // The main screen is built from the intent the login screen started, so it gets the same
        // extras a real launch would.
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertFalse(main.isFinishing());

        // The four pages fill from the stand-in: bob's snap and story, the friends, carol's request.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
        String[] expected = { Seed.FRIEND, Seed.FRIEND, "dave", Seed.REQUEST };
        for (int page = 0; page < expected.length; page++) {
            final View view = pages.getItem(page).getView();
            final String text = expected[page];
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    ArrayList<View> found = new ArrayList<View>();
                    view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                    return !found.isEmpty();
                }
            });
        }
    }

    @Test
    public void googleStepRefusesAWrongPasswordThenStoresTheTokenAndLogsIn() throws Exception {
        // With security enabled, the login screen asks for the Google step instead of going
        // straight to the main screen.
        mServer.service(ConfigService.class).getConfiguration().getAsJsonObject("security").addProperty("enabled", true);
        // Only "right" is a valid password for this address, so "wrong" below must be refused.
        mServer.service(GoogleAuthService.class).addAccount("alice@example.com", "right");
        final SnapchatLoginActivity login = logIn(new Intent(mContext, SnapchatLoginActivity.class), "secret");
        // Started for a result, so the Google screen's result has to reach the login screen before
        // it can go on.
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(GoogleLoginActivity.class.getName(), google.getComponent().getClassName());

        final GoogleLoginActivity activity = Robolectric.buildActivity(GoogleLoginActivity.class, google).setup().get();
        ((EditText) activity.findViewById(R.id.text_email)).setText("alice@example.com");
        ((EditText) activity.findViewById(R.id.text_password)).setText("wrong");
        activity.findViewById(R.id.button_continue).performClick();
        // A refused Google login shows a dialog with this message, and the wait below matches it
        // exactly.
        final String incorrect = mContext.getString(R.string.info_login_credentials_google_incorrect);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
                return incorrect.equals(dialog.getContentView().getText().toString());
            }
        });
        final GoogleAuthManager googleAuthManager = new GoogleAuthManager(mContext);
        // A refused attempt stores no token.
        assertNull(googleAuthManager.getToken());

        ((EditText) activity.findViewById(R.id.text_password)).setText("right");
        activity.findViewById(R.id.button_continue).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(mServer.service(GoogleAuthService.class).isValidToken(googleAuthManager.getToken()));

        // The two activities are built separately and are not linked, so the Google screen's
        // result is passed back by hand.
        shadowOf(login).receiveResult(google, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alice", new AccountStore(mContext).getActiveAccount().getUsername());
    }

    @Test
    public void blankAndWrongCredentialsAreRefused() throws Exception {
        SnapchatLoginActivity login = Robolectric.buildActivity(SnapchatLoginActivity.class).setup().get();
        login.findViewById(R.id.button_login).performClick();
        // Empty fields are refused with a toast, not a dialog.
        assertEquals(mContext.getString(R.string.info_login_credentials_blank), ShadowToast.getTextOfLatestToast());

        logIn(new Intent(mContext, SnapchatLoginActivity.class), "wrong");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A wrong password shows an error dialog, and no account becomes active.
        assertEquals(mContext.getString(R.string.title_error_occurred), dialog.getTitleView().getText().toString());
        assertTrue(dialog.getContentView().getText().toString().contains("incorrect"));
        assertNull(new AccountStore(mContext).getActiveAccount());
    }

    /**
     * Logs in as alice with the password; returns the login screen once it has started the next screen or
     * shows an error.
     */
    private SnapchatLoginActivity logIn(Intent intent, String password) throws Exception {
        // The caller's intent is used as given, so a plain intent and one started by another
        // screen both work.
        final SnapchatLoginActivity login = Robolectric.buildActivity(SnapchatLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.text_username)).setText("alice");
        ((EditText) login.findViewById(R.id.text_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
                // peekNextStartedActivity leaves the intent in place for the caller to read. A
                // dialog counts only while it is showing and has a title, so a dialog left over
                // from an earlier step does not end the wait.
                return shadowOf(login).peekNextStartedActivity() != null
                        || dialog != null && dialog.isShowing() && dialog.getTitleView().getText().length() > 0;
            }
        });
        return login;
    }
}
