/*
 * Holds a row view with username and extra text, a main image, a menu button and a seen indicator,
 * each found by id once at construction. An id missing from the layout leaves its field null.
 */
package io.casper.android.adapter.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.casper.android.R;

public class SeenViewHolder
{
    public View view;
    public TextView usernameText;
    public TextView extraText;
    public ImageView imageView;
    public ImageButton menuImage;
    public ImageView seenImage;

    public SeenViewHolder(View view)
    {
        this.view = view;

        usernameText = (TextView) view.findViewById(R.id.usernameText);
        extraText = (TextView) view.findViewById(R.id.extraText);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        // This cast requires the menuImage view to be an ImageButton or one of its subclasses, or
        // construction throws ClassCastException.
        menuImage = (ImageButton) view.findViewById(R.id.menuImage);
        seenImage = (ImageView) view.findViewById(R.id.seenImage);
    }
}
