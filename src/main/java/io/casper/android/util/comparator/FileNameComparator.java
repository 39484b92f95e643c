package io.casper.android.util.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name. Saved snaps are named "&lt;username&gt;_&lt;timestamp&gt;", so one user's
 * files come together, oldest first.
 */
public class FileNameComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        // Plain String order is case-sensitive, and timestamps sort oldest first only while they
        // have the same number of digits.
        return a.getName().compareTo(b.getName());
    }
}
