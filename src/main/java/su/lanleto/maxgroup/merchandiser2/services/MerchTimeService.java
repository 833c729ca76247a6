/*
 * A background service that, for each intent it handles, converts the stored current time into the
 * Volgograd zone and into the zone resolved from the device's location, logs both, and then writes
 * the current date-time into preferences. Each start goes through onStartCommand, which hands the
 * intent to the base class for queuing on the worker thread and returns the restart mode chosen in
 * the constructor. The static mContext is set only in onHandleIntent, so
 * getMerchTimeServiceContext returns null until the first intent has been handled.
 */
package su.lanleto.maxgroup.merchandiser2.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.PowerManager;

import org.joda.time.DateTimeZone;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.CustomLocalTime;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.location.CustomDateTimeZone;
import su.lanleto.maxgroup.merchandiser2.location.LocManager;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;

public class MerchTimeService extends IntentService {

    private PowerManager.WakeLock mWakeLock;
    private int mIntentRedelivery;
    public static Context mContext;
    public static Context Context;

    /**
     * Stores the restart mode instead of passing it to the base class, because onStartCommand
     * returns this stored value rather than the base result.
     */
    @Override
    public void setIntentRedelivery(boolean enabled) {
        mIntentRedelivery = enabled ? START_REDELIVER_INTENT
                : START_NOT_STICKY;
    }

    public static Context getMerchTimeServiceContext() {
        return mContext;
    }

    /**
     * Passing true means a killed service is restarted and its pending intent is delivered again.
     */
    public MerchTimeService() {
        super("MerchTimeServiceThread");
        setIntentRedelivery(true);
        Context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Context context = MerchTimeService.Context;
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mWakeLock == null) {
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        }

        // Returning the stored mode makes the setIntentRedelivery choice the one the system uses.
        return mIntentRedelivery;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = this;

        if (intent.getStringExtra("SERVICE_INTENT") != null)
            try {
                String intent_from = intent.getStringExtra("SERVICE_INTENT");
            } catch (Exception e1) {
            }

        // Volgograd is a fixed reference zone, logged next to the zone derived from the location.
        DateTimeZone dtzVolgograd = DateTimeZone.forID("Europe/Volgograd");

        long CURRENT_TIME = MainBase.getCURR_DATETIME_MLS_FROM_PREF();
        String localTimeVolgograd = String.valueOf(CustomLocalTime.getServerDateTime(CURRENT_TIME, dtzVolgograd));
        Location TEST_LL = LocManager.getAnyPossibleLocation();

        DateTimeZone dtz = null;
        // Errors here are only printed, so dtz stays null and processing continues.
        try {
            dtz = CustomDateTimeZone.getLocalTimeZone(mContext, TEST_LL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String localTime = String
                .valueOf(CustomLocalTime.getServerDateTime(CURRENT_TIME, dtz));

        CustomLogException.PrintToLog(mContext, "CurrTime ->  / Волгоград  -> " + localTimeVolgograd + " / Москва -> " + localTime, LogLevel.BASE);

        // Each preference write has its own catch, so a failure in the first still lets the second
        // run.
        try {
            try {
                CustomLocalTime.setCurrentDateTimeToPREFOnce(mContext);
            } catch (Exception e1) {
                CustomLogException.PrintToLog(mContext, " ===== setCurrentDateTimeToPREFOnce onHandleIntent ОШИБКА ====== " + e1, LogLevel.BASE);
            }
            try {
                CustomLocalTime.setCurrentDateTimeToPREF(mContext);
            } catch (Exception e1) {
                CustomLogException.PrintToLog(mContext, " ===== setCurrentDateTimeToPREF onHandleIntent ОШИБКА ====== " + e1, LogLevel.BASE);
            }

        } catch (NullPointerException npe) {
            CustomLogException.PrintToLog(mContext, " ===== NullPointerException onHandleIntent ОШИБКА ====== " + npe.getMessage(), LogLevel.BASE);
            npe.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
