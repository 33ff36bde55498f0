/*
 * Lists saved parking records newest first as animated cards, filtered to all records, today's or
 * the current week's. The cursor from getParkingByPeriod feeds ParkingAdapter, which is wrapped in
 * a swipe-to-dismiss adapter and then a swing-in animation adapter. A swipe asks for confirmation;
 * on yes, each swiped row's record, photo file and pending alarm are removed, and the list is
 * queried again for the current period. Menu items change the period, run the query again and
 * restart the entry animation.
 */
package com.apps.bon.parkingremember;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

public class ViewParking extends BaseActivity implements OnDismissCallback {

    /**
     * The number of milliseconds before the first card is animated in.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;

    private ParkingAdapter mParkingAdapter;
    private DBHelper dbHelper;
    private ListView listView;
    /**
     * Read again after every delete and menu change, so the list keeps its filter.
     */
    private int iCurrentPeriod = 0;  // 0 = all, 1 = today, 2 = current week

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googlecards);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        dbHelper = new DBHelper(this);

        listView = (ListView) findViewById(R.id.activity_googlecards_listview);
        Cursor cursor = getParkingByPeriod(iCurrentPeriod);
        mParkingAdapter = new ParkingAdapter(this, cursor, 0);
        // The order of the wrappers matters: SwipeDismissAdapter reports swipes to onDismiss, and
        // the outer animation adapter is the one set on the list, which restartAnimation later
        // casts back.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(mParkingAdapter, this));
        swingBottomInAnimationAdapter.setAbsListView(listView);

        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        // Delay before the first card animates in.
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

        listView.setAdapter(swingBottomInAnimationAdapter);
    }

    private Cursor getParkingByPeriod(int iPeriod) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String strWhere = "";   // all
        if (1 == iPeriod) {     // today
            // tx_Date holds milliseconds, so it is divided by 1000 into seconds for 'unixepoch',
            // then turned into a local date and compared with today's local date.
            strWhere = " where date(tx_Date / 1000, 'unixepoch', 'localtime') = date('now', 'localtime') ";
        } else if (2 == iPeriod) {      // current week
            // 'weekday 0' moves forward to the coming Sunday, or stays put on a Sunday, and 6 days
            // before that is Monday, so the range runs Monday to Sunday. On a Wednesday it spans
            // two days back to four days ahead.
            strWhere = " where date(tx_Date / 1000, 'unixepoch', 'localtime') >= date('now', 'localtime', 'start of day', 'weekday 0', '-6 days') " +
                    "and date(tx_Date / 1000, 'unixepoch', 'localtime') <= date('now', 'localtime', 'start of day','weekday 0') ";
        }

        // Newest first, the same order the cards show.
        String selectQuery = "select * from parking " + strWhere + " order by tx_Date desc";
        return db.rawQuery(selectQuery, null);
    }

    // Delete from database
    private void deleteParking(long id, String imgPath, int alarmID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from parking where _id = " + id;
        db.execSQL(sql);
        db.close();

        // Delete image file
        Utils.deleteFile(imgPath);

        // Cancel pending alarm
        cancelAlarm(alarmID);
    }

    // Cancel pending alarm
    private void cancelAlarm(int alarmID) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // No extras are needed because PendingIntent matching ignores extras; the target class and
        // the request code are enough for cancel.
        Intent i = new Intent(this, AlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, alarmID, i, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pIntent);
    }

    // Confirm delete with user
    @Override
    public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ViewParking.this)
                .setTitle(getString(R.string.alert_delete))
                .setMessage(getString(R.string.confirm_delete))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Every row is read from the current cursor before it is swapped and closed,
                        // so the positions stay valid for the whole loop.
                        for (int position : reverseSortedPositions) {
                            // getItem moves the adapter's cursor to that position and returns the
                            // cursor itself, so the columns read below come from that row.
                            Cursor c = ((Cursor) mParkingAdapter.getItem(position));
                            // Delete
                            deleteParking(c.getLong(c.getColumnIndex("_id")),
                                    c.getString(c.getColumnIndex("image_path")),
                                    c.getInt(c.getColumnIndex("alarm_id")));
                        }

                        // Queries again with the current filter; changeCursor closes the old
                        // cursor.
                        mParkingAdapter.changeCursor(getParkingByPeriod(iCurrentPeriod));
                        mParkingAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.no), null);
        AlertDialog al = dialog.create();
        al.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_parking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_day) {
            // Every period choice stores the new period before refreshing, because
            // restartAnimation reads iCurrentPeriod.
            iCurrentPeriod = 1;
            restartAnimation();
        } else if (id == R.id.action_week) {
            iCurrentPeriod = 2;
            restartAnimation();
        } else if (id == R.id.action_all) {
            iCurrentPeriod = 0;
            restartAnimation();
        } else {
            // Other items fall through to the base activity.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void restartAnimation() {
        try {
            // Swaps in a freshly queried cursor for the chosen period, with changeCursor closing
            // the old one, and then resets the animator so the cards animate in again.
            mParkingAdapter.changeCursor(getParkingByPeriod(iCurrentPeriod));
            mParkingAdapter.notifyDataSetChanged();
            ((SwingBottomInAnimationAdapter) listView.getAdapter()).getViewAnimator().reset();
        } catch (Exception ex) {
            // Any exception during the refresh is only printed and is not rethrown.
            ex.printStackTrace();
        }
    }
}
