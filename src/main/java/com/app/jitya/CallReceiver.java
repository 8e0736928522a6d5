package com.app.jitya;

import android.content.Context;
import android.widget.Toast;

import java.util.Date;

/**
 * When an incoming, outgoing or missed call ends, the number is shown as a long toast. A call
 * start is ignored, apart from incoming starts.
 */
public class CallReceiver extends PhonecallReceiver {
    @Override
    protected void onIncomingCallStarted(Context context, String number, Date start) {
        start.toString();
        // Only the incoming-call start event is passed on to the parent handler.
        super.onIncomingCallStarted(context, number, start);
    }

    @Override
    protected void onIncomingCallEnded(Context context, String number, Date start, Date end) {
        start.toString();
        Toast.makeText(context, number, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onOutgoingCallEnded(Context context, String number, Date start, Date end) {
        start.toString();
        Toast.makeText(context, number, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onMissedCall(Context context, String number, Date start) {
        start.toString();
        Toast.makeText(context, number, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onOutgoingCallStarted(Context context, String number, Date start) {
    }
}
