package io.casper.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests of one JVM, while each test gets a fresh application and data
 * folder. The app's singletons would keep the previous test's open database, Picasso threads or context, so
 * before each test they are dropped, as a new process would drop them.
 */
public class FreshSingletonsPlugin implements TestEnvironmentLifecyclePlugin {

    /**
     * Each row is a class name and a static field name. A renamed class or field fails setup with
     * IllegalStateException instead of silently keeping old state.
     */
    private static final String[][] SINGLETONS = {
            {"io.casper.android.database.AccountTable", "sInstance"},
            {"io.casper.android.cache.table.FriendsTable", "sInstance"},
            {"io.casper.android.cache.table.AddedMeFriendsTable", "sInstance"},
            {"io.casper.android.cache.table.StoryTable", "sInstance"},
            {"io.casper.android.cache.table.StoryNoteTable", "sInstance"},
            {"io.casper.android.cache.table.FriendStoriesTable", "sInstance"},
            {"io.casper.android.cache.table.SnapTable", "sInstance"},
            {"io.casper.android.cache.table.GeofilterTable", "sInstance"},
            {"io.casper.android.cache.table.BackgroundUploadsTable", "sInstance"},
            {"io.casper.android.cache.table.ZeltaTable", "sInstance"},
            {"io.casper.android.CasperApplication", "sPicasso"},
            {"io.casper.android.util.emoji.AssetEmojiProvider", "mInstance"}
    };

    @Override
    public void onSetupApplicationState() {
        for (String[] singleton : SINGLETONS) {
            try {
                // getDeclaredField finds only fields declared in that class itself, not inherited
                // ones.
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                // Needed because the fields may be private.
                field.setAccessible(true);
                // The null receiver addresses the static field.
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                // The class name as the message tells which row failed.
                throw new IllegalStateException(singleton[0], e);
            }
        }
    }
}
