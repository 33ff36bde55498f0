package com.apps.bon.parkingremember;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

/** Each job of the app, started from the launcher or from the intent that the app sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkingJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The device's media store: it hands the camera's output file back as it was given. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity launch() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static File writePhoto(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** New parking: the camera writes the photo and answers OK; returns the EditParking that opens. */
    private EditParking newParking() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.btnNewParking).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        writePhoto(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        return Robolectric.buildActivity(EditParking.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Ticks the alarm box and presses the picker's button; returns the picker. */
    private TimePickerDialog pickAlarm(EditParking edit) {
        ((CheckBox) edit.findViewById(R.id.chkAlarm)).setChecked(true);
        idle();
        TimePickerDialog picker = (TimePickerDialog) ((TimePickerFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("alarmTimePicker")).getDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return picker;
    }

    private void save(EditParking edit, String description) {
        ((TextView) edit.findViewById(R.id.txtDescription)).setText(description);
        edit.findViewById(R.id.btnSave).performClick();
    }

    private Cursor rows() {
        return new DBHelper(context).getReadableDatabase().rawQuery("select * from parking order by _id", null);
    }

    private long insert(long txDate, boolean gps, String description) throws Exception {
        ContentValues values = new ContentValues();
        values.put("tx_Date", txDate);
        values.put("image_path", writePhoto(new File(context.getCacheDir(), description + ".jpg")).getPath());
        values.put("is_alarm", 0);
        values.put("alarm_id", 0);
        values.put("alarm_time", txDate);
        values.put("is_gps", gps ? 1 : 0);
        values.put("latitude", 13.75);
        values.put("longitude", 100.5);
        values.put("description", description);
        return new DBHelper(context).getWritableDatabase().insertOrThrow("parking", null, values);
    }

    private ViewParking openList() {
        MainActivity main = launch();
        main.findViewById(R.id.btnViewParking).performClick();
        return Robolectric.buildActivity(ViewParking.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ListView list(ViewParking view) {
        return (ListView) view.findViewById(R.id.activity_googlecards_listview);
    }

    private static View card(ViewParking view, int position) {
        return list(view).getAdapter().getView(position, null, list(view));
    }

    private static Bitmap bitmap(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void homeTakesPhotoThenOpensEditListAndSettings() {
        MainActivity main = launch();
        main.findViewById(R.id.btnNewParking).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(main.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));

        shadowOf(main).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditParking.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getPath(), edit.getStringExtra("fileUri"));

        main.findViewById(R.id.btnViewParking).performClick();
        assertEquals(ViewParking.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveStoresPhotoNoteGpsAndSchedulesAlarmAtOffset() throws Exception {
        EditParking edit = newParking();
        assertNotNull(bitmap(edit.findViewById(R.id.mImageView)));
        fix(13.75, 100.5);
        ((CheckBox) edit.findViewById(R.id.chkGPS)).setChecked(true);
        TimePickerDialog picker = pickAlarm(edit);
        assertEquals(edit.getString(R.string.time_picker_title), shadowOf(picker).getTitle());
        assertEquals(View.GONE, picker.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(edit.getString(R.string.alarm_time, 1, 45),
                ((TextView) edit.findViewById(R.id.lblAlarmTime)).getText().toString());
        save(edit, "B2 near the lift");

        assertEquals(edit.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        Cursor c = rows();
        assertTrue(c.moveToFirst());
        assertEquals("B2 near the lift", c.getString(c.getColumnIndex("description")));
        assertEquals(edit.getIntent().getStringExtra("fileUri"), c.getString(c.getColumnIndex("image_path")));
        assertEquals(1, c.getInt(c.getColumnIndex("is_gps")));
        assertEquals(13.75, c.getDouble(c.getColumnIndex("latitude")), 0);
        long txDate = c.getLong(c.getColumnIndex("tx_Date"));
        assertEquals(txDate + 6300000, c.getLong(c.getColumnIndex("alarm_time")));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(txDate + 6300000, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(c.getLong(c.getColumnIndex("_id")), fired.getLongExtra("parkingID", -1));
    }

    @Test
    public void gpsIsRefusedWithoutFixAndSaveRefusedAfterProviderOff() throws Exception {
        EditParking edit = newParking();
        CheckBox gps = (CheckBox) edit.findViewById(R.id.chkGPS);
        gps.setChecked(true);
        assertFalse(gps.isChecked());
        assertEquals(edit.getString(R.string.cannot_find_your_location), ShadowToast.getTextOfLatestToast());

        fix(13.75, 100.5);
        gps.setChecked(true);
        assertTrue(gps.isChecked());
        edit.onProviderDisabled(LocationManager.GPS_PROVIDER);
        assertEquals("gps " + edit.getString(R.string.disabled), ShadowToast.getTextOfLatestToast());
        save(edit, "no fix");
        assertEquals(edit.getString(R.string.cannot_find_your_location), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().getCount());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void listShowsCardsNewestFirstWithMapOnlyForGps() throws Exception {
        long now = System.currentTimeMillis();
        insert(now - 60000, false, "older");
        insert(now, true, "newer");
        new FileOutputStream(new File(context.getCacheDir(), "older.jpg")).close();
        ViewParking view = openList();
        assertEquals(2, list(view).getAdapter().getCount());
        View newest = card(view, 0);
        assertEquals(View.VISIBLE, newest.findViewById(R.id.activity_googlecards_card_btnMap).getVisibility());
        View older = card(view, 1);
        assertEquals(View.INVISIBLE, older.findViewById(R.id.activity_googlecards_card_btnMap).getVisibility());
        assertNull(bitmap(older.findViewById(R.id.activity_googlecards_card_imageview)));
        assertNotNull(bitmap(newest.findViewById(R.id.activity_googlecards_card_imageview)));
        assertTrue(((TextView) newest.findViewById(R.id.activity_googlecards_card_textview)).getText().toString()
                .endsWith(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date(now))));
    }

    @Test
    public void filtersAndDateColoursFollowTodayAndMondayToSunday() throws Exception {
        LocalDate today = LocalDate.now();
        long monday = today.with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        insert(monday - 1000, false, "last Sunday");
        insert(monday, false, "this Monday");
        insert(System.currentTimeMillis(), false, "now");
        boolean isMonday = today.getDayOfWeek() == DayOfWeek.MONDAY;
        ViewParking view = openList();

        int[] colors = new int[3];
        for (int i = 0; i < 3; i++) {
            colors[i] = ((ColorDrawable) card(view, i).findViewById(R.id.activity_googlecards_card_textview)
                    .getBackground()).getColor();
        }
        assertNotEquals(colors[0], colors[2]);
        assertEquals(isMonday, colors[0] == colors[1]);
        assertNotEquals(colors[1], colors[2]);

        shadowOf(view).clickMenuItem(R.id.action_day);
        assertEquals(isMonday ? 2 : 1, list(view).getAdapter().getCount());
        shadowOf(view).clickMenuItem(R.id.action_week);
        assertEquals(2, list(view).getAdapter().getCount());
        shadowOf(view).clickMenuItem(R.id.action_all);
        assertEquals(3, list(view).getAdapter().getCount());
    }

    @Test
    public void swipeAsksThenNoKeepsAndYesDeletesRowPhotoAndAlarm() throws Exception {
        EditParking edit = newParking();
        pickAlarm(edit);
        save(edit, "to delete");
        File photo = new File(edit.getIntent().getStringExtra("fileUri"));
        ViewParking view = openList();
        SwipeDismissAdapter swipe = (SwipeDismissAdapter) ((BaseAdapterDecorator) list(view).getAdapter())
                .getDecoratedBaseAdapter();

        swipe.dismiss(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, rows().getCount());
        assertTrue(photo.exists());
        assertEquals(1, alarms().getScheduledAlarms().size());

        swipe.dismiss(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows().getCount());
        assertFalse(photo.exists());
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, list(view).getAdapter().getCount());
    }

    @Test
    public void tappingPhotoOpensThatParkingsDetails() throws Exception {
        long now = System.currentTimeMillis();
        long id = insert(now - 60000, false, "level 3");
        insert(now, false, "level 5");
        ViewParking view = openList();
        card(view, 1).findViewById(R.id.activity_googlecards_card_imageview).performClick();
        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals(id, intent.getLongExtra("parkingID", -1));
        DetailParking detail = Robolectric.buildActivity(DetailParking.class, intent).setup().get();
        assertEquals("level 3", ((TextView) detail.findViewById(R.id.lblDescription)).getText().toString());
        assertEquals(detail.getString(R.string.parking_date, intent.getStringExtra("parkingDate")),
                ((TextView) detail.findViewById(R.id.lblParkingDate)).getText().toString());
        assertNotNull(bitmap(detail.findViewById(R.id.imgParking)));
    }

    @Test
    public void mapButtonShowsTheSpotInTheMapAppAndFinishes() throws Exception {
        insert(System.currentTimeMillis(), true, "street");
        ViewParking view = openList();
        card(view, 0).findViewById(R.id.activity_googlecards_card_btnMap).performClick();
        MapParking map = Robolectric.buildActivity(MapParking.class, shadowOf(view).getNextStartedActivity()).setup().get();
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:13.75,100.5?q=13.75,100.5", geo.getDataString());
        assertTrue(map.isFinishing());
    }

    @Test
    public void alarmPostsNotificationFollowingSettingsThatOpensDetails() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("alarm_ringtone", "content://media/internal/audio/media/7")
                .putBoolean("alarm_vibrate", false).commit();
        EditParking edit = newParking();
        pickAlarm(edit);
        save(edit, "alarm");
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);
        assertNull(n.vibrate);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DetailParking.class.getName(), open.getComponent().getClassName());
        Cursor c = rows();
        c.moveToFirst();
        assertEquals(c.getLong(c.getColumnIndex("_id")), open.getLongExtra("parkingID", -1));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("alarm_sound", false).putBoolean("alarm_vibrate", true).commit();
        new AlarmReceiver().onReceive(context, new Intent().putExtra("parkingID", 99L).putExtra("parkingDate", "x"));
        n = shadowOf(nm).getNotification(99);
        assertNull(n.sound);
        assertNotNull(n.vibrate);
    }

    /** Opens the offset's editor from the settings list, types the text and presses OK. */
    private static void enter(PreferenceFragment fragment, EditTextPreference offset, String text) {
        fragment.getPreferenceScreen().onItemClick(null, null, 3, 3);
        offset.getEditText().setText(text);
        ((AlertDialog) offset.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void settingsKeepOnlyHmmAlarmOffsets() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertNotNull(fragment.findPreference("alarm_ringtone"));
        EditTextPreference offset = (EditTextPreference) fragment.findPreference("alarm_time_add");
        String title = settings.getString(R.string.pref_alarm_time_title);
        assertEquals(title + " 01:45", offset.getTitle().toString());

        enter(fragment, offset, "24:00");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("HH:mm"));
        assertEquals("01:45", SettingsActivity.getOptionAlarmTimeAdd(settings));
        assertEquals(title + " 01:45", offset.getTitle().toString());
        enter(fragment, offset, "2:50");
        assertEquals("2:50", SettingsActivity.getOptionAlarmTimeAdd(settings));
        assertEquals(title + " 2:50", offset.getTitle().toString());
    }
}
