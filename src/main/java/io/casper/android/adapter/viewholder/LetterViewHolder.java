/*
 * Keeps a row view and its letter TextView, looked up once by id at construction.
 */
package io.casper.android.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import io.casper.android.R;

public class LetterViewHolder
{
    public View view;
    public TextView letter;

    public LetterViewHolder(View view)
    {
        this.view = view;
        letter = (TextView) view.findViewById(R.id.letter);
    }
}
