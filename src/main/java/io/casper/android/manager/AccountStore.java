/*
 * Keeps the signed-in account's id, the last username and password, two token strings, three
 * counters and the last snap duration in preferences through the PreferenceStore base, and
 * resolves the active account from the account table. The stored id of -1 marks "no account";
 * getActiveAccount, removeActiveAccount and getActiveAccountId all rely on it. Logging out empties
 * mZeltaTable and the background uploads, resets the id and counters, then restarts at
 * LaunchActivity with a cleared task. Other methods open MainActivity after a send or to reply,
 * passing the reply target through FriendManager, and broadcast refresh intents to open pages.
 */
package io.casper.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.LaunchActivity;
import io.casper.android.activity.MainActivity;
import io.casper.android.cache.table.BackgroundUploadsTable;
import io.casper.android.cache.table.ZeltaTable;
import io.casper.android.database.AccountTable;
import io.casper.android.model.Account;
import io.casper.android.update.prefs.PreferenceStore;

public class AccountStore extends PreferenceStore {

    /**
     * Holds the row id of the active account; -1 means nobody is signed in.
     */
    private static final String PREFERENCE_ACCOUNTS_ACTIVE_ID = "pref_accounts_active_id";

    private static final String PREFERENCE_ACCOUNTS_DTOKEN1I = "pref_accounts_dtoken1i";
    private static final String PREFERENCE_ACCOUNTS_LAST_USERNAME = "pref_accounts_last_username";
    private static final String PREFERENCE_ACCOUNTS_LAST_PASSWORD = "pref_accounts_last_password";
    private static final String PREFERENCE_ACCOUNTS_DTOKEN1V = "pref_accounts_dtoken1v";
    private static final String PREFERENCE_ACCOUNTS_SCORE = "pref_accounts_score";
    private static final String PREFERENCE_ACCOUNTS_SENT = "pref_accounts_sent";
    private static final String PREFERENCE_ACCOUNTS_RECEIVED = "pref_accounts_received";
    private static final String PREFERENCE_ACCOUNTS_LAST_SNAP_DURATION = "pref_accounts_last_snap_duration";

    /**
     * Table handles are fetched once per store from their getInstance methods and reused by the
     * lookup and logout methods.
     */
    private AccountTable mSnapchatAccountsTable = AccountTable.getInstance();
    private BackgroundUploadsTable mBackgroundUploadsTable = BackgroundUploadsTable.getInstance();
    private ZeltaTable mZeltaTable = ZeltaTable.getInstance();

    public AccountStore(Context context) {
        super(context);
    }

    public void setActiveAccountId(long value) {
        setLong(PREFERENCE_ACCOUNTS_ACTIVE_ID, value);
    }

    public void setDToken1i(String value) {
        setString(PREFERENCE_ACCOUNTS_DTOKEN1I, value);
    }

    public void setLastUsername(String value) {
        setString(PREFERENCE_ACCOUNTS_LAST_USERNAME, value);
    }

    public void setLastPassword(String value) {
        setString(PREFERENCE_ACCOUNTS_LAST_PASSWORD, value);
    }

    public void setDToken1v(String value) {
        setString(PREFERENCE_ACCOUNTS_DTOKEN1V, value);
    }

    public void setScore(long score) {
        setLong(PREFERENCE_ACCOUNTS_SCORE, score);
    }

    public void setSent(long value) {
        setLong(PREFERENCE_ACCOUNTS_SENT, value);
    }

    public void setLastSnapDuration(int last_snap_duration) {
        setInt(PREFERENCE_ACCOUNTS_LAST_SNAP_DURATION, last_snap_duration);
    }

    public void setReceived(long value) {
        setLong(PREFERENCE_ACCOUNTS_RECEIVED, value);
    }

    public long getActiveAccountId() {
        // Defaults to -1, so a store with nothing saved reads as signed out.
        return getLong(PREFERENCE_ACCOUNTS_ACTIVE_ID, -1L);
    }

    public String getDToken1i() {
        return getString(PREFERENCE_ACCOUNTS_DTOKEN1I, "");
    }

    public String getLastUsername() {
        return getString(PREFERENCE_ACCOUNTS_LAST_USERNAME, "");
    }

    public String getLastPassword() {
        return getString(PREFERENCE_ACCOUNTS_LAST_PASSWORD, "");
    }

    public String getDToken1v() {
        return getString(PREFERENCE_ACCOUNTS_DTOKEN1V, "");
    }

    public long getScore() {
        return getLong(PREFERENCE_ACCOUNTS_SCORE, 0L);
    }

    public long getSent() {
        return getLong(PREFERENCE_ACCOUNTS_SENT, 0L);
    }

    public long getReceived() {
        return getLong(PREFERENCE_ACCOUNTS_RECEIVED, 0L);
    }

    public int getLastSnapDuration() {
        // Falls back to 10 when no duration has been stored.
        return getInt(PREFERENCE_ACCOUNTS_LAST_SNAP_DURATION, 10);
    }

