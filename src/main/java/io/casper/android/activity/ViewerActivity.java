package io.casper.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.google.gson.Gson;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.api.model.Snap;
import io.casper.android.api.model.Story;
import io.casper.android.fragments.ViewerFragment;

/**
 * Full-screen viewer for one snap or story. The intent carries "type" (0 snap, 1 story, as
 * ViewerFragment.TYPE_SNAP / TYPE_STORY) and "data", the item as JSON.
 */
public class ViewerActivity extends BaseActivity {

    public static final String KEY_TYPE = "type";
    public static final String KEY_DATA = "data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ensureLoggedIn has already started the launch screen and finished this one; nothing more
        // may run.
        if (!ensureLoggedIn()) {
            return;
        }

        // Full-screen is set before the content view.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_viewer);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState != null) {
            // Building the fragment again here would stack a second viewer on the restored one.
            return;
        }

        String data = getIntent().getStringExtra(KEY_DATA);
        Fragment fragment;

        // A missing type defaults to snap, and any value other than TYPE_STORY is treated as a
        // snap.
        if (getIntent().getIntExtra(KEY_TYPE, ViewerFragment.TYPE_SNAP) == ViewerFragment.TYPE_STORY) {
            fragment = ViewerFragment.newStoryInstance(new Gson().fromJson(data, Story.class));
        } else {
            fragment = ViewerFragment.newSnapInstance(new Gson().fromJson(data, Snap.class));
        }

        getSupportFragmentManager().beginTransaction()
                .add(R.id.viewerContainer, fragment)
                .commit();
    }
}
