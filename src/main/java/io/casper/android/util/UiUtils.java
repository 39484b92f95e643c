package io.casper.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.casper.android.R;

import java.util.List;

/**
 * View helpers: units, colours, keyboard, links and list texts.
 */
public class UiUtils {

    /**
     * Colour resources for setProgressBarColorFilter.
     */
    public static final int THEME_COLOUR_FILTER = R.color.theme_primary;
    public static final int WHITE_COLOUR_FILTER = R.color.white;

    public static float dpToPx(float dp, Context context) {
        // Scales by display density: 16dp on a density-2.0 screen gives 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Shows the string as a link to the url and makes it clickable.
     */
    public static void setHyperlink(TextView textView, int resId, String url) {
        // Both the text and the url are escaped before going into the markup, so a quote or '<' in
        // either stays literal instead of ending the attribute or tag.
        String text = TextUtils.htmlEncode(textView.getContext().getString(resId));
        textView.setText(Html.fromHtml("<a href=\"" + TextUtils.htmlEncode(url) + "\">" + text + "</a>"));
        // Without a movement method the link is drawn, but taps do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Tints the spinner of the progress bar with a colour resource (THEME_COLOUR_FILTER or
     * WHITE_COLOUR_FILTER).
     */
    public static void setProgressBarColorFilter(ProgressBar progressBar, int colourFilter) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // A bar without an indeterminate drawable is left unchanged.
        if (drawable != null) {
            // SRC_IN keeps the drawable's shape and alpha and replaces its colour with the
            // resource's colour.
            drawable.setColorFilter(ContextCompat.getColor(progressBar.getContext(), colourFilter), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * "a, b, c".
     */
    public static String joinList(List<String> list) {
        // An empty list gives an empty string.
        return TextUtils.join(", ", list);
    }

    /**
     * Like joinList, with HTML special characters escaped.
     */
    public static String joinHtmlEscaped(List<String> list) {
        // Escaping runs after joining. The ", " separator has nothing to escape, so the result
        // equals joining escaped items.
        return TextUtils.htmlEncode(joinList(list));
    }

    public static Point getScreenSize(Context context) {
        // getSize fills this point in place with the display size in pixels.
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Shows the soft keyboard when it is hidden and hides it when it is shown.
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps a shown keyboard up until it is hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token stands in for the activity window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The colour with its alpha replaced by the given fraction (0 to 1).
     */
    public static int withAlpha(int color, float alpha) {
        // Math.round maps 0.5 to 128 and 1 to 255. This method does not clamp values outside 0 to
        // 1.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * "5 minutes ago" and the like; an empty string for a null timestamp.
     */
    public static String getRelativeTime(Long timestamp) {
        if (timestamp == null) {
            return "";
        }
        // Spans under a minute are given in minutes, not seconds. A future timestamp reads as "in
        // ...".
        return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
