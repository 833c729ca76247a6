/*
 * Keeps the one ORMLite DatabaseHelper in a static field. setHelper takes it from
 * OpenHelperManager, getHelper returns it, and releaseHelper hands it back. getHelper returns null
 * before setHelper has run and after releaseHelper.
 */
package su.lanleto.maxgroup.merchandiser2.base;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Holds the application's one DatabaseHelper.
 */
public class HelperFactory {

    private static DatabaseHelper databaseHelper;

    public static DatabaseHelper getHelper() {
        return databaseHelper;
    }

    public static void setHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }
}
