/*
 * Loads a list of update entries and a server configuration, shows the entries in a RecyclerView
 * and offers a retry on errors. onCreateView picks the empty-state text from mBetaUpdates, sets up
 * the list and swipe-to-refresh, and starts loadUpdates, which each swipe calls again. When a
 * response is marked successful, the configuration is applied through UpdateManager and the
 * adapter's entries are replaced. A response marked unsuccessful goes to the failure path, which
 * shows a dialog whose retry reruns the same request.
 */
package io.casper.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.adapter.UpdateAdapter;
import io.casper.android.api.request.UpdatesRequest;
import io.casper.android.api.response.model.UpdateEntry;
import io.casper.android.api.response2.ConfigUpdatesResponse;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.manager.UpdateManager;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.util.AppUtils;
import io.casper.android.util.UiUtils;

public class UpdatesFragment extends Fragment {

    private Context mContext;

    private LinearLayoutManager mLayoutManager;

    private SwipeRefreshLayout mRefreshView;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    private TextView mEmptyText;

    private UpdateAdapter mAdapter;
    private UpdateManager mUpdateManager;

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mBundle) {
        mContext = getActivity();
        mUpdateManager = new UpdateManager(mContext);

        // Inflate the view
        View v = mInflater.inflate(R.layout.fragment_updates, mContainer, false);

        mRefreshView = (SwipeRefreshLayout) v.findViewById(R.id.refreshView);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        mEmptyText = (TextView) v.findViewById(R.id.emptyText);
        // mBetaUpdates is read only here, so it must be set before the view is created to select
        // the beta message. Both messages have the app name formatted into them.
        if (!mBetaUpdates) {
            mEmptyText.setText(String.format(getString(R.string.info_no_updates), AppUtils.getAppName(mContext)));
        } else {
            mEmptyText.setText(String.format(getString(R.string.info_no_updates_beta), AppUtils.getAppName(mContext)));
        }

        // Set properties of the refresh view
        mRefreshView.setColorSchemeColors(mContext.getResources().getColor(R.color.theme_primary));
        // Tints the progress bar with the shared theme colour filter.
        UiUtils.setProgressBarColorFilter(mProgressBar, UiUtils.THEME_COLOUR_FILTER);

        mLayoutManager = new LinearLayoutManager(mContext);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout when entries change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Set up the listeners
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUpdates();
            }
        });

        mAdapter = new UpdateAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        // Runs after the adapter is set, because setLoading reads its item count.
        loadUpdates();

        return v;
    }

    public void loadUpdates() {
        setLoading(true);

        final UpdatesRequest updatesRequest = new UpdatesRequest(mContext);
        updatesRequest.executeAsync(new ResponseCallback<ConfigUpdatesResponse>() {
            @Override
            public void onSuccess(Response response, ConfigUpdatesResponse configUpdatesResponse) {
                // Loading ends before the body is checked, so both branches start with the
                // indicators off.
                setLoading(false);

                if (configUpdatesResponse.isSuccess()) {
                    // The configuration is applied together with its checksum before the list is
                    // rebuilt.
                    mUpdateManager.applyConfiguration(configUpdatesResponse.getConfiguration(),
                            configUpdatesResponse.getConfigurationChecksum());

                    // Clearing first makes each successful load replace the old entries instead of
                    // adding to them.
                    mAdapter.clear();

                    for (UpdateEntry entry : configUpdatesResponse.getUpdates()) {
                        mAdapter.addUpdate(entry);
                    }

                    // The empty text's visibility is set only here. setLoading and the failure
                    // path leave it alone, so after an error it keeps its last state.
                    if (mAdapter.getItemCount() == 0) {
                        mEmptyText.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // A response marked unsuccessful is treated as a failure with no HTTP
                    // response, so the user sees the server's message in the same retry dialog.
                    onFailure(null, new Exception(configUpdatesResponse.getMessage()));
                }
            }

            @Override
            public void onFailure(Response response, Throwable error) {
                setLoading(false);

                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                builder.title(R.string.title_error_occurred);
                builder.content(error.getMessage());
                builder.positiveText(R.string.button_retry);
                builder.negativeText(R.string.button_cancel);
                // Keeping this callback lets a retry reuse the same request and handlers, so a
                // repeated failure opens another dialog.
                final ResponseCallback<ConfigUpdatesResponse> callback = this;
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        setLoading(true);
                        updatesRequest.executeAsync(callback);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });

                new DialogWrapper(builder.build()).show();
            }
        });
    }

    /**
     * When true, selects the beta variant of the no-updates message.
     */
    public boolean mBetaUpdates = false;

    /**
     * Unlike the stories screen, this never touches the empty text. The progress bar appears only
     * for a load started on an empty adapter, and ending a load hides it and stops the swipe
     * spinner.
     */
    public void setLoading(boolean loading) {
        if (loading && mAdapter.getItemCount() == 0) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        if (!loading) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mRefreshView.setRefreshing(false);
        }
    }

}
