/*
 * Stand-in for the MaterialTabs library's tab bar (it.neokree; no registry serves it): a row of
 * equal icon tabs. A tap selects the tab and tells the listeners (unselected, then selected, or
 * reselected for the current tab); setSelectedNavigationItem only moves the selection mark.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> mTabs = new ArrayList<>();
    private int mSelected = -1;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext(), this);
    }

    public void addTab(MaterialTab tab) {
        tab.setPosition(mTabs.size());
        mTabs.add(tab);
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (mSelected < 0) {
            setSelectedNavigationItem(0);
        }
    }

    public void setSelectedNavigationItem(int position) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        for (MaterialTab tab : mTabs) {
            tab.setSelected(tab.getPosition() == position);
        }
        mSelected = position;
    }

    void onTabClicked(MaterialTab tab) {
        if (tab.getPosition() == mSelected) {
            if (tab.getTabListener() != null) {
                tab.getTabListener().onTabReselected(tab);
            }
            return;
        }
        MaterialTab old = mSelected >= 0 ? mTabs.get(mSelected) : null;
        setSelectedNavigationItem(tab.getPosition());
        if (old != null && old.getTabListener() != null) {
            old.getTabListener().onTabUnselected(old);
        }
        if (tab.getTabListener() != null) {
            tab.getTabListener().onTabSelected(tab);
        }
    }
}
