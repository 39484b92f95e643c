package io.casper.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests of one JVM, while each test gets a fresh application and data
 * folder. The table singletons would keep the previous test's open database, so before each test they are
 * dropped, as a new process would drop them.
 */
public class FreshTablesPlugin implements TestEnvironmentLifecyclePlugin {

    private static final String[] TABLES = {
            "io.casper.android.database.AccountTable",
            "io.casper.android.cache.table.FriendsTable",
            "io.casper.android.cache.table.AddedMeFriendsTable",
            "io.casper.android.cache.table.StoryTable",
            "io.casper.android.cache.table.StoryNoteTable",
            "io.casper.android.cache.table.FriendStoriesTable",
            "io.casper.android.cache.table.SnapTable",
            "io.casper.android.cache.table.GeofilterTable",
            "io.casper.android.cache.table.BackgroundUploadsTable",
            "io.casper.android.cache.table.ZeltaTable"
    };

    @Override
    public void onSetupApplicationState() {
        for (String name : TABLES) {
            try {
                Field field = Class.forName(name).getDeclaredField("sInstance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }
}
