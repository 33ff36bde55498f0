package com.apps.bon.parkingremember;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands the "Latitude" and "Longitude" extras to the device's map app and closes.
 */
public class MapParking extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        double dblLat = getIntent().getDoubleExtra("Latitude", 0);
        double dblLong = getIntent().getDoubleExtra("Longitude", 0);
        String strGeo = "geo:" + dblLat + "," + dblLong + "?q=" + dblLat + "," + dblLong;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strGeo)));
        finish();
    }
}
