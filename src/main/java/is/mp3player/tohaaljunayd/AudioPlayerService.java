package is.mp3player.tohaaljunayd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound, in-process service that holds the player. All the work is in its binder.
 */
public class AudioPlayerService extends Service {

    private final AudioPlayerServiceBinder binder = new AudioPlayerServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
