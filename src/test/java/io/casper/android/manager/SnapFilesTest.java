package io.casper.android.manager;

import android.app.Application;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import io.casper.android.api.model.Snap;
import io.casper.android.api.model.Story;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Saving snaps: the saved name and the scanned type agree, a snap neither sent nor received is
 * skipped, and cache copies are named by the story's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnapFilesTest {

    private final SnapFiles mSnapFiles = new SnapFiles(RuntimeEnvironment.getApplication());

    @Test
    public void savesUnderTheNameItsTypeGives() throws Exception {
        // The saved name is sender, underscore, sent timestamp, then the type's extension: "ann"
        // and 1452000000000 give ann_1452000000000.jpg.
        Snap request = snap("10r", Snap.TYPE_FRIEND_REQUEST);
        FileUtils.writeStringToFile(mSnapFiles.getMediaFile(request), "media");
        mSnapFiles.saveSnap(request);
        assertTrue(new File(mSnapFiles.mSavedSnapsFolder, "ann_1452000000000.jpg").exists());
        // The scanner is told image/jpeg, matching the .jpg name. A set of one means this is the
        // only file scanned.
        assertEquals(Collections.singleton("image/jpeg"), ShadowMediaScannerConnection.getSavedMimeTypes());

        Snap neither = snap("11", Snap.TYPE_IMAGE);
        FileUtils.writeStringToFile(mSnapFiles.getMediaFile(neither), "media");
        mSnapFiles.saveSnap(neither);
        // Still one file, so the second snap wrote nothing to the saved folder.
        assertEquals(1, mSnapFiles.mSavedSnapsFolder.list().length);
    }

    @Test
    public void storyCacheFilesAreNamedByStoryId() {
        Story first = new Story();
        first.setId("story-1");
        Story second = new Story();
        second.setId("story-2");
        // Distinct ids must give distinct cache files, or one story's cache would overwrite
        // another's.
        assertFalse(mSnapFiles.getStoryCacheFile(first).equals(mSnapFiles.getStoryCacheFile(second)));
    }

    /**
     * Every snap gets the same sender and sent timestamp, so saved names differ only by what the
     * type and id give.
     */
    private static Snap snap(String id, int type) {
        Snap snap = new Snap();
        snap.setId(id);
        snap.setType(type);
        snap.setSender("ann");
        snap.setSentTimestamp(1452000000000L);
        return snap;
    }
}
