package is.mp3player.tohaaljunayd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened on top of the list at start: shows the app's name, then closes itself.
 */
public class SplashScreen extends AppCompatActivity {

    static final long DELAY_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setGravity(Gravity.CENTER);
        name.setTextSize(32);
        setContentView(name);
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, DELAY_MILLIS);
    }
}
