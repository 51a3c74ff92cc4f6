/*
 * Shows a fixed playlist of audio items in a list, binds to AudioPlayerService, and relays play,
 * pause, next, previous, seek, shuffle and repeat actions to its binder. The service reports back
 * through the AudioPlayerListener callbacks, which refresh the title, times, seek bar, highlighted
 * row and an ongoing notification. The activity and the service share the playlist, the current
 * item and the shuffle and repeat settings, which persist in the "setting" preferences together
 * with the last played index. The list must be filled before load() runs, and the binder stays
 * null until onServiceConnected, while most playback methods call it directly.
 */
package is.mp3player.tohaaljunayd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener only formally, because every button gets its own anonymous
 * listener; AudioPlayerListener is the channel the service uses to report playback.
 */
public class ScrollingActivity extends AppCompatActivity implements View.OnClickListener, AudioPlayerListener {

    private ImageView play;
    RecyclerView recyclerView;
    private AudioDataAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Item most recently handed to the service by play(), or reported as started by
     * audioStartPlaying.
     */
    private AudioData playedAudio;
    /**
     * Null until onServiceConnected assigns it; onDestroy checks it before use.
     */
    AudioPlayerServiceBinder audioPlayerServiceBinder;

    /**
     * The playlist; its order defines the indices used by next(), previous(), the adapter
     * highlight and the persisted "lastplay" value, and it is handed to the service on connect.
     */
    ArrayList<AudioData> audioDatas = new ArrayList<>();
    /**
     * Item currently selected and shown in the title; load() sets it from the saved index before
     * the service connects.
     */
    AudioData activeData = null;
    /**
     * True only between the start and end of a user drag, so setProgress calls made from
     * audioProgress do not send a seek back to the service.
     */
    boolean seekBarTouched = false;
    /**
     * Stays true until play() runs once; playClicked uses it to choose between starting playback
     * and toggling through pause().
     */
    boolean first = true;
    private TextView surahNameTextView;
    private TextView nowTimeTextView;
    private TextView fullTimeTextView;
    private SeekBar seekBar;
    /**
     * Position of activeData in audioDatas; it wraps in next() and previous() and is saved as
     * "lastplay".
     */
    private int audioIndex;
    boolean shuffle = false;
    /**
     * 0 means no repeat, 1 repeat one, 2 repeat all, as cycled by repeat() and mapped to icons in
     * syncRepeatButton().
     */
    int repeatMode = 0;
    private ImageView shuffleButton;
    private ImageView repeatButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Binding is asynchronous and onServiceConnected arrives later on the main thread, so by
        // then the list below is filled and load() has set activeData and the settings it
        // forwards.
        bindAudioService();

        recyclerView = findViewById(R.id.recycler);
        // The click callback routes a tapped row through selectSurah, so tapping starts playback
        // and saves the index.
        adapter= new AudioDataAdapter(audioDatas, new AudioDataAdapter.OnItemClickListener(){

            @Override
            public void onItemClicked(AudioData audio) {
                selectSurah(audio);
            }
        });


        layoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // At this point the list is still empty; load() notifies again after the items are added.
        adapter.notifyDataSetChanged();

