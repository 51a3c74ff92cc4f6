/*
 * Drives ScrollingActivity through AppHost.launch on Robolectric's paused main looper. It checks
 * the screen, the player binder and the "setting" preferences after launch, taps, seek-bar drags
 * and elapsed playback. Time moves only through idle, so the binder's once-a-second reports and
 * the track completions (each track lasts AppHost.TRACK_MILLIS) fire exactly when a test advances
 * the clock. Tests that depend on stored settings write them before launching, because the tests
 * expect them to be shown right after launch.
 */
package is.mp3player.tohaaljunayd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityTest {

    /**
     * Kept so a test can destroy the activity and check the teardown.
     */
    private ActivityController<ScrollingActivity> controller;
    private ScrollingActivity activity;

    private void launch() {
        controller = AppHost.launch();
        activity = controller.get();
    }

    /**
     * This is the same preferences file the tests expect the activity to write. Robolectric gives
     * each test a fresh application, so values do not carry over between tests.
     */
    private SharedPreferences setting() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares icons by the drawable resource they were created from, read through
        // Robolectric's shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // idle(0) runs the tasks the click posted.
        idle(0);
    }

    private void idle(long millis) {
        // The extra 20 ms lets a task due at the very end of the span, or one that drifted by a
        // few milliseconds, still run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 20));
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler);
    }

    private boolean isActiveRow(int position) {
        // Returns a holder only for positions that are laid out, so the rows checked must be on
        // screen.
        RecyclerView.ViewHolder row = list().findViewHolderForAdapterPosition(position);
        int active = activity.getColor(R.color.active_row);
        // Relies on the row background being a ColorDrawable, which setBackgroundColor produces.
        return ((ColorDrawable) row.itemView.getBackground()).getColor() == active;
    }

    private void assertPlaying(String title) {
        assertEquals(title, text(R.id.surah_name));
        // Checks the label and the binder together, so a correct title with nothing playing fails.
        assertTrue(activity.audioPlayerServiceBinder.isPlaying());
    }

    @Test
    public void launchShowsListRestoredTrackAndSplash() {
        launch();
        assertEquals(ScrollingActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        assertEquals("Quran MP3 Player", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The list has 63 tracks, so index 62 is the last one, which the wrap-around tests below
        // rely on.
        assertEquals(63, list().getAdapter().getItemCount());
        assertEquals("1. Al Fatihah", activity.audioDatas.get(0).getTitle());
        assertEquals("114. An Nas", activity.audioDatas.get(62).getTitle());
        assertEquals("1. Al Fatihah", text(R.id.surah_name));
        assertEquals("00:44", text(R.id.full_time));
        assertTrue(isActiveRow(0));
        assertEquals(R.drawable.baseline_shuffle_white_24, icon(R.id.shuffle));
        assertEquals(R.drawable.baseline_repeat_white_24, icon(R.id.repeat_btn));
        assertTrue(activity.audioPlayerServiceBinder != null);

        // Robolectric records the started splash without creating it, so the test builds it to
        // check its timed finish.
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        SplashScreen screen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        assertFalse(screen.isFinishing());
        // After DELAY_MILLIS plus the 20 ms margin, the posted finish has run.
        idle(SplashScreen.DELAY_MILLIS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void launchRestoresSavedSettings() {
        // commit writes synchronously, so the values are stored before launch.
        setting().edit().putBoolean("shuffle", true).putInt("repeat", 2).putInt("lastplay", 5).commit();
        launch();
        assertEquals("48. Al Fath", text(R.id.surah_name));
        assertEquals("15:34", text(R.id.full_time));
        assertTrue(isActiveRow(5));
        // Checks where the restored row sits in the list, not only its highlight.
        assertEquals(200, list().getLayoutManager().findViewByPosition(5).getTop());
        assertEquals(R.drawable.baseline_shuffle_24, icon(R.id.shuffle));
        assertEquals(R.drawable.baseline_repeat_24, icon(R.id.repeat_btn));
    }

    @Test
    public void pickingATrackPlaysAndSavesIt() {
        launch();
        list().findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(0);
        assertPlaying("10. Yunus");
        // "01:00" is TRACK_MILLIS (60000 ms) from AppHost's media info, while launch showed the
        // stored "00:44" before anything was loaded.
        assertEquals("01:00", text(R.id.full_time));
        assertEquals(R.drawable.baseline_pause_24, icon(R.id.play));
        assertTrue(isActiveRow(2));
        assertEquals(2, setting().getInt("lastplay", -1));
    }

    @Test
    public void playButtonPlaysThenPausesAndResumes() {
        setting().edit().putInt("lastplay", 3).commit();
        launch();
        click(R.id.play);
        assertPlaying("46. Al Ahqaf");
        assertEquals(R.drawable.baseline_pause_24, icon(R.id.play));
        // The second click pauses, and the third resumes the same track.
        click(R.id.play);
        assertFalse(activity.audioPlayerServiceBinder.isPlaying());
        assertEquals(R.drawable.baseline_play_arrow_24, icon(R.id.play));
        click(R.id.play);
        assertPlaying("46. Al Ahqaf");
        assertEquals(R.drawable.baseline_pause_24, icon(R.id.play));
    }

    @Test
    public void nextAndPreviousStepAndWrapAround() {
        launch();
        click(R.id.next);
        // next moves index 0 to 1. Two prev clicks go from 1 to 0 and then wrap to 62, and next
        // from 62 wraps back to 0.
        assertPlaying("2:255 Ayat Kursi");
        click(R.id.prev);
        click(R.id.prev);
        assertPlaying("114. An Nas");
        assertEquals(62, setting().getInt("lastplay", -1));
        click(R.id.next);
        assertPlaying("1. Al Fatihah");
        assertEquals(0, setting().getInt("lastplay", -1));
    }

    @Test
    public void shuffleButtonTogglesSavesAndHandsOn() {
        launch();
        click(R.id.shuffle);
        assertEquals(R.drawable.baseline_shuffle_24, icon(R.id.shuffle));
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
        assertTrue(setting().getBoolean("shuffle", false));
        click(R.id.shuffle);
        assertEquals(R.drawable.baseline_shuffle_white_24, icon(R.id.shuffle));
        assertEquals("Shuffle off", ShadowToast.getTextOfLatestToast());
        assertFalse(setting().getBoolean("shuffle", true));
    }

    @Test
    public void repeatButtonCyclesNoneOneAll() {
        launch();
        int[] icons = {R.drawable.baseline_repeat_one_24, R.drawable.baseline_repeat_24, R.drawable.baseline_repeat_white_24};
        String[] toasts = {"Repeat one", "Repeat all", "No repeat"};
        for (int mode = 1; mode <= 3; mode++) {
            click(R.id.repeat_btn);
            assertEquals(icons[mode - 1], icon(R.id.repeat_btn));
            assertEquals(toasts[mode - 1], ShadowToast.getTextOfLatestToast());
            // The modes cycle 1, 2, 0, so mode % 3 is the stored value; for example, the third
            // click stores 0.
            assertEquals(mode % 3, setting().getInt("repeat", -1));
        }
    }

    // Robolectric's clock lets the once-a-second reports drift by a few milliseconds each.
    @Test
    public void seekBarFollowsPlaybackAndSeeks() {
        launch();
        click(R.id.play);
        // Reports come at 1000, 2000 … 12000 ms, and 12000*100/60000 = 20 percent, showing 12 s.
        idle(12500);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(20, seekBar.getProgress(), 1);
        assertEquals(12, seconds(text(R.id.now_time)), 1);

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Setting progress between the start and stop of tracking makes the stop seek to 50% of
        // 60000, which is 30000 ms. The next report, near 31000 ms, gives 31000*100/60000 = 51.
        seekBar.setProgress(50);
        drag.onStopTrackingTouch(seekBar);
        idle(1500);
        assertEquals(51, seekBar.getProgress(), 1);
        assertEquals(31, seconds(text(R.id.now_time)), 1);
    }

    /**
     * Parses "mm:ss"; for example, "01:05" gives 65.
     */
    private static int seconds(String mmss) {
        return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3));
    }

    @Test
    public void notificationShowsTrackAndDestroyStopsAll() {
        launch();
        click(R.id.play);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(2727);
        assertEquals("2727", notification.getChannelId());
        assertEquals("Surah Playing", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("1. Al Fatihah", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ScrollingActivity.class.getName(), reopen.getComponent().getClassName());

        AudioPlayerServiceBinder binder = activity.audioPlayerServiceBinder;
        // Destroying must stop the player, cancel the notification and unbind the service
        // connection once.
        controller.destroy();
        assertFalse(binder.isPlaying());
        assertEquals(0, shadowOf(manager).size());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void finishedTrackFollowsRepeatAndShuffle() {
        launch();
        // prev from 0 plays index 62. With repeat one, the finished 62 starts again.
        click(R.id.prev);
        click(R.id.repeat_btn);
        idle(AppHost.TRACK_MILLIS);
        assertPlaying("114. An Nas");

        // In repeat all, 62 wraps to 0, then 0 advances to 1.
        click(R.id.repeat_btn);
        idle(AppHost.TRACK_MILLIS);
        assertPlaying("1. Al Fatihah");
        idle(AppHost.TRACK_MILLIS);
        assertPlaying("2:255 Ayat Kursi");

        // In no repeat, two prev clicks go 1 to 0 to 62. Finishing the last track ends with
        // onComplete, and the label keeps "114. An Nas".
        click(R.id.repeat_btn);
        click(R.id.prev);
        click(R.id.prev);
        idle(AppHost.TRACK_MILLIS);
        assertEquals("114. An Nas", text(R.id.surah_name));
        assertFalse(activity.audioPlayerServiceBinder.isPlaying());

        // Shuffle never reaches onComplete, so play continues through five completions even in no
        // repeat. With 63 tracks, the chance that all five picks are equal is (1/63)^4, about
        // 6e-8.
        click(R.id.shuffle);
        click(R.id.play);
        Set<String> followers = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            idle(AppHost.TRACK_MILLIS);
            assertTrue(activity.audioPlayerServiceBinder.isPlaying());
            followers.add(text(R.id.surah_name));
        }
        assertTrue(followers.size() > 1);
    }
}
