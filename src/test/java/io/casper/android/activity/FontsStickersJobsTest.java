package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.jalvizo.imoji.sdk.Imoji;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.casper.android.AppConstants;
import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.fragments.ImojiCategoriesFragment;
import io.casper.android.fragments.ImojiGridFragment;
import io.casper.android.manager.FontManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.SnapFiles;
import io.casper.android.ui.sticker.StickerView;
import io.casper.standin.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fonts (list, default, choose and delete), emoji pack, emoji picker, Imoji and snap tag jobs, logged in as alice.
 */
@RunWith(RobolectricTestRunner.class)
public class FontsStickersJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInSession.start("alice");
        StandInSession.logIn("alice");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void fontIsListedDownloadedAndSetAsDefault() throws Exception {
        FontsActivity activity = Robolectric.buildActivity(FontsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list is filled from the server, so the adapter starts empty.
                return list.getAdapter().getItemCount() > 0;
            }
        });
        final FontManager fontManager = new FontManager(mContext);
        // Nothing is downloaded yet, so this shows that the list comes from the server and not
        // from local files.
        assertTrue(fontManager.listFonts().isEmpty());
        RecyclerView.Adapter adapter = list.getAdapter();
        // The RecyclerView is never laid out, so a holder is created and bound by hand at position
        // 0.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.downloadFontButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !fontManager.listFonts().isEmpty();
            }
        });
        // Binds again so the holder shows the font as downloaded. A long click then sets it as the
        // default.
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performLongClick();
        assertNotNull(fontManager.getDefaultTypeface());

        shadowOf(activity).clickMenuItem(R.id.action_reset_default_font);
        // The reset menu entry clears the default font again.
        assertNull(fontManager.getDefaultTypeface());
    }

    @Test
    public void emojiPickerAddsASticker() throws Exception {
        Intent intent = new Intent(mContext, EditorActivity.class).putExtra("type", EditorActivity.KEY_TYPE_BLANK);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ((StickerView) ((FrameLayout) editor.findViewById(R.id.stickerFrame)).getChildAt(0)).removeAll();
        assertEquals(View.GONE, editor.findViewById(R.id.removeStickerButton).getVisibility());
        editor.findViewById(R.id.stickerButton).performClick();
        editor.findViewById(R.id.addTwitterEmojiButton).performClick();
        // The emoji grid sits in a pager page, and that page exists only after a layout pass.
        final GridView grid = (GridView) layOut(editor).findViewById(R.id.gridView);

        grid.getAdapter().getView(0, null, grid).performClick();
        // Adding a sticker shows the remove button, and removing it hides the button again.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.removeStickerButton).getVisibility());
        editor.findViewById(R.id.removeStickerButton).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.removeStickerButton).getVisibility());
    }

    @Test
    public void imojiCategoryPagesUntilTheLastPageAndReturnsTheChoice() throws Exception {
        final ImojiActivity activity = Robolectric.buildActivity(ImojiActivity.class).setup().get();
        openFirstCategory(activity);
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        ImojiGridFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImojiGridFragment) {
                fragment = (ImojiGridFragment) f;
            }
        }
        // The first page held 25, and this request adds more.
        fragment.loadNextPage();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A total of 30 means the second page held only 5. Being shorter than 25, it was
                // the last page.
                return grid.getAdapter().getCount() == 30;
            }
        });
        // the short page was the last: no further request, no loading cell
        fragment.loadNextPage();
        ListAdapter adapter = grid.getAdapter();
        // The second request left the count at 30.
        assertEquals(30, adapter.getCount());

        adapter.getView(0, null, grid).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Imoji imoji = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra(ImojiActivity.KEY_IMOJI), Imoji.class);
        assertTrue(imoji.getImageUrl(Imoji.ImageFormat.Png, Imoji.ImageSize.ImageSizeThumbnail).startsWith(mServer.getUrl()));
    }

    @Test
    public void imojiScreenRecreatesWithOneCategoriesListAndItsGridResults() throws Exception {
        ActivityController<ImojiActivity> controller = Robolectric.buildActivity(ImojiActivity.class).setup();
        openFirstCategory(controller.get());

        controller.recreate();
        int lists = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // A recreated screen must not add a second categories list next to the restored one.
            lists += f instanceof ImojiCategoriesFragment ? 1 : 0;
        }
        assertEquals(1, lists);
        // The grid must come back with the first page of 25.
        waitForGridCount(controller.get(), 25);
    }

    @Test
    public void snapTagIsDownloadedAndShown() throws Exception {
        Robolectric.buildActivity(SnapTagActivity.class).setup();
        final SnapFiles files = new SnapFiles(mContext);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The file may exist before it is fully written, so its length is checked as well.
                return files.hasSnapTag("alice") && files.getSnapTagFile("alice").length() > 0;
            }
        });
        FileInputStream in = new FileInputStream(files.getSnapTagFile("alice"));
        // The PNG signature starts with byte 0x89 and then 'P'. Any other first byte yields -1 and
        // fails.
        assertEquals('P', in.read() == 0x89 ? in.read() : -1);
        in.close();
    }

    /**
     * Measures and lays out the activity's views, so that pagers create their pages.
     */
    @Test
    public void emojiPacksListTheirStickersAndReturnTheChoice() throws Exception {
        assertPackReturnsSticker(EmojiAppleActivity.class, AppConstants.EMOJI_APPLE_PACK_1);
        assertPackReturnsSticker(EmojiGoogleActivity.class, AppConstants.EMOJI_GOOGLE_PACK_1);
    }

    @Test
    public void chosenFontIsReturnedAndDeleted() throws Exception {
        // In choose mode a tap on a font returns it instead of setting it as the default.
        Intent intent = new Intent(mContext, FontsActivity.class).putExtra(FontsActivity.ACTION_CHOOSE_FONT, true);
        FontsActivity activity = Robolectric.buildActivity(FontsActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        final FontManager fontManager = new FontManager(mContext);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.downloadFontButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !fontManager.listFonts().isEmpty();
            }
        });
        // Each listed font is a pair, and its second part is the file.
        File font = fontManager.listFonts().get(0).second;

        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(font.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra(FontsActivity.KEY_FONT));

        // On a font that is already downloaded, the same button deletes its file.
        holder.itemView.findViewById(R.id.downloadFontButton).performClick();
        assertFalse(font.exists());
    }

    private void assertPackReturnsSticker(Class<? extends Activity> type, String pack) throws Exception {
        // The name is the one sticker file expected in the pack's folder.
        File sticker = new File(new InternalCacheManager(mContext).getStickerFolder(pack), "1f600.png");
        FileOutputStream out = new FileOutputStream(sticker);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Activity activity = Robolectric.buildActivity(type).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Only the one file written above is listed.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(sticker.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("sticker"));
        assertTrue(activity.isFinishing());
    }

    /** Waits for the Imoji categories, taps the first, and waits for its first page of 25. */
    private static void openFirstCategory(Activity activity) throws Exception {
        final RecyclerView categories = (RecyclerView) activity.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return categories.getAdapter().getItemCount() == 4;
            }
        });
        RecyclerView.ViewHolder holder = categories.getAdapter().onCreateViewHolder(categories, 0);
        categories.getAdapter().onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        // Runs the fragment change that the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
        waitForGridCount(activity, 25);
    }

    private static void waitForGridCount(final Activity activity, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) activity.findViewById(R.id.gridView);
                // Until the grid fragment is attached, the grid or its adapter can be null.
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
    }

    /**
     * Measures and lays out the activity's views at 480x800, so that pagers create their pages.
     */
    private static View layOut(Activity activity) {
        // Runs posted work first, so the views exist before they are measured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Runs the work the layout posted, which includes creating the pages.
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }
}
