/*
 * Reads device time and mock-location settings through a singleton that holds one shared Context.
 * getInstance must be called before the static getters, because they read mContext, which stays
 * null until then. The settings API used depends on the SDK level. isMockLocationOn turns the
 * mock-location string into a boolean.
 */
package su.lanleto.maxgroup.merchandiser2.base;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PhoneSettings {
    static Context mContext;
    private static PhoneSettings instance;

    /**
     * Set when the class loads and set again on every getInstance call.
     */
    static int mApiVersion= Build.VERSION.SDK_INT;

    public static synchronized PhoneSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneSettings();
        }
        // Each call replaces the shared context, so the context from the most recent caller is
        // used by all later getters.
        instance.mContext = context;
        instance.setApiVersion();
        return instance;
    }

    private static void setApiVersion() {
        mApiVersion= Build.VERSION.SDK_INT;
    }

    public static int getApiVersion() {
        return mApiVersion;
    }

    public static String getGlobal_AUTO_TIME_ZONE_Check() {
        // Below API 17 these keys are read from Settings.System; from API 17 on they are read from
        // Settings.Global.
        if (mApiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

            return Settings.System.getString(mContext.getContentResolver(),
                    Settings.System.AUTO_TIME_ZONE);
        } else {
            return Settings.Global.getString(
                    mContext.getContentResolver(),
                    Settings.Global.AUTO_TIME_ZONE);
        }
    }

    public static String getGlobal_AUTO_TIME_Check() {
        if (mApiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

            return Settings.System.getString(mContext.getContentResolver(),
                    Settings.System.AUTO_TIME);
        } else {
            return Settings.Global.getString(
                    mContext.getContentResolver(),
                    Settings.Global.AUTO_TIME);
        }
    }

    public static String getMoc_Location_Check() {
    	String result="";
    	// Below API 23 the ALLOW_MOCK_LOCATION secure setting string is returned as stored. From
    	// API 23 this package's app-ops mock-location mode is checked: MODE_ALLOWED gives "1", any
    	// other mode or an exception gives "0".
    	if (mApiVersion <Build.VERSION_CODES.M) {
			result =
					Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
		}else{
    		AppOpsManager opsManager;
			boolean mockEnabled;
			try {
				opsManager = (AppOpsManager)mContext.getSystemService(Context.APP_OPS_SERVICE);
				mockEnabled = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(),
						"su.lanleto.maxgroup.merchandiser2")
						== AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				mockEnabled=false;
			}
			if (mockEnabled)
				result="1";
			else
    			result="0";
		}
    	return result;
    }

	public static boolean isMockLocationOn() {
		boolean result=false;
		try {
            // Only the exact string "0" counts as off, so "1" or an empty string count as on. A
            // null setting makes equals throw, which is caught and leaves false.
            if (getMoc_Location_Check().equals("0")) {
                result=false;
            } else {
                result=true;
            }
        } catch (Exception exception) {
		}
		return result;
	}
}
