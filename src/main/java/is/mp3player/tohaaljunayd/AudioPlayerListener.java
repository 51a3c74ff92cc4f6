package is.mp3player.tohaaljunayd;

/**
 * Told by AudioPlayerServiceBinder when a track starts, while it plays, and when the list ends.
 */
public interface AudioPlayerListener {

    void audioStartPlaying(AudioData audio);

    // pos is in the seek bar's units: percent of the duration
    void audioProgress(int pos, int currentMillis);

    void onComplete();
}
