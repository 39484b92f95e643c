package io.casper.android.ui;

import android.content.Context;
import android.widget.MediaController;

/**
 * The video controller of the viewer: android.widget.MediaController, closed through
 * onCloseRequest() and driven through its own MediaPlayerControl.
 */
public class BaseKeyView extends MediaController {

    /**
     * The player that the controller drives.
     */
    public interface MediaPlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        void release();
    }

    private boolean mHasPlayer = false;

    public BaseKeyView(Context context) {
        super(context);
    }

    /**
     * The player is wrapped to fit the platform interface; show() only works after this call.
     */
    public void setMediaPlayer(final MediaPlayerControl player) {
        mHasPlayer = true;
        super.setMediaPlayer(new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                player.start();
            }

            @Override
            public void pause() {
                player.pause();
            }

            @Override
            public int getDuration() {
                return player.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return player.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                player.seekTo(pos);
            }

            @Override
            public boolean isPlaying() {
                return player.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                return player.getBufferPercentage();
            }

            @Override
            public boolean canPause() {
                return player.canPause();
            }

            @Override
            public boolean canSeekBackward() {
                return player.canSeekBackward();
            }

            @Override
            public boolean canSeekForward() {
                return player.canSeekForward();
            }

            // The player has no audio session of its own, so 0 is returned, which the platform
            // interface allows.
            @Override
            public int getAudioSessionId() {
                return 0;
            }
        });
    }

    /**
     * Shows the controller once it has a player (before, there is nothing to control).
     */
    @Override
    public void show(int timeout) {
        // A show() before setMediaPlayer is ignored.
        if (mHasPlayer) {
            super.show(timeout);
        }
    }

    /**
     * Every hide of the controller (its timeout, a key, a call) asks onCloseRequest, so a
     * subclass can keep it shown.
     */
    @Override
    public void hide() {
        // The platform's own hide is not called directly here; it only happens through
        // onCloseRequest.
        onCloseRequest();
    }

    /**
     * Hides the controller.
     */
    public void onCloseRequest() {
        super.hide();
    }
}
