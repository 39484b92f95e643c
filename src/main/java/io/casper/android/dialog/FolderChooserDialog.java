package io.casper.android.dialog;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import io.casper.android.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user walk the storage folders, starting at the external storage root: the list holds
 * ".." (up) and the sub-folders of the folder shown in the title; "choose" hands that folder on.
 */
public class FolderChooserDialog {

    /**
     * The folder named in the title; changed by every tap and handed on by "choose".
     */
    private File mFolder;
    /**
     * Rebuilt by every listItems call; its indexes match the list rows that follow the ".." row.
     */
    private File[] mSubFolders;
    private Callback mCallback;

    public FolderChooserDialog() {
        mFolder = Environment.getExternalStorageDirectory();
    }

    public void show(final Activity activity, Callback callback) {
        mCallback = callback;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(mFolder.getAbsolutePath());
        builder.items(listItems(activity));
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // ".." comes first whenever the folder has a parent
                int first = mFolder.getParentFile() != null ? 1 : 0;
                // With a parent, row 0 is ".." and row 3 is mSubFolders[2]. At the root there is
                // no "..", so row 0 is mSubFolders[0].
                mFolder = which < first ? mFolder.getParentFile() : mSubFolders[which - first];
                dialog.setTitle(mFolder.getAbsolutePath());
                // listItems must run after mFolder changes, or mSubFolders would not match the
                // rows just shown.
                dialog.setItems(listItems(activity));
            }
        });
        // a tap on a folder opens it rather than closing the dialog
        builder.autoDismiss(false);
        builder.positiveText(R.string.button_choose);
        builder.negativeText(R.string.button_cancel);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                // Hands on the folder shown in the title, not a tapped row.
                mCallback.onFolderSelected(mFolder);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private CharSequence[] listItems(Activity activity) {
        File[] folders = mFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        // listFiles gives null when the folder cannot be read. The list then holds only "..", if
        // there is a parent.
        mSubFolders = folders != null ? folders : new File[0];
        Arrays.sort(mSubFolders, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Case-insensitive, so "b" sorts before "C".
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        List<CharSequence> items = new ArrayList<CharSequence>();
        if (mFolder.getParentFile() != null) {
            items.add(activity.getString(R.string.folder_parent));
        }
        for (File folder : mSubFolders) {
            items.add(folder.getName());
        }
        return items.toArray(new CharSequence[items.size()]);
    }

    public interface Callback {
        void onFolderSelected(File folder);
    }
}
