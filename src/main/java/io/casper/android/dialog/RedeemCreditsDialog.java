/*
 * Lists free addons that can be unlocked with earned credits, shows the current credit balance,
 * and enables an addon when the user taps a row they can afford. onCreateDialog builds fresh
 * addon, credit and account managers from the activity and feeds the free addon list into a
 * two-line adapter. Each row's click handler first checks whether the addon is already on, then
 * compares its price with the balance. On success it turns the addon on, stores the lowered
 * balance, opens a follow-up dialog offering a relaunch, and dismisses itself. The positive button
 * passes control to the caller's earn-credits callback.
 */
package io.casper.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import io.casper.android.R;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AddonManager;
import io.casper.android.manager.SuperSonicManager;
import io.casper.android.api.addons.FreeAddon;

import java.util.List;

public class RedeemCreditsDialog extends DialogFragment {
    private static final String TAG = "RedeemCreditsDialog";

    private Activity mContext;
    private AddonManager mAddonManager;
    private AccountStore mSnapchatAccountManager;
    private SuperSonicManager mSuperSonicManager;
    private RedeemCreditsCallback mCallback;

    private FrameLayout mView;
    private ListView mListView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        // Taken from the activity here, so a dialog that the system re-creates has them too.
        mContext = getActivity();
        mAddonManager = new AddonManager(mContext);
        mSuperSonicManager = new SuperSonicManager(mContext);
        mSnapchatAccountManager = new AccountStore(mContext);

        builder.title(R.string.title_get_addons_for_free_redeem);
        // The balance is read once here, so this text is not updated while the dialog stays open.
        builder.content(mContext.getString(R.string.info_credits_available, Long.valueOf(mSuperSonicManager.getCredits())));
        builder.positiveColorRes(R.color.theme_primary);
        builder.negativeColorRes(R.color.theme_primary);
        builder.positiveText(R.string.button_earn_credits);
        builder.negativeText(R.string.button_close);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                if (mCallback != null) {
                    mCallback.onEarnCredits();
                }
            }
        });
        // The list callback is empty: row taps are handled by the click listener that getView sets
        // on each row.
        builder.adapter(new FreeAddonAdapter(mContext, mSuperSonicManager.getFreeAddons()), new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
            }
        });

        return builder.show();
    }

    /**
     * The callback is set only here, so in a dialog that the system re-creates the earn button
     * only closes it.
     */
    public void showRedeemCredits(Activity context, RedeemCreditsCallback callback) {
        mContext = context;
        mCallback = callback;

        show(mContext.getFragmentManager(), TAG);
    }

    private class FreeAddonAdapter extends ArrayAdapter<FreeAddon> {
        /**
         * The list the adapter was built with; getView and getCount read it directly instead of
         * going through getItem.
         */
        private List<FreeAddon> mFreeAddons;

        public FreeAddonAdapter(final Activity context, final List<FreeAddon> addons) {
            super(context, android.R.layout.simple_list_item_2, addons);

            mFreeAddons = addons;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FreeAddon addon = mFreeAddons.get(position);

            // A recycled row from the list view is reused; only new rows are inflated from the
            // platform two-line layout.
            if (convertView == null) {
                LayoutInflater inflater = mContext.getLayoutInflater();
                convertView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
            }

            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);

            text1.setText(addon.getTitle());
            text2.setText(mContext.getString(R.string.info_credits_free_addon, Long.valueOf(addon.getCredits())));

            // The listener is set again on every bind, so a recycled row always acts on the addon
            // at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An addon that is already enabled is not charged again; the user only gets a
                    // toast naming it.
                    if (mAddonManager.isAddonEnabled(addon.getAddon())) {
                        String info = mContext.getString(R.string.info_credits_free_addon_enabled_already, addon.getTitle());
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                    } else {
                        long totalCredits = mSuperSonicManager.getCredits();
                        // An equal balance is enough: with 50 credits and a price of 50, the addon
                        // is enabled and 0 credits remain.
                        if (totalCredits >= addon.getCredits()) {
                            long remainingCredits = totalCredits - addon.getCredits();

                            // Both the enabled flag and the new balance are written through the
                            // managers, so the dialog keeps no copy of either.
                            mAddonManager.setAddonEnabled(addon.getAddon(), true);
                            mSuperSonicManager.setCredits(remainingCredits);

                            // A separate dialog built on the activity, so it stays up after this
                            // fragment's dialog is dismissed below.
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                            builder.title(R.string.title_info);
                            builder.content(String.format(getString(R.string.info_credits_free_addon_enabled_relaunch), addon.getTitle()));
                            builder.positiveText(R.string.button_relaunch);
                            builder.callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Relaunching is handed to the account store, which starts the
                                    // launch activity.
                                    mSnapchatAccountManager.startLaunchActivity();
                                }
                            });
                            builder.show();

                            dismiss();
                        } else {
                            // Shows the shortfall: a price of 80 with 30 credits reports 50
                            // needed.
                            long neededCredits = addon.getCredits() - totalCredits;
                            String info = mContext.getString(R.string.info_credits_free_addon_needed, Long.valueOf(neededCredits));
                            Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {
            return mFreeAddons.size();
        }
    }

    public static interface RedeemCreditsCallback {
        void onEarnCredits();
    }
}
