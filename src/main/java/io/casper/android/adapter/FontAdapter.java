/*
 * Lists fonts in a RecyclerView, and each row shows the font's name in that font once a preview is
 * ready. DownloadedFile entries are local and can be picked at once. Other entries have a preview
 * fetched into the internal cache during binding, tracked per entry by an ItemStateTracker whose
 * changes post a full refresh. Separately, the row button saves a copy through FontManager behind
 * a progress dialog, or deletes that copy. Only a saved copy can be selected through
 * FontSelectListener or made the default with a long press.
 */
package io.casper.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.analytics.event.FontsEvent;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.net.request.download.DownloadRequest;
import io.casper.android.net.progress.DownloadProgressListener;
import io.casper.android.api.response.model.DownloadedFile;
import io.casper.android.api.response.model.FontEntry;
import io.casper.android.login.state.ItemStateTracker;
import io.casper.android.manager.AnalyticsManager;
import io.casper.android.manager.FontManager;
import io.casper.android.manager.InternalCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Entries may be DownloadedFile instances, which bindFontHolder treats as local files.
     */
    private List<FontEntry> mDataSet = new ArrayList<>();
    /**
     * Optional. Click handlers are installed only if this is set when a row is bound, so set it
     * before rows bind.
     */
    private FontSelectListener mListener;
    private FontManager mFontManager;
    /**
     * Typefaces built from preview files, keyed by font name, so a rebind does not read the file
     * again. Entries with the same name share one typeface, and nothing here ever clears the map.
     */
    private Map<String, Typeface> mTypefaceCache = new HashMap<>();
    private InternalCacheManager mInternalCacheManager;

    /**
     * Tracks only the preview copies in the internal cache, not the saved copies that FontManager
     * checks.
     */
    private ItemStateTracker<FontEntry> mFontDownloadStateManager;

    public FontAdapter(Context context) {
        mContext = context;
        mFontManager = new FontManager(context);
        mInternalCacheManager = new InternalCacheManager(context);
        mFontDownloadStateManager = new ItemStateTracker<>();
        // Every preview state change posts a full refresh instead of notifying from inside a bind.
        mFontDownloadStateManager.setStateChangedListener(new ItemStateTracker.StateChangedListener() {
            @Override
            public void onStateChanged() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createFontHolder is the only place holders are made.
        FontViewHolder holder = (FontViewHolder) viewHolder;
        bindFontHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontHolder(parent, viewType);
    }

    /**
     * viewType is ignored; every row uses list_item_font.
     */
    public FontViewHolder createFontHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_font, parent, false);

        return new FontViewHolder(itemView);
    }

    public void bindFontHolder(FontViewHolder holder, int position) {
        Object object = mDataSet.get(position);

        // Local files need no download, so the button is hidden and no state is tracked.
        if (object instanceof DownloadedFile) {
            final DownloadedFile font = (DownloadedFile) object;

            holder.mDownloadButton.setVisibility(View.INVISIBLE);
            holder.mSampleText.setText(font.getName());

            if (mListener != null) {
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onFontSelected(font.getFile());
                    }
                });
            }

            // If the file is not a readable font, createFromFile throws; the error is printed and
            // the name stays in the view's current typeface.
            try {
                Typeface typeface = Typeface.createFromFile(font.getFile());
                holder.mSampleText.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final FontEntry font = (FontEntry) object;
            // Preview copy in the internal cache, and the saved copy used when selected
            final File file = mInternalCacheManager.getFontCacheFile(font);
            final File saveFile = mFontManager.getFontFile(font.getName());

            holder.mDownloadButton.setVisibility(View.VISIBLE);

            // Resets the typeface so a recycled row does not keep another font's preview while
            // this one is not ready.
            try {
                holder.mSampleText.setTypeface(null, Typeface.NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ItemStateTracker.DownloadState fontDownloadState = mFontDownloadStateManager.getState(font);

            // A cached preview switches straight to DOWNLOADED and returns, and the posted refresh
            // finishes this row. Otherwise DOWNLOADING is set before the request, so the refresh
            // that follows does not start a second fetch.
            if (fontDownloadState == ItemStateTracker.DownloadState.NONE) {
                if (mInternalCacheManager.isFontCached(font)) {
                    mFontDownloadStateManager.setState(font, ItemStateTracker.DownloadState.DOWNLOADED);
                    return;
                }

                mFontDownloadStateManager.setState(font, ItemStateTracker.DownloadState.DOWNLOADING);
                holder.mSampleText.setText(font.getName());

                DownloadRequest request = new DownloadRequest(mContext, font.getDownload(), file);

                request.executeAsync(new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Response response, Boolean aBoolean) {
                        // A false result counts as a failure and sets FAILED.
                        if (aBoolean) {
                            mFontDownloadStateManager.setState(font, ItemStateTracker.DownloadState.DOWNLOADED);
                        } else {
                            onFailure(response, null);
                        }
                    }

                    @Override
                    public void onFailure(Response response, Throwable error) {
                        mFontDownloadStateManager.setState(font, ItemStateTracker.DownloadState.FAILED);
                    }
                });
            } else if (fontDownloadState == ItemStateTracker.DownloadState.DOWNLOADING) {
                holder.mSampleText.setText(R.string.info_fetching_preview);
            } else if (fontDownloadState == ItemStateTracker.DownloadState.FAILED) {
                holder.mSampleText.setText(R.string.info_font_preview_failed);
            } else if (fontDownloadState == ItemStateTracker.DownloadState.DOWNLOADED) {
                holder.mSampleText.setText(font.getName());

                try {
                    // The typeface is built once per name. When building fails, nothing is stored
                    // and the lookup below returns null.
                    if (!mTypefaceCache.containsKey(font.getName())) {
                        Typeface typeface = Typeface.createFromFile(file);
                        mTypefaceCache.put(font.getName(), typeface);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Typeface typeface = mTypefaceCache.get(font.getName());

                if (typeface != null) {
                    holder.mSampleText.setTypeface(typeface);
                }
            }

            // Checked apart from the preview state: a saved font shows its name even while its
            // preview is fetching or has failed.
            if (mFontManager.hasFontFile(font.getName())) {
                holder.mSampleText.setText(font.getName());
                holder.mHoldForDefaultText.setVisibility(View.VISIBLE);
                holder.mDownloadButton.setImageResource(R.drawable.ic_delete_dark);
                holder.mDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result of delete is not checked; the toast and the refresh happen
                        // either way, and the refresh swaps the button back to download.
                        saveFile.delete();
                        Toast.makeText(mContext, R.string.info_deleted, Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                });

                holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mFontManager.setDefaultFont(font.getName());
                        Toast.makeText(mContext, R.string.info_font_set_as_default, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
            } else {
                holder.mHoldForDefaultText.setVisibility(View.GONE);
                // Clears a long-press handler that a recycled row may still have from a saved
                // font.
                holder.mView.setOnLongClickListener(null);
                holder.mDownloadButton.setImageResource(R.drawable.ic_download_dark);
                holder.mDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                        // A determinate dialog with a maximum of 100; setProgress shows each
                        // reported value against that scale.
                        builder.progress(false, 100);
                        final MaterialDialog progressDialog = builder.build();
                        progressDialog.setCancelable(false);
                        progressDialog.setContent(mContext.getString(R.string.info_downloading_font));
                        progressDialog.show();
                        progressDialog.setProgress(0);

                        DownloadRequest request = new DownloadRequest(mContext, font.getDownload(), saveFile, new DownloadProgressListener() {
                            @Override
                            public void onProgress(final long progress) {
                                // Posted to the main looper so the dialog is changed on the UI
                                // thread, whichever thread reports progress.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.setProgress((int) progress);
                                    }
                                });
                            }
                        });

                        request.executeAsync(new ResponseCallback<Boolean>() {
                            @Override
                            public void onSuccess(Response response, Boolean aBoolean) {
                                // On success the refresh shows the delete button and long press
                                // for this font, and a "Download" analytics event is sent.
                                if (aBoolean) {
                                    progressDialog.dismiss();
                                    Toast.makeText(mContext, R.string.info_font_downloaded, Toast.LENGTH_SHORT).show();
                                    notifyDataSetChanged();

                                    AnalyticsManager.sendEvent(new FontsEvent(mContext)
                                            .setFontAction(font.getName()).setFontLabel("Download"));
                                } else {
                                    onFailure(response, null);
                                }
                            }

                            @Override
                            public void onFailure(Response response, Throwable error) {
                                // On failure the dialog is dismissed and a toast is shown; the row
                                // is not refreshed.
                                progressDialog.dismiss();
                                Toast.makeText(mContext, R.string.info_action_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }

            if (mListener != null) {
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The saved file is checked at tap time rather than bind time, so a
                        // download finished after binding can be selected without a rebind.
                        if (saveFile.exists()) {
                            mListener.onFontSelected(saveFile);
                            AnalyticsManager.sendEvent(new FontsEvent(mContext)
                                    .setFontAction(font.getName()).setFontLabel("Select"));
                        } else {
                            Toast.makeText(mContext, R.string.info_download_first, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Clears only the entries; preview states and cached typefaces are kept.
     */
    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public void addFont(FontEntry font) {
        mDataSet.add(font);
        notifyDataSetChanged();
    }

    public void setListener(FontSelectListener listener) {
        mListener = listener;
    }

    /**
     * Receives the file of the font the user picked: a local file or a saved copy.
     */
    public interface FontSelectListener {
        void onFontSelected(File file);
    }

    /**
     * Looks up the row's child views once for reuse by bindFontHolder.
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder {
        private TextView mSampleText;
        private TextView mHoldForDefaultText;
        private ImageButton mDownloadButton;
        private View mView;

        public FontViewHolder(View view) {
            super(view);


            mView = view;
            mSampleText = (TextView) view.findViewById(R.id.sampleText);
            mHoldForDefaultText = (TextView) view.findViewById(R.id.holdForDefault);
            mDownloadButton = (ImageButton) view.findViewById(R.id.downloadFontButton);
        }
    }
}