    public Account getActiveAccount() {
        // With the -1 marker no table lookup is made; any other id is passed straight to findById.
        long active_account_id = getActiveAccountId();
        if (active_account_id == -1L) {
            return null;
        } else {
            return mSnapchatAccountsTable.findById(active_account_id);
        }
    }

    @Deprecated
    public Account findAccount(String username) {
        return mSnapchatAccountsTable.findByUsername(username);
    }

    /**
     * The account is read before the id is reset, because getActiveAccount needs the id; resetting
     * first would leave the account row in the table.
     */
    private void removeActiveAccount() {
        Account active_account = getActiveAccount();
        if (active_account != null) {
            mSnapchatAccountsTable.delete(active_account);
        }
        setActiveAccountId(-1L);

        setScore(0L);
        setSent(0L);
        setReceived(0L);

        // Remove all uploads!
        mBackgroundUploadsTable.deleteAll();
    }

    /**
     * Clears the saved username and password, so nothing is kept to fill in the next login, unlike
     * logOutAndNotify.
     */
    public void logOut() {
        mZeltaTable.deleteAll();

        setLastUsername("");
        setLastPassword("");
        removeActiveAccount();
        startLaunchActivity();
    }

    /**
     * Only mZeltaTable is cleared on the calling thread; the rest runs on the main looper, which
     * the Toast needs. If no account is active when it runs, nothing else happens: no message, no
     * removal and no restart.
     */
    public void logOutAndNotify() {
        mZeltaTable.deleteAll();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Account account = getActiveAccount();
                if (account != null) {
                    Toast.makeText(mContext, String.format(mContext.getString(R.string.info_logged_out), account.getUsername()), Toast.LENGTH_SHORT).show();

                    // The username and password are kept before the account row is deleted, so
                    // they remain available after logout.
                    setLastUsername(account.getUsername());
                    setLastPassword(account.getPassword());

                    removeActiveAccount();
                    startLaunchActivity();
                }
            }
        });
    }

    public Intent getLaunchIntent() {
        Intent launch_intent = new Intent(mContext, LaunchActivity.class);
        // NEW_TASK lets a non-Activity context start it, and CLEAR_TASK with CLEAR_TOP empties the
        // back stack so Back cannot return to signed-in screens.
        launch_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return launch_intent;
    }

    public void startLaunchActivity() {
        mContext.startActivity(getLaunchIntent());
    }

    /**
     * Makes a new media folder or a cleared cache take effect: the open pages reload their lists.
     */
    public void refresh() {
        // One broadcast each for snaps, stories and friends; receivers registered for these
        // actions reload their lists.
        mContext.sendBroadcast(new Intent(CasperApplication.INTENT_BROADCAST_REFRESH_SNAPS));
        mContext.sendBroadcast(new Intent(CasperApplication.INTENT_BROADCAST_REFRESH_STORIES));
        mContext.sendBroadcast(new Intent(CasperApplication.INTENT_BROADCAST_REFRESH_FRIENDS));
    }

    /**
     * Precondition: the store must be built with an Activity context, since the cast below throws
     * ClassCastException otherwise.
     */
    public void openMainAfterSend() {
        // A null reply target clears any reply left from before the send.
        new FriendManager(mContext).setReplyUsername(null);

        Intent main_intent = new Intent(mContext, MainActivity.class);
        main_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Marks this launch as following a send, for MainActivity to read.
        main_intent.putExtra("SNAP_SENT", true);
        mContext.startActivity(main_intent);

        ((Activity) mContext).finish();
    }

    /**
     * Unlike openMainAfterSend this leaves the calling screen running and marks the launch with
     * "REPLY_SNAP".
     */
    public void openMainWithReply(String username) {
        new FriendManager(mContext).setReplyUsername(username);

        Intent main_intent = new Intent(mContext, MainActivity.class);
        main_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        main_intent.putExtra("REPLY_SNAP", true);
        mContext.startActivity(main_intent);
    }

    public void replyToSnap(final String username) {

        // Show learn more dialog only once
        LearntPreferences learnt = new LearntPreferences(mContext);
        // The flag is stored before the dialog appears, so the hint is shown once even if
        // dismissed. On that first call the reply target is set only when Close is pressed;
        // dismissing the dialog another way skips sendFriendSnap.
        if (!learnt.isLearnt(LearntPreferences.HOLD_SNAP_REPLY)) {
            learnt.setLearnt(LearntPreferences.HOLD_SNAP_REPLY);

            new MaterialDialog.Builder(mContext)
                    .title(R.string.title_info)
                    .content(R.string.info_hold_snap_reply)
                    .positiveText(R.string.button_close)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            sendFriendSnap(username);
                        }
                    }).show();

        } else {
            sendFriendSnap(username);
        }
    }

    public void sendFriendSnap(String username) {
        // Stores the reply target, then shows a short notice.
        new FriendManager(mContext).setReplyUsername(username);
        Toast.makeText(mContext, R.string.info_send_friend_snap, Toast.LENGTH_SHORT).show();
    }

}
