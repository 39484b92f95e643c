/*
 * Backs a grid of emoji images. Each cell shows a bitmap that the provider loads for the emoji
 * name at that position, and a tap loads the matching Drawable and passes it to the callback. The
 * list of names is kept as given, and its size sets the number of cells.
 */
package io.casper.android.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.casper.android.R;
import io.casper.android.ui.SquareImageView;
import io.casper.android.util.emoji.EmojiProvider;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

    private EmojiProvider mEmojiLoader;

    private Context mContext;

    /**
     * Emoji names in grid order. Positions in getEmoji index straight into this list.
     */
    private List<String> mUnicodeEmojis;

    private EmojiCallback mEmojiCallback;

    public EmojiAdapter(Context context, EmojiProvider emojiLoader, List<String> unicodeEmojis, EmojiCallback callback) {
        mContext = context;
        mEmojiLoader = emojiLoader;
        mUnicodeEmojis = unicodeEmojis;

        mEmojiCallback = callback;
    }

    @Override
    public int getCount() {
        return mUnicodeEmojis.size();
    }

    @Override
    public Object getItem(int position) {
        return getEmoji(position);
    }

    public String getEmoji(int position) {
        return mUnicodeEmojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so no cell is
        // recycled.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_emoji, parent, false);

        // The cast requires the root of grid_item_emoji to be a SquareImageView.
        SquareImageView imageView = (SquareImageView) v;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // If loading the bitmap throws, the error is printed and the cell is returned with no
        // image and no click listener, so one bad name does not stop the grid from drawing.
        try {
            final String emojiName = getEmoji(position);

            imageView.setImageBitmap(mEmojiLoader.loadBitmap(emojiName));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no callback a tap does nothing. A failed Drawable load is printed and
                    // the callback is not called.
                    if (mEmojiCallback != null) {
                        try {
                            Drawable d = mEmojiLoader.loadDrawable(emojiName);
                            mEmojiCallback.onEmojiSelected(d);
                            return;
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return v;
    }

    /**
     * Receives the Drawable for the emoji the user tapped.
     */
    public interface EmojiCallback {

        public void onEmojiSelected(Drawable emoji);
    }
}
