package io.casper.android.dialog;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * The folder chooser walks into a sub-folder and back up with "..", and hands on the folder shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FolderChooserDialogTest {

    @Test
    public void walksFoldersAndHandsOnTheShownOne() {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "b").mkdirs();
        new File(root, "a/inner").mkdirs();
        final File[] chosen = new File[1];

        new FolderChooserDialog().show(Robolectric.buildActivity(Activity.class).setup().get(),
                new FolderChooserDialog.Callback() {
                    public void onFolderSelected(File folder) {
                        chosen[0] = folder;
                    }
                });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dialog.getListView().getAdapter().getCount()); // "..", "a", "b"

        click(dialog, 1); // "a"
        click(dialog, 1); // "inner"
        click(dialog, 0); // ".." back to "a"
        assertEquals(new File(root, "a").getAbsolutePath(), dialog.getTitleView().getText().toString());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(new File(root, "a").getAbsolutePath(), chosen[0].getAbsolutePath());
    }

    private static void click(MaterialDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
