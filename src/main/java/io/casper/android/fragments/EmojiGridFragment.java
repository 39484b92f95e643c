/*
 * Shows one list of emoji strings in a grid, through an EmojiAdapter built from the provider, list
 * and callback handed to newInstance.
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
import io.casper.android.adapter2.EmojiAdapter;
import io.casper.android.util.emoji.EmojiProvider;
import io.casper.android.util.UiUtils;

import java.util.List;

public class EmojiGridFragment extends Fragment {

    private Context mContext;

    private GridView mGridView;

    private EmojiAdapter mAdapter;

    private List<String> mEmojiList;

    private EmojiProvider mEmojiLoader;

    private EmojiAdapter.EmojiCallback mEmojiCallback;

    /**
     * The values go into fields rather than fragment arguments, so only instances made here have
     * them; onCreateView passes all three to the adapter.
     */
    public static EmojiGridFragment newInstance(EmojiProvider emojiLoader, List<String> emojiList, EmojiAdapter.EmojiCallback emojiCallback) {
        EmojiGridFragment fragment = new EmojiGridFragment();

        fragment.mEmojiLoader   = emojiLoader;
        fragment.mEmojiList     = emojiList;
        fragment.mEmojiCallback = emojiCallback;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_emoji, container, false);

        mGridView = (GridView) view.findViewById(R.id.gridView);
        mAdapter = new EmojiAdapter(mContext, mEmojiLoader, mEmojiList, mEmojiCallback);

        mGridView.setAdapter(mAdapter);
        // setColumnWidth takes pixels, so the 60 dp width goes through UiUtils.dpToPx first.
        mGridView.setColumnWidth((int) UiUtils.dpToPx(60.0F, mContext));

        return view;
    }
}
