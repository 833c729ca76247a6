/*
 * Shared static helpers for the app's screens: tracking the foreground activity and switching
 * between activities, converting dates, day ids and coordinates, storing counters and settings in
 * default SharedPreferences, and handling image files under a hidden folder on external storage.
 * The activity fields, _customerActive and showNewActivity are static state that setActivity,
 * startActivity and the login-return methods read and change together, so screens are expected to
 * call setActivity as they come and go. Date helpers mix three clocks (device time, stored server
 * time with a stored timezone, and GMT or default-zone math), so results from different helpers
 * are not always in the same zone. Photos go to disk or to Base64 through getDataDir, the
 * persistent counter behind getNextUnicNumber and base64fromPhoto.
 */
package su.lanleto.maxgroup.merchandiser2.SharedFunctions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.activities.login.LoginActivity;
import su.lanleto.maxgroup.merchandiser2.activities.progress.CommonProgress;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.message.Message;

public class SharedFunctions {

    public static final String FORMAT_yyyy_MM_dd = "yyyy-MM-dd";
    public static final String FORMAT_dmY_His = "d/m/Y H:i:s";
    public static final String FORMAT_yyyy_MM_dd_HH_mm_ss="yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_yyyyMMddHHmmss="yyyyMMdd HHmmss";
    public static final String FORMAT_IMAGES_FROM_GALLERY_Ymd_His="yyyy:MM:dd HH:mm:ss";
    public static final String FORMAT_yyyyMMddTHHmmss="yyyyMMdd'T'HHmmss";

    /**
     * Cached versionName filled lazily by getAppVersion; "???" marks a failed lookup so the next
     * call tries again.
     */
    public static String version;
    private static final String TAG = "SharedFunctions";
    /**
     * Stays null until setCustomerActive runs; setActivity, appIsNotActive and
     * clearAllAndReturnToLoginActivity_IfNeed treat null as the app not being active.
     */
    private static String _customerActive;
    /**
     * Foreground activity as last reported to setActivity; previousActivity keeps the one that was
     * registered before a null report, so getContext still has a screen to use between two
     * activities.
     */
    private static Activity activity;
    private static Activity previousActivity;

    private  static boolean restartApp = false;
    /**
     * Set by startActivity_l just before a new screen is launched and cleared once that screen
     * registers, so setActivity only finishes older screens during a switch this class started.
     */
    private static boolean showNewActivity=false;

    private static final String PREF_UPDATE_DATE="PREF_UPDATE_DATE_V2";
    private static long offlineSignDate=-1;
    private static long offlineSignDelta;


