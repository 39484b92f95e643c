/*
 * Shows Imoji search results in an endlessly scrolling grid, fetched one page at a time.
 * onCreateView resets paging, wires the grid's end-of-scroll callback and the API callback, then
 * asks for the first page. loadNextPage is the single entry point for requests; it checks mHasMore
 * and mIsLoadingMore so that at most one request is in flight and none is sent after the last
 * page. Each success appends the results and moves mOffset to the adapter's count, which the next
 * request uses as its offset. A failure shows a dialog whose retry calls loadNextPage again.
 */
package io.casper.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvizo.imoji.sdk.Callback;
import com.jalvizo.imoji.sdk.Imoji;
import com.jalvizo.imoji.sdk.ImojiApi;

import io.casper.android.R;
import io.casper.android.adapter.ImojiGridAdapter;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.ui.EndlessGridView;

import java.util.List;

public class ImojiGridFragment extends Fragment {

    private Callback mCallback;
    private Context mContext;

    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private EndlessGridView mGridView;
    private ImojiGridAdapter mAdapter;

    /**
     * The toolbar shows the title when it is non-empty and the search query otherwise.
     * newInstanceForQuery passes a null title, which TextUtils.isEmpty treats as empty.
     */
    private String mTitle = "";
    private String mSearchQuery = "";

    /**
     * mHasMore starts true and turns false once a page comes back shorter than the page size.
     */
    private boolean mHasMore = true;
    /**
     * Set while a request is in flight so that repeated end-of-scroll events do not send duplicate
     * requests; both callback paths clear it.
     */
    private boolean mIsLoadingMore = false;
    /**
     * The offset of the next page, kept equal to the adapter's count after each success.
     */
    private int mOffset = 0;
    /**
     * The page size sent with each request, also compared with each page's size to detect the last
     * page.
     */
    private int mResultsLimit = 25;

    public ImojiGridFragment() {
        setRetainInstance(true);
    }

    public void setSearchQuery(String searchQuery) {
        this.mSearchQuery = searchQuery;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_imoji_grid, container, false);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mGridView = (EndlessGridView) rootView.findViewById(R.id.gridView);

        mToolbar.setTitle(TextUtils.isEmpty(mTitle) ? mSearchQuery : mTitle);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });

        // A retained instance gets a new, empty adapter with each view, so paging starts over.
        mAdapter = new ImojiGridAdapter(mContext);
        mGridView.setAdapter(mAdapter);
        mOffset = 0;
        mHasMore = true;

        mProgressBar.setVisibility(View.VISIBLE);

        mGridView.setScrollCallback(new EndlessGridView.ScrollCallback() {
            @Override
            public void onEndReached() {
                loadNextPage();
            }
        });

        mCallback = new Callback() {

            @Override
            public void onSuccess(Object response) {
                List<Imoji> imojis = (List<Imoji>) response;
                showImojis(imojis);
            }

            @Override
            public void onFailure(Object response) {
                String outcome = (String) response;
                showError(outcome);
            }

            public void showImojis(List<Imoji> imojis) {

                mIsLoadingMore = false;
                mAdapter.setLoadingVisible(false);

                mAdapter.addImojis(imojis);
                mProgressBar.setVisibility(View.GONE);

                // For example, after one full page the adapter count is 25, so the next request
                // asks for items starting at offset 25.
                mOffset = mAdapter.getCount();

                // A short page is the last one, so later scrolls send no more requests.
                if (imojis.size() < mResultsLimit) {
                    // For example, 12 results against a limit of 25 end paging. A page of exactly
                    // 25 keeps it open, so a later request may return an empty page.
                    mHasMore = false;
                }

                // An empty page shows a toast.
                if (imojis.size() == 0) {
                    Toast.makeText(mContext, "No more to Load", Toast.LENGTH_SHORT).show();
                }
            }

            public void showError(String error) {

                // Clearing the flag and hiding the loading row first lets Retry, or a later
                // scroll, send the request again.
                mIsLoadingMore = false;
                mAdapter.setLoadingVisible(false);

                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);

                builder.title(R.string.title_error_occurred);
                builder.content(error);
                builder.positiveText(R.string.button_retry);
                builder.negativeText(R.string.button_cancel);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Retry asks for the same offset again, since mOffset moves only on
                        // success.
                        loadNextPage();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel does nothing beyond the default behaviour. The grid's items and
                        // paging state stay, so a later scroll can request the page again.
                        super.onNegative(dialog);
                    }
                });

                DialogWrapper dialogWrapper = new DialogWrapper(builder.build());
                dialogWrapper.show();
            }
        };

        loadNextPage();

        return rootView;
    }

    public void loadNextPage() {
        if (mHasMore && !mIsLoadingMore) {

            // The in-grid loading row appears only for later pages; the first page relies on the
            // progress bar.
            if (mAdapter.getCount() > 0) {
                mAdapter.setLoadingVisible(true);
            }

            mIsLoadingMore = true;
            // The result arrives through mCallback, which appends it and clears mIsLoadingMore.
            ImojiApi.with(mContext).search(mSearchQuery, mOffset, mResultsLimit, mCallback);
        }
    }

    public static ImojiGridFragment newInstanceForQuery(String searchQuery) {
        // No title is given, so the toolbar shows the query.
        return newInstance(searchQuery, null);
    }

    public static ImojiGridFragment newInstance(String searchQuery, String title) {

        ImojiGridFragment fragment = new ImojiGridFragment();
        fragment.setSearchQuery(searchQuery);
        fragment.setTitle(title);

        return fragment;
    }
}
