/*
 * The entry screen for Imoji inside the editor: a search box, a banner ad and a list of
 * categories. Pressing Done or the search button with a query, or tapping a category, builds an
 * ImojiGridFragment and asks the EditorActivity host to replace this screen with it. Categories
 * load with the progress bar showing, through one ImojiApi request whose callback either fills the
 * adapter or opens a retry or cancel dialog. The host must be an EditorActivity, since back
 * navigation, category taps and search all cast to it.
 */
package io.casper.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvizo.imoji.sdk.Callback;
import com.jalvizo.imoji.sdk.ImojiApi;
import com.jalvizo.imoji.sdk.ImojiCategory;

import io.casper.android.R;
import io.casper.android.activity.EditorActivity;
import io.casper.android.adapter.ImojiCategoryAdapter;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.util.UiUtils;

import java.util.List;

public class ImojiPickerFragment extends Fragment {

    private Context mContext;

    private Toolbar mToolbar;
    private Callback mCallback;
    private EditText mSearchText;
    private ImageButton mSearchButton;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayoutManager mLayoutManager;
    private ImojiCategoryAdapter mAdapter;

    private RoutingPreferences mRoutingManager;
    private CasperAdManager mAdManager;

    public ImojiPickerFragment() {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        // The ad manager and routing preferences are rebuilt with each view from the current
        // activity.
        mAdManager = new CasperAdManager(mContext);
        mRoutingManager = new RoutingPreferences(mContext);

        View rootView = inflater.inflate(R.layout.fragment_imoji_picker, container, false);

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        mSearchText = (EditText) rootView.findViewById(R.id.searchText);
        mSearchButton = (ImageButton) rootView.findViewById(R.id.imageButton);

        mAdManager.showBannerAd((LinearLayout)rootView.findViewById(R.id.adView));

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action starts a search. For any other action the listener returns
                // false, so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        mToolbar.setTitle(R.string.title_imoji);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditorActivity) mContext).onBackPressed();
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        mLayoutManager = new LinearLayoutManager(mContext);
        // A tapped category's id becomes the grid's search query and its title the toolbar title;
        // the grid is handed to the host's replaceFragment.
        mAdapter = new ImojiCategoryAdapter(mContext, new ImojiCategoryAdapter.CategoryCallback() {
            @Override
            public void onCategorySelected(ImojiCategory category) {

                // Create grid fragment
                ImojiGridFragment fragment = ImojiGridFragment.newInstance(category.getId(), category.getTitle());

                EditorActivity editorActivity = ((EditorActivity) mContext);
                editorActivity.replaceFragment(fragment);
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The bar is hidden only after a successful category response.
        mProgressBar.setVisibility(View.VISIBLE);

        mCallback = new Callback() {

            @Override
            public void onSuccess(Object response) {
                // Success is assumed to carry a list of ImojiCategory and failure a String
                // message; neither cast is checked.
                List<ImojiCategory> imojiCategories = (List<ImojiCategory>) response;
                showCategories(imojiCategories);
            }

            @Override
            public void onFailure(Object response) {
                String outcome = (String) response;
                showError(outcome);
            }

            public void showCategories(List<ImojiCategory> categories) {
                // Clearing before adding keeps a retried request from duplicating categories.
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
                        // Retry reuses mCallback, so the next result goes through the same two
                        // paths.
                        ImojiApi.with(mContext).getImojiCategories(mCallback);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel finishes the whole host activity, not just this fragment.
                        super.onNegative(dialog);
                        ((Activity) mContext).finish();
                    }
                });

                DialogWrapper dialogWrapper = new DialogWrapper(builder.build());
                dialogWrapper.show();
            }
        };

        // The request starts on every view creation, since the fragment is retained but its views
        // are not.
        ImojiApi.with(mContext).getImojiCategories(mCallback);


        // Ad setup
        CasperAdManager adManager = new CasperAdManager(mContext);
        LinearLayout adView = (LinearLayout)rootView.findViewById(R.id.adView);
        adManager.showBannerAd(adView);

        return rootView;
    }

    /**
     * Starts a search from the text in the box. An empty box only calls performClick on the field
     * and sends no request.
     */
    public void performSearch() {

        String searchQuery = mSearchText.getText().toString();

        if (searchQuery.length() == 0) {
            mSearchText.performClick();
        } else {
            // The box is cleared and the keyboard hidden before the grid replaces this screen.
            mSearchText.setText("");
            UiUtils.hideKeyboard(mContext, mSearchText);

            // Create grid fragment
            ImojiGridFragment fragment = ImojiGridFragment.newInstanceForQuery(searchQuery);

            // The query goes to the grid as its search query with no title, so the grid's toolbar
            // shows the query.
            EditorActivity editorActivity = ((EditorActivity) mContext);
            editorActivity.replaceFragment(fragment);
        }

    }
}