        // Each entry gives a title, a count, a raw audio resource, a display duration, a
        // translation string and an image; inserting or reordering entries shifts every index, so
        // a saved "lastplay" would restore a different item.
        audioDatas.add(new AudioData("1. Al Fatihah",7,R.raw.a_1,"00:44", getResources().getString(R.string.trans_01),R.drawable.sa_1));
        audioDatas.add(new AudioData("2:255 Ayat Kursi",1,R.raw.a_2,"01:37", getResources().getString(R.string.trans_02),R.drawable.sa_2));
        audioDatas.add(new AudioData("10. Yunus",109,R.raw.a_12,"10:39", getResources().getString(R.string.trans_10),R.drawable.sa_10));
        audioDatas.add(new AudioData("46. Al Ahqaf",35,R.raw.a_46,"18:44", getResources().getString(R.string.trans_46),R.drawable.sa_46));
        audioDatas.add(new AudioData("47. Muhammad",38,R.raw.a_47,"16:08", getResources().getString(R.string.trans_47),R.drawable.sa_47));
        audioDatas.add(new AudioData("48. Al Fath",29,R.raw.a_48,"15:34", getResources().getString(R.string.trans_48),R.drawable.sa_48));
        audioDatas.add(new AudioData("49. Al Hujurat",18,R.raw.a_49,"11:12", getResources().getString(R.string.trans_49),R.drawable.sa_49));
        audioDatas.add(new AudioData("50. Qaf",45,R.raw.a_50,"11:03", getResources().getString(R.string.trans_50),R.drawable.sa_50));
        audioDatas.add(new AudioData("51. Az Zariyat",60,R.raw.a_51,"10:05", getResources().getString(R.string.trans_51),R.drawable.sa_51));
        audioDatas.add(new AudioData("52. At Tur",49,R.raw.a_52,"08:12", getResources().getString(R.string.trans_52),R.drawable.sa_52));
        audioDatas.add(new AudioData("53. An Najm",62,R.raw.a_53,"08:58", getResources().getString(R.string.trans_53),R.drawable.sa_53));
        audioDatas.add(new AudioData("54. Al Qamar",55,R.raw.a_54,"09:20", getResources().getString(R.string.trans_54),R.drawable.sa_54));
        audioDatas.add(new AudioData("55. Ar Rahman",78,R.raw.a_55,"11:59", getResources().getString(R.string.trans_55),R.drawable.sa_55));
        audioDatas.add(new AudioData("56. Al Waqiah",96,R.raw.a_56,"13:00", getResources().getString(R.string.trans_56),R.drawable.sa_56));
        audioDatas.add(new AudioData("57. Al Hadid",29,R.raw.a_57,"15:52", getResources().getString(R.string.trans_57),R.drawable.sa_57));
        audioDatas.add(new AudioData("67. Al Mulk",30,R.raw.a_10,"09:46", getResources().getString(R.string.trans_67),R.drawable.sa_67));
        audioDatas.add(new AudioData("68. Al Qalam",52,R.raw.a_68,"09:36", getResources().getString(R.string.trans_68),R.drawable.sa_68));
        audioDatas.add(new AudioData("69. Al Haqqah",52,R.raw.a_69,"07:54", getResources().getString(R.string.trans_69),R.drawable.sa_69));
        audioDatas.add(new AudioData("70. Al Ma'arij",44,R.raw.a_70,"06:20", getResources().getString(R.string.trans_70),R.drawable.sa_70));
        audioDatas.add(new AudioData("71. Nuh",28,R.raw.a_71,"06:13", getResources().getString(R.string.trans_71),R.drawable.sa_71));
        audioDatas.add(new AudioData("72. Al Jin",28,R.raw.a_72,"07:18", getResources().getString(R.string.trans_72),R.drawable.sa_72));
        audioDatas.add(new AudioData("73. Al Muzammil",20,R.raw.a_73,"05:59", getResources().getString(R.string.trans_73),R.drawable.sa_73));
        audioDatas.add(new AudioData("74. Al Mudatstsir",56,R.raw.a_74,"06:56", getResources().getString(R.string.trans_74),R.drawable.sa_74));
        audioDatas.add(new AudioData("75. Al Qiyamah",40,R.raw.a_75,"04:05", getResources().getString(R.string.trans_75),R.drawable.sa_75));
        audioDatas.add(new AudioData("76. Al Ihsan",31,R.raw.a_76,"07:31", getResources().getString(R.string.trans_76),R.drawable.sa_76));
        audioDatas.add(new AudioData("77. Al Mursalat",50,R.raw.a_77,"06:04", getResources().getString(R.string.trans_77),R.drawable.sa_77));
        audioDatas.add(new AudioData("78. An Naba",40,R.raw.a_78,"05:26", getResources().getString(R.string.trans_78),R.drawable.sa_78));
        audioDatas.add(new AudioData("79. An Naziat",46,R.raw.a_79,"04:55", getResources().getString(R.string.trans_79),R.drawable.sa_79));
        audioDatas.add(new AudioData("80. Abasa",42,R.raw.a_80,"03:56", getResources().getString(R.string.trans_80),R.drawable.sa_80));
        audioDatas.add(new AudioData("81. At Takwir",29,R.raw.a_81,"03:01", getResources().getString(R.string.trans_81),R.drawable.sa_81));
        audioDatas.add(new AudioData("82. Al Infitar",19,R.raw.a_82,"02:20", getResources().getString(R.string.trans_82),R.drawable.sa_82));
        audioDatas.add(new AudioData("83. Al Mutaffifin",36,R.raw.a_83,"05:07", getResources().getString(R.string.trans_83),R.drawable.sa_83));
        audioDatas.add(new AudioData("84. Al Insyiqaq",25,R.raw.a_84,"02:33", getResources().getString(R.string.trans_84),R.drawable.sa_84));
        audioDatas.add(new AudioData("85. Al Buruj",22,R.raw.a_85,"02:39", getResources().getString(R.string.trans_85),R.drawable.sa_85));
        audioDatas.add(new AudioData("86. At Tariq",17,R.raw.a_86,"01:28", getResources().getString(R.string.trans_86),R.drawable.sa_86));
        audioDatas.add(new AudioData("87. Al 'Ala",19,R.raw.a_87,"01:41", getResources().getString(R.string.trans_87),R.drawable.sa_87));
        audioDatas.add(new AudioData("88. Al Ghasiyah",26,R.raw.a_88,"02:08", getResources().getString(R.string.trans_88),R.drawable.sa_88));
        audioDatas.add(new AudioData("89. Al Fajr",30,R.raw.a_89,"03:34", getResources().getString(R.string.trans_89),R.drawable.sa_89));
        audioDatas.add(new AudioData("90. Al Balad",20,R.raw.a_90,"01:53", getResources().getString(R.string.trans_90),R.drawable.sa_90));
        audioDatas.add(new AudioData("91. Asy Syams",15,R.raw.a_91,"01:47", getResources().getString(R.string.trans_91),R.drawable.sa_91));
        audioDatas.add(new AudioData("92. Al Lail",21,R.raw.a_92,"02:13", getResources().getString(R.string.trans_92),R.drawable.sa_92));
        audioDatas.add(new AudioData("93. Ad Dhuha",11,R.raw.a_93,"01:08", getResources().getString(R.string.trans_93),R.drawable.sa_93));
        audioDatas.add(new AudioData("94. Al Insyirah",8,R.raw.a_94,"00:49", getResources().getString(R.string.trans_94),R.drawable.sa_94));
        audioDatas.add(new AudioData("95. At Tin",8,R.raw.a_95,"01:08", getResources().getString(R.string.trans_95),R.drawable.sa_95));
        audioDatas.add(new AudioData("96. Al Alaq",19,R.raw.a_96,"01:55", getResources().getString(R.string.trans_96),R.drawable.sa_96));
        audioDatas.add(new AudioData("97. Al Qadr",5,R.raw.a_97,"00:49", getResources().getString(R.string.trans_97),R.drawable.sa_97));
        audioDatas.add(new AudioData("98. Al Bayyinah",8,R.raw.a_98,"02:34", getResources().getString(R.string.trans_98),R.drawable.sa_98));
        audioDatas.add(new AudioData("99. Az Zalzalah",8,R.raw.a_99,"01:05", getResources().getString(R.string.trans_99),R.drawable.sa_99));
        audioDatas.add(new AudioData("100. Al Adiyat",11,R.raw.a_100,"01:18", getResources().getString(R.string.trans_100),R.drawable.sa_100));
        audioDatas.add(new AudioData("101. Al Qari'ah",11,R.raw.a_101,"01:10", getResources().getString(R.string.trans_101),R.drawable.sa_101));
        audioDatas.add(new AudioData("102. At Takatsur",8,R.raw.a_102,"00:56", getResources().getString(R.string.trans_102),R.drawable.sa_102));
        audioDatas.add(new AudioData("103. Al Asr",3,R.raw.a_103,"00:31", getResources().getString(R.string.trans_103),R.drawable.sa_103));
        audioDatas.add(new AudioData("104. Al Humazah",9,R.raw.a_104,"00:59", getResources().getString(R.string.trans_104),R.drawable.sa_104));
        audioDatas.add(new AudioData("105. Al Fil",5,R.raw.a_105,"00:47", getResources().getString(R.string.trans_105),R.drawable.sa_105));
        audioDatas.add(new AudioData("106. Quraisy",4,R.raw.a_106,"00:42", getResources().getString(R.string.trans_106),R.drawable.sa_106));
        audioDatas.add(new AudioData("107. Al Maun",7,R.raw.a_107,"00:54", getResources().getString(R.string.trans_107),R.drawable.sa_107));
        audioDatas.add(new AudioData("108. Al Kautsar",3,R.raw.a_108,"00:26", getResources().getString(R.string.trans_108),R.drawable.sa_108));
        audioDatas.add(new AudioData("109. Al Kafirun",6,R.raw.a_109,"00:57", getResources().getString(R.string.trans_109),R.drawable.sa_109));
        audioDatas.add(new AudioData("110. An Nashr",3,R.raw.a_110,"00:35", getResources().getString(R.string.trans_110),R.drawable.sa_110));
        audioDatas.add(new AudioData("111. Al Lahab",5,R.raw.a_111,"00:40", getResources().getString(R.string.trans_111),R.drawable.sa_111));
        audioDatas.add(new AudioData("112. Al Ikhlas",4,R.raw.a_112,"00:23", getResources().getString(R.string.trans_112),R.drawable.sa_112));
        audioDatas.add(new AudioData("113. Al Falaq",5,R.raw.a_113,"00:38", getResources().getString(R.string.trans_113),R.drawable.sa_113));
        audioDatas.add(new AudioData("114. An Nas",6,R.raw.a_114,"00:48", getResources().getString(R.string.trans_114),R.drawable.sa_114));


