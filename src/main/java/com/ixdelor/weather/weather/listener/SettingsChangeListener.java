package com.ixdelor.weather.weather.listener;

/**
 * Told when the lock-screen setting is switched on or off; keyConfig names where it was switched.
 */
public interface SettingsChangeListener {
    void onLockSettingChanged(boolean isLockEnable, String keyConfig);
}
