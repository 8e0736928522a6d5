/*
 * Turns an HTML string into a PDF file through the print framework, using a WebView that is never
 * shown. convert stores the inputs in the shared instance and posts run to the main thread. run
 * loads the HTML, and onPageFinished starts the chain: the adapter is laid out with fixed A4
 * attributes, then all pages are written into a descriptor opened on the target file. Each end of
 * that chain reaches destroy: a missing descriptor, a failed layout, or a finished or failed
 * write. destroy clears the fields and the busy flag so the next convert is accepted.
 */
package android.print;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * Writes an HTML string to a PDF file through the print framework: an off-screen WebView loads
 * the HTML, and its print adapter lays the document out and writes it into the file. It lives in
 * android.print because the layout and write callbacks have package-private constructors. The
 * work is asynchronous and runs on the main thread; one conversion runs at a time.
 */
public class PdfConverter implements Runnable {

    private static final String TAG = "PdfConverter";
    /**
     * The single shared instance. Its fields hold the state of the one conversion in progress, so
     * two conversions can never run side by side.
     */
    private static PdfConverter sInstance;

    private Context mContext;
    private String mHtmlString;
    private File mPdfFile;
    private WebView mWebView;
    /**
     * Set by convert and cleared only in destroy. While it is true, each further convert returns
     * without any notice to its caller.
     */
    private boolean mIsCurrentlyConverting;

    private PdfConverter() {
    }

    /**
     * Synchronized, so two threads asking for the instance for the first time still get the same
     * object.
     */
    public static synchronized PdfConverter getInstance() {
        if (sInstance == null) {
            sInstance = new PdfConverter();
        }
        return sInstance;
    }

    public void convert(Context context, String htmlString, File file) {
        // A null argument, or a conversion still running, makes the call a silent no-op. The
        // caller gets no callback in any case and must check the file itself.
        if (context == null || htmlString == null || file == null || mIsCurrentlyConverting) {
            return;
        }
        mContext = context;
        mHtmlString = htmlString;
        mPdfFile = file;
        mIsCurrentlyConverting = true;
        // A WebView must be created and driven on the main thread, so the work is posted to the
        // main looper even when convert runs on another thread.
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        mWebView = new WebView(mContext);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The adapter is created only after the page has finished loading, so it prints
                // the loaded HTML. The file name only labels the print job.
                final PrintDocumentAdapter documentAdapter = mWebView.createPrintDocumentAdapter(mPdfFile.getName());
                // Null old attributes make this a first layout. The trailing null passes no
                // extras.
                documentAdapter.onLayout(null, getPdfPrintAttrs(), new CancellationSignal(),
                        new PrintDocumentAdapter.LayoutResultCallback() {
                            @Override
                            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                                // The file is opened only after a successful layout, so a failed
                                // layout leaves any existing file untouched.
                                final ParcelFileDescriptor descriptor = getOutputFileDescriptor();
                                if (descriptor == null) {
                                    destroy();
                                    return;
                                }
                                documentAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor,
                                        new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                                            @Override
                                            public void onWriteFinished(PageRange[] pages) {
                                                close(descriptor);
                                                destroy();
                                            }

                                            @Override
                                            public void onWriteFailed(CharSequence error) {
                                                Log.e(TAG, "write failed: " + error);
                                                close(descriptor);
                                                destroy();
                                            }
                                        });
                            }

                            @Override
                            public void onLayoutFailed(CharSequence error) {
                                Log.e(TAG, "layout failed: " + error);
                                destroy();
                            }
                        }, null);
            }
        });
        // The HTML goes in as UTF-8 text with no base URL. When loading finishes, onPageFinished
        // above takes over.
        mWebView.loadDataWithBaseURL(null, mHtmlString, "text/html", "UTF-8", null);
    }

    private PrintAttributes getPdfPrintAttrs() {
        return new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("RESOLUTION_ID", "RESOLUTION_ID", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
    }

    private ParcelFileDescriptor getOutputFileDescriptor() {
        try {
            mPdfFile.createNewFile();
            // MODE_TRUNCATE empties an existing file first, so a shorter new PDF leaves no bytes
            // of an older one behind.
            return ParcelFileDescriptor.open(mPdfFile, ParcelFileDescriptor.MODE_TRUNCATE
                    | ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + mPdfFile, e);
        }
        // A null return makes onLayoutFinished end the conversion without writing.
        return null;
    }

    private void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroy() {
        mContext = null;
        mHtmlString = null;
        mPdfFile = null;
        mIsCurrentlyConverting = false;
        // The WebView is destroyed to release it, and the field is nulled so the next run builds a
        // new one.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
