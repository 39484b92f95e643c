package io.casper.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import io.casper.android.CasperApplication;
import io.casper.android.manager.RoutingPreferences;

import java.util.Locale;

/**
 * App-wide helpers: outside pages, the app's name and version, toasts and sizes.
 */
public class AppUtils {

    /**
     * Package of the messaging service's own app, which a restored session is opened in.
     */
    private static final String MESSAGING_APP_PACKAGE = "com.snapchat.android";

    /**
     * Opens the developer's Facebook page: in the Facebook app when one handles its link,
     * otherwise in the browser.
     */
    public static void openFacebookPage(Context context) {
        RoutingPreferences routing = new RoutingPreferences(context);
        openFirst(context, routing.getFacebookInternalDeveloperUrl(), routing.getFacebookExternalDeveloperUrl());
    }

    /**
     * Opens the developer's Instagram page.
     */
    public static void openInstagramPage(Context context) {
        openFirst(context, new RoutingPreferences(context).getInstagramDeveloperUrl());
    }

    /**
     * Opens the app's own Facebook page, where updates and announcements are posted.
     */
    public static void openAnnouncements(Context context) {
        RoutingPreferences routing = new RoutingPreferences(context);
        openFirst(context, routing.getFacebookInternalCasperUrl(), routing.getFacebookExternalCasperUrl());
    }

    /**
     * Starts the messaging service's own app, if it is installed.
     */
    public static void openSnapchat(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(MESSAGING_APP_PACKAGE);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Views the first URL that an installed app can handle; the last one is always tried.
     */
    private static void openFirst(Context context, String... urls) {
        PackageManager packageManager = context.getPackageManager();
        for (int i = 0; i < urls.length; i++) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls[i]));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (i == urls.length - 1 || intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent);
                return;
            }
        }
    }

    /**
     * Whole megabytes (1024 * 1024 bytes) in the given byte count.
     */
    public static long bytesToMegabytes(long bytes) {
        return bytes / (1024L * 1024L);
    }

    /**
     * Drops the callbacks of every background drawable under the view and empties its view
     * groups, so that the activity's bitmaps can be collected. A null view is ignored.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // AdapterViews don't support removeAllViews.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    /**
     * The app's version name, see CasperApplication.getVersionName().
     */
    public static String getVersionName(Context context) {
        return CasperApplication.getVersionName();
    }

    /**
     * Trims and lower-cases an identifier; null and blank ids give null.
     */
    public static String normalizeId(String id) {
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        return id.trim().toLowerCase(Locale.US);
    }

    /**
     * The app's label from its manifest.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
