package com.apps.bon.parkingremember;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Calendar;

/**
 * Picture, date colour and file helpers shared by the screens.
 */
public class Utils {
    private static final String COLOR_TODAY = "#A5D6A7";
    private static final String COLOR_WEEK = "#FFF59D";
    private static final String COLOR_OLDER = "#E0E0E0";

    // Decodes a reduced copy that is still at least reqWidth x reqHeight, or null when the file
    // is no image.
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int inSampleSize = 1;
        while ((options.outWidth / (inSampleSize * 2)) >= reqWidth && (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // Card colour: today, this week (Monday to Sunday, as ViewParking's week filter) or older.
    public static String getDateColor(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (ms >= calendar.getTimeInMillis()) {
            return COLOR_TODAY;
        }

        // Days since Monday: Sunday (1) gives 6, Monday (2) gives 0.
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return (ms >= calendar.getTimeInMillis()) ? COLOR_WEEK : COLOR_OLDER;
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
