package com.apps.bon.parkingremember;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, which holds one table of saved parkings.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "parking.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tx_Date and alarm_time are in ms, alarm_id is the PendingIntent request code.
        db.execSQL("create table parking (_id integer primary key autoincrement, tx_Date integer, " +
                "image_path text, is_alarm integer, alarm_id integer, alarm_time integer, is_gps integer, " +
                "latitude real, longitude real, description text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
