/*
 * Shows a conversation's snaps as RecyclerView rows and starts each snap's download from the row
 * binding. Each snap's download state lives in an ItemStateTracker, and every state change posts a
 * notifyDataSetChanged, so rows rebind and bindSnapHolder picks the text, icon, progress bar and
 * tap actions for the new state. Binding can itself move a snap to a new state or start a
 * download, so one bind often leads to another. Downloads go through BlobRequest on one shared
 * OkHttp Dispatcher, and each response code becomes DOWNLOADED, DELETED, FAILED or a logout.
 */
package io.casper.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.activity.ViewerActivity;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.fragments.ViewerFragment;
import io.casper.android.login.state.ItemStateTracker;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.SnapFiles;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.media.files.MediaFileHolder;
import io.casper.android.api.model.Snap;
import io.casper.android.network.request.BlobRequest;
import io.casper.android.data.util.Clock;
import io.casper.android.ui.LoadingToken;
import io.casper.android.util.SnapUtils;
import io.casper.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ConversationSnapsAdapter extends RecyclerView.Adapter {

	private static final String TAG = "ConversationSnapsListAdapter";

	/**
	 * getItemViewType returns TYPE_SNAP for Snap entries and TYPE_NATIVE_AD for LoadingToken
	 * entries, but onCreateViewHolder ignores the type and every row uses the snap layout.
	 */
	public static final int TYPE_SNAP = 1;
	public static final int TYPE_NATIVE_AD = 2;

	private Context mContext;
	/**
	 * Holds mixed objects; only Snap entries are bound, and other entries keep whatever the row
	 * already showed.
	 */
	private List<Object> mDataSet = new ArrayList<>();
	private SnapchatManager mSnapchatManager;
	private AccountStore mAccountManager;
	private InternalCacheManager mInternalCacheManager;
	private AppSettings mSettingsManager;
	private SnapFiles mSavedMediaManager;
	private Dispatcher mDispatcher;

	/**
	 * Per-snap download state that bindSnapHolder reads to decide what each row shows; the
	 * adapter's methods change it only through setState.
	 */
	private ItemStateTracker<Snap> mSnapDownloadStateManager;

	public ConversationSnapsAdapter(Context context) {
		mContext = context;
		mAccountManager = new AccountStore(mContext);
		mInternalCacheManager = new InternalCacheManager(mContext);
		mSettingsManager = new AppSettings(mContext);
		mSavedMediaManager = new SnapFiles(mContext);
		mSnapchatManager = new SnapchatManager(mContext);

		// One dispatcher for all of this adapter's downloads, so the limit holds across them
		mDispatcher = new Dispatcher();
		// The cap is read once here, so a later change to the setting does not affect an adapter
		// that already exists.
		mDispatcher.setMaxRequests(mSnapchatManager.getMaxSimultaneousDownloadsSnaps());

		mSnapDownloadStateManager = new ItemStateTracker<>();
		// Any setState call, including those made while a row is being bound, leads to a full
		// refresh; posting defers the refresh instead of notifying from inside a bind.
		mSnapDownloadStateManager.setStateChangedListener(new ItemStateTracker.StateChangedListener() {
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
		// The cast holds because createSnapHolder is the only place holders are made.
		SnapViewHolder holder = (SnapViewHolder) viewHolder;
		bindSnapHolder(holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createSnapHolder(parent, viewType);
	}

	public SnapViewHolder createSnapHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_snap, parent, false);
		return new SnapViewHolder(itemView);
	}

	public void bindSnapHolder(SnapViewHolder holder, int position) {
		// Non-snap entries return before anything is set, so they keep the inflated layout or the
		// last binding of a recycled row.
		if (getItemViewType(position) != TYPE_SNAP)
			return;

		final Snap snap = (Snap) mDataSet.get(position);

		// Relative time with minute resolution, such as "5 minutes ago"; the state branches below
		// use it in their row texts.
		CharSequence time = DateUtils.getRelativeTimeSpanString(snap.getLastInteractionTimestamp(), Clock.now(), DateUtils.MINUTE_IN_MILLIS);

		// A snap that is neither received nor sent keeps the name a recycled row last showed.
		if (snap.isReceived()) {
			holder.mUsernameText.setText(FriendManager.resolveDisplayName(snap.getSender()));
		} else if (snap.isSent()) {
			holder.mUsernameText.setText(FriendManager.resolveDisplayName(snap.getRecipient()));
		}

		holder.mImageView.setImageResource(SnapUtils.getSnapIcon(snap, false));
		UiUtils.setProgressBarColorFilter(holder.mProgressBar, UiUtils.THEME_COLOUR_FILTER);

		ItemStateTracker.DownloadState state = mSnapDownloadStateManager.getState(snap);

		// NONE and FAILED share the idle look. The cache check runs before the viewed check, so a
		// cached snap becomes DOWNLOADED even when it has already been viewed.
		if (state == ItemStateTracker.DownloadState.NONE || state == ItemStateTracker.DownloadState.FAILED) {
			holder.mExtraText.setText(String.format(mContext.getString(R.string.item_media_time), time));
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.mProgressBar.setVisibility(View.INVISIBLE);

			// Changing the state triggers a rebind through the state listener
			if (mInternalCacheManager.isSnapCached(snap)) {
				mSnapDownloadStateManager.setState(snap, ItemStateTracker.DownloadState.DOWNLOADED);
				return;
			}

			// Viewed, screenshotted and sent snaps are not downloaded; VOID makes their rows show
			// only the time.
			if (snap.isViewedOrScreenshot() || snap.isSent()) {
				mSnapDownloadStateManager.setState(snap, ItemStateTracker.DownloadState.VOID);
				return;
			}

			// A failed snap is not retried automatically even when auto-download is on; only a tap
			// retries it. This keeps a failing snap from cycling through bind, download, failure
			// and rebind.
			if (state == ItemStateTracker.DownloadState.FAILED) {
				holder.mExtraText.setText(String.format(mContext.getString(R.string.info_failed_tap_retry), time));
				holder.mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadSnap(snap);
					}
				});

				return;
			}

			// downloadSnap sets DOWNLOADING before its request, so the rebind that follows takes
			// the DOWNLOADING branch and does not start a second download.
			if (mSettingsManager.isAutoDownloadSnaps()) {
				downloadSnap(snap);
			} else {
				holder.mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadSnap(snap);
					}
				});
			}
		} else if (state == ItemStateTracker.DownloadState.DOWNLOADING) {
			// While a download runs, a tap only shows a toast; nothing here cancels the request.
			holder.mImageView.setVisibility(View.INVISIBLE);
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.mExtraText.setText(String.format(mContext.getString(R.string.item_media_time_downloading), time));
			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, R.string.info_media_downloading, Toast.LENGTH_SHORT).show();
				}
			});
		} else if (state == ItemStateTracker.DownloadState.DOWNLOADED) {
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.mProgressBar.setVisibility(View.INVISIBLE);
			holder.mExtraText.setText(String.format(mContext.getString(R.string.item_media_time_tap_view), time));
			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toast is only a notice; the viewer opens in every case.
					if (mInternalCacheManager.isSnapCached(snap) && snap.isViewedOrScreenshot()) {
						Toast.makeText(mContext, R.string.info_snap_cached, Toast.LENGTH_SHORT).show();
					}

					Intent intent = new Intent(mContext, ViewerActivity.class);
					intent.putExtra("type", ViewerFragment.TYPE_SNAP);
					// The snap is passed to ViewerActivity as Gson JSON in the "data" extra, with
					// "type" set to TYPE_SNAP.
					intent.putExtra("data", new Gson().toJson(snap));
					mContext.startActivity(intent);
				}
			});
		} else if (state == ItemStateTracker.DownloadState.DELETED) {
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.mProgressBar.setVisibility(View.INVISIBLE);
			// DELETED is set when the server answered 404 or 410.
			holder.mExtraText.setText(R.string.info_deleted);
			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
					builder.title(R.string.title_info);
					builder.content(R.string.info_deleted_summary);
					builder.positiveText(R.string.button_ok);

					new DialogWrapper(builder.build()).show();
				}
			});
		} else if (state == ItemStateTracker.DownloadState.VOID) {
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.mProgressBar.setVisibility(View.INVISIBLE);
			holder.mExtraText.setText(time);
			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap changes only this row's text; the next rebind puts the plain time
					// back.
					holder.mExtraText.setText(String.format(mContext.getString(R.string.item_media_time_reply), time));
				}
			});
		}

		// Long press works in every state and opens the main screen to reply to the other party;
		// the username stays "" when the snap is neither received nor sent.
		holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String username = "";

				if (snap.isReceived()) {
					username = snap.getSender();
				} else if (snap.isSent()) {
					username = snap.getRecipient();
				}

				mAccountManager.openMainWithReply(username);
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return mDataSet.size();
	}

	/**
	 * Download states are not reset here and stay in the tracker.
	 */
	public void clear() {
		mDataSet.clear();
		notifyDataSetChanged();
	}

	public void addSnap(Snap snap) {
		mDataSet.add(snap);
		notifyDataSetChanged();
	}

	public void addSnaps(List<Snap> snaps) {
		mDataSet.addAll(snaps);
		notifyDataSetChanged();
	}

	/**
	 * Sent snaps become VOID without a request. For other snaps DOWNLOADING is set before the
	 * request starts, so the row shows progress at once.
	 */
	public void downloadSnap(final Snap snap) {
		if (snap.isSent()) {
			mSnapDownloadStateManager.setState(snap, ItemStateTracker.DownloadState.VOID);
			return;
		}

		mSnapDownloadStateManager.setState(snap, ItemStateTracker.DownloadState.DOWNLOADING);

		// Limit how many snap downloads run at once
		BlobRequest request = new BlobRequest(mContext, snap);
		// Putting the shared dispatcher on this request's client makes every download from this
		// adapter count toward one limit.
		request.mOkHttpClient.setDispatcher(mDispatcher);


		request.executeAsync(new ResponseCallback<MediaFileHolder>() {
			@Override
			public void onSuccess(Response response, MediaFileHolder mediaFileHolder) {
				// 200 gives DOWNLOADED, plus a save when auto-save is on. 401 logs out and leaves
				// the snap in DOWNLOADING. 404 and 410 give DELETED. Any other code goes to
				// onFailure, so a 500, for example, becomes FAILED and the row shows tap to retry.
				int statusCode = response.code();

				if (statusCode == 200) {
					mSnapDownloadStateManager.setState(snap, ItemStateTracker.DownloadState.DOWNLOADED);

					if (mSettingsManager.isAutoSaveSnaps()) {
						mSavedMediaManager.saveSnap(snap);
					}
				} else if (statusCode == 401) {
					mAccountManager.logOutAndNotify();
				} else if (statusCode == 404 || statusCode == 410) {
					mSnapDownloadStateManager.setState(snap, ItemStateTracker.DownloadState.DELETED);
				} else {
					onFailure(response, null);
				}
			}

			@Override
			public void onFailure(Response response, Throwable error) {
				mSnapDownloadStateManager.setState(snap, ItemStateTracker.DownloadState.FAILED);
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		// Any object that is neither a Snap nor a LoadingToken gets type 0.
		Object object = mDataSet.get(position);

		if (object instanceof Snap) {
			return TYPE_SNAP;
		} else if (object instanceof LoadingToken) {
			return TYPE_NATIVE_AD;
		}

		return 0;
	}

	/**
	 * Looks up the row's four child views once, so binding does not call findViewById again. The
	 * outer adapter reads the private fields directly because this class is nested in it.
	 */
	public static class SnapViewHolder extends RecyclerView.ViewHolder {
		private TextView mUsernameText;
		private TextView mExtraText;
		private ImageView mImageView;
		private ProgressBar mProgressBar;
		private View mView;

		public SnapViewHolder(View itemView) {
			super(itemView);
			mView = itemView;
			mUsernameText = (TextView) itemView.findViewById(R.id.usernameText);
			mExtraText = (TextView) itemView.findViewById(R.id.extraText);
			mImageView = (ImageView) itemView.findViewById(R.id.imageView);
			mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
		}
	}
}
