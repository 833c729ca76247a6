/*
 * Keeps an estimate of the real current time in shared preferences, taken from the network instead
 * of the device clock and then carried forward offline by elapsed-time deltas.
 * setCurrentDateTimeToPREFOnce fetches network time (SNTP servers in turn, then the Date header of
 * an HTTPS response from google.com) and a timezone from location. It stores that time next to two
 * baselines: the device clock and the boot-relative SystemClock.elapsedRealtime() counter.
 * setCurrentDateTimeToPREF later advances the stored time from those baselines and saves them
 * again. askForFullTimeUpdate runs the periodic path and falls back to the network path if it
 * throws.
 */
package su.lanleto.maxgroup.merchandiser2.SharedFunctions;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.location.CustomDateTimeZone;
import su.lanleto.maxgroup.merchandiser2.location.LocManager;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.services.MerchTimeService;

public class CustomLocalTime {
    private static SharedPreferences mPrefs;
    private static SharedPreferences.Editor ed;
    private static Context mContext;
    public static boolean isTimeCorrect = false;

    public static long getDeviceDateMillis() {
        return new DateTime().getMillis();
    }

    public static DateTime getDeviceDateTime() {
        return new DateTime();
    }

    /**
     * Adds the counter gain since the server update to the counter saved before shutdown, e.g.
     * 5000 + 2000 - 1000 = 6000.
     */
    public static long getTimeCounterAfertRebootMillis(long timeCounterSavedAtServUpdTime, long savedCounterBeforeDown,
                                                       long timerCurrent, String mode) {
        return savedCounterBeforeDown + timerCurrent - timeCounterSavedAtServUpdTime;
    }

