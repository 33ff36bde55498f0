/*
 * Binds rows of the parking table, read through a cursor, to cards that show the save date, the
 * photo and, for rows with is_gps set, a map button. Each bind reads the row's columns, colours
 * the date label by the save time, and wires the image to open DetailParking and the map button to
 * open MapParking with the stored coordinates. Photos are decoded once per file path and then
 * served from a BitmapCache that lasts as long as the adapter.
 */
package com.apps.bon.parkingremember;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ParkingAdapter extends CursorAdapter {
    /**
     * Keyed by image path; it belongs to the adapter, so swapping cursors keeps cached photos.
     */
    private final BitmapCache mMemoryCache;
    private final Context mContext;

    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
        Button btnMap;
    }

    ParkingAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        mContext = context;
        mMemoryCache = new BitmapCache();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the returned view itself.
        return LayoutInflater.from(mContext).inflate(R.layout.activity_googlecards_card, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // getCursor() is already positioned on this view's row while bindView runs, so every
        // column read here and in setImageView belongs to that row.
        final double dblLat = getCursor().getDouble(getCursor().getColumnIndex("latitude"));
        final double dblLong = getCursor().getDouble(getCursor().getColumnIndex("longitude"));
        final int isGPS = getCursor().getInt(getCursor().getColumnIndex("is_gps"));
        final long tx_date = getCursor().getLong(getCursor().getColumnIndex("tx_Date"));
        final long parkingID = getCursor().getLong(getCursor().getColumnIndex("_id"));

        // A new holder is created on every bind, so a recycled view gets fresh lookups and
        // listeners each time.
        ViewHolder viewHolder = new ViewHolder();
        view.setTag(viewHolder);

        // Prepare parking date
        viewHolder.textView = ((TextView)view.findViewById(R.id.activity_googlecards_card_textview));
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        final String strDate = sdf.format(new Date(tx_date));    // convert time in ms to string date
        viewHolder.textView.setText(mContext.getString(R.string.parking_date, strDate));
        // Color.parseColor throws IllegalArgumentException if the string from Utils.getDateColor
        // is not a form it accepts.
        viewHolder.textView.setBackgroundColor(Color.parseColor(Utils.getDateColor(tx_date)));

        // Set event when click image
        viewHolder.imageView = ((ImageView)view.findViewById(R.id.activity_googlecards_card_imageview));
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DetailParking.class);
                // Uses values captured when the row was bound, so the click opens this row even
                // after the cursor has moved on.
                intent.putExtra("parkingID", parkingID);
                intent.putExtra("parkingDate", strDate);
                mContext.startActivity(intent);
            }
        });

        // Show/hide Google Map button
        viewHolder.btnMap = (Button)view.findViewById(R.id.activity_googlecards_card_btnMap);
        // Any non-zero is_gps counts as having a location.
        if (0 != isGPS) {
            viewHolder.btnMap.setVisibility(View.VISIBLE);
            viewHolder.btnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MapParking.class);
                    intent.putExtra("Latitude", dblLat);
                    intent.putExtra("Longitude", dblLong);
                    mContext.startActivity(intent);
                }
            });
        } else{
            // INVISIBLE rather than GONE keeps the card layout the same with or without the
            // button.
            viewHolder.btnMap.setVisibility(View.INVISIBLE);
        }

        // Set Image View
        setImageView(viewHolder);
    }

    // Set image view
    private void setImageView(ViewHolder viewHolder) {
        // Must be called from bindView, while the cursor still points at the row being bound.
        String fileName = getCursor().getString(getCursor().getColumnIndex("image_path"));

        Bitmap bitmap = getBitmapFromMemCache(fileName);
        if (null == bitmap) {
            // Get bitmap from file
            bitmap = Utils.decodeSampledBitmapFromFile(fileName, 300, 300);
            // A failed decode is not cached, so it is tried again on the next bind.
            if (null != bitmap) {
                addBitmapToMemoryCache(fileName, bitmap);
            }
        }

        viewHolder.imageView.setImageBitmap(bitmap);
    }

    // Save bitmap to cache
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored for a path and ignores later ones.
        if (null == getBitmapFromMemCache(key)) {
            mMemoryCache.put(key, bitmap);
        }
    }

    // Get bitmap from cache
    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
}
