package io.casper.android.login;

import android.app.Application;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.casper.android.manager.SnapFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Saved snaps are grouped per person by the exact username of the file name: one tile per person,
 * and a person's grid holds only that person's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavedSnapsTasksTest {

    @Test
    public void groupsPerPersonWithTheExactName() throws Exception {
        File folder = new SnapFiles(RuntimeEnvironment.getApplication()).mSavedSnapsFolder;
        // A name is the username, an underscore, a number and an extension. The username itself
        // may hold an underscore, as in "ann_b". "anna" must not fold into "ann", and the .txt
        // file is neither a photo nor a video.
        for (String name : new String[] {"ann_1452000000001.jpg", "ann_1452000000002.mp4", "anna_1452000000003.jpg",
                "ann_b_1452000000004.jpg", "ann_1452000000005.txt"}) {
            new File(folder, name).createNewFile();
        }

        List<String> tiles = new ArrayList<String>();
        for (Pair<String, File> tile : new LoadSavedSnapsTask(RuntimeEnvironment.getApplication(), null).loadSavedSnaps()) {
            tiles.add(tile.first + "=" + tile.second.getName());
        }
        // Tiles are sorted by username, and each shows the person's first file.
        assertEquals("[ann=ann_1452000000001.jpg, ann_b=ann_b_1452000000004.jpg, anna=anna_1452000000003.jpg]",
                tiles.toString());

        List<String> grid = new ArrayList<String>();
        for (File file : new LoadUserSavedSnapsTask(RuntimeEnvironment.getApplication(), "ann", null).loadUserSavedSnaps()) {
            grid.add(file.getName());
        }
        // The grid for "ann" leaves out "anna", "ann_b" and the .txt file.
        assertEquals("[ann_1452000000001.jpg, ann_1452000000002.mp4]", grid.toString());
    }
}
