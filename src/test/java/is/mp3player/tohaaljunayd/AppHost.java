package is.mp3player.tohaaljunayd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric as the app's host, doing the device's part and no more: it creates the player
 * service and hands its binder to bindService, gives the MediaPlayer media info for each raw track
 * (TRACK_MILLIS long), and starts the app from the manifest's launcher intent. Run as a test, it
 * starts the app and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    static final int TRACK_MILLIS = 60000;

    static ActivityController<ScrollingActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.onBind(null));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<ScrollingActivity> controller =
                Robolectric.buildActivity(ScrollingActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() {
        ScrollingActivity activity = launch().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RecyclerView list = activity.findViewById(R.id.recycler);
        System.out.println("Title: " + toolbar.getTitle());
        System.out.println("Tracks: " + list.getAdapter().getItemCount());
        System.out.println("Current: " + ((TextView) activity.findViewById(R.id.surah_name)).getText()
                + "  " + ((TextView) activity.findViewById(R.id.now_time)).getText()
                + " / " + ((TextView) activity.findViewById(R.id.full_time)).getText());
    }
}
