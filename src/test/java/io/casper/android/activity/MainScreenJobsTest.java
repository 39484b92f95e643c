package io.casper.android.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.heinrichreimersoftware.materialdrawer.DrawerView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.api.model.Snap;
import io.casper.android.dialog.AccountSelectorDialog;
import io.casper.android.dialog.RedeemCreditsDialog;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AddonManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.LearntPreferences;
import io.casper.android.manager.NotificationHelper;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.manager.SuperSonicManager;
import io.casper.android.notifications.AlarmManagerBroadcastReceiver;
import io.casper.android.session.SnapchatSessionUtil;
import io.casper.standin.AccountService;
import io.casper.standin.AddonsService;
import io.casper.standin.ConfigService;
import io.casper.standin.ConversationsService;
import io.casper.standin.StandInServer;
import io.casper.standin.UpdatesService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.clickDrawerItem;
import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and main screen jobs, logged in as bob (alice is a second account on the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInSession.start("alice", "bob");
        // The sent count of 4 is read back as rows 0 and 2 of the account statistics list.
        mServer.service(AccountService.class).account("bob").sent = 4;
        // Bob becomes the active account, whose auth token several tests read from the
        // AccountStore.
        StandInSession.logIn("bob");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void launchDeclineFinishesAndSharedMediaIsHandedOn() throws Exception {
        Activity declined = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The first launch shows the agreement dialog; declining must toast and finish the
        // activity.
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(mContext.getString(R.string.info_must_agree), ShadowToast.getTextOfLatestToast());
        assertTrue(declined.isFinishing());

        File image = new File(mContext.getFilesDir(), "shared.jpg");
        // The file has to exist so the shared stream points at a real path.
        FileUtils.writeStringToFile(image, "jpeg", "UTF-8");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, share).setup().get();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent main = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The stream's path is handed on as "file", and the image/jpeg type becomes "image".
        assertEquals(image.getPath(), main.getStringExtra("file"));
        assertEquals("image", main.getStringExtra("type"));

        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // A main screen started with a file forwards it straight to the editor.
        Intent editor = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(image.getPath(), editor.getStringExtra("file"));
    }

    @Test
    public void shareWithoutAStreamIsReportedNotUsable() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, share).setup().get();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(mContext.getString(R.string.error_file_not_usable), ShadowToast.getTextOfLatestToast());
        // Without a stream the launch still starts an activity, only without a "file" extra.
        assertNull(shadowOf(launch).getNextStartedActivity().getStringExtra("file"));
    }

    @Test
    public void accountAndRedeemDialogsAreBuiltAgainWhenMainIsRecreated() throws Exception {
        // Marks the one-time notice as seen so it does not open in front of the dialogs under
        // test.
        new LearntPreferences(mContext).setLearnt(LearntPreferences.FACEBOOK_AND_UPDATES);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        new AccountSelectorDialog().showAccountSelector(controller.get(), null);
        new RedeemCreditsDialog().showRedeemCredits(controller.get(), null);
        // Lets the dialog fragments commit before recreating, or there would be nothing to
        // restore.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = controller.get().getFragmentManager();
        MaterialDialog accounts = (MaterialDialog) ((DialogFragment) fragments.findFragmentByTag("ACCOUNT_SELECTOR")).getDialog();
        // Bob is the only stored account here, so he is item 0 of the rebuilt selector.
        assertEquals("bob", accounts.getListView().getAdapter().getItem(0).toString());
        assertTrue(((DialogFragment) fragments.findFragmentByTag("RedeemCreditsDialog")).getDialog().isShowing());
    }

    @Test
    public void drawerSwitchesBetweenTheStoredAccounts() throws Exception {
        StandInSession.logIn("alice");
        // The second login completes asynchronously; alice must be active before the drawer is
        // built.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "alice".equals(new AccountStore(mContext).getActiveAccount().getUsername());
            }
        });
        MainActivity main = startMain();
        DrawerView drawer = (DrawerView) main.findViewById(R.id.drawer);
        // The avatar row sits three levels down inside the drawer's first child, so this depends
        // on the drawer layout.
        ViewGroup avatars = (ViewGroup) ((ViewGroup) ((ViewGroup) drawer.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // One avatar for each stored account.
        assertEquals(2, avatars.getChildCount());

        // Switching to bob sends the app back through the launch screen.
        avatars.getChildAt(1).performClick();
        assertEquals("bob", new AccountStore(mContext).getActiveAccount().getUsername());
        assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkPurchasesUnlocksManageAccounts() throws Exception {
        MainActivity main = startMain();
        clickDrawerItem(main, R.string.title_manage_accounts);
        // Without the add-on, manage accounts only explains it and offers the purchase page.
        assertEquals(mContext.getString(R.string.info_addon_multiple_accounts), latestDialog().getContentView().getText().toString());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(new RoutingPreferences(mContext).getMultipleAccountsUrl(), shadowOf(main).getNextStartedActivity().getDataString());

        clickDrawerItem(main, R.string.title_check_purchases);
        // Before any purchase, the check reports that nothing was bought.
        waitForDialog(R.string.info_no_addons_purchased);

        // Once the server lists the add-on, the next check stores it locally and asks to relaunch.
        mServer.service(AddonsService.class).setPurchased("bob", AddonManager.ADDON_MULTIPLE_ACCOUNTS);
        clickDrawerItem(main, R.string.title_check_purchases);
        waitForDialog(R.string.button_relaunch);
        assertTrue(new AddonManager(mContext).isMultipleAccountsEnabled());
        assertFalse(new AddonManager(mContext).isAdsEnabled()); // the remove-ads add-on was not bought

        clickDrawerItem(main, R.string.title_manage_accounts);
        // With the add-on, manage accounts clears the active account and returns to launch.
        assertNull(new AccountStore(mContext).getActiveAccount());
        assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndLocally() throws Exception {
        String token = new AccountStore(mContext).getActiveAccount().getAuthToken();
        final URL session = new URL(mServer.getUrl() + "/messaging/snaptag?username=bob&auth_token=" + token);
        // The token has to work on the server before logout, or the later 401 would prove nothing.
        assertEquals(200, ((HttpURLConnection) session.openConnection()).getResponseCode());
        MainActivity main = startMain();
        clickDrawerItem(main, R.string.action_logout);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();

        assertNull(new AccountStore(mContext).getActiveAccount());
        assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The server-side logout is asynchronous, so poll until the same token is refused.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((HttpURLConnection) session.openConnection()).getResponseCode() == 401;
            }
        });
    }

    @Test
    public void toolbarMenuOpensScreensAndCopiesTheToken() throws Exception {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_check_update);
        assertEquals(UpdatesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_view_snaptag);
        assertEquals(SnapTagActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String token = new AccountStore(mContext).getActiveAccount().getAuthToken();
        shadowOf(main).clickMenuItem(R.id.action_view_authtoken);
        // The token dialog shows it in its input; the positive button copies it.
        assertEquals(token, latestDialog().getInputEditText().getText().toString());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(token, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void accountStatisticsShowTheLoginCounts() throws Exception {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_account_stats);
        Intent stats = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AccountStatisticsActivity.class, stats).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Four rows; the values follow from the sent count of 4 set up front.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("4", rowValue(list, 0));
        assertEquals("4", rowValue(list, 2));
        assertEquals("0", rowValue(list, 3));
    }

    @Test
    public void injectSessionWritesTheSessionFile() throws Exception {
        final File target = new File(mContext.getFilesDir(), "other-app/session.xml");
        // Points the inject job at a path under this app's files folder, so the test can read back
        // what it wrote.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(SnapchatSessionUtil.PREFERENCE_SESSION_FILE, target.getPath()).commit();
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_inject_snapchat_session);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mContext.getString(R.string.info_inject_snapchat_session_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String written = FileUtils.readFileToString(target, "UTF-8");
        assertTrue(written.contains(new AccountStore(mContext).getActiveAccount().getAuthToken()));
        // The username has to appear as an element's text in the written session XML.
        assertTrue(written.contains(">bob<"));
    }

    @Test
    public void redeemCreditsEnablesAFreeAddonOnlyWhenPaid() throws Exception {
        // Enabling free add-ons in the server config is what makes the main screen offer credits.
        mServer.service(ConfigService.class).getConfiguration().getAsJsonObject("free_addons").addProperty("enabled", true);
        startMain(); // fetches and applies the config; the next main screen shows the free add-ons
        // The config is applied asynchronously; the next main screen only reads it once stored.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new SuperSonicManager(mContext).isEnabled();
            }
        });
        MainActivity main = startMain();
        clickDrawerItem(main, R.string.title_get_addons_for_free_earn);
        shadowOf(Looper.getMainLooper()).idle();
        SuperSonicManager credits = new SuperSonicManager(mContext);
        // No credits have been earned yet.
        assertEquals(0, credits.getCredits());

        clickDrawerItem(main, R.string.title_get_addons_for_free_redeem);
        shadowOf(Looper.getMainLooper()).idle();
        ListView addons = latestDialog().getListView();
        // A fresh row view is clicked each time so the adapter's own click handling runs.
        addons.getAdapter().getView(0, null, addons).performClick();
        // With 0 of the 100 needed credits the add-on is refused and ads stay off.
        assertEquals(mContext.getString(R.string.info_credits_free_addon_needed, 100L), ShadowToast.getTextOfLatestToast());
        assertFalse(new AddonManager(mContext).isAdsEnabled());

        // With 150 credits the 100-credit cost is paid: 150 - 100 leaves 50.
        credits.setCredits(150);
        addons.getAdapter().getView(0, null, addons).performClick();
        assertTrue(new AddonManager(mContext).isAdsEnabled());
        assertEquals(50, credits.getCredits());
    }

    @Test
    public void updateCheckListsAndDownloadsTheNewVersion() throws Exception {
        byte[] apk = "new version".getBytes("UTF-8");
        mServer.service(UpdatesService.class).addUpdate("9.9", "<b>Faster</b>", apk, false, false);
        ShadowSystemClock.advanceBy(Duration.ofDays(2)); // Robolectric's clock starts near 0: past the daily interval
        MainActivity main = startMain();
        waitForDialog(R.string.info_update_available);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent updates = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdatesActivity.class.getName(), updates.getComponent().getClassName());

        final Activity activity = Robolectric.buildActivity(UpdatesActivity.class, updates).setup().get();
        // The update list loads asynchronously; the download button only exists once it has.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.downloadButton) != null;
            }
        });
        assertEquals("9.9", ((TextView) activity.findViewById(R.id.nameText)).getText().toString());
        activity.findViewById(R.id.downloadButton).performClick();
        // The download is asynchronous; it is done once an install intent has been started.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        File file = new InternalCacheManager(mContext).getApkFile("9.9");
        // The install intent points at the cached APK, whose bytes must equal the served ones.
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
        assertArrayEquals(apk, FileUtils.readFileToByteArray(file));
    }

    @Test
    public void scheduledPollNotifiesANewReceivedSnap() throws Exception {
        Intent schedule = new Intent("io.casper.android.INTENT_START_NOTIFICATION_SCHEDULE");
        // No poll alarm is scheduled before the main screen runs.
        assertFalse(AlarmManagerBroadcastReceiver.isAlarmRunning(mContext, schedule));
        // The first snap is delivered before the main screen, so the snaps page records it as the
        // last seen one.
        deliverSnap();
        startMain();
        final NotificationHelper helper = new NotificationHelper(mContext);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getLastSnapId() != null; // the snaps page has seen the first snap
            }
        });
        // Opening the main screen scheduled the poll.
        assertTrue(AlarmManagerBroadcastReceiver.isAlarmRunning(mContext, schedule));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        final NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        deliverSnap();
        // Fires the poll at once instead of waiting out its interval.
        alarms.getNextScheduledAlarm().operation.send();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the second snap is newer than the last seen one, so exactly one
                // notification.
                return shadowOf(notifications).getAllNotifications().size() == 1;
            }
        });
    }

    private void deliverSnap() throws Exception {
        mServer.service(ConversationsService.class).deliverSnap("alice", Collections.singletonList("bob"),
                "photo".getBytes("UTF-8"), Snap.TYPE_IMAGE, 5, false);
    }

    private MainActivity startMain() {
        new LearntPreferences(mContext).setLearnt(LearntPreferences.FACEBOOK_AND_UPDATES); // the one-time notice seen
        // Each call builds a new main activity.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String rowValue(ListView list, int position) {
        // The row's value is in its text2 view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text2)).getText().toString();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void waitForDialog(final int textRes) throws Exception {
        final String text = mContext.getString(textRes);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MaterialDialog dialog = latestDialog();
                // Some dialogs are told apart by their positive button label, not their content.
                return dialog != null && dialog.isShowing() && (text.equals(dialog.getContentView().getText().toString())
                        || text.equals(dialog.getActionButton(DialogAction.POSITIVE).getText().toString()));
            }
        });
    }
}
