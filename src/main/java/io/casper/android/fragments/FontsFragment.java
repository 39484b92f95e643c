/*
 * Shows a list of fonts in a RecyclerView, merging fonts already stored on the device with the
 * list fetched from the server. loadFonts runs when the view is created and on each
 * swipe-to-refresh. It snapshots the local fonts, fires an async FontsRequest, and on success
 * rebuilds the adapter with local-only fonts first and the sorted server fonts after. A
 * server-reported failure and a network failure both end in an error dialog whose retry button
 * reissues the same request. updateLoading keeps the progress bar and the swipe indicator in step
 * with the request.
 */
package io.casper.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.adapter.FontAdapter;
import io.casper.android.manager.FontManager;
import io.casper.android.manager.LearntPreferences;
import io.casper.android.api.request.FontsRequest;
import io.casper.android.api.response2.FontsResponse;
import io.casper.android.api.response.model.DownloadedFile;
import io.casper.android.api.response.model.FontEntry;
import io.casper.android.net.http.callback.HttpCallback;
import io.casper.android.ui.DividerItemDecoration;
import io.casper.android.util.UiUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FontsFragment extends Fragment {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private FontAdapter mAdapter;
    private FontManager mFontManager;
    private LearntPreferences mLearnManager;
    private ProgressBar mProgressBar;
    private TextView mEmptyText;
    private boolean mSelectMode;

    private SwipeRefreshLayout mRefreshView;

    private FontAdapter.FontSelectListener mListener;

    /**
     * Returns this so the setters can be chained after construction.
     */
    public FontsFragment setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;

        return this;
    }

    /**
     * Must be called before onCreateView, because that is where the listener is copied into the
     * newly built adapter; a later call does not reach the adapter.
     */
    public FontsFragment setListener(FontAdapter.FontSelectListener listener) {
        mListener = listener;

        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        mLearnManager = new LearntPreferences(mContext);
        mFontManager = new FontManager(mContext);

        View view = inflater.inflate(R.layout.fragment_fonts, container, false);

        mRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.refreshView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mEmptyText = (TextView) view.findViewById(R.id.emptyText);

        mRefreshView.setColorSchemeColors(mContext.getResources().getColor(R.color.theme_primary));

        UiUtils.setProgressBarColorFilter(mProgressBar, UiUtils.THEME_COLOUR_FILTER);

        // Setup our RecyclerView
        mLayoutManager = new LinearLayoutManager(mContext);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));

        // A pull-down reruns the whole load; updateLoading(false) stops the swipe indicator when
        // the request ends, whether it succeeds or fails.
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFonts();
            }
        });

        mAdapter = new FontAdapter(mContext);
        mAdapter.clear();

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(mListener);

        // The first load starts as soon as the view exists, so the list fills without any user
        // action.
        loadFonts();

        return view;
    }

    public void loadFonts() {
        // Local fonts are read before the request is sent, so the result reflects the files on
        // disk at that moment; a retry from the error dialog reuses this same snapshot.
        final List<Pair<String, File>> downloadedFonts = mFontManager.listFonts();

        updateLoading(true);

        final FontsRequest fontsRequest = new FontsRequest(mContext);
        fontsRequest.executeAsync(new HttpCallback<FontsResponse>() {
            @Override
            public void onSuccess(Response response, FontsResponse data) {
                updateLoading(false);

                if (data.isSuccess()) {
                    // Clearing only on success keeps the old list on screen when a refresh fails.
                    mAdapter.clear();

                    List<FontEntry> fonts = data.getFonts();
                    Collections.sort(fonts);

                    // Local fonts go first, each skipped when fonts.contains reports a matching
                    // server entry, so a font found in both places is listed once, as the server
                    // entry. Example: local {A, B} and server {B, C}, with B comparing equal,
                    // gives A, B, C.
                    for (Pair<String, File> font : downloadedFonts) {
                        DownloadedFile download = new DownloadedFile(font.first, font.second);

                        if (!fonts.contains(download))
                            mAdapter.addFont(download);
                    }

                    for (FontEntry font : fonts) {
                        mAdapter.addFont(font);
                    }

                    // INVISIBLE rather than GONE keeps the empty text's layout space reserved.
                    if (mAdapter.getItemCount() == 0)
                        mEmptyText.setVisibility(View.VISIBLE);
                    else
                        mEmptyText.setVisibility(View.INVISIBLE);
                }
                else {
                    // A response the server marks unsuccessful is routed through onFailure with
                    // the server's message, so the user gets the same retry dialog as for a
                    // network error.
                    onFailure(null, new Exception(data.getMessage()));
                }
            }

            @Override
            public void onFailure(Response response, Throwable exception) {
                updateLoading(false);

                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                builder.title(R.string.title_error_occurred);
                builder.content(exception.getMessage());
                builder.positiveText(R.string.button_retry);
                builder.negativeText(R.string.button_cancel);
                // Inside the button callback, this would refer to the ButtonCallback, so the HTTP
                // callback is captured here to reissue the same request with the same success and
                // failure handling.
                final HttpCallback<FontsResponse> httpCallback = this;
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        updateLoading(true);

                        fontsRequest.executeAsync(httpCallback);
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * The progress bar appears only when loading into an empty list; when items are already shown,
     * the swipe indicator alone marks the refresh. Passing true never hides anything, and passing
     * false hides both indicators.
     */
    public void updateLoading(boolean loading) {
        if(loading && mAdapter.getItemCount() == 0)
            mProgressBar.setVisibility(View.VISIBLE);

        if(!loading) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mRefreshView.setRefreshing(false);
        }
    }
}
