/*
 * Stand-in for the materialdrawer library's item (com.heinrichreimersoftware; no registry serves
 * it): an image, a text and a click listener, shown as one row of the stand-in DrawerView.
 */
package com.heinrichreimersoftware.materialdrawer.structure;

import android.graphics.drawable.Drawable;

public class DrawerItem {

    public interface OnItemClickListener {
        void onClick(DrawerItem item, long id, int position);
    }

    private Drawable mImage;
    private String mTextPrimary;
    private OnItemClickListener mOnItemClickListener;

    public DrawerItem setImage(Drawable image) {
        mImage = image;
        return this;
    }

    public DrawerItem setTextPrimary(String textPrimary) {
        mTextPrimary = textPrimary;
        return this;
    }

    public DrawerItem setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public Drawable getImage() {
        return mImage;
    }

    public String getTextPrimary() {
        return mTextPrimary;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }
}
