/*
 * Holds a row view with its display-name text, username text and checkbox. Each is found once by
 * id in the constructor, and any id missing from the layout leaves that field null.
 */
package io.casper.android.adapter.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import io.casper.android.R;

public class CheckboxViewHolder
{
    public View view;
    public TextView displayText;
    public TextView usernameText;
    public CheckBox checkBox;

    public CheckboxViewHolder(View view)
    {
        this.view = view;

        displayText = (TextView) view.findViewById(R.id.displayText);
        usernameText = (TextView) view.findViewById(R.id.usernameText);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
    }
}
