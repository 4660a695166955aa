/*
 * Turns screen and unlock broadcasts into starts of the lock screen service, gated by audio focus
 * on the voice-call stream. Each broadcast first checks the lock screen setting and stops the lock
 * screen when it is off. Otherwise it requests focus. An immediate grant, or a later loss, duck or
 * gain reported to the listener, starts ServiceLockScreen with the broadcast's action. A transient
 * loss instead waits 100 ms, then stops the lock screen if the phone is ringing or in a call. The
 * AudioManager and listener fields are shared by broadcasts delivered to the same instance.
 */
package com.ixdelor.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.service.ServiceLockScreen;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shows the lock screen when audio focus is granted; ringing or in-call states refuse it and
 * suppress it.
 */
public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Set in every onReceive before requestAudioFocus runs, which relies on it being non-null.
     */
    private AudioManager audioManager;
    /**
     * Listener from the latest request, kept so the next request can abandon it.
     */
    private AudioManager.OnAudioFocusChangeListener audFocusChangeListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            WeatherUtils.stopLockScreen(context);
            return;
        }
        String action = intent.getAction();
        DebugLog.logd("action: " + action);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        requestAudioFocus(context.getApplicationContext(), action);
    }

    /**
     * Starts the service only when at least one saved address exists. On Android O and later a
     * background start must use startForegroundService, and the service must then call
     * startForeground. Failures are logged.
     */
    private void startLockScreenService(Context context, String action) {
        if (context == null) {
            return;
        }
        try {
            Intent lockscreen = new Intent(context, ServiceLockScreen.class).setAction(action);
            if (!ApplicationModules.getAddressList(context).isEmpty()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(lockscreen);
                } else {
                    context.startForegroundService(lockscreen);
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public void requestAudioFocus(Context context, String action) {
        // The focus of the earlier event is given up first, so one listener holds it at a time.
        if (audFocusChangeListener != null) {
            audioManager.abandonAudioFocus(audFocusChangeListener);
        }
        audFocusChangeListener = focusChange -> onAudioFocusChange(context, action, focusChange);
        // The listener fires only on later focus changes, so an immediate grant starts the service
        // here. A refused request (ringing or in a call) starts nothing.
        if (audioManager.requestAudioFocus(audFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            startLockScreenService(context, action);
        }
    }

    /**
     * Each listener remembers the context and action of the broadcast that created it, so a late
     * change starts the service with that older action. Focus values other than the four checked
     * here are ignored.
     */
    private void onAudioFocusChange(Context context, String action, int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // A fresh single-thread executor per event. After shutdown, the already scheduled task
            // still runs once, and then the thread ends.
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(() -> handleAudioMode(context), 100, TimeUnit.MILLISECONDS);
            executor.shutdown();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startLockScreenService(context, action);
        }
    }

    /**
     * Runs on the executor thread. Only ringing or in-call modes stop the lock screen; any other
     * mode leaves it showing.
     */
    private void handleAudioMode(Context context) {
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                WeatherUtils.stopLockScreen(context);
                break;
            default:
                break;
        }
    }
}
