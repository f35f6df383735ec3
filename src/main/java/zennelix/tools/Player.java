/*
 * Plays sounds through one MediaPlayer at a time, held by a process-wide instance. playUrl
 * releases any current player, builds a new one and prepares it asynchronously. The prepared,
 * completion and error callbacks then start the player or tear it down. Every path that ends
 * playback, including a missing URL or a failure during setup, releases the player and then calls
 * the single listener's onPlayFinish.
 */
package zennelix.tools;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one sound from a URL at a time (English word and listening audio): a new playUrl stops
 * the one before. The listener is told when the sound has ended or could not be played.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Created lazily in getInstance. That method is synchronized so two threads cannot build two
     * instances.
     */
    private static Player instance;

    private MediaPlayer mediaPlayer;
    private OnProgressListener onProgressListener;

    public interface OnProgressListener {
        void onPlayFinish();
    }

    private Player() {
    }

    public static synchronized Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void playUrl(String url) {
        // Released first so the previous sound stops and the old player's callbacks no longer
        // match mediaPlayer.
        release();
        if (url == null || url.length() == 0) {
            // A null or empty URL still reports the end, so a caller waiting for onPlayFinish is
            // not left waiting.
            finished();
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; playback starts in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            finished();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            try {
                // reset may throw in some player states. The error is printed and release still
                // runs.
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void finished() {
        if (onProgressListener != null) {
            onProgressListener.onPlayFinish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Callbacks from a player that is no longer the current one are ignored.
        if (mp == mediaPlayer) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            release();
            finished();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            release();
            finished();
        }
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }
}
