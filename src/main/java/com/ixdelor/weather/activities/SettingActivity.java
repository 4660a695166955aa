package com.ixdelor.weather.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdelor.weather.MainActivity;

/**
 * Target of the ongoing notification's tap. It shows nothing itself: it opens MainActivity with
 * the "OPEN_APP_SETTINGS" extra, which makes MainActivity open its settings menu, and closes.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing to MainActivity recreates it with this intent, so it sees the extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("OPEN_APP_SETTINGS", true);
        startActivity(intent);
        finish();
    }
}