        play = findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClicked();
            }
        });

        ImageView next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        ImageView prev = findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previous();
            }
        });

        shuffleButton = findViewById(R.id.shuffle);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shuffle();
            }
        });

        repeatButton = findViewById(R.id.repeat_btn);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeat();
            }
        });
        surahNameTextView = findViewById(R.id.surah_name);
        seekBar = findViewById(R.id.seekBar);
        nowTimeTextView=findViewById(R.id.now_time);
        fullTimeTextView = findViewById(R.id.full_time);

        // The seek bar drives the service only while the user is dragging it; the service moves it
        // through audioProgress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if(seekBarTouched){
                    // The raw progress value is passed unchanged, so the service must use the same
                    // scale for setAudioPosition as the pos it reports to audioProgress.
                    audioPlayerServiceBinder.setAudioPosition(pos);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarTouched= true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarTouched= false;
            }
        });
        // Must come after the list is populated and the views are found, because load() indexes
        // audioDatas and writes to the text views, buttons and list.
        load();
        // The splash screen opens on top of this already built activity, so the player is ready
        // underneath when the splash screen finishes.
        startActivity(new Intent(this,SplashScreen.class));
    }


    /**
     * Intentionally empty; the buttons registered in onCreate use their own listeners, so this
     * method never receives their clicks.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and triggers no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts or replaces notification 2727 with the item's title; tapping it reopens the activity
     * through the intent that started it. On API 26 and later a channel is created first, because
     * notifications there need a channel. Only that branch sets the notification ongoing, so on
     * older versions the user can swipe it away.
     */
    public void sendNotification(AudioData data){
        if(Build.VERSION.SDK_INT>=26){
            // The same channel id is created on every call; creating an existing channel again
            // does not add a duplicate.
            String CHANNEL_ID="2727";
            CharSequence name= "Player on Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel= new NotificationChannel(CHANNEL_ID,name,importance);
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);

            // FLAG_UPDATE_CURRENT lets repeated calls reuse the same PendingIntent with refreshed
            // extras instead of creating another one.
            PendingIntent intent= PendingIntent.getActivity(this,0,getIntent(),PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification= new NotificationCompat.Builder(this,CHANNEL_ID).setAutoCancel(false)
                    .setOngoing(true).setPriority(Notification.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.baseline_play_arrow_24)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setContentTitle("Surah Playing").setContentText(data.getTitle())
                    .setContentIntent(intent).build();

            NotificationManager notificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // Id 2727 is the one onDestroy cancels, so each call replaces the previous
            // notification rather than stacking new ones.
            notificationManager.notify(2727,notification);
        } else
        {
            // Pre-26 path: the one-argument Builder needs no channel id.
            PendingIntent intent= PendingIntent.getActivity(this,0,getIntent(),PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification =
                    new NotificationCompat.Builder(this)
                            .setAutoCancel(false)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .setSmallIcon(R.drawable.baseline_play_arrow_24)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setContentTitle("Surah Playing")
                            .setContentText(data.getTitle())
                            .setContentIntent(intent).build();
            NotificationManager notificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(2727,notification);
        }
    }

    /**
     * Restores the shuffle flag, the repeat mode and the last index, with defaults false, 0 and 0,
     * then syncs the icons, list highlight, scroll position, title and duration to them. It does
     * not push anything to the service, because onServiceConnected reads these fields later.
     */
    public void load(){
        SharedPreferences setting= getSharedPreferences("setting", MODE_PRIVATE);
        shuffle=setting.getBoolean("shuffle",false);
        repeatMode = setting.getInt("repeat",   0);
        audioIndex = setting.getInt("lastplay",  0);
        // Assumes the saved index is still inside the list; it was stored from an index into the
        // same list order.
        activeData = audioDatas.get(audioIndex);
        syncRepeatButton();
        if(shuffle){
            shuffleButton.setImageResource(R.drawable.baseline_shuffle_24);
        } else {
            shuffleButton.setImageResource(R.drawable.baseline_shuffle_white_24);
        }
        adapter.setActiveIndex(audioIndex);
        adapter.notifyDataSetChanged();
        LinearLayoutManager linearLayoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
        // Scrolls so the restored row sits 200 pixels below the top of the list instead of flush
        // against it.
        linearLayoutManager.scrollToPositionWithOffset(audioIndex,200);
        surahNameTextView.setText(activeData.getTitle());
        adapter.setActiveIndex(audioIndex);
        // Shows the item's stored duration text; play() later replaces it with the duration the
        // service reports.
        fullTimeTextView.setText(activeData.getDuration());
    }

    /**
     * Writes the settings and current index synchronously with commit(), then pushes shuffle and
     * repeat to the service so it follows the same rules when it picks the next item itself.
     */
    public void save(){
        SharedPreferences.Editor editor= getSharedPreferences("setting", MODE_PRIVATE).edit();
        editor.putBoolean("shuffle",shuffle);
        editor.putInt("repeat",repeatMode);
        editor.putInt("lastplay",audioIndex);
        editor.commit();
        audioPlayerServiceBinder.setShuffle(shuffle);
        audioPlayerServiceBinder.setRepeatMode(repeatMode);
    }

    /**
     * Toggles the flag, swaps the icon, shows a toast and persists the change; save() also
     * forwards the new value to the service.
     */
    public void shuffle(){
        shuffle=!shuffle;
        if(shuffle){
            shuffleButton.setImageResource(R.drawable.baseline_shuffle_24);
            Toast.makeText(this,R.string.shuffle_on,Toast.LENGTH_SHORT).show();
        } else {
            shuffleButton.setImageResource(R.drawable.baseline_shuffle_white_24);
            Toast.makeText(this,R.string.shuffle_off,Toast.LENGTH_SHORT).show();
        }
        save();
    }

    /**
     * Makes the given item current, recomputes its index with indexOf (which compares with
     * equals), highlights it, starts it through play() and persists the new index.
     */
    public void selectSurah(AudioData audio){
        activeData = audio;
        surahNameTextView.setText(activeData.getTitle());
        audioIndex = audioDatas.indexOf(activeData);
        adapter.setActiveIndex(audioIndex);
        fullTimeTextView.setText(activeData.getDuration());
        play();
        save();
    }

    /**
     * The first press starts activeData; every later press goes to pause(), which toggles playback
     * in the service.
     */
    public void playClicked(){
        if(first){
            play();
        } else {
            pause();
        }
    }

    /**
     * Hands the item to the service before startAudio so the intended item starts, then resets the
     * time and seek bar. Duration is read after starting, from the service rather than from the
     * item's text, and the button switches to the pause icon.
     */
    public void play() {
        first = false;
        playedAudio=activeData;
        audioPlayerServiceBinder.setAudioPlaying(playedAudio);
        nowTimeTextView.setText("00:00");
        audioPlayerServiceBinder.startAudio();
        seekBar.setProgress(0);
        fullTimeTextView.setText(formatTime(audioPlayerServiceBinder.getDuration()));
        play.setImageResource(R.drawable.baseline_pause_24);
    }

    // Formats milliseconds as mm:ss
    public String formatTime(int m){
        m= m/1000;

        int second= m%60;
        String s= "00"+second;
        s= s.substring(s.length()-2);

        int minute = m/60;
        String min = "00" +minute;
        min=min.substring(min.length()-2);

        return min+":"+s;
    }

    /**
     * Called by the service whenever it starts an item, including items it picks itself, so the
     * activity adopts that item and index and refreshes the title, times, icon, highlight, scroll
     * and notification.
     */
    @Override
    public void audioStartPlaying(AudioData audio) {
        playedAudio=audio;
        activeData=audio;
        // indexOf returns -1 if the reported item is not equal to any list entry, and that -1 then
        // flows into the highlight and scroll calls.
        audioIndex= audioDatas.indexOf(audio);
        nowTimeTextView.setText("00:00");
        seekBar.setProgress(0);

        surahNameTextView.setText(activeData.getTitle());
        fullTimeTextView.setText(activeData.getDuration());
        play.setImageResource(R.drawable.baseline_pause_24);
        adapter.setActiveIndex(audioIndex);
        adapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(audioIndex);
        sendNotification(audio);
    }

    /**
     * The seek bar and text are updated inside runOnUiThread because views may only be touched on
     * the main thread, and this callback may come from the service's thread.
     */
    @Override
    public void audioProgress(int pos, int currentMillis) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting progress here fires onProgressChanged, but seekBarTouched is false
                // unless the user is dragging, so no seek is sent back.
                seekBar.setProgress(pos);
                nowTimeTextView.setText(formatTime(currentMillis));
            }
        });
    }


    /**
     * The icon is chosen from the playing state read before pauseAudio: while playing it becomes
     * the play arrow, otherwise the pause icon.
     */
    public void pause() {
        if(audioPlayerServiceBinder.isPlaying()){
            play.setImageResource(R.drawable.baseline_play_arrow_24);
        } else {
            play.setImageResource(R.drawable.baseline_pause_24);
        }
        audioPlayerServiceBinder.pauseAudio();
    }

    /**
     * Advances with wraparound: in the 63-item list, index 62 becomes 63, which is at least the
     * size, so it resets to 0.
     */
    public void next(){
        audioIndex ++;
        if(audioIndex >= audioDatas.size()){
            audioIndex = 0;
        }
        activeData = audioDatas.get(audioIndex);
        // selectSurah recomputes audioIndex, starts playback and saves the new index.
        selectSurah(activeData);
        play();
    }

    /**
     * Steps back with wraparound: index 0 becomes -1, which resets to size - 1, that is 62.
     */
    public void previous(){
        audioIndex --;
        if(audioIndex < 0 ){
            audioIndex = audioDatas.size()-1;
        }
        activeData = audioDatas.get(audioIndex);
        selectSurah(activeData);
        play();
    }

    // Cycles through no repeat (0), repeat one (1) and repeat all (2)
    public void repeat(){
        repeatMode ++;
        if(repeatMode > 2){
            repeatMode = 0;
        }
        toastRepeatButton();
        syncRepeatButton();
        save();
    }

    /**
     * A value outside 0 to 2, for example one read from preferences, leaves the icon unchanged.
     */
    public void syncRepeatButton(){
        if( repeatMode ==0){
            repeatButton.setImageResource(R.drawable.baseline_repeat_white_24);
        } else if(repeatMode ==1){
            repeatButton.setImageResource(R.drawable.baseline_repeat_one_24);
        } else if(repeatMode ==2){
            repeatButton.setImageResource(R.drawable.baseline_repeat_24);
        }
    }

    /**
     * Shows the toast text matching the new mode; like syncRepeatButton, it shows nothing for
     * values outside 0 to 2.
     */
    public void toastRepeatButton(){
        if( repeatMode ==0){
            Toast.makeText(this,R.string.no_repeat,Toast.LENGTH_SHORT).show();
        } else if(repeatMode ==1){
            Toast.makeText(this,R.string.repeat_one,Toast.LENGTH_SHORT).show();
        } else if(repeatMode ==2){
            Toast.makeText(this,R.string.repeat_all,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On connect, the binder is cast to AudioPlayerServiceBinder, which requires the service to
     * return that type. It then receives a context, the playlist, the current item, this listener
     * and the current settings, so the service starts in sync with what load() restored.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioPlayerServiceBinder = (AudioPlayerServiceBinder) iBinder;
            audioPlayerServiceBinder.setContext(ScrollingActivity.this);
            audioPlayerServiceBinder.setAudioDatas(audioDatas);
            audioPlayerServiceBinder.setAudioPlaying(activeData);
            audioPlayerServiceBinder.registerAudioListener(ScrollingActivity.this);
            audioPlayerServiceBinder.setShuffle(shuffle);
            audioPlayerServiceBinder.setRepeatMode(repeatMode);
            System.out.println("Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the null check only skips binding
     * when this instance already holds a binder.
     */
    private void bindAudioService() {
        if (audioPlayerServiceBinder == null) {

            bindService(new Intent(this, AudioPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindAudioService() {
        // onCreate always binds, so the connection is released even when onServiceConnected never
        // ran.
        unbindService(serviceConnection);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the activity goes away, so the service no longer calls
        // back into destroyed views; playback is then stopped.
        if (audioPlayerServiceBinder != null) {
            audioPlayerServiceBinder.removeAudioListener(this);
            audioPlayerServiceBinder.stopAudio();
        }
        // Releases the binding made in onCreate.
        unbindAudioService();
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(2727);
        super.onDestroy();
    }

    /**
     * The completion callback is ignored; the activity reacts when the service reports the next
     * start through audioStartPlaying.
     */
    @Override
    public void onComplete() {

    }
}