    /**
     * Метод для получения даты от GOOGLE.COM
     */
    public static long getServerTimeFromGoogleMillis() {
        Response response = null;
        String error = "";
        // Zero is the failure result; getServerDateMillis treats a zero return as "no Google
        // time".
        long googleTime = 0;
        try {

            // Trust manager по умолчанию (системные сертификаты)
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of CA certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory(factory, trustManager) needs the X509TrustManager that
            // backs the factory, so exactly one is required; anything else throws here, the
            // generic catch handles it, and 0 is returned.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers for OkHttpClient:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];


            // SSL socket factory на основе этого trust manager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, trustManager).build();
            Request request = new Request.Builder().url("https://www.google.com").build();
                response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    // The Date header is an HTTP date such as "Tue, 15 Nov 1994 08:12:31 GMT"; the
                    // US locale lets the English day and month names parse whatever the device
                    // locale is. Any exception in reading or parsing it leaves googleTime at 0.
                    String dateHeader = response.header("Date").trim();
                    String pattern = "EEE, dd MMM yyyy HH:mm:ss z";
                    DateTime googleDateTime = DateTime.parse(dateHeader,
                            DateTimeFormat.forPattern(pattern)
                                    .withLocale(Locale.US));
                    googleTime = googleDateTime.getMillis();
                    error = " текущая дата Google ->" + dateHeader + "  / без таймзоны -> " + (new DateTime(googleTime)) + " /  с таймзоной ->" + (new DateTime(googleTime, DateTimeZone.forID("Europe/Moscow")));
                } else {
                    CustomLogException.PrintToLog(MerchTimeService.mContext, " текущая дата Google - НЕ ПОЛУЧЕНА", LogLevel.BASE);
                    response.close();
                }

        } catch (IllegalStateException e) {
            error = "HCod  ОШИБКА ПОЛУЧЕНИЯ ВРЕМЕНИ С GOOGLE -> " + e.toString() + " / Ответ response ->" + String.valueOf(response);
        } catch (NoSuchAlgorithmException e) {
            error = "HCod  ОШИБКА ПОЛУЧЕНИЯ ВРЕМЕНИ С GOOGLE -> " + e.toString() + " / Ответ response ->" + String.valueOf(response);
        } catch (KeyManagementException e) {
            error = "HCod  ОШИБКА ПОЛУЧЕНИЯ ВРЕМЕНИ С GOOGLE -> " + e.toString() + " / Ответ response ->" + String.valueOf(response);
        } catch (KeyStoreException e) {
            error = "HCod  ОШИБКА ПОЛУЧЕНИЯ ВРЕМЕНИ С GOOGLE -> " + e.toString() + " / Ответ response ->" + String.valueOf(response);
        } catch (IOException e) {
            error = "HCod  ОШИБКА ПОЛУЧЕНИЯ ВРЕМЕНИ С GOOGLE -> " + e.toString() + " / Ответ response ->" + String.valueOf(response);
        } catch (Exception e) {
            error = "HCod  ОШИБКА ПОЛУЧЕНИЯ ВРЕМЕНИ С GOOGLE -> " + e.toString() + " / Ответ response ->" + String.valueOf(response);
        } finally {
            // Runs on success and failure alike, so every attempt leaves one log line and closes
            // the response; on the non-success path the error text is still empty.
            if (response != null) response.close();
            CustomLogException.PrintToLog(MerchTimeService.Context, error, LogLevel.BASE);
        }
        return googleTime;
    }

    /**
     * Метод каскадно опрашивает сервера NIST, если ответ не пришел, то запрашивает время с сервера гугл
     * @return - текущее время в миллисекундах
     * @throws Exception
     */
    public static long getServerDateMillis() throws Exception {
        // Passed unchanged to every SntpClient request.
        int timeout = 60000;
        long getNtpTime = 0;
        DateTime dt = null;
        boolean isTimeCorrect = false;
        String[] ntpNistServers = {"time-a.nist.gov", "time-b.nist.gov", "time-c.nist.gov", "time-d.nist.gov",
                "nist.netservicesgroup.com", "tycho.usno.navy.mil"};
        SntpClient client = new SntpClient();
        // Servers are tried in array order and the first success ends the loop. For example, if
        // the first two return false and the third answers, the third server's time is used and
        // the rest are never asked.
        for (int i = 0; i < ntpNistServers.length; i++) {
            try {
                if (client.requestTime(ntpNistServers[i], timeout)) {
                    getNtpTime = client.getNtpTime();
                    isTimeCorrect = true;
                } else {
                    isTimeCorrect = false;
                    continue;
                }
                break;
            } catch (Exception e) {
                // An exception, unlike a false return, ends the whole method, so the remaining
                // servers and the Google fallback are both skipped.
                CustomLogException.PrintToLog(MerchApplication.getAppContext(), " ошибка запроса времени у сервиса time-a.nist.gov -> " + dt, e, LogLevel.BASE);
                throw new Exception("ОШИБКА ПОЛУЧЕНИЯ ДАТЫ от сервиса " + ntpNistServers[i] + " ->" + (Thread.currentThread().getStackTrace()));
            }
        }
        // Reached with isTimeCorrect false only when every server returned false.
        if (!isTimeCorrect) {
            try {
                long resultGoogle = getServerTimeFromGoogleMillis();
                // On a zero result getNtpTime stays 0, so the caller receives 0 and must treat it
                // as "no time".
                if (resultGoogle != 0) {
                    getNtpTime = resultGoogle;
                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), " ПОЛУЧЕНО ВРЕМЯ С СЕРВЕРА GOOGLE.COM ", LogLevel.BASE);
                }
            } catch (Exception e) {
                CustomLogException.PrintToLog(MerchApplication.getAppContext(), " ошибка получения времени в методе getServerDateLong -> " + dt, e, LogLevel.BASE);
                throw new Exception("ОШИБКА ПОЛУЧЕНИЯ ДАТЫ от сервиса гугл ->" + (Thread.currentThread().getStackTrace()));
            }
        }
        return getNtpTime;
    }

    /**
     * Метод для возврата времени в заданной таймзоне
     * @param milisecTime - время просто
     * @param timezone - таймзона
     * @return - время в таймзоне
     */
    public static DateTime getServerDateTime(long milisecTime, DateTimeZone timezone) {
        return new DateTime(milisecTime, timezone);
    }

    /**
     * Метод устанавливающий текущее время с сервера в Preferences
     * Срабатывает, если таймзона не сохранена или сохранена более 12 часов назад
     * @param mContext
     * @throws Exception
     */
    public static void setCurrentDateTimeToPREFOnce(Context mContext) throws Exception {
            long curDateCounter = 0;
            boolean isTimeZoneCorrect = false;
            DateTimeZone timeZoneCurrent = null;
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
            long currentDateTimeMls = MainBase.getCURR_DATETIME_MLS_FROM_PREF();
            String currentDateTime = mPrefs.getString("currentDateTime", "");
            long lastDateTimeMls = mPrefs.getLong("deviceDateTimeMls", 0);
            String lastDateTime = mPrefs.getString("deviceDateTime", "");
            long lastMillisFromReboot = mPrefs.getLong("androidCounterMls", 0);
            Long timeOfSaveTimeZone = mPrefs.getLong("timeOfSaveTimeZoneCorrect", 0);
            String timeZoneName = MainBase.getCURR_TIMEZONE_FROM_PREF();
            // String length above 10 means a positive value of at least 10,000,000,000 ms, which
            // screens out 0 and the -1 sentinel. The saved timezone must also be less than 12
            // hours (43,200,000 ms) old, measured against the saved server time, and be a region
            // ID containing "/" such as Europe/Moscow.
            if (String.valueOf(currentDateTimeMls).length() > 10 && String.valueOf(timeOfSaveTimeZone).length() > 10
                    && (currentDateTimeMls - timeOfSaveTimeZone) < (1000L * 60 * 60 * 12) && timeZoneName.contains("/")) {
                isTimeZoneCorrect = true;
            } else {
                isTimeZoneCorrect = false;
            }
            // Everything below, including the network time request, runs only when that check
            // fails; with a fresh timezone the method does nothing.
            if (!isTimeZoneCorrect) {
                try {
                    Location gpsTemp = LocManager.getAnyPossibleLocation();
                    try {
                        timeZoneCurrent = CustomDateTimeZone.getLocalTimeZone(mContext, gpsTemp);
                        // If the lookup returns null, the NullPointerException lands in the inner
                        // catch and marks the zone incorrect. The time request below still runs.
                        if (timeZoneCurrent.getID().contains("/")) {
                            timeZoneName = timeZoneCurrent.getID();
                        }
                        // When the looked-up zone has no "/", the older saved name can still pass
                        // this test while timeZoneCurrent keeps the looked-up zone.
                        if (timeZoneName.contains("/")) {
                            isTimeZoneCorrect = true;
                        } else {
                            isTimeZoneCorrect = false;
                        }
                        CustomLogException.PrintToLog(mContext, " ===ТАЙМЗОНА ПОЛУЧЕНА ИЗ СЕТИ===", LogLevel.BASE);
                    } catch (Exception e) {
                        isTimeZoneCorrect = false;
                    }
                } catch (Exception e) {
                    isTimeZoneCorrect = false;
                    CustomLogException.PrintToLog(mContext, "===Ошибка получения координат или таймзоны -> ", e, LogLevel.BASE);
                }

                // Fetch failures are only logged; curDateCounter then stays 0 and the length check
                // below skips every write.
                try {
                    curDateCounter = getServerDateMillis();
                } catch (Exception e) {
                    CustomLogException.PrintToLog(mContext, " ОШИБКА ВЫПОЛНЕНИЯ getServerDateMillis -> " + e.getStackTrace(), LogLevel.BASE);
                }
                if (String.valueOf(curDateCounter).length() > 10) {
                    //при любом результате задаем значение счетчика
                    currentDateTimeMls = curDateCounter;
                    // The device clock and the boot counter are captured together with the server
                    // time so that setCurrentDateTimeToPREF can add whichever delta fits.
                    lastDateTimeMls = getDeviceDateMillis();
                    lastMillisFromReboot = SystemClock.elapsedRealtime();
                    MainBase.setCURR_DATETIME_MLS_FROM_PREF(currentDateTimeMls);
                    SharedPreferences.Editor ed = mPrefs.edit();
                    ed.putLong("deviceDateTimeMls", lastDateTimeMls);
                    ed.putLong("androidCounterMls", lastMillisFromReboot);
                    // The formatted strings and the timezone name are written only for a valid
                    // zone. timeOfSaveTimeZoneCorrect is stamped with server time so the 12-hour
                    // check above compares server time with server time.
                    if (isTimeZoneCorrect) {
                        ed.putString("currentDateTime", String.valueOf(getServerDateTime(currentDateTimeMls, timeZoneCurrent)));
                        ed.putString("deviceDateTime", String.valueOf(getServerDateTime(lastDateTimeMls, timeZoneCurrent)));
                        MainBase.setCURR_TIMEZONE_FROM_PREF(timeZoneName);
                        ed.putLong("timeOfSaveTimeZoneCorrect", currentDateTimeMls);
                    }
                    ed.apply();
                    // A null timeZoneCurrent makes Joda's DateTime use the default zone.
                    CustomLogException.PrintToLog(mContext, " / ВРЕМЯ ОНЛАЙН -> " + getServerDateTime(currentDateTimeMls, timeZoneCurrent), LogLevel.BASE);
                }
            }
    }

    /**
     * / Метод устанавливающий текущее время с сервера в Preferences при ПЕРИОДИЧЕСКОМ запуске
     * @param mContext
     * @throws Exception
     */
    public static void setCurrentDateTimeToPREF(Context mContext) throws Exception {
        String timeZoneName = MainBase.getCURR_TIMEZONE_FROM_PREF();
        boolean isTimeZoneCorrect = false;
        DateTimeZone timeZoneCurrent = null;
        long currentDateTimeMls = MainBase.getCURR_DATETIME_MLS_FROM_PREF();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        long lastDateTimeMls = mPrefs.getLong("deviceDateTimeMls", 0);
        long lastMillisFromReboot = mPrefs.getLong("androidCounterMls", 0);
        // The network path is called here, but the local currentDateTimeMls stays -1, whose string
        // length is 2, so the save block at the end is skipped on this branch.
        if (currentDateTimeMls == -1) {
            setCurrentDateTimeToPREFOnce(mContext);
        } else if (lastMillisFromReboot > SystemClock.elapsedRealtime()) { //сохраненный счетчик больше текущего - устройство перезагружалось
            // elapsedRealtime restarts at zero on boot, so the saved counter can't measure the
            // gap; the gap between device-clock readings is used instead.
            long deviceDateTimeMls = getDeviceDateMillis();
            long oldTimeMls = currentDateTimeMls;
            // In milliseconds: the device-clock gap since the last save,
            // taken as absolute so a clock moved backwards still advances time.
            long deltaMls = Math.abs(deviceDateTimeMls - lastDateTimeMls);
            currentDateTimeMls = currentDateTimeMls + deltaMls;
            // timeZoneCurrent is still null at this point, so these logged times render in the
            // default zone.
            CustomLogException.PrintToLog(mContext, " телефон был отключен с  -> " + (new DateTime(lastDateTimeMls))
                    + " / до  -> " + (new DateTime())
                    + " / время в выкл состоянии -> " + (Math.abs(deviceDateTimeMls - lastDateTimeMls) / 1000) + "сек"
                    + " текущая дата -> " + currentDateTimeMls + " / " + String.valueOf(getServerDateTime(currentDateTimeMls, timeZoneCurrent))
                    + " текущая данны предыдущая из памяти " + oldTimeMls + " / " + String.valueOf(getServerDateTime(oldTimeMls, timeZoneCurrent))
                    + " / с включения прошло -> " + ((SystemClock.elapsedRealtime()) / 1000) + " сек", LogLevel.BASE);
            CustomLogException.PrintToLog(mContext, " ======Режим OFFLINE. ПОСЛЕ ПЕРЕГРУЗКИ УСТРОЙСТВА ========", LogLevel.BASE);
        } else if (String.valueOf(currentDateTimeMls).length() > 12) { //устройство не перезагружалось
            CustomLogException.PrintToLog(mContext, " ======Режим OFFLINE. ДО ПЕРЕГРУЗКИ УСТРОЙСТВА ========", LogLevel.BASE);
            // The counter gap since the last save is added. For example, a saved counter of
            // 1,000,000 and a current one of 1,600,000 add 600,000 ms (600 s).
            currentDateTimeMls = currentDateTimeMls + (SystemClock.elapsedRealtime() - lastMillisFromReboot);
            CustomLogException.PrintToLog(mContext, " добавляем   -> " + (SystemClock.elapsedRealtime() - lastMillisFromReboot) / 1000 + "сек"
                    + " / с включения прошло -> " + (SystemClock.elapsedRealtime()) / 1000 + " сек / время ->"
                    + getServerDateTime(currentDateTimeMls, timeZoneCurrent), LogLevel.BASE);
        } else { //если время не получено и не сохранено - ставим 0
            currentDateTimeMls = 0L;
            CustomLogException.PrintToLog(mContext, " ПРАВИЛЬНАЯ ДАТА НЕ ПОЛУЧЕНА - СТАВИМ 0 ", LogLevel.BASE);
        }
        // The zone comes only from the saved name here, with no lookup; names without "/" leave it
        // null.
        if (timeZoneName.contains("/")) {
            isTimeZoneCorrect = true;
        }
        if (isTimeZoneCorrect) {
            timeZoneCurrent = DateTimeZone.forID(timeZoneName);
        }
        // Both 0 and -1 fail this length check, so a missing time never overwrites the saved one.
        if (String.valueOf(currentDateTimeMls).length() > 10) {
            lastDateTimeMls = getDeviceDateMillis();
            // Resetting both baselines to now is required: without it the next call would add the
            // same interval again.
            lastMillisFromReboot = SystemClock.elapsedRealtime();

            MainBase.setCURR_DATETIME_MLS_FROM_PREF(currentDateTimeMls);
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putLong("deviceDateTimeMls", lastDateTimeMls);
            ed.putLong("androidCounterMls", lastMillisFromReboot);
            // timeOfSaveTimeZoneCorrect is not refreshed here, so only
            // setCurrentDateTimeToPREFOnce renews the 12-hour timezone freshness.
            if (isTimeZoneCorrect) {
                ed.putString("currentDateTime", String.valueOf(getServerDateTime(currentDateTimeMls, timeZoneCurrent)));
                ed.putString("deviceDateTime", String.valueOf(getServerDateTime(lastDateTimeMls, timeZoneCurrent)));
                MainBase.setCURR_TIMEZONE_FROM_PREF(timeZoneName);
            }
            ed.apply();
            // apply() updates the in-memory preferences at once, so this read already sees the
            // string written above.
            CustomLogException.PrintToLog(mContext, " / ВРЕМЯ ОФФЛАЙН-> "
                    + mPrefs.getString("currentDateTime", "") + " / поток->"
                    + Thread.currentThread().getName(), LogLevel.BASE);
        }
    }

    /**
     * Метод вызова обновления времени
     */
    public static void askForFullTimeUpdate() {
        // If the periodic path throws, the network path is tried once. Both failures are only
        // printed, so nothing escapes to the caller.
        try {
            setCurrentDateTimeToPREF(MerchApplication.getAppContext());
        } catch (Exception e) {
            try {
                setCurrentDateTimeToPREFOnce(MerchApplication.getAppContext());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
