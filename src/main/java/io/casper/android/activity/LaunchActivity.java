/*
 * Entry screen that records a launch event, trims the internal cache, writes null to the snaps
 * privacy preference, then opens either the login or the main screen and finishes itself. Until
 * the terms have been accepted, a non-cancelable terms dialog comes first: agreeing records
 * AGREEMENT and continues, while declining shows a toast and closes this screen. navigateOnLaunch
 * goes to login when Google auth is enabled without saved credentials or when no account is
 * active; otherwise it goes to the main screen.
 */
package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.analytics.event.AppLaunchEvent;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AnalyticsManager;
import io.casper.android.manager.GoogleAuthManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.LearntPreferences;
import io.casper.android.manager.RoutingPreferences;

public class LaunchActivity extends Activity {

    private static final String TAG = LaunchActivity.class.getSimpleName();
    private Context mContext;
    private GoogleAuthManager mGoogleAuthManager;
    private LearntPreferences mLearnManager;
    private AccountStore mAccountManager;
    private RoutingPreferences mRoutingManager;
    private InternalCacheManager mInternalCacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        mContext = this;
        AnalyticsManager.sendEvent(new AppLaunchEvent(mContext).fromIntent(getIntent()));

        mGoogleAuthManager = new GoogleAuthManager(mContext);
        mLearnManager = new LearntPreferences(mContext);
        mAccountManager = new AccountStore(mContext);
        mRoutingManager = new RoutingPreferences(mContext);
        mInternalCacheManager = new InternalCacheManager(mContext);

        // Runs on every launch, before the terms check and before any routing.
        mInternalCacheManager.trimCache();

        mLearnManager.setString(mContext.getString(R.string.pref_settings_privacy_snaps), null);

        if (!mLearnManager.isLearnt(LearntPreferences.AGREEMENT)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.title(R.string.title_terms_of_use);
            builder.content(Html.fromHtml(String.format(getString(R.string.info_tos),
                    mRoutingManager.getTosUrl())));
            builder.positiveText(R.string.button_agree);
            builder.negativeText(R.string.button_decline);
            // Not cancelable, so the user must choose one of the two buttons to get past the
            // dialog.
            builder.cancelable(false);
            builder.callback(new MaterialDialog.ButtonCallback() {

                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    // Stored before navigating, so later launches skip the dialog and route
                    // straight away.
                    mLearnManager.setLearnt(LearntPreferences.AGREEMENT);
                    navigateOnLaunch();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    Toast.makeText(mContext, R.string.info_must_agree, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

            DialogWrapper wrapper = new DialogWrapper(builder.build());
            wrapper.show();
        } else {
            navigateOnLaunch();
        }
    }

    public void navigateOnLaunch() {
        // The order of checks matters: missing Google credentials send the user to login even when
        // an account is active.
        if (mGoogleAuthManager.isEnabled() && !mGoogleAuthManager.hasCredentials()) {
            openLogin();
        } else if (mAccountManager.getActiveAccount() == null) {
            openLogin();
        } else {
            // The stored token is cleared only on the main-screen path, that is only when an
            // account is active and refresh on launch is turned on.
            if (mGoogleAuthManager.isRefreshOnLaunch()) {
                mGoogleAuthManager.clearToken();
            }
            openMain();
        }
    }

    private void openLogin() {
        Intent intent = new Intent(mContext, SnapchatLoginActivity.class);
        // Both targets receive the shared-media bundle built from this activity, so shared content
        // carries through the login path as well as the main one.
        intent.putExtras(CasperApplication.getSharedMediaBundle(this));
        startActivity(intent);
        // Finishing keeps this screen off the back stack, so Back from login or main does not
        // return to it.
        finish();
    }

    private void openMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtras(CasperApplication.getSharedMediaBundle(this));
        startActivity(intent);
        finish();
    }
}
