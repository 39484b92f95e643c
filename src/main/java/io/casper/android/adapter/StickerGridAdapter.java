/*
 * Fills a grid with sticker image files from local storage, one square cell per File, each decoded
 * by the shared Picasso instance and scaled to the cell. Tapping a cell passes its File to the
 * PackSelectedListener given at construction. addStickers appends to the list and clear empties
 * it, each followed by a full redraw.
 */
package io.casper.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.fragments.EmojiFragment;
import io.casper.android.ui.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerGridAdapter extends BaseAdapter {
    private List<File> mStickers = new ArrayList<>();

    private Context mContext;
    private EmojiFragment.PackSelectedListener mLocalStickerSelectedListener;
    private Picasso mPicasso;

    public StickerGridAdapter(Context context, EmojiFragment.PackSelectedListener localStickerSelectedListener) {
        mContext = context;
        mLocalStickerSelectedListener = localStickerSelectedListener;
        // Fetched once here and reused for every cell.
        mPicasso = CasperApplication.getPicasso();
    }

    @Override
    public int getCount() {
        return mStickers.size();
    }

    @Override
    public Object getItem(final int position) {
        return getSticker(position);
    }

    public File getSticker(int position) {
        return mStickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareImageView imageView = (SquareImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_emoji, parent, false);

        final File localSticker = getSticker(position);
        // fit() waits until the cell has been measured and scales the image to that size, so a
        // large file is not decoded at full resolution into a small square.
        mPicasso.load(localSticker).fit().into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener still shows the cells, but taps then do nothing.
                if (mLocalStickerSelectedListener != null) {
                    mLocalStickerSelectedListener.onPackSelected(localSticker);
                }
            }
        });

        return imageView;
    }

    /**
     * Nothing is removed as duplicates: adding the same File twice shows it in two cells.
     */
    public void addStickers(List<File> data) {
        mStickers.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mStickers.clear();
        notifyDataSetChanged();
    }
}
