/*
 * Stand-in for the materialdesign library's SnackBar (com.gc.materialdesign; no registry serves
 * it): a bar with a message and a button at the bottom of the activity's content, removed by the
 * button or when the dismiss timer runs out.
 */
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar {

    private final Activity mActivity;
    private final LinearLayout mBar;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDismissTimer = 3500;

    public SnackBar(Activity activity, String text, String buttonText, final View.OnClickListener onClickListener) {
        mActivity = activity;

        mBar = new LinearLayout(activity);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        mBar.setPadding(padding, padding, padding, padding);

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        mBar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button button = new Button(activity);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });
        mBar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setDismissTimer(int dismissTimer) {
        mDismissTimer = dismissTimer;
    }

    public void show() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (content == null || mBar.getParent() != null) {
            return;
        }
        content.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mDismissTimer);
    }

    private void dismiss() {
        mHandler.removeCallbacksAndMessages(null);
        if (mBar.getParent() != null) {
            ((ViewGroup) mBar.getParent()).removeView(mBar);
        }
    }
}
