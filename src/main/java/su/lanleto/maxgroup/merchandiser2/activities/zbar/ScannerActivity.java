package su.lanleto.maxgroup.merchandiser2.activities.zbar;

import android.os.Bundle;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.activities.customList.CustomList;
import su.lanleto.maxgroup.merchandiser2.log.Log;

/**
 * Barcode scanner opened by CustomListActivity's scanner button. The scanner view is the whole
 * screen; a scan goes back to the list through CustomList.returnFromScannerActivity, which reopens
 * CustomListActivity to look the code up.
 */
public class ScannerActivity extends CommonActivity implements ZBarScannerView.ResultHandler {
    private static final String TAG = "ScannerActivity";

    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built once here; the camera starts only in onResume.
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
        setTitle("Сканирование штрихкода");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedFunctions.setActivity(this);
        // The camera runs only while this screen is in the foreground.
        mScannerView.setResultHandler(this);
        // The handler is set before the camera starts, so the first scan has somewhere to go.
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped on every pause, matching the start in onResume, so the camera runs for this
        // screen only in the foreground.
        mScannerView.stopCamera();
        // Cleared on pause and set again on resume, so SharedFunctions refers to this activity
        // only while it is in the foreground.
        SharedFunctions.setActivity(null);
    }

    /**
     * Called on the main thread once per scan; the view stops its preview after a scan, so a
     * second result does not arrive while the list is reopened.
     */
    @Override
    public void handleResult(Result rawResult) {
        // Logged before the check below, so a scan shows in the log even when no list is waiting
        // for it.
        Log.d(TAG, "scan: " + rawResult.getContents() + " (" + rawResult.getBarcodeFormat() + ")");
        // returnFromScannerActivity needs the list that started the scanner; without it there is
        // nowhere to return the code.
        if (CustomList.dataOfCustomList != null) {
            CustomList.returnFromScannerActivity(rawResult);
        }
    }

    /**
     * CustomListActivity was finished when the scanner started, so back reopens it with no scan
     * result, which also clears a code left from an earlier scan.
     */
    @Override
    public void onBackPressed() {
        if (CustomList.dataOfCustomList != null) {
            CustomList.returnFromScannerActivity(null);
        } else {
            // With no list to return to, back closes this screen the default way.
            super.onBackPressed();
        }
    }
}
