/*
 * Application start-up that, in order, turns on crash reporting, initialises Joda time, builds the
 * Dagger component and injects itself, opens the file log, saves the application context and sets
 * the HelperFactory helper. The static getters return null until onCreate has run. onTerminate
 * releases the helper.
 */
package su.lanleto.maxgroup.merchandiser2;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import net.danlew.android.joda.JodaTimeAndroid;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.di.AppModule;
import su.lanleto.maxgroup.merchandiser2.di.DaggerIAppComponent;
import su.lanleto.maxgroup.merchandiser2.di.IAppComponent;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@ReportsCrashes(customReportContent = {ReportField.APP_VERSION_CODE,
        ReportField.APP_VERSION_NAME,
        ReportField.ANDROID_VERSION,
        ReportField.PHONE_MODEL,
        ReportField.CUSTOM_DATA,
        ReportField.STACK_TRACE,
        ReportField.LOGCAT},
        formUri = "https://docs.google.com/spreadsheets/d/SPREADSHEET_ID/edit#gid=0",
        mailTo = "support@company.example,"
                + "developer@company.example",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text // optional, displayed as soon as the crash occurs, before collecting data which can take a few seconds
)
public class MerchApplication extends Application {

    private static Context context;

    // Log file placed at the root of external storage, opened by onCreate.
    public static String pathToFile() {
        return Environment.getExternalStorageDirectory() + "/log_m.txt";
    }

    private static IAppComponent mAppComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Started first so that crashes during the setup steps below are also reported.
        ACRA.init(this);

        JodaTimeAndroid.init(this);

        // The component has to exist before the next line, because getAppComponent() simply
        // returns this field.
        mAppComponent = DaggerIAppComponent.builder()
                .appModule(new AppModule(this))
                .build();

        getAppComponent().inject(this);

        Log.open(pathToFile(), android.util.Log.VERBOSE, 1000000);
        Log.v("LOG_TASK", "create app");
        // getAppContext() returns null until this assignment.
        MerchApplication.context = getApplicationContext();
        HelperFactory.setHelper(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so on those devices the helper is not released here.
        HelperFactory.releaseHelper();
        super.onTerminate();
    }

    /**
     * Return the context
     *
     * @return MerchApplication context
     */
    public static Context getAppContext() {

        return MerchApplication.context;
    }

    public static IAppComponent getAppComponent() {
        return mAppComponent;
    }

}
