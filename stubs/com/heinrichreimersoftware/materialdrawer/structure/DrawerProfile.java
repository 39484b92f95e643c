/*
 * Stand-in for the materialdrawer library's profile (com.heinrichreimersoftware; no registry
 * serves it): one account shown at the top of the stand-in DrawerView.
 */
package com.heinrichreimersoftware.materialdrawer.structure;

import android.graphics.drawable.Drawable;

public class DrawerProfile {

    public interface OnProfileSwitchListener {
        void onSwitch(DrawerProfile oldProfile, long oldId, DrawerProfile newProfile, long newId);
    }

    private long mId;
    private Drawable mAvatar;
    private String mName;
    private String mDescription;
    private Drawable mBackground;

    public DrawerProfile setId(long id) {
        mId = id;
        return this;
    }

    public DrawerProfile setAvatar(Drawable avatar) {
        mAvatar = avatar;
        return this;
    }

    public DrawerProfile setName(String name) {
        mName = name;
        return this;
    }

    public DrawerProfile setDescription(String description) {
        mDescription = description;
        return this;
    }

    public DrawerProfile setBackground(Drawable background) {
        mBackground = background;
        return this;
    }

    public long getId() {
        return mId;
    }

    public Drawable getAvatar() {
        return mAvatar;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public Drawable getBackground() {
        return mBackground;
    }
}
