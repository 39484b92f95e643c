/*
 * Shows saved snaps in a grid, one cell per pair of a username and an image file. Each cell loads
 * its file through the shared Picasso instance, scaled to fit and center-cropped. It is labelled
 * with the display name resolved from the username, and a tap opens UsernameSavedSnapsActivity
 * with the username and that display name as extras.
 */
package io.casper.android.adapter2;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.UsernameSavedSnapsActivity;
import io.casper.android.adapter3.ObjectAdapter;
import io.casper.android.manager.FriendManager;

import java.io.File;

public class SavedSnapsAdapter extends ObjectAdapter {

    private Picasso mPicasso;

    public SavedSnapsAdapter(Context context) {
        super(context);

        mPicasso = CasperApplication.getPicasso();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.grid_item_saved_snap, parent, false);

            // Child views are cached in tags keyed by their own ids, so recycled cells skip
            // findViewById. The keys used in getTag below must match these.
            view.setTag(R.id.squareimageview, view.findViewById(R.id.squareimageview));
            view.setTag(R.id.textview, view.findViewById(R.id.textview));
        }

        final ImageView image = (ImageView) view.getTag(R.id.squareimageview);
        TextView title = (TextView) view.getTag(R.id.textview);

        // Items have to be Pair<String, File>; the unchecked cast fails for any other item type.
        final Pair<String, File> pair = (Pair<String, File>) getItem(position);

        mPicasso.load(pair.second)
                .fit()
                .centerCrop()
                .into(image);

        final String display = FriendManager.resolveDisplayName(pair.first);
        title.setText(display);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UsernameSavedSnapsActivity.class);
                intent.putExtra("username", pair.first);
                intent.putExtra("display", display);
                mContext.startActivity(intent);
            }
        });

        return view;
    }
}
