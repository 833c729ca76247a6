/*
 * Reports running processes whose names suggest camera or photo tools. getInstance stores the
 * caller's context in a static field that the static helpers read, so it must be called before
 * getListOfPhotoFakeApps. getListOfPhotoFakeApps passes a list of lowercase filters to
 * parsePackagesForFilters, which asks ActivityManager for the running processes and joins the
 * names that match. The caller then turns an empty result into "0" and otherwise adds a label in
 * front.
 */
package su.lanleto.maxgroup.merchandiser2.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;

public class MyPackageManager {

    private static MyPackageManager instance;

    public static synchronized MyPackageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyPackageManager();
        }
        // Each call replaces the shared context, even when the instance already exists.
        mContext=context;
        return instance;
    }

    static Context mContext;

    private static PackageManager mPm;

    static private PackageManager getPackageManager() {
        return mContext.getPackageManager();
    }

    /**
     * Builds a string of the running process names that contain one of the filters, each prefixed
     * with " / ". Example: filter "cam" and processes a.cam and b give " / a.cam".
     */
    private static String parsePackagesForFilters(List<String> filters) {
        String mListOfCameraApps = "";
        try {
            getPackageManager();
            // Any exception in this block, such as from a null context or a null process list, is
            // caught below and leaves the result empty.
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runAppsList = am.getRunningAppProcesses();
            for (Iterator<ActivityManager.RunningAppProcessInfo> iRunAppsList = runAppsList.iterator(); iRunAppsList.hasNext(); ) {
                String packageName="";
                try {
                    // A failing next() leaves packageName empty, which matches no filter, instead
                    // of aborting the loop.
                    packageName = iRunAppsList.next().processName;
                } catch (Exception e) { e.printStackTrace(); }
                for (String filter : filters) {
                    // Names are lowercased before matching, so the filter "cam" matches "Camera";
                    // the break lists a process only once, even when several filters match it.
                    if (packageName.toLowerCase().contains(filter)) {
                        mListOfCameraApps += (" / "+packageName);
                        break;
                    }
                }
            }
         } catch (Exception e) {
            // Names collected before the failure are kept and returned.
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Ошибка при определении  -:(", LogLevel.BASE);
            e.printStackTrace();
            if (mListOfCameraApps==null)
                mListOfCameraApps = "";
        }
        if (mListOfCameraApps.length() == 0)
            mListOfCameraApps = "";

            return mListOfCameraApps;
        }

    public static String getListOfPhotoFakeApps () {

        List<String> filters = new ArrayList<>();
        filters.add("photo");
        filters.add("fake");
        filters.add("retrica");
        filters.add("cam");
        filters.add("cymera");


        String mListOfCameraApps = parsePackagesForFilters(filters);

        // Example: a running process a.camera gives "Suspicious running cam apps:  / a.camera",
        // and no match at all gives "0".
        if (0==mListOfCameraApps.length())
            return "0";
        else
            return "Suspicious running cam apps: "+mListOfCameraApps;
    }

}
