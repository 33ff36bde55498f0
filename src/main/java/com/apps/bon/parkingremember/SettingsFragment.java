/*
 * Loads the preferences from R.xml.preferences and guards the alarm_time_add entry: its title
 * shows the current value, and a new value is kept only if it reads as a valid time.
 */
package com.apps.bon.parkingremember;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Validate input time
        EditTextPreference alarmAdd = (EditTextPreference)getPreferenceScreen().findPreference("alarm_time_add");
        alarmAdd.setTitle(getString(R.string.pref_alarm_time_title) + " " + alarmAdd.getText());
        alarmAdd.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newTime = (String)newValue;
                // Accepts hours 0 to 23 with one or two digits and minutes 00 to 59: "2:50" and
                // "02:50" pass, while "24:00" and "2:5" fail. This keeps the value parseable by
                // EditParking's split on ':'.
                Pattern pattern = Pattern.compile("^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$");
                Matcher matcher = pattern.matcher(newTime);
                boolean isMatch = matcher.matches();
                // Returning false rejects the value, so the stored setting stays as it was and a
                // dialog explains the expected form.
                if (!isMatch) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("รูปแบบของเวลาผิด");
                    builder.setMessage("กรุณาใส่เป็น HH:mm เช่น 02:50");
                    builder.setPositiveButton(getString(R.string.close_button), null);
                    builder.show();
                } else {
                    // The title changes only for accepted values, so it matches what gets stored.
                    preference.setTitle(getString(R.string.pref_alarm_time_title) + " " + newTime);
                }

                return isMatch;
            }
        });
    }
}
