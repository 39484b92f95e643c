package io.casper.android.media.files;

import java.io.File;

/**
 * The files that a downloaded snap or story blob was unpacked into: the media and, for zipped
 * blobs, the overlay.
 */
public class MediaFileHolder {

    private File mMediaFile;
    /**
     * Stays null until setOverlayFile is called, as for blobs that were not zipped.
     */
    private File mOverlayFile;

    public void setMediaFile(File mediaFile) {
        mMediaFile = mediaFile;
    }

    public void setOverlayFile(File overlayFile) {
        mOverlayFile = overlayFile;
    }
}