    /**
     * Written with commit, which writes to disk synchronously, unlike the apply calls used
     * elsewhere here.
     */
    public static void saveActivityPosition(int ActivityPosition) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt("ActivityPosition", ActivityPosition);
        ed.commit();
    }

    public static int getActivityPosition(){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        // Returns ActivityPosition_NONE (0) when nothing has been saved yet.
        return mPrefs.getInt("ActivityPosition", ActivityPosition_NONE);
    }

    /**
     * Values stored by saveActivityPosition to note which screen the user was on.
     */
    public static final int ActivityPosition_NONE = 0;
    public static final int ActivityPosition_SELECT_ACT = 1;
    public static final int ActivityPosition_UPDATE = 2;
    public static final int ActivityPosition_ROUTE = 3;
    public static final int ActivityPosition_TIME_TABLE = 4;

    public static class DecodeException extends IOException {
        public DecodeException() {
            // Thrown by base64fromPhoto when BitmapFactory cannot decode the file into a bitmap.
            super("Exception thrown when decoding image");
        }
    }

    public static void saveOflineSignDate(Date __dateOfServer,LoggedStages _stage) {
        Intent intent=new Intent();
        intent.setAction("PLEASE_START_ME_AT_ONCE");
        MerchApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * Parses in GMT with a Russian locale; returns null when the string is null, shorter than 5
     * characters, or does not match the pattern (the ParseException is only printed).
     */
    public static Date getDateFromDateSTR(String __date_str,String __format){
        Date date = null;
        if(__date_str!=null&&__date_str.length()>=5) {
            Locale RUSSIAN_LOCALE = new Locale("ru", "RU");
            SimpleDateFormat format = new SimpleDateFormat(__format, RUSSIAN_LOCALE);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                date = format.parse(__date_str);
            }  catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public  static String getDateStrFromMS(long _date,String __format) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(__format);
        // Starts as the current time in the default zone, so if the stored timezone id is rejected
        // by forID the caller gets "now" formatted rather than _date.
        String s = new DateTime().toString(fmt);
        try {
            // Formats _date in the timezone saved in preferences, not the device zone.
            s = new DateTime(_date, DateTimeZone.forID(MainBase.getCURR_TIMEZONE_FROM_PREF())).toString(fmt);
        }catch (Exception e){
            Log.d("Err",e.getMessage());
        }
        return s;
    }

    public static DateTime getDateFromDataTimeStr(String _date,String _format){
        DateTime dt;
        try{
            // Tries ISO-8601 first; only if that fails is the explicit pattern used, and a failure
            // there propagates to the caller.
            dt=DateTime.parse(_date);
        }catch (Exception e){
            DateTimeFormatter fmt = DateTimeFormat.forPattern(_format);
            dt = fmt.parseDateTime(_date);
        }
        return dt;
    }

    public static long getCurrentDateTimeFromPref() throws OfflineSignException {
        return MainBase.getCURR_DATETIME_MLS_FROM_PREF();
    }

    public static String getCurrentDateTimeFullFormat() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        // Returns the string "0" when no current date-time has been stored.
        return mPrefs.getString("currentDateTime","0");
    }

    public static void getCurrentDateTime() throws OfflineSignException {
        // Throws instead of returning a value: the stored offline sign is treated as expired once
        // isTheNextDayCame reports a new day.
        if ( isTheNextDayCame()) {
            throw new OfflineSignException("offline sign has expired");
        }
    }

    public static void setCustomerActive() {
        _customerActive = "_customerActive";
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start is made from the application context
     * rather than from an activity.
     */
    public static void returnToLoginActivity(){
        Intent intent = new Intent(MerchApplication.getAppContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MerchApplication.getAppContext().startActivity(intent);
    }

    public static void setActivity(Activity ctx) {
        // A non-login screen registering while _customerActive is still null means
        // setCustomerActive has not run in this process, so the user is shown a message, the
        // restart flag is set and the login screen is opened instead of carrying on.
        if(ctx != null && !ctx.getClass().equals(LoginActivity.class) &&
                _customerActive == null){
            Message.clearAlerts();
            Message.showOk("Устройство закрыло приложение, поэтому оно будет перезапущено.");
            su.lanleto.maxgroup.merchandiser2.log.Log.e("","Устройство закрыло приложение, поэтому оно будет перезапущено.");
            setRestartApp(true);
            returnToLoginActivity();
        } else {
            // During a switch started by startActivity_l, a stale previous screen that is neither
            // the incoming one nor the current one is finished.
            if (previousActivity != null && previousActivity!=ctx && previousActivity!=activity && showNewActivity) previousActivity.finish();
            // A null ctx means the current screen is going away: it is kept as previousActivity so
            // getContext and getActivity still have something to return until the next screen
            // registers.
            if (ctx == null) {
                CommonProgress.hideBeforeSwitchingIfNeed();
                previousActivity = activity;
                activity = ctx;
            }
            else {
                // Finishes the outgoing screen only when a switch is pending and it differs from
                // the new one, then clears the pending flag so later registrations do not finish
                // anything.
                if (activity != null && activity!=ctx && previousActivity!=activity && showNewActivity) activity.finish();
                previousActivity = null;
                activity = ctx;
                showNewActivity=false;
                CommonProgress.showAfterSwitchingIfNeed();
            }

            // Alerts are rebuilt on the newly registered screen so they stay visible after the
            // switch.
            if (activity != null) {
                Message.recreateAlerts();
            }
        }
    }

    public static Activity getCurrentActivity(){
        return activity;
    }

    public static Context getContext() {
        // Falls back from the current activity to the previous one and finally to the application
        // context, so it never returns null while the application context exists.
        return activity != null ? activity : (previousActivity!=null? previousActivity : MerchApplication.getAppContext());
    }

    public static Activity getActivity() {
        // Same chain as getContext but without the application fallback, so it can return null.
        return activity != null ? activity : (previousActivity!=null? previousActivity : null);
    }

    /**
     * Posts the switch to the main looper so it can be called from any thread; the launch itself
     * happens later in startActivity_l.
     */
    public static void startActivity(final Class _ActClass,final IntentInterface __intentInterface) {
        Handler mainHandler = new Handler(MerchApplication.getAppContext().getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                startActivity_l(_ActClass,__intentInterface);
            }
        };
        mainHandler.post(myRunnable);
    }

    private static void startActivity_l(final Class _ActClass,final IntentInterface __intentInterface) {
        // Set before launching so the setActivity call made by the new screen knows a switch is in
        // progress and may finish older screens.
        showNewActivity=true;
        Context context = getContext();
        Intent intent = new Intent(MerchApplication.getAppContext(), _ActClass);
        // Lets the caller add extras or flags to the intent before it is started; null means a
        // bare intent.
        if (__intentInterface != null)
            __intentInterface.readyIntent(intent);
        context.startActivity(intent);
        // The current screen is finished right after the launch, so the back stack does not keep
        // it.
        if(activity!=null) activity.finish();
    }

    public static void sendMessage(String __toEmail,String __subject,String __text,String __pathToFile){
        // Does nothing when no activity is registered, because the chooser is started from that
        // activity.
        if(activity!=null){
            Uri uri = Uri.parse("file://"+__pathToFile);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{__toEmail});
            i.putExtra(Intent.EXTRA_SUBJECT, __subject);
            i.putExtra(Intent.EXTRA_TEXT,__text);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(Intent.createChooser(i, "Select application"));
        }
    }

    public static void startActivity(Class selectActClass) {
        startActivity(selectActClass,null);
    }

    /**
     * Expects exactly "latitude,longitude", for example "1.5,2.25" gives latitude 1.5 and
     * longitude 2.25; any other number of parts returns null, and a part that is not a number
     * makes parseDouble throw NumberFormatException.
     */
    public static Location locationFromString(String __coord){
        Location location=null;
        if(__coord!=null){
            String[] arr=__coord.split(",");
            if(arr.length==2) {
                // The Location gets an empty provider name because it is built from text and not
                // from a sensor.
                location = new Location("");
                location.setLatitude(Double.parseDouble(arr[0]));
                location.setLongitude(Double.parseDouble(arr[1]));
            }
        }
        return location;
    }

    public static String strFromLocation(Location __location){
        // Produces the same "latitude,longitude" form that locationFromString reads back.
        return __location==null? null : String.valueOf(__location.getLatitude())+","+String.valueOf(__location.getLongitude());
    }

    static public boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable; read-only or removed media return false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static void removeAllFiles(){
        File dir=getDataDir();
        removeDir(dir);
    }

    /**
     * Children are deleted first because File.delete does not remove a directory that still has
     * entries; a null listing skips straight to deleting the directory itself.
     */
    private static void removeDir(File __dir){
        if(__dir!=null){
            File[] files=__dir.listFiles();
            if(files!=null)
                for(File file:files){
                    if(file.isDirectory()){
                        removeDir(file);
                    }else {
                        file.delete();
                    }
                }
            __dir.delete();
        }
    }

    /**
     * Returns null after showing a message when external storage is not mounted writable;
     * otherwise returns the hidden ".mr_im_new" folder under the first root that exists.
     */
    public static File getDataDir() {
        File storageDir = null;

        if (!isExternalStorageWritable()) {
            Message.showOk("Карта памяти не доступна для записи");
        } else {
            File storageDir_of_secondCard0 = Environment.getExternalStorageDirectory();
            File storageDir_of_secondCard = new File("/mnt/extsd");
            File storageDir_of_secondCard2 = new File("/sdcard");

            // Root candidates are tried in order: the standard external storage directory, then
            // two fixed mount paths, then the public Pictures folder.
            if (storageDir_of_secondCard0.exists()) {
                storageDir = storageDir_of_secondCard0;
            } else if (storageDir_of_secondCard.exists()) {
                storageDir = storageDir_of_secondCard;
            } else if (storageDir_of_secondCard2.exists()) {
                storageDir = storageDir_of_secondCard2;
            } else {
                storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }

            storageDir = new File(storageDir.getPath(), ".mr_im_new");
            // mkdir creates only the last level, which is enough because the chosen root was
            // checked to exist.
            if (!storageDir.exists()) storageDir.mkdir();

            if (storageDir.exists()) su.lanleto.maxgroup.merchandiser2.log.Log.d("SharedFunctions", "test OK");

            // A ".nomedia" file tells Android media scanners to skip this folder, so the stored
            // photos stay out of galleries.
            File nomedia = new File(storageDir.getPath(), ".nomedia");
            if (!nomedia.exists()) {
                try {
                    su.lanleto.maxgroup.merchandiser2.log.Log.d("SharedFunctions", String.valueOf(nomedia.createNewFile()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return storageDir;
    }

    /**
     * Builds "<data dir>/image<n>.png", where n comes from the persistent counter, so each call
     * advances the counter and gives a new name.
     */
    public static String getUnicFilePath(){
        File folder = getDataDir();
        String filePath=folder.getAbsolutePath()+File.separator+"image"+getNextUnicNumberStr()+".png";
        return filePath;
    }

    public static File getUnicFile(){
        String filePath=getUnicFilePath();
        File file = new File(filePath);
        return file;
    }

    /**
     * Inputs that are null or shorter than 30 characters are rejected with null before any file is
     * made.
     */
    public static String pathToFileFromBase64(String __base64){
        if(__base64==null||__base64.length()<30) return null;

        Exception writeError;
        FileOutputStream fos = null;
        String filePath=null;
        try {
            filePath=getUnicFilePath();
            File file = new File(filePath);
            // A leftover file with the same name is removed before the decoded bytes are written.
            if(file.exists()) file.delete();
            fos = new FileOutputStream(file);

            // Base64.decode throws IllegalArgumentException on bad input; like write errors, it is
            // caught below, logged, and null is returned.
            byte[] decodedString = Base64.decode(__base64, Base64.DEFAULT);
            fos.write(decodedString);
            fos.flush();
            fos.close();

            return filePath;
        } catch (Exception e) {
            writeError=e;
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        su.lanleto.maxgroup.merchandiser2.log.Log.e(TAG, "error:"+writeError.toString());

        return null;
    }



    /**
     * Reports whether the stored current time and the last update time fall on different days of
     * the year in the stored timezone; a missing last update (0) counts as a new day, and any
     * failure is logged and yields false.
     */
    public static boolean isTheNextDayCame() {
        boolean isTheNextDay = false;

        try {
            // Refreshes the stored current time first so the comparison below uses a fresh value;
            // a failure here is only printed and the older stored value is used.
            CustomLocalTime.setCurrentDateTimeToPREF(MerchApplication.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        long currentDateTimeMls = MainBase.getCURR_DATETIME_MLS_FROM_PREF();
        long oldServerTimeMls = MainBase.getLAST_UPDATE_DATE_FROM_PREF();

        String strTimeZone = MainBase.getCURR_TIMEZONE_FROM_PREF();
        DateTimeZone dateTimeZone = null;
        try {
            dateTimeZone = DateTimeZone.forID(strTimeZone);
        } catch (NullPointerException npe) {
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Ошибка получения ТаймЗоны при вычислении следующего дня NullPointerException " + npe.getMessage(), LogLevel.BASE);
        } catch (Exception ex) {
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Ошибка получения ТаймЗоны при вычислении следующего дня Exception " + ex.getMessage(), LogLevel.BASE);
        }

        try {
            if (dateTimeZone != null) {
                DateTime mCurrentServerTime;
                DateTime mOldServerTime;
                try {
                    mCurrentServerTime = CustomLocalTime.getServerDateTime(currentDateTimeMls, dateTimeZone);
                    mOldServerTime = CustomLocalTime.getServerDateTime(oldServerTimeMls, dateTimeZone);

                    int mOldServerDateTimeDay = mOldServerTime.getDayOfYear();
                    int mCurrentServerDateTimeDay = mCurrentServerTime.getDayOfYear();

                    // No saved update date counts as a new day too
                    if (oldServerTimeMls == 0 || (mCurrentServerDateTimeDay > mOldServerDateTimeDay || mCurrentServerDateTimeDay < mOldServerDateTimeDay)) isTheNextDay = true;

                } catch (Exception e) {
                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), " Дата/время mCurrentServerTime, mOldServerTime не получены " + e.getMessage() + e.getStackTrace(), LogLevel.BASE);
                }
            } else {
                // A missing timezone is raised here so it is logged by the NullPointerException
                // handler below, and the method returns false.
                throw new NullPointerException(" Таймзона не получена при вычислении следующего дня");
            }
        } catch (NullPointerException e) {
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), e.getMessage() + e.getStackTrace(), LogLevel.BASE);
        } catch (Exception e) {
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Ошибка вычисления текущего времени с учетом таймзоны" + e.getMessage() + e.getStackTrace(), LogLevel.BASE);
        }

        return isTheNextDay;
    }

    /**
     * Day id is whole days since the epoch in UTC, taken from the stored current time; for example
     * 90,000,000 ms divided by 86,400,000 gives 1.04, truncated to 1.
     */
    public static long getDayId() throws OfflineSignException {
        long ms = getCurrentDateTimeFromPref();
        // 86,400,000 fits in an int, so this product does not overflow before widening to long.
        long DAY_IN_MS = 1000 * 60 * 60 * 24;
        long day_d=(long) (ms / (double)DAY_IN_MS);
        return day_d;
    }

    public static long getDayId(double __ms){
        long DAY_IN_MS = 1000 * 60 * 60 * 24;
        long day_d=(long) (__ms / (double)DAY_IN_MS);
        return day_d;
    }

    /**
     * Inverse of getDayId: day 2 gives 172,800,000 ms, the UTC midnight that starts that day.
     */
    public static long getMsFromDayId(long __dayId){
        long DAY_IN_MS = 1000 * 60 * 60 * 24;
        return __dayId*DAY_IN_MS;
    }


    /**
     * Moves the date to Monday of its ISO week in the default zone, then turns that Monday's local
     * midnight into a day id by dividing by one day in ms.
     */
    public static long getMondayDayIdOfThisWeekFromMS(Long __time_ms){
        double DAY_IN_MS = 1000 * 60 * 60 * 24;//::86400000

        LocalDate monday = new LocalDate(__time_ms).withDayOfWeek(DateTimeConstants.MONDAY);

        long time_ms_of_munday_of_this_week=monday.toDate().getTime();

        return (long) ((double)time_ms_of_munday_of_this_week/DAY_IN_MS);
    }

    /**
     * Sets the calendar to Monday within its current week, which follows the default locale's
     * first day of week, then counts whole weeks of 604,800,000 ms since the epoch.
     */
    public static long getNumOfWeekFromMS(Long __time_ms){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(__time_ms);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        long result=calendar.getTimeInMillis();
        result=(long) ((double)result/(1000*60*60*24*7.0));
        return result;
    }

    /**
     * Subtracts the local day of month from the UTC day id; for day id 100 on the 5th of a month
     * it returns 100 - 5 + 1 = 96.
     */
    public static long getFirstDayIdOfThisMonthFromMS(Long __time_ms){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(__time_ms);
        int dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);//1-30(31)
        long current_day_id=getDayId(__time_ms);
        return current_day_id-dayOfMonth+1;
    }

    public static int maxDaysInThisMonthFromMS(Long __current_time_ms){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(__current_time_ms);
        int daysMax=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//28-30(31)
        return daysMax;
    }

    /**
     * Gives a running month count: month index 3 in year 100 yields 100 * 12 + 3 = 1203, so
     * consecutive months differ by 1 across year ends.
     */
    public static long getNumOfMonthFromMS(Long __time_ms){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(__time_ms);
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);//0-11
        return year*12+month;
    }

    /**
     * Converts Calendar numbering (Sunday 1, Monday 2) to ISO numbering: Monday 2 becomes 1, and
     * Sunday 1 becomes 0, which is then mapped to DateTimeConstants.SUNDAY (7).
     */
    public static int currentDayOfWeek() throws OfflineSignException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(SharedFunctions.getCurrentDateTimeFromPref());
        int day=calendar.get(Calendar.DAY_OF_WEEK);//1-7(1- is SUNDAY, 2 - is MONDAY)
        day--;
        if(day<1) day=DateTimeConstants.SUNDAY;
        return day;
    }

    public static void needSignInAfterOfflineMode() {
        Message.clearAlerts();
        Message.showOk("Необходимо переавторизоваться и только потом продолжить работу.");
        CommonProgress.hideAll();
        returnToLoginActivity();
    }

    public static boolean appIsNotActive(){
        return _customerActive==null;
    }


    public static boolean clearAllAndReturnToLoginActivity_IfNeed() {
        // Returns false without side effects when the app is active; otherwise clears alerts and
        // progress, opens the login screen and returns true.
        if(_customerActive!=null) return false;
        Message.clearAlerts();
        CommonProgress.hideAll();
        returnToLoginActivity();
        return true;
    }



    /**
     * Stores the device time of the sign and the server-minus-device offset; a server clock 5,000
     * ms ahead stores a delta of 5000.
     */
    public static void saveOflineSignDate(Date __dateOfServer){
        offlineSignDate=System.currentTimeMillis();
        long oflineSignDelta=__dateOfServer.getTime()-offlineSignDate;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putLong("offlineSignDate", offlineSignDate);
        ed.putLong("offlineSignDelta", oflineSignDelta);
        ed.apply();
    }

    /**
     * Read, increment and store in one call, so the first call returns 1; apply updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    public static long getNextUnicNumber(){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        long unic=mPrefs.getLong("UnicNumber",0l)+1;
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putLong("UnicNumber",unic);
        ed.apply();
        return unic;
    }

    /**
     * Peeks at the next value without storing it.
     */
    public static long getUnsaveUnicNumber(){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        long unic=mPrefs.getLong("UnicNumber",0l)+1;
        return unic;
    }

    /**
     * Stores __unic + 1, so peeking n with getUnsaveUnicNumber and then saving n leaves the next
     * getNextUnicNumber returning n + 2.
     */
    public static void saveUnsaveUnicNumber(long __unic){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putLong("UnicNumber",__unic+1);
        ed.apply();
    }


    public static void saveMaxPeriod(int __dayNum){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt("maxPeriod",__dayNum);
        ed.apply();
    }

    public static int getMaxPeriod(){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        // Returns 0 when no period has been saved.
        return mPrefs.getInt("maxPeriod",0);
    }

    public static String getNextUnicNumberStr(){
        long unic=getNextUnicNumber();
        return String.valueOf(unic);
    }


    /**
     * Joins values with commas, for example 1, 2, 3 becomes "1,2,3"; an empty iterable gives ""
     * and a null element is written as "null".
     */
    public static String getStrFromIterableLongs(Iterable<Long> __objects){
        String str="";

        boolean firsId=true;
        for(Long itemFromSET:__objects){
            if(!firsId) str+=",";
            str+=itemFromSET;
            firsId=false;
        }
        return str;
    }

    public static B64 base64fromPhoto(File __file, boolean __createHash) throws IOException, NoSuchAlgorithmException {
        B64 b64=new B64();

        // Throws FileNotFoundException for a null or missing file, naming the path when there is
        // one.
        if(__file==null||!__file.exists()) throw new FileNotFoundException("Файл с данным именем не найден. Имя файла: "+(__file==null? null : __file.getPath()));

        int targetW = 800;
        int targetH = 600;

		/* Get the size of the file */
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode only reads the image size into outWidth and outHeight without
        // allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(__file.getPath(), bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

		/* Figure out which way needs to be reduced less */
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		/* Set bitmap options to scale the image decode target */
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

		/* Decode the file into a Bitmap */
        Bitmap bitmap = BitmapFactory.decodeFile(__file.getPath(), bmOptions);
        if (bitmap == null) {
            throw new DecodeException();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes as JPEG at quality 80 whatever the source format was, so the Base64 text
        // always holds JPEG data.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        final byte[] pictureData = baos.toByteArray();
        baos.close();

        String photoBase64String = Base64.encodeToString(pictureData, Base64.DEFAULT);

        if(__createHash) {
            // The hash is MD5 over the Base64 text's bytes in the default charset, not over the
            // raw image bytes.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(photoBase64String.getBytes());
            byte byteData[] = md.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++){
                // Masking with 0xFF turns a negative byte into 0 to 255, and the loop below pads
                // single digits, so each byte gives exactly two hex characters and the result has
                // 32.
                String h = Integer.toHexString(0xFF & byteData[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            b64.hash=hexString.toString();
        }

        b64.base64=photoBase64String;

        return b64;
    }

    /**
     * Returns null when no file exists at the path; otherwise whatever BitmapFactory decodes,
     * which can also be null.
     */
    public static Bitmap getBitmapFromPath(String __pathToPhoto){
        File imgFile = new  File(__pathToPhoto);
        if(imgFile!=null&&imgFile.exists()){
            return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return null;
    }

    public static void removeFile(String __pathToFile){
        // Null or empty paths are ignored, and a missing file is not an error.
        if(__pathToFile!=null&&__pathToFile.length()!=0) {
            File file = new File(__pathToFile);
            if (file.exists()) file.delete();
        }
    }

    public static void setRestartApp(boolean restartApp) {
        SharedFunctions.restartApp = restartApp;
    }

    public static boolean isRestartApp() {
        return restartApp;
    }

    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    public static String getAppVersion() {
        // Looks up versionName only when nothing is cached or the last lookup failed, so a good
        // value is read once per process.
        if(version==null || version.equals("???")){
            try {
                PackageInfo pInfo = MerchApplication.getAppContext().getPackageManager().getPackageInfo(MerchApplication.getAppContext().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
                version= "???";
            }
        }

        return version;
    }




}
