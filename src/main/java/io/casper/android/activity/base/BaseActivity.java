package io.casper.android.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.casper.android.manager.AccountStore;
import io.casper.android.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. It sets mContext and the account store before the subclass's
 * onCreate body runs; screens that need an account call {@link #ensureLoggedIn()} right after
 * super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected AccountStore mSnapchatAccountManager;
    protected Account mSnapchatAccount;

    private List<ActivityListener> mActivityListeners = new ArrayList<ActivityListener>();

    /**
     * Told when the activity is destroyed, e.g. to destroy an ad view it hosts.
     */
    public interface ActivityListener {
        void onActivityDestroyed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so subclasses can use it only after their own super.onCreate
        // call.
        mContext = this;
        mSnapchatAccountManager = new AccountStore(this);
    }

    /**
     * Loads the active account into mSnapchatAccount. When there is none, the launch screen is
     * started (it routes to the login) and this activity finishes.
     *
     * @return false when no account is active; the caller must return at once.
     */
    public boolean ensureLoggedIn() {
        // Each call re-reads the active account, so it reflects a change made since the last call.
        mSnapchatAccount = mSnapchatAccountManager.getActiveAccount();

        if (mSnapchatAccount == null) {
            mSnapchatAccountManager.startLaunchActivity();
            finish();
            return false;
        }

        return true;
    }

    /**
     * Adds a listener; every listener is called once the activity is destroyed.
     */
    public void setActivityListener(ActivityListener activityListener) {
        // Listeners are added, never replaced. The same listener added twice is called twice.
        mActivityListeners.add(activityListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Called after super.onDestroy. The list is then cleared, so each listener is called only
        // once.
        for (ActivityListener activityListener : mActivityListeners) {
            activityListener.onActivityDestroyed();
        }
        mActivityListeners.clear();
    }

}
