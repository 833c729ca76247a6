package su.lanleto.maxgroup.merchandiser2.cameraIntend;

import java.io.File;

/**
 * Receives the captured file, or null, and whether the user cancelled.
 */
public interface CameraIntendResult {
    public void onComplete(File file, boolean _isCanceled);
}
