/*
 * Checks how the app keeps its own current time. A server answer schedules a repeating time
 * service, which stores the NTP time together with the boot counter, the device clock and the
 * device zone. Without NTP, the stored time is moved forward by the boot counter, or by the device
 * clock after a restart. Whether a new day has started is judged by the stored zone's calendar.
 * The tests move the default time zone and the NTP offset, and the After method restores both.
 */
package su.lanleto.maxgroup.merchandiser2.services;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.CustomLocalTime;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.LoggedStages;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.base.tables.Report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimeSyncTest extends AppTestBase {

    private static final long HOUR = 3600 * 1000L;
    /**
     * The device zone is captured once when the class loads, so the After method can restore it
     * after a case has changed it.
     */
    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The server time, boot counter and device clock as the time service keeps them. */
    private static void stored(long serverTime, long bootCounter, long deviceClock) {
        // Writes the three values the time service stores: the server time through MainBase, and
        // the boot counter and device clock under their preference keys.
        MainBase.setCURR_DATETIME_MLS_FROM_PREF(serverTime);
        prefs().edit().putLong("androidCounterMls", bootCounter).putLong("deviceDateTimeMls", deviceClock).apply();
    }

    private static long moscow(int day, int hour) {
        return new DateTime(2026, 3, day, hour, 30, DateTimeZone.forID("Europe/Moscow")).getMillis();
    }

    private static void near(long expected, long actual) {
        // Allows a one-minute tolerance, because the stored times come from real clocks read at
        // slightly different moments.
        assertTrue(new DateTime(actual) + " is not " + new DateTime(expected), Math.abs(actual - expected) < 60000);
    }

    @After
    public void deviceZoneBack() {
        TimeZone.setDefault(DEVICE_ZONE);
        ntp.setOffsetMillis(0);
    }

    @Test
    public void serverAnswerSchedulesTimeServiceThatStoresNtpTimeForLaterDates() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Yekaterinburg"));
        // Shifting NTP 72 hours ahead keeps the stored server time far from the device clock, so
        // each check shows which source a value came from.
        ntp.setOffsetMillis(72 * HOUR);

        // Saving the sign date at login schedules an alarm for the time service, repeating every
        // 10000 ms.
        SharedFunctions.saveOflineSignDate(null, LoggedStages.LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent run = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MerchTimeService.class.getName(), run.getComponent().getClassName());
        assertEquals(10000, alarm.getIntervalMs());

        // The scheduled alarm does not fire by itself here, so the service is started with the
        // intent the alarm saved.
        Robolectric.buildService(MerchTimeService.class, run).create().startCommand(0, 1);
        // Waits until the service has stored currentDateTime before reading any stored value.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs().contains("currentDateTime");
            }
        });
        assertTrue(ntp.answered() > 0);
        near(System.currentTimeMillis() + 72 * HOUR, MainBase.getCURR_DATETIME_MLS_FROM_PREF());
        near(System.currentTimeMillis(), prefs().getLong("deviceDateTimeMls", 0));
        assertTrue(prefs().getLong("androidCounterMls", -1) >= 0);
        assertEquals("Asia/Yekaterinburg", MainBase.getCURR_TIMEZONE_FROM_PREF());

        Report report = new Report();
        report.startReportWithoutSaving();
        // A new report takes its start date from the stored server time, not from the device
        // clock.
        near(System.currentTimeMillis() + 72 * HOUR, report.start_report_date);
    }

    @Test
    public void withoutNtpStoredTimeAdvancesByBootCounterOrAfterRebootByDeviceClock() throws Exception {
        // Records the NTP answer count so the end of the case can show that no NTP request was
        // made.
        int asked = ntp.answered();
        long time = moscow(10, 12);
        stored(time, SystemClock.elapsedRealtime(), System.currentTimeMillis());
        // Idling the main looper for 90 minutes moves the boot counter on by that amount, so the
        // stored time grows by exactly 90 * 60000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        CustomLocalTime.setCurrentDateTimeToPREF(RuntimeEnvironment.getApplication());
        assertEquals(time + 90 * 60000, MainBase.getCURR_DATETIME_MLS_FROM_PREF());

        // a saved counter above the current one: the device was restarted 2 hours ago by its clock
        stored(time, SystemClock.elapsedRealtime() + 24 * HOUR, System.currentTimeMillis() - 2 * HOUR);
        CustomLocalTime.setCurrentDateTimeToPREF(RuntimeEnvironment.getApplication());
        near(time + 2 * HOUR, MainBase.getCURR_DATETIME_MLS_FROM_PREF());
        assertEquals(SystemClock.elapsedRealtime(), prefs().getLong("androidCounterMls", 0));
        assertEquals(asked, ntp.answered());
    }

    @Test
    public void nextDayComesByTheStoredZonesCalendar() {
        MainBase.setCURR_TIMEZONE_FROM_PREF("Europe/Moscow");
        // Each row holds the last update time, the current time, and whether a new day is expected
        // (1) or not (0).
        long[][] lastUpdateNowNextDay = {
                {moscow(10, 1), moscow(10, 4), 0},  // 1:30 and 4:30 in Moscow, over midnight in UTC
                {moscow(9, 23), moscow(10, 0), 1},  // 23:30 and 0:30 in Moscow, one day in UTC
                {0, moscow(10, 4), 1},              // never updated
        };
        for (long[] c : lastUpdateNowNextDay) {
            MainBase.setLAST_UPDATE_DATE_FROM_PREF(c[0]);
            stored(c[1], SystemClock.elapsedRealtime(), System.currentTimeMillis());
            // In Moscow, 1:30 and 4:30 fall on the same calendar day, even though they span
            // midnight in UTC. 23:30 and 0:30 fall on different days, even though they share one
            // UTC day. A last update of 0 always counts as a new day.
            assertEquals(new DateTime(c[1]).toString(), c[2] == 1, SharedFunctions.isTheNextDayCame());
        }
    }
}
