package io.casper.android.util;

/**
 * Reads a saved snap's file name, "&lt;username&gt;_&lt;timestamp&gt;.&lt;ext&gt;" (see SnapFiles). Usernames
 * may contain '_', so the name is split at its last '_'.
 */
public class SavedSnapFilenameParser {

    private String mFileName;

    public SavedSnapFilenameParser(String fileName) {
        mFileName = fileName;
    }

    /**
     * The part before the last '_'; a name without '_' gives the name without its extension.
     */
    public String getUsername() {
        // The last '_' comes right before the timestamp, so "a_b_123.jpg" gives "a_b".
        int underscore = mFileName.lastIndexOf('_');
        if (underscore >= 0) {
            return mFileName.substring(0, underscore);
        }
        // Reached only without any '_'. "alice.jpg" gives "alice", and a name without '.' comes
        // back whole.
        int dot = mFileName.lastIndexOf('.');
        return dot >= 0 ? mFileName.substring(0, dot) : mFileName;
    }
}
