/*
 * Stand-in for the MaterialTabs library's tab (it.neokree; no registry serves it): an icon cell
 * of the stand-in MaterialTabHost, with a bar under it while it is selected.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MaterialTab {

    private final FrameLayout mView;
    private final ImageView mIcon;
    private final View mIndicator;
    private MaterialTabListener mTabListener;
    private int mPosition;

    MaterialTab(Context context, final MaterialTabHost host) {
        mView = new FrameLayout(context);
        mIcon = new ImageView(context);
        mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mIcon.setPadding(padding, padding, padding, padding);
        mView.addView(mIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mIndicator = new View(context);
        mIndicator.setBackgroundColor(Color.WHITE);
        mView.addView(mIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                padding / 4, Gravity.BOTTOM));
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onTabClicked(MaterialTab.this);
            }
        });
        setSelected(false);
    }

    public MaterialTab setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener tabListener) {
        mTabListener = tabListener;
        return this;
    }

    public int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    MaterialTabListener getTabListener() {
        return mTabListener;
    }

    View getView() {
        return mView;
    }

    void setSelected(boolean selected) {
        mIndicator.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        mIcon.setAlpha(selected ? 1f : 0.6f);
    }
}
