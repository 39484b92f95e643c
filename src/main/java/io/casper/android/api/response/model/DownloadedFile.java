package io.casper.android.api.response.model;

import java.io.File;

/**
 * A font file found in the fonts folder, listed by its name.
 */
public class DownloadedFile extends FontEntry {

    private File mFile;

    /**
     * Only the name is set; getDownload stays null for a file found locally.
     */
    public DownloadedFile(String name, File file) {
        setName(name);
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
