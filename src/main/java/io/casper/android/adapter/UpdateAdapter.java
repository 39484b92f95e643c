/*
 * Shows a RecyclerView list of update entries, each with its version name, HTML description and a
 * button that either opens the download link outside the app or downloads the APK in-app and hands
 * it to the package installer. Entries are appended with addUpdate and removed with clear, and
 * both refresh the whole list. The in-app path shows a progress dialog that cannot be cancelled
 * and downloads into a cache file named by version. Progress updates are posted to the main
 * thread. On failure the user is offered a web page taken from the routing preferences instead.
 */
package io.casper.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.api.response.model.UpdateEntry;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.net.request.download.DownloadRequest;
import io.casper.android.net.progress.DownloadProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateAdapter extends RecyclerView.Adapter<UpdateAdapter.UpdateViewHolder> {

    private Context mContext;

    /**
     * Gives the target file for each downloaded APK, keyed by version name.
     */
    private InternalCacheManager mInternalCacheManager;

    /**
     * Read only when a download fails, to get the URL for the manual-retry prompt.
     */
    private RoutingPreferences mRoutingManager;

    /**
     * Checked once when a row is bound and again when the button is clicked, so the click uses the
     * BlackBerry mode current at click time.
     */
    private AppSettings mSettingsManager;

    /**
     * Holds the rows in display order. Only addUpdate and clear change it, so the position in
     * onBindViewHolder indexes straight into it.
     */
    private List<UpdateEntry> mDataSet = new ArrayList<>();

    public UpdateAdapter(Context context) {
        mContext = context;

        mInternalCacheManager = new InternalCacheManager(mContext);
        mRoutingManager = new RoutingPreferences(mContext);
        mSettingsManager = new AppSettings(mContext);
    }

    @Override
    public UpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it, because RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_update, parent, false);
        return new UpdateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UpdateViewHolder holder, int position) {
        // update and downloadUrl are final so the click listener and the download callbacks below
        // can capture them.
        final UpdateEntry update = mDataSet.get(position);
        final String downloadUrl = update.getDownload();

        holder.mNameText.setText(update.getVersionName());
        // Without this movement method, links in the HTML description would render but would not
        // respond to taps.
        holder.mDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mDescriptionText.setText(Html.fromHtml(update.getDescription()));

        // The click handler below tests the same condition, so the label matches the action:
        // "download" for an external link and "update" for an in-app install.
        if (update.isForceLink() || mSettingsManager.isBlackberryMode()) {
            holder.mDownloadButton.setText(R.string.button_download);
        } else {
            holder.mDownloadButton.setText(R.string.button_update);
        }

        holder.mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forced links and BlackBerry mode open the download URL externally instead of installing in-app
                if (update.isForceLink() || mSettingsManager.isBlackberryMode()) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                } else {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                    // Sets up a determinate bar with a maximum of 100, and the listener's long
                    // values are set against that maximum.
                    builder.progress(false, 100);
                    // The dialog cannot be cancelled, so it stays up for the whole download and
                    // closes only in onSuccess or onFailure.
                    builder.cancelable(false);
                    builder.content(mContext.getString(R.string.info_downloading_update));
                    final MaterialDialog progressDialog = builder.build();
                    new DialogWrapper(progressDialog).show();
                    // Starts the bar empty until the first progress report arrives.
                    progressDialog.setProgress(0);

                    // The same File is passed to the download and later to the installer Intent,
                    // so both refer to one path derived from the version name.
                    final File apkFile = mInternalCacheManager.getApkFile(update.getVersionName());

                    new DownloadRequest(mContext, downloadUrl, apkFile, new DownloadProgressListener() {
                        @Override
                        public void onProgress(final long progress) {
                            // Progress can be reported off the main thread, so each value is
                            // posted to the main looper before the dialog is touched.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setProgress((int) progress);
                                }
                            });
                        }
                    }).executeAsync(new ResponseCallback<Boolean>() {
                        
                        @Override
                        public void onSuccess(Response response, Boolean result) {
                            // A false result goes through onFailure with a null Throwable, so a
                            // failed result and a failed request both end in the same retry
                            // dialog.
                            if (result) {
                                progressDialog.dismiss();

                                // Launch the package installer for the downloaded APK
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // This MIME type marks the file as an Android package, so the
                                // system routes it to the package installer.
                                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                // NEW_TASK allows the start from a Context that is not necessarily
                                // an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            } else {
                                onFailure(response, null);
                            }
                        }

                        @Override
                        public void onFailure(Response response, Throwable t) {
                            // The progress dialog is dismissed first, so it does not stay behind
                            // the error dialog.
                            progressDialog.dismiss();

                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                            builder.title(R.string.title_info);
                            builder.content(R.string.info_update_failed_manually_retry);
                            builder.positiveText(R.string.button_yes);
                            builder.negativeText(R.string.button_no);
                            // Only the positive button has an action, which opens the URL from
                            // getCasperUrl in a viewer. The negative button just closes the
                            // dialog.
                            builder.callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRoutingManager.getCasperUrl())));
                                }
                            });
                            builder.show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void clear() {
        // Each call to notifyDataSetChanged rebinds every visible row, so adding many entries one
        // by one refreshes the list once per entry.
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public void addUpdate(UpdateEntry update) {
        mDataSet.add(update);
        notifyDataSetChanged();
    }

    public static class UpdateViewHolder extends RecyclerView.ViewHolder {

        private View mView;

        private TextView mNameText;

        private TextView mDescriptionText;

        private Button mDownloadButton;

        public UpdateViewHolder(View v) {
            super(v);

            mView = v;

            // The views are looked up once per holder and then reused on every bind.
            mNameText = (TextView) mView.findViewById(R.id.nameText);
            mDescriptionText = (TextView) mView.findViewById(R.id.descriptionText);
            mDownloadButton = (Button) mView.findViewById(R.id.downloadButton);
        }
    }
}
