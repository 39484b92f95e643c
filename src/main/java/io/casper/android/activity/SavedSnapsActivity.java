/*
 * Lists saved snaps in a grid. onCreate attaches an empty SavedSnapsAdapter, shows a progress
 * dialog and starts LoadSavedSnapsTask, whose callback dismisses the dialog and adds each loaded
 * name-and-file pair to the adapter. Banner and interstitial ads are requested during creation,
 * and the home button finishes the activity.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.adapter2.SavedSnapsAdapter;
import io.casper.android.login.LoadSavedSnapsTask;
import io.casper.android.manager.CasperAdManager;

import java.io.File;
import java.util.List;

public class SavedSnapsActivity extends BaseActivity {
    private Context mContext;
    private CasperAdManager mAdManager;
    private Toolbar mToolbar;
    private GridView mGridView;
    private MaterialDialog mProgressDialog;

    /**
     * Starts empty and is filled only by the load callback, so the grid shows nothing until
     * loading ends.
     */
    private SavedSnapsAdapter mSavedSnapsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_snaps);

        mContext = SavedSnapsActivity.this;
        mAdManager = new CasperAdManager(mContext);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mGridView = (GridView) findViewById(R.id.gridview);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSavedSnapsAdapter = new SavedSnapsAdapter(mContext);
        mGridView.setAdapter(mSavedSnapsAdapter);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.progress(true, 0);
        builder.content(mContext.getString(
                R.string.info_one_moment));

        mProgressDialog = builder.build();
        // The dialog is shown before the task starts, so onLoaded can always dismiss it; onDestroy
        // dismisses it when the screen goes first.
        mProgressDialog.show();

        // The adapter and dialog are created above, before the task starts, so the callback can
        // use both directly.
        LoadSavedSnapsTask loadSavedSnapsTask = new LoadSavedSnapsTask(
                mContext,
                new LoadSavedSnapsTask.LoadCallback() {

                    @Override
                    public void onLoaded(List<Pair<String, File>> list) {
                        mProgressDialog.dismiss();

                        // Pairs are added one at a time in the order the task returns them, and an
                        // empty list leaves the grid empty.
                        for (Pair<String, File> pair : list) {
                            mSavedSnapsAdapter.add(pair);
                        }
                    }
                }
        );
        loadSavedSnapsTask.execute();

        mAdManager.showBannerAd(
                (LinearLayout) findViewById(R.id.adView));

        mAdManager.showInterstitial();
    }

    @Override
    protected void onDestroy() {
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_saved_snaps, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home calls finish rather than onBackPressed, closing this screen straight away.
                finish();
                break;
            default:
                status = false;
                break;
        }

        return status;
    }
}
