/*
 * Backs a grid of Imoji thumbnails that can end with a loading cell while more results are
 * fetched. The list holds mixed objects: Imoji entries become square image cells, and any other
 * object, such as the LoadingMarker added by setLoadingVisible(true), becomes a loading cell.
 * Tapping an Imoji cell either adds it to the editor and closes the picker, or passes it to an
 * ImojiActivity, depending on which activity the adapter was built with.
 */
package io.casper.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvizo.imoji.sdk.Imoji;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.EditorActivity;
import io.casper.android.activity.ImojiActivity;
import io.casper.android.ui.LoadingMarker;
import io.casper.android.ui.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class ImojiGridAdapter extends BaseAdapter {
    private static final int TYPE_IMOJI = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * Mixed element types; getItemViewType decides per element, and anything that is not an Imoji
     * renders as the loading cell.
     */
    private List<Object> mImojis = new ArrayList<>();

    private Context mContext;

    /**
     * The context must be an EditorActivity or an ImojiActivity. A tap casts it to one of the two,
     * so with any other activity the tap throws ClassCastException.
     */
    public ImojiGridAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mImojis.size();
    }

    @Override
    public Object getItem(int position) {
        return mImojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The element's class alone picks the cell: an Imoji gives TYPE_IMOJI, and every other
        // object, including a marker, gives TYPE_LOADING.
        Object imoji = getItem(position);

        if (imoji instanceof Imoji) {
            return TYPE_IMOJI;
        } else {
            return TYPE_LOADING;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new cell for the element's type. The null start value is only
        // returned for a type other than the two constants, which getItemViewType never produces.
        int type = getItemViewType(position);
        View view = null;

        if (type == TYPE_IMOJI) {
            SquareImageView imageView = (SquareImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_imoji, parent, false);
            view = imageView;

            final Imoji imoji = (Imoji) getItem(position);
            CasperApplication.getPicasso().load(imoji.getImageUrl(Imoji.ImageFormat.Png, Imoji.ImageSize.ImageSizeThumbnail))
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                // In the editor the sticker is added first, then the picker fragment is popped off
                // the back stack; an ImojiActivity returns the Imoji to its caller.
                @Override
                public void onClick(View view) {
                    if (mContext instanceof EditorActivity) {
                        ((EditorActivity) mContext).addImoji(imoji);
                        ((EditorActivity) mContext).popFragmentBackStack();
                    } else {
                        ((ImojiActivity) mContext).chooseImoji(imoji);
                    }
                }
            });
        } else if (type == TYPE_LOADING) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_loading, parent, false);
        }

        return view;
    }

    /**
     * The list is raw and unchecked, so Imoji objects and markers can be mixed in one call and
     * each becomes the matching cell type.
     */
    public void addImojis(List data) {
        mImojis.addAll(data);
        notifyDataSetChanged();
    }

    public void addImoji(Object imoji) {
        mImojis.add(imoji);
        notifyDataSetChanged();
    }

    /**
     * Showing appends one marker after the current cells, so calling it twice adds two. Hiding
     * uses List.remove, which drops the first element equal to a new LoadingMarker as judged by
     * LoadingMarker's equals, and then redraws.
     */
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            addImoji(new LoadingMarker());
        } else {
            mImojis.remove(new LoadingMarker());
            notifyDataSetChanged();
        }
    }
}
