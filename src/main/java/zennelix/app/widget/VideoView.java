/*
 * Plays a URL in a MediaPlayer drawn onto a SurfaceView's surface and reports progress to an
 * OnProgressListener. The surface lifecycle drives playback: surfaceCreated builds and prepares a
 * fresh player through openVideo, and surfaceDestroyed stops it after saving the position, which
 * onPrepared later seeks back to. A Timer started in the constructor ticks every second. While the
 * player is playing, each tick posts a message so handleProgress can read the position and
 * duration and forward them. The timer keeps running until cancelTimer is called.
 */
package zennelix.app.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class VideoView implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    private MediaPlayer mediaPlayer;
    private String mUrl;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Playback offset in milliseconds, saved by stop and used once by onPrepared; 0 means start
     * from the beginning.
     */
    private int position;
    private OnProgressListener onProgressListener;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the VideoView. Ticks from the Timer thread are forwarded here so the listener runs on that
     * thread.
     */
    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // Skips reporting while the duration is unknown or not positive.
                if (duration > 0) {
                    if (onProgressListener != null) {
                        onProgressListener.onProgressChange(position, duration);
                    }
                }
            }
        }
    };
    private Timer mTimer;

    public interface OnProgressListener {
        void onProgressChange(int current, int total);

        void onBufferingUpdate(int percent);

        void onStartPlay();
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public VideoView(SurfaceView surfaceView, String url) {
        mUrl = url;
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mTimer = new Timer();
        // The first tick runs at once and the rest every 1000 ms, whether or not a player exists
        // yet.
        mTimer.schedule(new MyTimerTask(), 0, 1000);
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                               int arg3) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        mSurfaceHolder = arg0;
        openVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        mSurfaceHolder = null;
        stop();
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
        if (onProgressListener != null) {
            onProgressListener.onBufferingUpdate(bufferingProgress);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int vw = mp.getVideoWidth();
        int vh = mp.getVideoHeight();
        // If either video dimension is 0, playback is not started and onStartPlay is not sent.
        if (vh == 0 || vw == 0) {
            return;
        }

        if (position > 0) {
            mp.seekTo(position);
            // Cleared so that a later prepare without a stop in between starts from the beginning.
            position = 0;
        }
        mp.start();
        if (onProgressListener != null) {
            onProgressListener.onStartPlay();
        }
    }

    public void openVideo() {
        // Needs both the URL and a live surface; before surfaceCreated this does nothing.
        if (mUrl == null || mSurfaceHolder == null) {
            return;
        }

        try {
            // Discards any previous player so that only one exists at a time.
            release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(mUrl);
            mediaPlayer.setDisplay(mSurfaceHolder);
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音频播放
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partly built player is released, leaving mediaPlayer null so the
            // other methods do nothing.
            release();
        }
    }

    /**
     * Maps a seek bar value to milliseconds. seekBarMax must be nonzero or the integer division
     * throws. Example: duration 200000, progress 25 and max 100 give 200000*25/100 = 50000.
     */
    public void seekTo(int progress, int seekBarMax) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(getDuration() * progress / seekBarMax);
        }
    }

    public int getDuration() {
        return mediaPlayer != null && mediaPlayer.getDuration() > 0 ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Toggles playback: returns true when it paused, and false when it resumed or there is no
     * player.
     */
    public boolean pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                return true;
            } else {
                mediaPlayer.start();
                return false;
            }
        }
        return false;
    }

    public void stop() {
        if (mediaPlayer != null) {
            // Saved before stopping so that recreating the surface resumes here through
            // onPrepared.
            position = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
