/*
 * Holds a row view with display-name and username texts, an image and a menu button. All are
 * looked up by id in the constructor, and the menu button comes from the menuImage id. Any id
 * missing from the layout leaves its field null.
 */
package io.casper.android.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.casper.android.R;

public class MenuViewHolder
{
    public View view;
    public TextView displayText;
    public TextView usernameText;
    public ImageView imageView;
    public ImageView menuButton;

    public MenuViewHolder(View view)
    {
        this.view = view;

        displayText = (TextView) view.findViewById(R.id.displayText);
        usernameText = (TextView) view.findViewById(R.id.usernameText);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        // The menuImage view is cast to ImageView here, so any ImageView subclass, including
        // ImageButton, is accepted.
        menuButton = (ImageView) view.findViewById(R.id.menuImage);
    }
}
