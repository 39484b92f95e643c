/*
 * Shows a list of Imoji categories, each row with the category's title and a PNG thumbnail of its
 * Imoji, loaded through the application's shared Picasso instance. Callers append rows with
 * addCategories and empty the list with clear, and each call redraws every row. Tapping a row
 * passes that row's category to the CategoryCallback given at construction; a null callback makes
 * taps do nothing.
 */
package io.casper.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvizo.imoji.sdk.Imoji;
import com.jalvizo.imoji.sdk.ImojiCategory;

import io.casper.android.CasperApplication;
import io.casper.android.R;

import java.util.ArrayList;
import java.util.List;

public class ImojiCategoryAdapter extends RecyclerView.Adapter<ImojiCategoryAdapter.CategoryViewHolder> {
    /**
     * Backing list in display order: row N in the view is element N here.
     */
    private List<ImojiCategory> mDataSet = new ArrayList<>();

    private Context mContext;
    private CategoryCallback mCategoryCallback;

    public ImojiCategoryAdapter(Context context, CategoryCallback categoryCallback) {
        mContext = context;
        mCategoryCallback = categoryCallback;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_imoji_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        // The click listener below captures this row's category, and each bind replaces it, so a
        // tap on a recycled holder reports the category it shows now.
        final ImojiCategory imojiCategory = mDataSet.get(position);
        Imoji imoji = imojiCategory.getImoji();

        holder.mNameText.setText(imojiCategory.getTitle());

        // Picasso cancels any earlier load into the same ImageView, so a recycled row does not end
        // up showing the previous category's thumbnail.
        CasperApplication.getPicasso().load(imoji.getImageUrl(Imoji.ImageFormat.Png, Imoji.ImageSize.ImageSizeThumbnail))
                .into(holder.mImageView);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCategoryCallback != null) {
                    mCategoryCallback.onCategorySelected(imojiCategory);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so loading a second batch without calling clear first keeps
     * the earlier rows, and repeated categories appear twice.
     */
    public void addCategories(List<ImojiCategory> data) {
        mDataSet.addAll(data);
        notifyDataSetChanged();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView mImageView;
        private TextView mNameText;

        /**
         * Finds the image and title views once per inflated row, so binding does not search the
         * layout again.
         */
        public CategoryViewHolder(View view) {
            super(view);
            mView = view;

            mImageView = (ImageView) view.findViewById(R.id.imageView);
            mNameText = (TextView) view.findViewById(R.id.nameText);
        }
    }

    /**
     * Implemented by the host of the list to receive the category the user tapped.
     */
    public interface CategoryCallback {
        public void onCategorySelected(ImojiCategory category);
    }
}
