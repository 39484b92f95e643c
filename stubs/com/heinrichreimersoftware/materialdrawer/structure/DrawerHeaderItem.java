/*
 * Stand-in for the materialdrawer library's section header (com.heinrichreimersoftware; no
 * registry serves it): a title row that can't be clicked.
 */
package com.heinrichreimersoftware.materialdrawer.structure;

public class DrawerHeaderItem extends DrawerItem {

    private String mTitle;

    public DrawerHeaderItem setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }
}
