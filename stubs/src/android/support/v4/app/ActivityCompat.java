// Stand-in for the Android support library's ActivityCompat (android.support.v4 with permission
// calls is not served here): the runtime permission calls are handed on to the platform Activity.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Only the permission calls the app makes (LoginActivity, FusedGoogleLocation);
 * checkSelfPermission is inherited from ContextCompat.
 */
public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    /**
     * Before Android 6.0 (API 23) permissions come with the install, so there is never a reason
     * to show.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * The platform shows the request and answers through the activity's
     * onRequestPermissionsResult. Before API 23 there is nothing to ask, so no answer comes.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the support library still posts results; this stub answers nothing.
            return;
        }
        activity.requestPermissions(permissions, requestCode);
    }
}
