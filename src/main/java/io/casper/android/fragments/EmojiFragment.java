/*
 * Shows the stickers of one local pack in a grid. newInstance stores the pack file and the
 * selection listener, and onCreateView loads that pack through StickerManager into a
 * StickerGridAdapter that receives the listener. Both setters must run before the view is created,
 * because the adapter and the sticker list are built only there.
 */
package io.casper.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import io.casper.android.R;
import io.casper.android.adapter.StickerGridAdapter;
import io.casper.android.manager.StickerManager;
import io.casper.android.util.UiUtils;

import java.io.File;

public class EmojiFragment extends Fragment {

    private Context mContext;

    /**
     * The pack whose stickers are loaded. It is read only when the view is created, so calling
     * setLocalPack later does not change a grid already on screen.
     */
    private File mLocalPack;
    private GridView mGridView;
    private StickerManager mStickerManager;
    private StickerGridAdapter mAdapter;

    /**
     * Handed to the grid adapter at view creation; setting it afterwards does not reach an adapter
     * that already exists.
     */
    private PackSelectedListener mLocalStickerSelectedListener;

    public EmojiFragment() {
        // The instance is retained across configuration changes, so the pack and listener fields
        // survive while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defaults
        mContext = getActivity();
        mStickerManager = new StickerManager(mContext);

        // Layout
        View rootView = inflater.inflate(R.layout.fragment_emoji, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.gridView);

        // Grid Adapter
        mAdapter = new StickerGridAdapter(mContext, mLocalStickerSelectedListener);
        mGridView.setAdapter(mAdapter);
        // The column width is 50 dp converted to pixels for the current screen density.
        mGridView.setColumnWidth((int) UiUtils.dpToPx(50.0F, mContext));

        // Add stickers
        mAdapter.clear();
        mAdapter.addStickers(mStickerManager.loadStickers(mLocalPack));

        return rootView;
    }

    public void setLocalPack(File name) {
        mLocalPack = name;
    }

    public void setLocalStickerSelectedListener(PackSelectedListener listener) {
        mLocalStickerSelectedListener = listener;
    }

    public static EmojiFragment newInstance(File localPack, PackSelectedListener listener) {

        EmojiFragment fragment = new EmojiFragment();
        fragment.setLocalPack(localPack);
        fragment.setLocalStickerSelectedListener(listener);

        return fragment;
    }

    public interface PackSelectedListener {
        public void onPackSelected(File file);
    }
}
