/*
 * Lists Imoji categories and opens a grid for the chosen one. onCreateView wires a RecyclerView to
 * an ImojiCategoryAdapter, shows the progress bar and asks ImojiApi for the categories through one
 * callback. On success the list replaces the adapter contents and the bar hides. On failure a
 * dialog offers retry, which reuses the same callback, or cancel, which finishes the host
 * activity. Picking a category builds an ImojiGridFragment and hands it to the host's
 * showFragment.
 */
package io.casper.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvizo.imoji.sdk.Callback;
import com.jalvizo.imoji.sdk.ImojiApi;
import com.jalvizo.imoji.sdk.ImojiCategory;

import io.casper.android.R;
import io.casper.android.activity.EditorActivity;
import io.casper.android.activity.ImojiActivity;
import io.casper.android.adapter.ImojiCategoryAdapter;
import io.casper.android.dialog2.DialogWrapper;

import java.util.List;

public class ImojiCategoriesFragment extends Fragment {

    private Context mContext;

    private Callback mCallback;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayoutManager mLayoutManager;
    private ImojiCategoryAdapter mAdapter;

    public ImojiCategoriesFragment() {
        // Retained across configuration changes, but each new view still sends its own category
        // request.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host is an EditorActivity or an ImojiActivity; the category callback shows the grid in it.
        mContext = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_imoji_categories, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        mLayoutManager = new LinearLayoutManager(mContext);
        // Category taps come back through this callback. The category id becomes the grid
        // fragment's search query and the category title becomes its toolbar title.
        mAdapter = new ImojiCategoryAdapter(mContext, new ImojiCategoryAdapter.CategoryCallback() {
            @Override
            public void onCategorySelected(ImojiCategory category) {

                // Create grid fragment
                ImojiGridFragment fragment = ImojiGridFragment.newInstance(category.getId(), category.getTitle());

                // Any host that is not an EditorActivity is cast to ImojiActivity, so another host
                // type would throw ClassCastException here.
                if (mContext instanceof EditorActivity) {
                    EditorActivity editorActivity = ((EditorActivity) mContext);
                    editorActivity.showFragment(fragment);
                } else {
                    ((ImojiActivity) mContext).showFragment(fragment);
                }
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The bar stays visible until a successful response arrives; after a failure it keeps
        // showing behind the dialog.
        mProgressBar.setVisibility(View.VISIBLE);

        mCallback = new Callback() {

            @Override
            public void onSuccess(Object response) {
                // The response type is not checked: success is assumed to carry a list of
                // ImojiCategory and failure a String message.
                List<ImojiCategory> imojiCategories = (List<ImojiCategory>) response;
                showCategories(imojiCategories);
            }

            @Override
            public void onFailure(Object response) {
                String outcome = (String) response;
                showError(outcome);
            }

            public void showCategories(List<ImojiCategory> categories) {
                // Clearing first makes a retried request replace the list rather than append to
                // it.
                mAdapter.clear();
                mAdapter.addCategories(categories);
                mProgressBar.setVisibility(View.GONE);
            }

            public void showError(String error) {

                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);

                builder.title(R.string.title_error_occurred);
                builder.content(error);
                builder.positiveText(R.string.button_retry);
                builder.negativeText(R.string.button_cancel);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Retry sends the same request with the same callback, so its outcome goes
                        // through the same success and failure paths.
                        ImojiApi.with(mContext).getImojiCategories(mCallback);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        ((Activity) mContext).finish();
                    }
                });

                DialogWrapper dialogWrapper = new DialogWrapper(builder.build());
                dialogWrapper.show();
            }
        };

        // The first request. It runs on every view creation because the views, unlike the
        // fragment, are not retained.
        ImojiApi.with(mContext).getImojiCategories(mCallback);

        return rootView;
    }
}
