/*
 * Fills the whole screen with SettingsFragment and offers static readers for the alarm preferences
 * in the default shared preferences, each with its own fallback when the key is unset.
 */
package com.apps.bon.parkingremember;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    // Get alarm preferences
    public static boolean getOptionAlarmSound(Context context) {
        // Falls back to true when the user has never set this.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alarm_sound", true);
    }

    public static boolean getOptionAlarmVibrate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alarm_vibrate", true);
    }

    public static String getOptionAlarmRingtone(Context context) {
        // Falls back to an empty string when no ringtone is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("alarm_ringtone", "");
    }

    public static String getOptionAlarmTimeAdd(Context context) {
        // EditParking splits this on ':' and parses both parts as integers; the fallback is an
        // offset of 1 hour 45 minutes.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("alarm_time_add", "01:45");
    }
}
