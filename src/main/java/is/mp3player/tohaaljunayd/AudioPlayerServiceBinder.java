/*
 * Keeps one MediaPlayer at a time for the chosen track. startAudio releases any previous player,
 * creates one from audioPlaying's raw resource, tells the listeners and starts the progress
 * Runnable. That Runnable reposts itself on the main looper every PROGRESS_MILLIS until stopAudio
 * removes it. When a track completes, playFollowing picks the next entry of audioDatas and calls
 * startAudio again. setContext, setAudioDatas and setAudioPlaying must be called before
 * startAudio.
 */
package is.mp3player.tohaaljunayd;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the tracks of the list with a MediaPlayer, reports progress to its listeners about once a
 * second, and picks what follows a finished track from the repeat mode (0 none, 1 one, 2 all) and
 * shuffle.
 */
public class AudioPlayerServiceBinder extends Binder {

    static final long PROGRESS_MILLIS = 1000;

    private final ArrayList<AudioPlayerListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so progress reports reach listeners on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private Context context;
    private ArrayList<AudioData> audioDatas;
    private AudioData audioPlaying;
    private boolean shuffle;
    private int repeatMode;
    private MediaPlayer mediaPlayer;

    /**
     * Reports only while playing but always reposts, so reports resume after a pause without
     * restarting the chain.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                int current = mediaPlayer.getCurrentPosition();
                for (AudioPlayerListener listener : listeners) {
                    // The multiplication comes first, because integer division would otherwise
                    // give 0. For example, 15000 ms into a 60000 ms track gives 15000*100/60000 =
                    // 25.
                    listener.audioProgress(current * 100 / mediaPlayer.getDuration(), current);
                }
            }
            handler.postDelayed(this, PROGRESS_MILLIS);
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAudioDatas(ArrayList<AudioData> audioDatas) {
        this.audioDatas = audioDatas;
    }

    public void setAudioPlaying(AudioData audioPlaying) {
        this.audioPlaying = audioPlaying;
    }

    public void registerAudioListener(AudioPlayerListener listener) {
        listeners.add(listener);
    }

    public void removeAudioListener(AudioPlayerListener listener) {
        listeners.remove(listener);
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void startAudio() {
        // Stopping first releases the old player and removes any pending progress post, so only
        // one player and one progress chain exist.
        stopAudio();
        mediaPlayer = MediaPlayer.create(context, audioPlaying.getAudio());
        // Completion leads back into startAudio through playFollowing, so the list keeps playing
        // without any caller.
        mediaPlayer.setOnCompletionListener(player -> playFollowing());
        mediaPlayer.start();
        for (AudioPlayerListener listener : listeners) {
            listener.audioStartPlaying(audioPlaying);
        }
        // The first report comes one interval after the start.
        handler.postDelayed(progress, PROGRESS_MILLIS);
    }

    // Toggles: pauses while playing, resumes while paused.
    public void pauseAudio() {
        // Requires a player from startAudio; mediaPlayer is null before that and after stopAudio.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    public void stopAudio() {
        // The callbacks are removed even when there is no player, because the progress Runnable
        // reads mediaPlayer on every run.
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        // Returns false when no player exists instead of touching it.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    // pos is the seek bar's progress: percent of the duration
    public void setAudioPosition(int pos) {
        if (mediaPlayer != null) {
            // For example, pos 50 on a 60000 ms track seeks to 30000 ms.
            mediaPlayer.seekTo(pos * mediaPlayer.getDuration() / 100);
        }
    }

    /**
     * Repeat mode 1 keeps the index, so the same track restarts. Otherwise shuffle picks any
     * index, the current one included. Without shuffle the index advances, and past the end it
     * either stops with onComplete (mode 0) or wraps to 0 (any other mode). For example, with 63
     * tracks, index 62 becomes 63, which is not below 63.
     */
    private void playFollowing() {
        // AudioData does not override equals, so this finds the same object. If audioPlaying is
        // not an element, the result is -1, and the non-shuffle path then moves to index 0.
        int index = audioDatas.indexOf(audioPlaying);
        if (repeatMode != 1) {
            if (shuffle) {
                index = random.nextInt(audioDatas.size());
            } else if (++index >= audioDatas.size()) {
                if (repeatMode == 0) {
                    for (AudioPlayerListener listener : listeners) {
                        listener.onComplete();
                    }
                    // Nothing new is started; the finished player stays, so isPlaying reports
                    // false.
                    return;
                }
                index = 0;
            }
        }
        audioPlaying = audioDatas.get(index);
        startAudio();
    }
}
