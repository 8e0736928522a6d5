package com.app.jitya.jobs;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The phone's print spooler, which Robolectric lacks: PrintManager.print keeps the job's name and
 * the page its adapter prints; a WebView's print adapter carries the page the WebView was given.
 */
@Implements(PrintManager.class)
public class PrintSpoolerShadow {
    static String job, page;

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        job = name;
        page = adapter instanceof Page ? ((Page) adapter).html : null;
        return null;
    }

    static class Page extends PrintDocumentAdapter {
        final String html;

        Page(String html) {
            this.html = html;
        }

        @Override
        public void onLayout(PrintAttributes o, PrintAttributes n, CancellationSignal c, LayoutResultCallback r, Bundle b) {
        }

        @Override
        public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal c, WriteResultCallback r) {
        }
    }

    @Implements(WebView.class)
    public static class WebViewShadow extends ShadowWebView {
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter() {
            return new Page(getLastLoadDataWithBaseURL().data);
        }
    }
}
