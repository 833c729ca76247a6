// Stand-in for the scanner view of me.dm7.barcodescanner:zbar (its camera preview and native
// decoder need a device): a plain view, to which a scan is delivered as the camera would read it.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A scan is taken only while the camera is started and a handler is set. Like a decode on the
 * camera's preview, it reaches the handler on the main thread, posted, and then stops the preview
 * until the next startCamera, so one reading gives one result.
 */
public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ResultHandler resultHandler;
    private volatile boolean previewing;

    public ZBarScannerView(Context context) {
        super(context);
        // Where the camera preview would be.
        setBackgroundColor(Color.BLACK);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        // Opens no camera, unlike the library, which opens and previews the device camera here.
        previewing = true;
    }

    public void stopCamera() {
        previewing = false;
    }

    /**
     * Stands in for the camera and decoder reading a code. Returns false, delivering nothing,
     * when the preview is not running or no handler is set.
     */
    public synchronized boolean deliverScan(String contents, BarcodeFormat barcodeFormat) {
        final ResultHandler handler = resultHandler;
        if (!previewing || handler == null) {
            return false;
        }
        previewing = false;
        final Result result = new Result();
        result.setContents(contents);
        result.setBarcodeFormat(barcodeFormat);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(result);
            }
        });
        return true;
    }
}
