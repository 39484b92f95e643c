/*
 * Holds a row view with username and extra text, an image, a progress bar, and retry and cancel
 * buttons, each looked up once by id in the constructor. An id missing from the layout leaves its
 * field null.
 */
package io.casper.android.adapter.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.casper.android.R;

public class SendingViewHolder
{
    public View view;
    public TextView usernameText;
    public TextView extraText;
    public ImageView imageView;
    public ProgressBar progressBar;
    public ImageButton retryImage;
    public ImageButton cancelImage;

    public SendingViewHolder(View view)
    {
        this.view = view;

        usernameText = (TextView) view.findViewById(R.id.usernameText);
        extraText = (TextView) view.findViewById(R.id.extraText);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The retryImage and cancelImage views must both be ImageButton instances or subclasses,
        // or these casts throw ClassCastException during construction.
        retryImage = (ImageButton) view.findViewById(R.id.retryImage);
        cancelImage = (ImageButton) view.findViewById(R.id.cancelImage);
    }
}
