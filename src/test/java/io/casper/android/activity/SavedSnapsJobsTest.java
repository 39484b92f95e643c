package io.casper.android.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import io.casper.android.R;
import io.casper.android.database.AccountTable;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.SnapFiles;
import io.casper.android.model.Account;
import io.casper.android.ui.VerticalViewPager;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saved snaps: one tile per person, a tile opens that person's grid, a grid tile opens the
 * vertical swipe at that file.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedSnapsJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void tilesOpenGridThenSwipe() throws Exception {
        // An active account is stored before the saved snaps screens open.
        new AccountStore(mContext).setActiveAccountId(AccountTable.getInstance().insert(new Account("me", "token")));
        File folder = new SnapFiles(mContext).mSavedSnapsFolder;
        // Names are user_timestamp; "ann" and "anna" share a prefix but must give two tiles, ann
        // with two files.
        for (String name : new String[] {"ann_1452000000001.jpg", "ann_1452000000002.jpg", "anna_1452000000003.jpg"}) {
            new File(folder, name).createNewFile();
        }

        SavedSnapsActivity saved = Robolectric.buildActivity(SavedSnapsActivity.class).setup().get();
        GridView tiles = loaded((GridView) saved.findViewById(R.id.gridview), 2);
        // Tile 0 is ann.
        tiles.getAdapter().getView(0, null, tiles).performClick();
        Intent toGrid = shadowOf(saved).getNextStartedActivity();
        assertEquals("ann", toGrid.getStringExtra(UsernameSavedSnapsActivity.KEY_USERNAME));

        UsernameSavedSnapsActivity user = Robolectric.buildActivity(UsernameSavedSnapsActivity.class, toGrid).setup().get();
        GridView grid = loaded((GridView) user.findViewById(R.id.gridview), 2);
        // Opening grid position 1 must start the swipe on item 1 of ann's two files.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent toSwipe = shadowOf(user).getNextStartedActivity();

        SwipeUsernameSavedSnapActivity swipe = Robolectric.buildActivity(SwipeUsernameSavedSnapActivity.class, toSwipe).setup().get();
        VerticalViewPager pager = (VerticalViewPager) swipe.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertFalse(swipe.isFinishing());
    }

    @Test
    public void leavingWhileLoadingDismissesTheDialog() {
        // The loads stay pending, as when the user leaves before they finish.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
            }
        });
        ActivityController<SavedSnapsActivity> saved = Robolectric.buildActivity(SavedSnapsActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Destroying the activity must dismiss its progress dialog even though the load never
        // returned.
        saved.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Intent intent = new Intent(mContext, UsernameSavedSnapsActivity.class).putExtra(UsernameSavedSnapsActivity.KEY_USERNAME, "ann");
        Robolectric.buildActivity(UsernameSavedSnapsActivity.class, intent).setup().pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The grid once its loader has delivered the given number of tiles. */
    private static GridView loaded(final GridView grid, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for at least the count, then the assertion below rejects any extra tiles.
                return grid.getAdapter().getCount() >= count;
            }
        });
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }
}
