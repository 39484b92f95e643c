/*
 * Shows saved-snap files as a grid of square thumbnails; tapping one opens a swipeable viewer with
 * the display label, the tapped position and the paths of all files, so mData must hold only File
 * objects.
 */
package io.casper.android.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.SwipeUsernameSavedSnapActivity;
import io.casper.android.adapter3.ObjectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UsernameSavedSnapsAdapter extends ObjectAdapter {

    private String  mDisplay;
    private Picasso mPicasso;

    public UsernameSavedSnapsAdapter(Context context, String display) {
        super(context);
        mDisplay = display;
        mPicasso = CasperApplication.getPicasso();
    }

    /**
     * Paths come out in mData order, so the position passed to the viewer indexes this list; an
     * element that is not a File throws ClassCastException during the loop.
     */
    public ArrayList<String> getFilePaths() {
        ArrayList<String> filePaths = new ArrayList<>();
        for (File file : (List<File>) (Object) mData) {
            filePaths.add(file.getAbsolutePath());
        }
        return filePaths;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.grid_item_username_saved_snap, parent, false);
            // The image view is cached in the row's tag under its own id, so recycled cells skip
            // the lookup.
            view.setTag(R.id.squareimageview, view.findViewById(R.id.squareimageview));
        }

        ImageView imageView = (ImageView) view.getTag(R.id.squareimageview);

        File file = (File) getItem(position);
        // fit() waits until the view is measured, and centerCrop then fills the square cell.
        mPicasso.load(file).fit().centerCrop().into(imageView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SwipeUsernameSavedSnapActivity.class);
                intent.putExtra("display", mDisplay);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("files", getFilePaths());
                mContext.startActivity(intent);
            }
        });

        return view;
    }
}
