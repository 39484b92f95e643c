/*
 * Lists the saved files of one username in a grid titled with a display string, loading the files
 * in a background task while a progress dialog is shown. onCreate builds an empty adapter, shows
 * the dialog and starts LoadUserSavedSnapsTask with the username. The task's callback closes the
 * dialog and adds the returned files to the adapter one at a time. A banner and an interstitial ad
 * are requested after the task starts. The options menu comes from a menu resource, and home
 * closes the screen with finish.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.adapter2.UsernameSavedSnapsAdapter;
import io.casper.android.login.LoadUserSavedSnapsTask;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.LearntPreferences;

import java.io.File;
import java.util.List;

public class UsernameSavedSnapsActivity extends BaseActivity {

	/**
	 * Intent extra names for the username whose files are loaded and for the string used as title
	 * and adapter label.
	 */
	public static final String KEY_USERNAME = "username";
	public static final String KEY_DISPLAY = "display";

	private Context mContext;

	private String mUsername;
	private String mDisplay;

	private CasperAdManager mAdManager;
	private LearntPreferences mLearnManager;

	private Toolbar mToolbar;

	private MaterialDialog mProgressDialog;

	private UsernameSavedSnapsAdapter mUsernameSavedSnapsAdapter;
	private GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_username_saved_snaps);

		mContext = this;

		mAdManager = new CasperAdManager(mContext);
		mLearnManager = new LearntPreferences(mContext);

		mUsername = getIntent().getStringExtra(KEY_USERNAME);
		mDisplay = getIntent().getStringExtra(KEY_DISPLAY);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mGridView = (GridView) findViewById(R.id.gridview);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The title is set after the toolbar becomes the action bar, so the toolbar shows the
		// display string.
		setTitle(mDisplay);

		// The adapter starts empty and receives files only through the load callback below.
		mUsernameSavedSnapsAdapter = new UsernameSavedSnapsAdapter(mContext, mDisplay);
		mGridView.setAdapter(mUsernameSavedSnapsAdapter);

		MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
		builder.progress(true, 0);
		builder.content(mContext.getString(R.string.info_one_moment));
		mProgressDialog = builder.build();
		// The dialog is shown before the task starts and is dismissed in onLoaded, or in onDestroy
		// when the screen goes first.
		mProgressDialog.show();

		LoadUserSavedSnapsTask loadUserSavedSnapsTask = new LoadUserSavedSnapsTask(
				mContext, mUsername, new LoadUserSavedSnapsTask.LoadCallback() {

					@Override
					public void onLoaded(List<File> files) {
						// The dialog is closed before the files are added. An empty list leaves
						// the grid empty with the dialog gone.
						mProgressDialog.dismiss();

						for (File file : files) {
							mUsernameSavedSnapsAdapter.add(file);
						}
					}
				});

		loadUserSavedSnapsTask.execute();

		mAdManager.showBannerAd((LinearLayout) findViewById(R.id.adView));

		mAdManager.showInterstitial();
	}

	@Override
	protected void onDestroy() {
		// This runs before super.onDestroy, and dismiss is called here even when onLoaded has
		// already closed the dialog.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_username_saved_snaps, menu);

		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home ends this activity with finish, and any item other than home returns false.
			finish();
			break;
		default:
			result = false;
			break;
		}

		return result;
	}
}
