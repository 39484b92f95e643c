/*
 * Wraps a MaterialDialog so show and dismiss can be called without a null check: each call does
 * nothing when the dialog is null and prints, rather than throws, any exception the dialog raises.
 */
package io.casper.android.dialog2;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogWrapper {

    private MaterialDialog mMaterialDialog;

    public DialogWrapper(MaterialDialog materialDialog) {
        mMaterialDialog = materialDialog;
    }

    /**
     * Display the dialog
     */
    public void show() {
        if (mMaterialDialog != null) {
            try {
                mMaterialDialog.show();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Close the dialog
     */
    public void dismiss() {
        if (mMaterialDialog != null) {
            try {
                mMaterialDialog.dismiss();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
