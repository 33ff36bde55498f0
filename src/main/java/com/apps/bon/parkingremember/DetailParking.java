package com.apps.bon.parkingremember;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the photo, date and description of the parking in the "parkingID" extra.
 */
public class DetailParking extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_parking);

        long parkingID = getIntent().getLongExtra("parkingID", -1);
        String strDate = getIntent().getStringExtra("parkingDate");
        ((TextView) findViewById(R.id.lblParkingDate)).setText(getString(R.string.parking_date, strDate));

        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
        Cursor cursor = db.rawQuery("select image_path, description from parking where _id = ?",
                new String[]{String.valueOf(parkingID)});
        if (cursor.moveToFirst()) {
            ((ImageView) findViewById(R.id.imgParking)).setImageBitmap(
                    Utils.decodeSampledBitmapFromFile(cursor.getString(0), 600, 600));
            ((TextView) findViewById(R.id.lblDescription)).setText(cursor.getString(1));
        }
        cursor.close();
        db.close();
    }
}
