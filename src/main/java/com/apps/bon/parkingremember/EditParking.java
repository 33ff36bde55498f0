/*
 * Saves a new parking record for a photo whose file path arrives in the "fileUri" intent extra,
 * optionally with a location fix and a reminder alarm. While the activity is resumed it receives
 * GPS updates and keeps the latest fix in dblLat and dblLong, with -1.0 in both meaning no fix;
 * onPause stops the updates. Ticking the alarm box opens a time picker whose hours and minutes are
 * kept as an offset. Save then inserts one row into the parking table and, when the alarm box is
 * ticked, schedules a broadcast to AlarmReceiver at that offset from the moment of saving.
 */
package com.apps.bon.parkingremember;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditParking extends ActionBarActivity implements LocationListener {
    private ImageView mImageView;
    private TextView lblAlarmTime;
    private CheckBox chkAlarm;
    private Button btnSave;
    private EditText txtDescription;
    private CheckBox chkGPS;

    private DBHelper dbHelper;
    /**
     * Offset chosen in the time picker, measured from the save time rather than a clock time; both
     * stay 0 until a time is picked.
     */
    private int alarmHour;
    private int alarmMinute;

    private LocationManager lm;
    /**
     * Latest GPS fix. The value -1.0 in both fields is the no-fix marker that the GPS box and the
     * Save button check, and it is set again when the provider is disabled or a null location
     * arrives.
     */
    private double dblLat = -1.0;
    private double dblLong = -1.0;

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the activity is in the background; onResume registers the
        // listener again.
        lm.removeUpdates(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for GPS fixes about every 1000 ms with no minimum distance; each one lands in
        // onLocationChanged.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_parking);
        getSupportActionBar().hide();

        dbHelper = new DBHelper(this);
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mImageView = (ImageView) findViewById(R.id.mImageView);
        // This path is shown here and is also stored as image_path when saving.
        final String imgFileName = getIntent().getStringExtra("fileUri");
        // Shows the photo, decoded through Utils with a 300 by 300 target size.
        mImageView.setImageBitmap(Utils.decodeSampledBitmapFromFile(imgFileName, 300, 300));

        txtDescription = (EditText) findViewById(R.id.txtDescription);

        lblAlarmTime = (TextView) findViewById(R.id.lblAlarmTime);
        // Hidden until a time is picked, so the label never shows a time the user has not chosen.
        lblAlarmTime.setVisibility(View.INVISIBLE);
        chkAlarm = (CheckBox) findViewById(R.id.chkAlarm);
        chkAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The default offset comes from the alarm_time_add preference, split on ':';
                    // for "01:45" the picker opens at hour 1, minute 45.
                    String strAlarmTime = SettingsActivity.getOptionAlarmTimeAdd(EditParking.this);
                    String[] arrTime = strAlarmTime.split(":");
                    int iHour = Integer.parseInt(arrTime[0]);
                    int iMinute = Integer.parseInt(arrTime[1]);

                    TimePickerFragment newFragment = new TimePickerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("hour", iHour);
                    bundle.putInt("minute", iMinute);
                    bundle.putString("title", getString(R.string.time_picker_title));
                    bundle.putString("buttonOK", getString(R.string.ok_button));
                    newFragment.setArguments(bundle);
                    // Back presses and outside touches do not dismiss the picker.
                    newFragment.setCancelable(false);
                    newFragment.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Kept as an offset; addParking adds it to the save time.
                            alarmHour = hourOfDay;
                            alarmMinute = minute;
                            lblAlarmTime.setText(getString(R.string.alarm_time, alarmHour, alarmMinute));
                            lblAlarmTime.setVisibility(View.VISIBLE);
                        }
                    });
                    newFragment.show(getSupportFragmentManager(), "alarmTimePicker");
                } else {
                    // Unticking only hides the label and keeps alarmHour and alarmMinute;
                    // addParking schedules nothing unless the box is ticked.
                    lblAlarmTime.setVisibility(View.INVISIBLE);
                }
            }
        });

        chkGPS = (CheckBox) findViewById(R.id.chkGPS);
        chkGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Refuses to tick the box while there is no fix and unticks it at once; a fix that
                // arrives later does not tick it back.
                if (isChecked && (-1.0 == dblLat) && (-1.0 == dblLong)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.cannot_find_your_location), Toast.LENGTH_LONG).show();
                    chkGPS.setChecked(false);
                }
            }
        });

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on Save because the fix can be lost after the box was ticked, for
                // example when the provider is disabled.
                if (chkGPS.isChecked() && (-1.0 == dblLat) && (-1.0 == dblLong)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.cannot_find_your_location), Toast.LENGTH_LONG).show();
                } else {
                    // When GPS is not ticked, the current coordinates, possibly -1.0, are still
                    // stored, with is_gps set to 0.
                    addParking(imgFileName, chkAlarm.isChecked(), chkGPS.isChecked(),
                            dblLat, dblLong, txtDescription.getText().toString());
                    Toast.makeText(getApplicationContext(), getString(R.string.save_success), Toast.LENGTH_LONG).show();
                    // Reached only after the insert returns; insertOrThrow throws on failure, so a
                    // failed save does not close the activity this way.
                    finish();
                }
            }
        });
    }

    // Alarm ID: seconds since midnight of the given time
    private int getAlarmID(long tx_date) {
        // Uses the default time zone and ignores the date. For example, 14:05:30 gives 14*3600 +
        // 5*60 + 30 = 50730, so results lie between 0 and 86399.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(tx_date);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        return (hours * 3600) + (minutes * 60) + seconds;
    }

    private void addParking(String strImagePath, boolean isAlarm, boolean isGPS, double dblLatitude, double dblLongitude,
                            String strDescription) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long tx_date = System.currentTimeMillis();
        // The same number is stored as alarm_id and used as the PendingIntent request code, which
        // lets ViewParking rebuild a matching PendingIntent to cancel the alarm.
        int alarmID = getAlarmID(tx_date);

        // For an offset of 1:45 this adds 1*3600000 + 45*60000 = 6,300,000 ms to the save time.
        // The value is stored even when is_alarm is 0.
        long alarm_time = tx_date + (alarmHour * 60 * 60 * 1000) + (alarmMinute * 60 * 1000);

        ContentValues values = new ContentValues();
        values.put("tx_Date", tx_date);
        values.put("image_path", strImagePath);
        values.put("is_alarm", isAlarm ? 1 : 0);
        values.put("alarm_id", alarmID);
        values.put("alarm_time", alarm_time);
        values.put("is_gps", isGPS ? 1 : 0);
        values.put("latitude", dblLatitude);
        values.put("longitude", dblLongitude);
        values.put("description", strDescription);

        // Save database
        long parkingID = db.insertOrThrow("parking", null, values);

        // Set alarm
        if (isAlarm) {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // Prepare parking date string
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // Formatted with the default locale and time zone and handed to AlarmReceiver as
            // parkingDate.
            String strDate = sdf.format(new Date(tx_date));

            Intent i = new Intent(this, AlarmReceiver.class);
            i.putExtra("parkingID", parkingID);
            i.putExtra("parkingDate", strDate);
            // FLAG_UPDATE_CURRENT means that an existing PendingIntent with the same request code
            // and target keeps its identity but gets these extras.
            PendingIntent pIntent = PendingIntent.getBroadcast(this, alarmID, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, alarm_time, pIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Consumes the settings item without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location counts as losing the fix.
        if (null == location) {
            dblLat = -1.0;
            dblLong = -1.0;
        } else {
            dblLat = location.getLatitude();
            dblLong = location.getLongitude();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Reports provider changes only while the user wants the location saved.
        if (chkGPS.isChecked()) {
            Toast.makeText(getApplicationContext(), provider + " " + getString(R.string.enabled), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (chkGPS.isChecked()) {
            Toast.makeText(getApplicationContext(), provider + " " + getString(R.string.disabled),
                    Toast.LENGTH_LONG).show();
        }

        // Clears the fix, so Save refuses a record with GPS ticked until a new location arrives.
        dblLat = -1.0;
        dblLong = -1.0;
    }
}
