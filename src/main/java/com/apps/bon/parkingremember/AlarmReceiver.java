package com.apps.bon.parkingremember;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * Fires the alarm that EditParking sets: a notification that opens the parking's details.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long parkingID = intent.getLongExtra("parkingID", -1);
        String strDate = intent.getStringExtra("parkingDate");

        Intent detail = new Intent(context, DetailParking.class);
        detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        detail.putExtra("parkingID", parkingID);
        detail.putExtra("parkingDate", strDate);
        // The parking's ID tells the notifications, and their intents, of two alarms apart.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) parkingID, detail,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.parking_date, strDate))
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        if (SettingsActivity.getOptionAlarmSound(context)) {
            String strRingtone = SettingsActivity.getOptionAlarmRingtone(context);
            builder.setSound(strRingtone.isEmpty()
                    ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(strRingtone));
        }
        if (SettingsActivity.getOptionAlarmVibrate(context)) {
            builder.setVibrate(new long[]{0, 500, 250, 500});
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify((int) parkingID, builder.build());
    }
}
