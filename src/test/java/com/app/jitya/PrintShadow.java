package com.app.jitya;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: a phone's print framework takes the job the app hands to PrintManager.print.
 * Robolectric's device has no print spooler, so the job is only kept here (its adapter) and ends.
 */
@Implements(PrintManager.class)
public class PrintShadow {
    public static final List<PrintDocumentAdapter> jobs = new ArrayList<>();
    public static String jobName;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobs.add(documentAdapter);
        jobName = printJobName;
        return null;
    }

    @Resetter
    public static void reset() {
        jobs.clear();
        jobName = null;
    }
}
