/*
 * Shows the logged-in account's snaptag image full screen, with the username beneath it. If a
 * snaptag file already exists for that username, Picasso loads it straight into the image view.
 * Otherwise a SnaptagDownloadRequest runs asynchronously. On success, the username's snaptag file
 * is loaded and passed to scanFile as a PNG. A failed or unsuccessful download opens an error
 * dialog whose retry button reruns the same request with the same callback, so the user can retry
 * until they cancel. The progress bar stays visible while a load or request is pending.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.manager.SnapFiles;
import io.casper.android.network.request.SnaptagDownloadRequest;

public class SnapTagActivity extends BaseActivity {

    private Context mContext;
    private Picasso mPicasso;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private TextView mUsernameText;
    private SnapFiles mSavedMediaManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The username read below comes from the inherited account, so setup stops here when
        // ensureLoggedIn returns false.
        if (!ensureLoggedIn()) {
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_snaptag);

        mContext                    = this;
        mSavedMediaManager          = new SnapFiles(mContext);
        mPicasso                    = CasperApplication.getPicasso();
        mImageView                  = (ImageView) findViewById(R.id.imageView);
        mProgressBar                = (ProgressBar) findViewById(R.id.progressBar);
        mUsernameText               = (TextView) findViewById(R.id.usernameText);

        final String username = mSnapchatAccount.getUsername();
        mProgressBar.setVisibility(View.VISIBLE);
        mUsernameText.setText(username);

        // A stored file means no network request is made.
        if (mSavedMediaManager.hasSnapTag(username)) {
            mPicasso.load(mSavedMediaManager.getSnapTagFile(username)).into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Both outcomes only hide the spinner, so a failed local load leaves the image
                    // empty and offers no retry dialog.
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mPicasso.cancelRequest(mImageView);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mPicasso.cancelRequest(mImageView);
                }
            });
        }
        else {
            final SnaptagDownloadRequest request = new SnaptagDownloadRequest(mContext);
            final ResponseCallback<Boolean> httpCallback = new ResponseCallback<Boolean>() {
                @Override
                public void onSuccess(Response response, Boolean success) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // A false result is treated like a transport failure: it is routed to
                    // onFailure with a null throwable so the same error dialog appears.
                    if (success) {
                        // The image is read back from the username's snaptag file rather than from
                        // the response.
                        mPicasso.load(mSavedMediaManager.getSnapTagFile(username)).into(mImageView);
                        mSavedMediaManager.scanFile("image/png", mSavedMediaManager.getSnapTagFile(username));
                    } else {
                        onFailure(response, null);
                    }
                }

                @Override
                public void onFailure(Response response, Throwable throwable) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // Kept so the retry button can run the same request again with this callback
                    final ResponseCallback<Boolean> retryCallback = this;
                    new MaterialDialog.Builder(mContext)
                            .title(R.string.title_error_occurred)
                            .content(R.string.info_snaptag_download_failed)
                            .positiveText(R.string.button_retry)
                            .negativeText(R.string.button_cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    // The same request and callback are reused, so another failure
                                    // opens a fresh dialog and the user can retry repeatedly.
                                    request.executeAsync(retryCallback);
                                }
                            })
                            .show();
                }
            };
            // onCreate returns at once while the download continues, and the callback updates the
            // views later.
            request.executeAsync(httpCallback);
        }
    }
}
