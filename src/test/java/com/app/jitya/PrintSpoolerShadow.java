package com.app.jitya;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** The host's part: the phone's print spooler, which Robolectric lacks; it keeps the last job handed to it. */
@Implements(PrintManager.class)
public class PrintSpoolerShadow {
    public static String jobName;
    public static PrintDocumentAdapter adapter;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobName = printJobName;
        adapter = documentAdapter;
        return null;
    }

    @Resetter
    public static void reset() {
        jobName = null;
        adapter = null;
    }
}
