package io.casper.android.ui;

/**
 * The loading cell at the end of a grid. All markers are equal, so a new one removes the one in
 * the list.
 */
public class LoadingMarker extends LoadingToken {

    @Override
    public boolean equals(Object o) {
        return o instanceof LoadingMarker;
    }

    @Override
    public int hashCode() {
        return LoadingMarker.class.hashCode();
    }
}
