/*
 * Shows a dialog holding one wheel picker limited to 1 through 10 and passes the chosen value to a
 * callback when OK is pressed. showNumberPicker stores the callback and puts the caller's default
 * into the fragment arguments before showing. onCreateDialog reads the default back, falling back
 * to 10 when it is absent, and preselects it on the picker.
 */
package io.casper.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;

import io.casper.android.R;

public class NumberPickerDialog extends DialogFragment {
    private Activity mContext;
    private int mDefaultNumber;
    private NumberSelectedCallback mCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        mDefaultNumber = arguments.getInt("default_number", 10);
        mContext = getActivity();

        final FrameLayout view = new FrameLayout(mContext);

        final NumberPicker numberPicker = new NumberPicker(mContext);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(10);
        numberPicker.setValue(mDefaultNumber);
        // With wrap-around off, scrolling stops at 1 and 10 instead of cycling from one end to the
        // other.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setGravity(Gravity.CENTER);

        view.addView(numberPicker);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.positiveText(R.string.button_ok);
        builder.customView(view, false);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                if (mCallback != null) {
                    // Reads the picker when OK is tapped, so the callback gets the value the user
                    // scrolled to, not the default.
                    mCallback.onNumberSelected(numberPicker.getValue());
                }
            }
        });

        return builder.build();
    }

    /**
     * The callback is a plain field, so it is not restored if the system re-creates the fragment.
     * The default number is kept through the arguments, and the context is taken again from the
     * activity.
     */
    public void showNumberPicker(Activity context, int defaultNumber, NumberSelectedCallback callback) {
        // Only used until onCreateDialog runs, which replaces it with getActivity().
        mContext = context;
        mCallback = callback;

        Bundle bundle = new Bundle();
        bundle.putInt("default_number", defaultNumber);
        // Set before show so that onCreateDialog finds default_number in getArguments().
        setArguments(bundle);

        show(context.getFragmentManager(), "NUMBER_PCIKER_DIALOG");
    }

    public static interface NumberSelectedCallback {
        void onNumberSelected(int number);
    }
}
