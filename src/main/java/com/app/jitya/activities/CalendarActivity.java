/*
 * As soon as it is created, this activity asks the system calendar to open at the current moment
 * by viewing CalendarContract.CONTENT_URI with "time/<millis>" appended. Its click handler steps
 * mCursor forward or back within its bounds. It then shows the row's title and start time in the
 * user's date and time formats. The projection arrays list the column order that those reads
 * depend on.
 */
package com.app.jitya.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.jitya.R;

import java.text.Format;

public class CalendarActivity extends AppCompatActivity  implements View.OnClickListener{
    /**
     * Columns for a Calendars query. The PROJECTION_*_INDEX constants must match these positions.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
            CalendarContract.Calendars.OWNER_ACCOUNT              // 3
    };

    // The indices for the projection array above.
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    private static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
    private static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;
    private Cursor mCursor = null;
    /**
     * The order matters: onClick reads column 0 as the title and column 1 as the start time in
     * milliseconds.
     */
    private static final String[] COLS = new String[] {
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART
    };
    long startMillis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Captured once and used only to build the URI below.
        startMillis = System.currentTimeMillis();

        // Open the system calendar at the current time
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        // The path "time" followed by the millisecond id tells the calendar app which instant to
        // show.
        builder.appendPath("time");
        ContentUris.appendId(builder, startMillis);

        startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(builder.build()));

    }

    @Override
    public void onClick(View view) {
        TextView data = (TextView) findViewById(R.id.data);
        Long startTime = 0L;
        String title = "N/A";
        // Next and previous stop at the last and first rows. Any other view id just refreshes the
        // text without moving.
        switch (view.getId()) {
            case R.id.next:
                if (!mCursor.isLast()) {
                    mCursor.moveToNext();
                }
                break;
            case R.id.previous:
                if (!mCursor.isFirst()) {
                    mCursor.moveToPrevious();
                }
                break;
        }

        // These formats follow the user's locale and 12/24-hour setting.
        Format dateFormat = DateFormat.getDateFormat(this);
        Format timeFormat = DateFormat.getTimeFormat(this);

        // If either read fails, the defaults stay in place: "N/A" and time zero are shown.
        try {
            title = mCursor.getString(0);
            startTime = mCursor.getLong(1);
        } catch (Exception e) {
        }

        data.setText(title + " on " + dateFormat.format(startTime) + " at "
                + timeFormat.format(startTime));
    }
}
