package io.casper.android.media.response;

import android.app.Application;
import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import io.casper.android.api.model.Snap;
import io.casper.android.manager.InternalCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;
import okio.BufferedSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnapBlobResponseParserTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Reads the same cache files the parser writes, so the test can inspect what was stored.
     */
    private final InternalCacheManager mCache = new InternalCacheManager(mContext);

    @Test
    public void zippedSnapIsSplitIntoMediaAndOverlayPerSnap() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        // Entries are routed by name: media~ to the media file, overlay~ to the overlay file.
        // "readme" sits between them to show an unknown entry is dropped without stopping later
        // entries.
        for (String[] entry : new String[][]{{"media~1.zip.nomedia", "video"}, {"readme", "skipped"}, {"overlay~1.zip.nomedia", "png"}}) {
            out.putNextEntry(new ZipEntry(entry[0]));
            out.write(entry[1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        // The helper makes zipped snaps videos and plain ones images.
        Snap zipped = snap("7r", true);
        Snap plain = snap("8r", false);

        // A non-null result means the blob was taken in and stored.
        assertNotNull(new SnapBlobResponseParser(mContext, zipped).parseSnapBlob(
                ResponseBody.create(MediaType.parse("application/zip"), zip.toByteArray())));
        assertNotNull(new SnapBlobResponseParser(mContext, plain).parseSnapBlob(
                ResponseBody.create(MediaType.parse("image/jpeg"), "photo")));

        assertEquals("video", FileUtils.readFileToString(mCache.getMediaFile(zipped)));
        assertEquals("png", FileUtils.readFileToString(mCache.getOverlayFile(zipped)));
        // each snap has its own cache file
        assertEquals("photo", FileUtils.readFileToString(mCache.getMediaFile(plain)));
        // A plain body yields only the media file, and no overlay is created.
        assertFalse(mCache.getOverlayFile(plain).exists());
    }

    @Test
    public void truncatedBodyGivesNoMedia() throws Exception {
        Snap snap = snap("9r", false);
        // Claims 100 bytes but holds only the 9 of "only part", like a transfer cut short.
        ResponseBody truncated = new ResponseBody() {
            public MediaType contentType() {
                // No content type, so nothing in the header says what the body is.
                return null;
            }

            public long contentLength() {
                return 100;
            }

            public BufferedSource source() throws IOException {
                return new Buffer().writeUtf8("only part");
            }
        };

        // No result and nothing cached: a short body must not leave a partial file that counts as
        // cached.
        assertNull(new SnapBlobResponseParser(mContext, snap).parseSnapBlob(truncated));
        assertFalse(mCache.isSnapCached(snap));
    }

    private static Snap snap(String id, boolean zipped) {
        Snap snap = new Snap();
        snap.setId(id);
        snap.setZipped(zipped);
        snap.setType(zipped ? Snap.TYPE_VIDEO : Snap.TYPE_IMAGE);
        return snap;
    }
}
