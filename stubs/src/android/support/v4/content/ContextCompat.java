// Stand-in for the Android support library's ContextCompat (android.support.v4 with permission
// calls is not served here): the permission check is handed on to the platform Context.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Only the permission check the app calls (LoginActivity, and FusedGoogleLocation through
 * ActivityCompat).
 */
public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process, as the
     * platform answers it.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
