/*
 * Holds a row view with its username text, extra text and image. All three are found once by id in
 * the constructor, and an id missing from the layout leaves its field null.
 */
package io.casper.android.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.casper.android.R;

public class UserViewHolder
{
    public View view;
    public TextView usernameText;
    public TextView extraText;
    public ImageView imageView;

    public UserViewHolder(View view)
    {
        this.view = view;

        usernameText = (TextView) view.findViewById(R.id.usernameText);
        extraText = (TextView) view.findViewById(R.id.extraText);
        imageView = (ImageView) view.findViewById(R.id.imageView);
    }
}
