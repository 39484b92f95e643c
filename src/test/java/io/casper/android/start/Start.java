package io.casper.android.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.casper.android.R;
import io.casper.android.activity.LaunchActivity;
import io.casper.android.manager.RoutingPreferences;
import io.casper.standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app under Robolectric against the stand-in on loopback and shows each
 * step. It is no test of the suite; the "start" Maven profile runs it alone, with the account from
 * -Dstart.username and -Dstart.password. Native graphics draw the pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final File mDir = new File(System.getProperty("start.dir", "target/start"));
    private int mStep;
    private int mToasts;

    @Test
    public void start() throws Exception {
        String username = System.getProperty("start.username");
        String password = System.getProperty("start.password");
        StandInServer server = StandInServer.start();
        try {
            Seed.seed(server, username, password);
            new RoutingPreferences(mContext).setRouting(RoutingPreferences.PREFERENCE_ROUTING_CASPER_API_SERVER, server.getUrl());
            System.out.println("Stand-in: " + server.getUrl() + "; account " + username + "; friends " + Seed.FRIEND
                    + " and dave; a request from " + Seed.REQUEST + "; a snap and a story from " + Seed.FRIEND);

            Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            show("terms", launch);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

            Activity login = follow(launch);
            show("login", login);
            login.findViewById(R.id.button_login).performClick();
            show("login-blank-refused", login);
            ((EditText) login.findViewById(R.id.text_username)).setText(username);
            ((EditText) login.findViewById(R.id.text_password)).setText(password);
            show("login-typed", login);
            login.findViewById(R.id.button_login).performClick();
            for (int i = 0; i < 1000 && !login.isFinishing() && !errorShown(); i++) {
                idle(10);
            }
            if (!login.isFinishing()) {
                show("login-refused", login);
                return;
            }

            Activity main = follow(login);
            show("main", main);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
            String[] expected = { Seed.FRIEND, Seed.FRIEND, Seed.FRIEND, Seed.REQUEST };
            int[] pages = { R.string.title_snaps, R.string.title_stories, R.string.title_friends, R.string.title_friends_requests };
            String[] names = { "conversations", "stories", "friends", "requests" };
            for (int page = 0; page < pages.length; page++) {
                View content = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
                for (int i = 0; i < 1000 && !texts(content, false).contains(expected[page]); i++) {
                    idle(10);
                }
                drawerItem(main, mContext.getString(pages[page])).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                show("main-" + names[page], main);
            }
        } finally {
            server.stop();
        }
    }

    /** Builds the activity that the app started last from this one. */
    private Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the screen's texts (with any showing dialog and a new toast) and writes its picture. */
    private void show(String name, Activity activity) throws Exception {
        idle(0);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        decor.draw(canvas);
        File file = new File(mDir, String.format("%02d-%s.png", ++mStep, name));
        System.out.println();
        System.out.println("== " + mStep + " " + name + ": " + activity.getClass().getName() + " -> " + file);
        for (String text : texts(decor, true)) {
            System.out.println("   " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2, (decor.getHeight() - dialogDecor.getHeight()) / 2);
            dialogDecor.draw(canvas);
            for (String text : texts(dialogDecor, true)) {
                System.out.println("   [dialog] " + text);
            }
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        }
        mDir.mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** The texts of the shown text views under the view; on screen only when asked. */
    private static List<String> texts(View view, boolean onScreen) {
        List<String> texts = new ArrayList<String>();
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getTransformationMethod() == null ? textView.getText()
                    : textView.getTransformationMethod().getTransformation(textView.getText(), textView);
            texts.add(new StringBuilder(text).toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), onScreen));
            }
        }
        return texts;
    }

    /** The drawer's row that opens the page with this title. */
    private static View drawerItem(Activity main, String title) {
        ArrayList<View> found = new ArrayList<View>();
        main.findViewById(R.id.drawer).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((View) view.getParent()).hasOnClickListeners() && ((TextView) view).getText().toString().equals(title)) {
                return (View) view.getParent();
            }
        }
        throw new IllegalStateException("no drawer item " + title);
    }

    private static boolean errorShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing()
                && ((MaterialDialog) dialog).getTitleView().getText().length() > 0;
    }

    private static void idle(long sleepMillis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(sleepMillis);
    }
}
