/*
 * Lets the user find an Imoji by category or by text search and returns the chosen one to the
 * caller. The categories fragment is added once as the base of the container. Searches and
 * category picks add grid fragments on top and push each onto the back stack, so Back steps
 * through earlier grids to the categories. chooseImoji serializes the Imoji with Gson and finishes
 * with RESULT_OK, and the about menu item links to the Imoji download page.
 */
package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.jalvizo.imoji.sdk.Imoji;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.fragments.ImojiCategoriesFragment;
import io.casper.android.fragments.ImojiGridFragment;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.util.UiUtils;

public class ImojiActivity extends BaseActivity {

    /**
     * Result key for the chosen Imoji as a Gson JSON string, which the caller must deserialize
     * back into an Imoji.
     */
    public static final String KEY_IMOJI = "imoji";

    private Context mContext;
    private Toolbar mToolbar;
    private CasperAdManager mAdManager;
    private FrameLayout mFragmentContainer;
    private EditText mSearchText;
    private ImageButton mSearchButton;
    /**
     * The support fragment manager, cached here for search and showFragment.
     */
    private FragmentManager mFragmentManager;
    private RoutingPreferences mRoutingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imoji);

        mContext = this;
        mAdManager = new CasperAdManager(mContext);
        mRoutingManager = new RoutingPreferences(mContext);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        mSearchText = (EditText) findViewById(R.id.searchText);
        mSearchButton = (ImageButton) findViewById(R.id.imageButton);
        setSupportActionBar(mToolbar);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adView);
        mAdManager.showBannerAd(adLayout);

        mFragmentManager = getSupportFragmentManager();
        // After a re-creation the restored categories fragment is already in the container.
        if (savedInstanceState == null) {
            ImojiCategoriesFragment categoriesFragment = new ImojiCategoriesFragment();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(mFragmentContainer.getId(), categoriesFragment);
            transaction.commit();
        }

        // Only the Done keyboard action triggers a search; any other action returns false and
        // stays unhandled.
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
    }

    /**
     * An empty query does nothing. Otherwise the field is cleared and the keyboard hidden, then a
     * grid for the query is stacked with add rather than replace, so the fragments underneath stay
     * in the container.
     */
    public void search() {
        String query = mSearchText.getText().toString();
        if (query.length() == 0) {
            return;
        }
        mSearchText.setText("");
        UiUtils.hideKeyboard(mContext, mSearchText);

        ImojiGridFragment gridFragment = ImojiGridFragment.newInstanceForQuery(query);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(mFragmentContainer.getId(), gridFragment);
        // Each search is its own unnamed back-stack entry, so after three searches it takes three
        // presses of Back to return to the categories.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows a category's grid over the categories, as a search does.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(mFragmentContainer.getId(), fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Returns the chosen Imoji to the caller as JSON under KEY_IMOJI.
     */
    public void chooseImoji(Imoji imoji) {
        // The whole Imoji object is turned into JSON with a new Gson instance on each call.
        setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_IMOJI, new Gson().toJson(imoji)));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_imoji, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Download opens the Imoji URL from RoutingPreferences; Close only dismisses the
            // dialog.
            case R.id.action_imoji_about:
                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                builder.title(R.string.title_imoji_about);
                builder.content(R.string.info_about_imoji);
                builder.negativeText(R.string.button_close);
                builder.positiveText(R.string.button_download);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(mRoutingManager.getImojiUrl())));
                    }
                });
                builder.show();
                break;
            default:
                // Items not matched here, the home button included, return false and go to the
                // default handling.
                handled = false;
                break;
        }
        return handled;
    }
}
