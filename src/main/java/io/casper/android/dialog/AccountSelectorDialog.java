/*
 * Shows a titled list dialog of the usernames of all stored accounts, sorted alphabetically, and
 * reports the tapped account to a caller-supplied callback. onCreateDialog loads the accounts from
 * the account table and keeps that table in a field. When a row is tapped, it looks the account up
 * again by the tapped username text, not by list position. showAccountSelector stores the callback
 * before showing the fragment, and a tap does nothing when either the callback or the looked-up
 * account is null.
 */
package io.casper.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import io.casper.android.R;
import io.casper.android.database.AccountTable;
import io.casper.android.model.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presents a dialog to let the user select an account
 */
public class AccountSelectorDialog extends DialogFragment {
    private AccountTable mSnapchatAccountsTable;
    private AccountSelectedCallback mCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        mSnapchatAccountsTable = AccountTable.getInstance();
        List<Account> accounts = mSnapchatAccountsTable.findAll();
        // Sorts the list in place by String.compareTo on usernames, which is case-sensitive, so
        // "Zed" comes before "amy" because uppercase letters have lower char values.
        Collections.sort(accounts, new AccountComparator());

        List<String> usernames = new ArrayList<String>();
        for (Account account : accounts) {
            usernames.add(account.getUsername());
        }

        // The builder's items call takes an array, so the usernames are copied into one; an empty
        // table gives an empty list.
        String[] usernameElements = new String[usernames.size()];
        usernames.toArray(usernameElements);

        builder.title(R.string.title_choose_account);
        builder.items(usernameElements);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // Matches on the displayed text, so if two accounts shared a username, the table's
                // findByUsername decides which one is returned.
                Account account = mSnapchatAccountsTable.findByUsername(text.toString());
                if (account != null && mCallback != null) {
                    mCallback.onAccountSelected(account);
                }
            }
        });

        return builder.build();
    }

    /**
     * The callback is set only here, so a dialog that the system re-creates reports no selection.
     */
    public void showAccountSelector(Activity context, AccountSelectedCallback callback) {
        mCallback = callback;

        show(context.getFragmentManager(), "ACCOUNT_SELECTOR");
    }

    public static interface AccountSelectedCallback {
        void onAccountSelected(Account account);
    }

    /**
     * Declared on raw Object, so compare casts each argument to Account before delegating to
     * compareAccounts.
     */
    private static class AccountComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareAccounts((Account) o1, (Account) o2);
        }

        public int compareAccounts(Account o1, Account o2) {
            return o1.getUsername().compareTo(o2.getUsername());
        }
    }
}
