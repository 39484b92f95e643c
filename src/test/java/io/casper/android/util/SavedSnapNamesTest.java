package io.casper.android.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.casper.android.util.comparator.FileNameComparator;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The rules LoadSavedSnapsTask groups saved snaps by: the username is the name before the LAST
 * '_', and name order puts each user's oldest file first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavedSnapNamesTest {

    @Test
    public void usernameIsSplitAtTheLastUnderscore() {
        assertEquals("ann_b", new SavedSnapFilenameParser("ann_b_1452000000000.jpg").getUsername());
        assertEquals("ann", new SavedSnapFilenameParser("ann_1452000000000.mp4").getUsername());
        assertEquals("plain", new SavedSnapFilenameParser("plain.jpg").getUsername());
    }

    @Test
    public void eachUsersOldestFileComesFirst() {
        File[] files = {new File("ann_1452000000002.jpg"), new File("ann_b_1452000000000.jpg"),
                new File("ann_1452000000001.mp4"), new File("ann_b_1451999999999.mp4")};
        Arrays.sort(files, new FileNameComparator());
        assertEquals("ann_1452000000001.mp4", files[0].getName());
        assertEquals("ann_1452000000002.jpg", files[1].getName());
        assertEquals("ann_b_1451999999999.mp4", files[2].getName());
    }
}
