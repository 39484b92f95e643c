/*
 * Collects Google account credentials, authenticates them asynchronously and reports the outcome
 * to the caller. The form is prefilled from GoogleAuthManager. Continue rejects blank fields,
 * shows a non-cancelable progress dialog and runs a GoogleAuthRequest. On success the callback
 * stores the email, password, token and token expiry and returns RESULT_OK, echoing back the
 * caller's type extra; on failure it shows an error dialog whose message depends on the
 * exception's error type. Back returns RESULT_CANCELED. Links open help pages whose URLs come from
 * RoutingPreferences, and an info dialog appears on every creation.
 */
package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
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
import io.casper.android.analytics.event.GoogleLoginEvent;
import io.casper.android.analytics.event.OpenLinkEvent;
import io.casper.android.google.auth.exception.GoogleAuthException;
import io.casper.android.google.auth.request.GoogleAuthRequest;
import io.casper.android.manager.AnalyticsManager;
import io.casper.android.manager.GoogleAuthManager;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.util.UiUtils;

public class GoogleLoginActivity extends BaseActivity {

    public static final String CALLBACK_NORMAL = "normal";
    public static final String CALLBACK_ROOT = "root";
    private Context mContext;
    private Toolbar mToolbar;
    private GoogleAuthManager mGoogleAuthManager;
    private RoutingPreferences mRoutingManager;
    /**
     * Built once in onCreate and reused for every attempt; it is shown before a request and
     * dismissed in both callbacks.
     */
    private MaterialDialog mProgressDialog;

    @Override
    public void onBackPressed() {
        // An empty Intent is returned, so the caller gets non-null data even on cancel.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_google);

        mContext = this;
        mGoogleAuthManager = new GoogleAuthManager(mContext);
        mRoutingManager = new RoutingPreferences(mContext);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        // An indeterminate spinner, because the request reports no progress.
        builder.progress(true, 0);
        builder.title(R.string.title_google);
        builder.content(mContext.getString(R.string.info_authenticating));
        mProgressDialog = builder.build();

        Button learnMore = (Button) findViewById(R.id.button_learn_more);
        Button continueButton = (Button) findViewById(R.id.button_continue);
        final EditText emailText = (EditText) findViewById(R.id.text_email);
        final EditText passwordText = (EditText) findViewById(R.id.text_password);
        TextView havingTroubleText = (TextView) findViewById(R.id.text_having_trouble);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        // Credentials saved by an earlier successful login refill the form, so a repeat login
        // needs only a tap on Continue.
        String email = mGoogleAuthManager.getEmail();
        String password = mGoogleAuthManager.getPassword();

        if (!TextUtils.isEmpty(email)) {
            emailText.setText(email);
        }
        if (!TextUtils.isEmpty(password)) {
            passwordText.setText(password);
        }

        // Make having trouble text clickable so the link is visible
        UiUtils.setHyperlink(havingTroubleText, R.string.button_having_trouble,
                mRoutingManager.getKbLoginIssuesGoogleUrl());

        learnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(mRoutingManager.getKbAuthGoogleUrl())));
                // The same URL that was opened is logged as an OpenLinkEvent.
                AnalyticsManager.sendEvent(new OpenLinkEvent(mContext)
                        .setLink(mRoutingManager.getKbAuthGoogleUrl()));
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Final copies are captured by the callback, so the values stored on success are
                // exactly the ones that were sent, even if the fields are edited in the meantime.
                final String email = emailText.getText().toString();
                final String password = passwordText.getText().toString();

                // isEmpty does not trim, so input made only of spaces passes this check.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(mContext, R.string.info_login_credentials_blank,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Non-cancelable, so the user cannot close the dialog while the request is
                    // running; only the two callbacks dismiss it.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    // Try and authenticate through Google using provided
                    // user credentials
                    final GoogleAuthRequest request = new GoogleAuthRequest(mContext, email,
                            password);
                    request.executeAsync(new ResponseCallback<String>() {

                        @Override
                        public void onSuccess(Response response, String token) {
                            mProgressDialog.dismiss();
                            mGoogleAuthManager.setEmail(email);
                            mGoogleAuthManager.setPassword(password);
                            mGoogleAuthManager.setToken(token);
                            // The expiry is an absolute wall-clock time. For example, a login at
                            // time T with a valid period of 3,600,000 ms stores T + 3,600,000.
                            mGoogleAuthManager.setTokenExpires(System.currentTimeMillis()
                                    + mGoogleAuthManager.getTokenValidMillis());

                            AnalyticsManager.sendEvent(new GoogleLoginEvent(mContext)
                                    .setResult("Success"));

                            Intent intent = new Intent();
                            // The caller's type extra is sent back unchanged so the caller can
                            // match this result to its request.
                            intent.putExtra("type", getIntent().getStringExtra("type"));
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(Response response, Throwable t) {
                            mProgressDialog.dismiss();
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                            builder.title(R.string.title_error_occurred);
                            builder.positiveText(R.string.button_close);

                            // For failures other than GoogleAuthException the dialog shows the
                            // throwable's own message, which may be null.
                            String message = t.getMessage();

                            // For a GoogleAuthException the error type picks a localized message
                            // and logs the matching analytics result; the default case gets a
                            // fixed text and logs no event.
                            if (t instanceof GoogleAuthException) {
                                GoogleAuthException ex = (GoogleAuthException) t;
                                switch (ex.getErrorType()) {
                                    case BAD_AUTHENTICATION:
                                        message = mContext.getString(
                                                R.string.info_login_credentials_google_incorrect);
                                        AnalyticsManager
                                                .sendEvent(new GoogleLoginEvent(mContext)
                                                        .setResult("BAD_AUTHENTICATION"));
                                        break;
                                    case WEB_LOGIN_REQUIRED:
                                        message = mContext.getString(
                                                R.string.info_login_credentials_google_blocked);
                                        AnalyticsManager
                                                .sendEvent(new GoogleLoginEvent(mContext)
                                                        .setResult("WEB_LOGIN_REQUIRED"));
                                        break;
                                    default:
                                        message = "Unknown Google Error";
                                        break;
                                }
                            }

                            builder.content(message);
                            builder.show();
                        }

                    });
                }
            }
        });

        // Shown on top of the form on every onCreate, including after recreation.
        MaterialDialog.Builder infoBuilder = new MaterialDialog.Builder(mContext);
        infoBuilder.title(R.string.title_info);
        infoBuilder.content(R.string.info_provide_details_google_first);
        infoBuilder.positiveText(R.string.button_ok);
        infoBuilder.show();
    }
}
