package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.casper.android.AppConstants;
import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.manager.FontManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The emoji pack screens and the fonts screen's choose mode and delete, logged in as alice.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiPackJobsTest {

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
    public void emojiPacksListTheirStickersAndReturnTheChoice() throws Exception {
        assertPackReturnsSticker(EmojiAppleActivity.class, AppConstants.EMOJI_APPLE_PACK_1);
        assertPackReturnsSticker(EmojiGoogleActivity.class, AppConstants.EMOJI_GOOGLE_PACK_1);
    }

    @Test
    public void chosenFontIsReturnedAndDeleted() throws Exception {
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
        File font = fontManager.listFonts().get(0).second;

        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(font.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra(FontsActivity.KEY_FONT));

        holder.itemView.findViewById(R.id.downloadFontButton).performClick();
        assertFalse(font.exists());
    }

    private void assertPackReturnsSticker(Class<? extends Activity> type, String pack) throws Exception {
        File sticker = new File(new InternalCacheManager(mContext).getFile(pack), "1f600.png");
        FileOutputStream out = new FileOutputStream(sticker);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Activity activity = Robolectric.buildActivity(type).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(sticker.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("sticker"));
        assertTrue(activity.isFinishing());
    }
}
