package io.casper.android.login.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the download state of each item (snaps, stories, fonts), keyed by the item's
 * equals/hashCode. Unknown items are NONE.
 */
public class ItemStateTracker<T> {

    public enum DownloadState {
        NONE, DOWNLOADING, DOWNLOADED, FAILED, DELETED, VOID
    }

    public interface StateChangedListener {
        void onStateChanged();
    }

    /**
     * Guarded by its own lock; the listener field is not.
     */
    private final Map<T, DownloadState> mStates = new HashMap<>();
    private StateChangedListener mStateChangedListener;

    public void setStateChangedListener(StateChangedListener listener) {
        mStateChangedListener = listener;
    }

    public DownloadState getState(T item) {
        synchronized (mStates) {
            DownloadState state = mStates.get(item);
            return state != null ? state : DownloadState.NONE;
        }
    }

    /**
     * Stores the state and tells the listener.
     */
    public void setState(T item, DownloadState state) {
        synchronized (mStates) {
            // Putting NONE keeps an entry, while resetState removes it; both read back as NONE.
            mStates.put(item, state);
        }
        // The listener runs after the lock is released, on the thread that set the state, so it
        // may read states again.
        if (mStateChangedListener != null) {
            mStateChangedListener.onStateChanged();
        }
    }

    /**
     * Forgets the item's state (back to NONE) without telling the listener.
     */
    public void resetState(T item) {
        synchronized (mStates) {
            mStates.remove(item);
        }
    }
}
