package io.casper.android.fragments.filter;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import java.io.File;

/**
 * Makes the swipe page of a saved filter file (a PNG of the Filters folder), laid over the whole
 * canvas.
 */
public class SavedMediaFilterFactory {

    public static Fragment create(File file) {
        // A file-scheme URI string, which the page loads the same way as a URL.
        return FilterFragment.newInstance(Uri.fromFile(file).toString(), Gravity.FILL);
    }
}
