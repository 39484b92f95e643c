package io.casper.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.analytics.event.OpenLinkEvent;
import io.casper.android.api.auth.LoginResponse;
import io.casper.android.api.request.ConfigRequest;
import io.casper.android.api.response2.ConfigResponse;
import io.casper.android.database.AccountTable;
import io.casper.android.google.auth.exception.GoogleAuthException;
import io.casper.android.login.AuthTokenTask;
import io.casper.android.manager.AnalyticsManager;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.GoogleAuthManager;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.manager.UpdateManager;
import io.casper.android.model.Account;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.network.request.LoginRequest;
import io.casper.android.util.UiUtils;

/**
 * The login screen: username and password for the messaging service. It fetches the config
 * first when none is stored, runs the Google sign-in step first when it is enabled, stores the
 * account (one row per username) as the active one and opens MainActivity with the shared-media
 * extras. With an active account it is only shown for missing Google credentials.
 */
public class SnapchatLoginActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognize the Google sign-in result.
     */
    private static final int REQUEST_GOOGLE_LOGIN = 2000;

    private Toolbar mToolbar;
    private EditText mUsernameText;
    private EditText mPasswordText;
    private MaterialDialog mProgressDialog;

    private GoogleAuthManager mGoogleAuthManager;
    private SnapchatManager mSnapchatManager;
    private RoutingPreferences mRoutingManager;
    private AppSettings mSettingsManager;
    private UpdateManager mUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mGoogleAuthManager = new GoogleAuthManager(mContext);
        mSnapchatManager = new SnapchatManager(mContext);
        mRoutingManager = new RoutingPreferences(mContext);
        mSettingsManager = new AppSettings(mContext);
        mUpdateManager = new UpdateManager(mContext);

        // The dialog cannot be cancelled. Every outcome must therefore end by dismissing it,
        // either directly or through showError.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.progress(true, 0);
        builder.content(mContext.getString(R.string.info_authenticating));
        builder.cancelable(false);
        mProgressDialog = builder.build();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mUsernameText = (EditText) findViewById(R.id.text_username);
        mPasswordText = (EditText) findViewById(R.id.text_password);
        TextView havingTroubleText = (TextView) findViewById(R.id.text_having_trouble);
        Button learnMore = (Button) findViewById(R.id.button_learn_more);
        Button loginButton = (Button) findViewById(R.id.button_login);

        setSupportActionBar(mToolbar);

        // The fields are prefilled from the last stored login.
        mUsernameText.setText(mSnapchatAccountManager.getLastUsername());
        mPasswordText.setText(mSnapchatAccountManager.getLastPassword());

        UiUtils.setHyperlink(havingTroubleText, R.string.button_having_trouble,
                mRoutingManager.getKbLoginIssuesSnapchatUrl());

        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRoutingManager.getKbAuthSnapchatUrl())));
                AnalyticsManager.sendEvent(new OpenLinkEvent(mContext)
                        .setLink(mRoutingManager.getKbAuthSnapchatUrl()));
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank fields are rejected before the dialog shows or any request starts.
                if (mUsernameText.getText().toString().isEmpty() || mPasswordText.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, R.string.info_login_credentials_blank, Toast.LENGTH_SHORT).show();
                    return;
                }

                mProgressDialog.show();
                // Without a stored config there is nothing yet saying where to log in, so it is
                // fetched first.
                if (mSnapchatManager.getAppConfig() == null) {
                    fetchConfig();
                } else {
                    authenticate();
                }
            }
        });

        // An active account only lacks the Google credentials
        if (mSnapchatAccountManager.getActiveAccount() != null
                && mGoogleAuthManager.isEnabled() && !mGoogleAuthManager.hasCredentials()) {
            openGoogleLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result of the normal Google sign-in is handled. Anything else leaves
        // this screen as it was.
        if (requestCode == REQUEST_GOOGLE_LOGIN && resultCode == Activity.RESULT_OK
                && GoogleLoginActivity.CALLBACK_NORMAL.equals(data.getStringExtra("type"))) {
            if (mSnapchatAccountManager.getActiveAccount() != null) {
                openMain();
            } else {
                // The Google step now has credentials, so the login continues where authenticate
                // stopped.
                mProgressDialog.show();
                authenticate();
            }
        }
    }

    private void openGoogleLogin() {
        Intent intent = new Intent(mContext, GoogleLoginActivity.class);
        intent.putExtra("type", GoogleLoginActivity.CALLBACK_NORMAL);
        startActivityForResult(intent, REQUEST_GOOGLE_LOGIN);
    }

    /**
     * Before the first login no config is stored: it says where the messaging service is.
     */
    private void fetchConfig() {
        new ConfigRequest(mContext).executeAsync(new ResponseCallback<ConfigResponse>() {
            @Override
            public void onSuccess(Response response, ConfigResponse configResponse) {
                if (configResponse != null && configResponse.isSuccess()) {
                    // The configuration is applied before authenticate so that the login uses it.
                    mUpdateManager.applyConfiguration(configResponse.getConfiguration(),
                            configResponse.getConfigurationChecksum());
                    authenticate();
                } else {
                    // A refused config goes through the same error path as a network failure, with
                    // the server's message when there is one.
                    onFailure(response, new Exception(configResponse != null
                            ? configResponse.getMessage() : response.message()));
                }
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                showError(t.getMessage());
            }
        });
    }

    /**
     * The Google step when it is enabled (stored credentials, else the Google screen), then the login.
     */
    private void authenticate() {
        if (!mGoogleAuthManager.isEnabled()) {
            // With the Google step disabled, the login goes out with a null Google token.
            login(null);
            return;
        }

        new AuthTokenTask(mContext, null, null, new AuthTokenTask.AuthCallback() {
            @Override
            public void onSuccess(String token) {
                login(token);
            }

            @Override
            public void onError(Exception exception) {
                // Only bad authentication sends the user to the Google screen. Other errors are
                // shown, and the user can retry with the button.
                if (exception instanceof GoogleAuthException && ((GoogleAuthException) exception).getErrorType()
                        == GoogleAuthException.ErrorType.BAD_AUTHENTICATION) {
                    // The dialog is dismissed here because showError, which usually dismisses it,
                    // is not called on this path.
                    mProgressDialog.dismiss();
                    openGoogleLogin();
                } else {
                    showError(exception.getMessage());
                }
            }
        }).execute();
    }

    private void login(String googleToken) {
        // The fields are read at send time, and the same values are saved if the login succeeds.
        final String username = mUsernameText.getText().toString();
        final String password = mPasswordText.getText().toString();

        new LoginRequest(mContext, username, password, googleToken).executeAsync(new ResponseCallback<LoginResponse>() {
            @Override
            public void onSuccess(Response response, LoginResponse loginResponse) {
                if (loginResponse != null && loginResponse.isLogged()) {
                    mProgressDialog.dismiss();
                    saveAccount(username, password, loginResponse);
                    openMain();
                } else if (loginResponse != null && !TextUtils.isEmpty(loginResponse.getMessage())) {
                    showError(loginResponse.getMessage());
                } else {
                    showError(getString(R.string.info_login_refused));
                }
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                showError(t.getMessage());
            }
        });
    }

    /**
     * Writes the account's row (updating the one of the same username) and makes it active.
     */
    private void saveAccount(String username, String password, LoginResponse loginResponse) {
        AccountTable accountTable = AccountTable.getInstance();
        // One row per username: an existing row is updated rather than duplicated.
        Account account = accountTable.findByUsername(username);
        if (account == null) {
            account = new Account(username, loginResponse.getAuthToken());
        } else {
            account.setAuthToken(loginResponse.getAuthToken());
        }
        // An empty email in the answer keeps the one already stored.
        if (!TextUtils.isEmpty(loginResponse.getEmail())) {
            account.setEmail(loginResponse.getEmail());
        }
        // When remember-password is off, the stored password is cleared rather than left from an
        // earlier login.
        account.setPassword(mSettingsManager.isRememberPassword() ? password : null);
        account.setAddedFriendsTimestamp(loginResponse.getAddedFriendsTimestamp());

        long accountId = account.getId();
        if (accountTable.exists(accountId)) {
            accountTable.update(account);
        } else {
            // The id returned by the insert is the one made active.
            accountId = accountTable.insert(account);
        }

        // The active id is set before the counters, which belong to the active account.
        mSnapchatAccountManager.setActiveAccountId(accountId);
        mSnapchatAccountManager.setScore(loginResponse.getScore());
        mSnapchatAccountManager.setSent(loginResponse.getSent());
        mSnapchatAccountManager.setReceived(loginResponse.getReceived());
        mSnapchatAccountManager.setDToken1i(loginResponse.getDToken1i());
        mSnapchatAccountManager.setDToken1v(loginResponse.getDToken1v());
    }

    private void openMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // The extras are forwarded so MainActivity still gets the shared media this screen was
        // started with.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing keeps back from returning to the login.
        finish();
    }

    private void showError(String message) {
        mProgressDialog.dismiss();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.title(R.string.title_error_occurred);
        // A null message, for example from a Throwable without one, falls back to the generic
        // refusal.
        builder.content(message != null ? message : getString(R.string.info_login_refused));
        builder.positiveText(R.string.button_close);
        builder.show();
    }
}
