package com.app.jitya;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part: a phone's WebView makes a print adapter of the page it holds. Robolectric's
 * WebView has no engine, so its adapter here carries the page's HTML and can't lay it out.
 */
@Implements(WebView.class)
public class WebPrintShadow extends ShadowWebView {

    @RealObject
    private WebView view;

    /** A phone's WebView tells its client once the page that it was given has loaded. */
    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getWebViewClient() != null) {
                getWebViewClient().onPageFinished(view, historyUrl);
            }
        });
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter() {
        return new Page(getLastLoadDataWithBaseURL() == null ? null : getLastLoadDataWithBaseURL().data);
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return createPrintDocumentAdapter();
    }

    /** The page to print, as loaded into the WebView. */
    public static class Page extends PrintDocumentAdapter {
        public final String html;

        Page(String html) {
            this.html = html;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                             LayoutResultCallback callback, Bundle extras) {
            callback.onLayoutFailed("no web engine on this host");
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
                            WriteResultCallback callback) {
            callback.onWriteFailed("no web engine on this host");
        }
    }
}
