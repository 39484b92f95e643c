package io.casper.android.ui;

import android.content.Context;

/**
 * A line between the rows of a RecyclerView, drawn with the theme's list divider; the orientation
 * is LinearLayoutManager's HORIZONTAL (0) or VERTICAL (1).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
