package io.casper.android.fragments.filter;

import android.support.v4.app.Fragment;
import android.view.Gravity;

import io.casper.android.api.model.SnapFilter;

import java.util.List;

/**
 * Makes the swipe page of a geofilter: its image placed by the filter's first position (TOP_LEFT,
 * TOP, ... BOTTOM_RIGHT); a filter without a position covers the whole page.
 */
public class GeoFilterFactory {

    public static Fragment create(SnapFilter filter) {
        // The image string goes to the page as it is.
        return FilterFragment.newInstance(filter.getImage(), gravity(filter.getPosition()));
    }

    static int gravity(List<String> positions) {
        // Only the first position counts. A null or empty list is read as an empty position.
        String position = (positions == null || positions.isEmpty()) ? "" : positions.get(0);
        if (SnapFilter.POSITION_TOP_LEFT.equals(position)) {
            return Gravity.TOP | Gravity.LEFT;
        } else if (SnapFilter.POSITION_TOP.equals(position)) {
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (SnapFilter.POSITION_TOP_RIGHT.equals(position)) {
            return Gravity.TOP | Gravity.RIGHT;
        } else if (SnapFilter.POSITION_BOTTOM_LEFT.equals(position)) {
            return Gravity.BOTTOM | Gravity.LEFT;
        } else if (SnapFilter.POSITION_BOTTOM.equals(position)) {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (SnapFilter.POSITION_BOTTOM_RIGHT.equals(position)) {
            return Gravity.BOTTOM | Gravity.RIGHT;
        }
        // Any position not named above covers the whole page.
        return Gravity.FILL;
    }
}
