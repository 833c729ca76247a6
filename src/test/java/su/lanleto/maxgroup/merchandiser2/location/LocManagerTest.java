/*
 * Drives LocManager under Robolectric by feeding simulated GPS fixes through the shadow
 * LocationManager and moving the main looper on by hand, because fixes and scan timers only take
 * effect as queued tasks run. scan wraps a visit scan, gps delivers one fix and pass advances
 * time. The tests cover overlapping scans, the latest fix, the fix chosen nearest the outlet, the
 * placeholder at latitude 89 and what getAnyPossibleLocation falls back to.
 */
package su.lanleto.maxgroup.merchandiser2.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import su.lanleto.maxgroup.merchandiser2.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocManagerTest extends AppTestBase {

    /**
     * Every fix shares this longitude, so distances between the fixes and the outlet come from
     * latitude alone.
     */
    private static final double LON = 37.62;

    private static Location at(double lat) {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(LON);
        return l;
    }

    /** A GPS fix from the device at that latitude, then 2 s pass. */
    private static void gps(double lat) {
        Location fix = at(lat);
        fix.setProvider(LocationManager.GPS_PROVIDER);
        fix.setAccuracy(5);
        // The wall-clock time and the elapsed-realtime stamp both come from the current clocks, so
        // each fix carries the moment it was simulated.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        // Idling 2 s runs the queued delivery of the fix and spaces consecutive fixes apart in
        // time.
        pass(2000);
    }

    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The 30 s scan as a visit's start, close or cancel runs it, with GPS fixes at these latitudes. */
    private static Location scan(Location outlet, double... fixes) {
        // A one-element array lets the anonymous callback hand the scan's result back to this
        // method.
        final Location[] result = {null};
        LocManager.getCurrentNotLastKnownLocation(LocManager.Locator.START, outlet, new LocationsResponse() {
            @Override
            public void onComplete(Location __location) {
            }

            @Override
            public void onScannFinish(boolean __finished, Location __location) {
                result[0] = __location;
            }
        });
        // 1.5 s pass before the first fix, so the fixes arrive after the scan has begun.
        pass(1500);
        for (double lat : fixes) {
            gps(lat);
        }
        // Idling the full 30 s lets the scan's timer run out and call onScannFinish.
        pass(30000);
        // Stays null if onScannFinish did not run within the idled time.
        return result[0];
    }

    @Test
    public void aScanStartedWhileAnotherRunsStillFinishes() {
        final int[] finished = {0, 0};
        // The second scan starts 10 s into the first one; each callback counts into its own slot,
        // so "[1, 1]" shows that each scan finished exactly once.
        for (final int scan : new int[]{0, 1}) {
            LocManager.getCurrentNotLastKnownLocation(LocManager.Locator.START, null, new LocationsResponse() {
                @Override
                public void onComplete(Location __location) {
                }

                @Override
                public void onScannFinish(boolean __finished, Location __location) {
                    finished[scan]++;
                }
            });
            pass(10000);
        }
        // 60 s is longer than the 30 s scan, so the timers of both scans have run out.
        pass(60000);
        assertEquals("[1, 1]", Arrays.toString(finished));
    }

    @Test
    public void currentLocationIsTheFusedClientsLatestFix() {
        // the app's start has synchronised the clock, so a fix does not look the time zone up
        start();
        LocManager.getCurrentNotLastKnownLocationInt(LocManager.Locator.START, null, new LocationsResponse() {
            @Override
            public void onComplete(Location __location) {
            }

            @Override
            public void onScannFinish(boolean __finished, Location __location) {
            }
        });
        gps(55.74);
        // This call reads with a different Locator than the one that started the scan, and formats
        // the fix as "latitude,longitude".
        assertEquals("55.74," + LON, LocManager.getCurrentNotLastKnownLocationSTR(LocManager.Locator.STOP));
        // This scan is ended by hand instead of by idling until its timer runs out.
        LocManager.stopLocationScan();
    }

    /**
     * With the outlet at 55.75, the fix at 55.7504 is 0.0004° of latitude away, about 45 m, so it
     * wins even though it is neither the first fix nor the last.
     */
    @Test
    public void visitScanGivesTheFixNearestTheOutlet() {
        // 1.1 km, 45 m and 330 m from the outlet
        assertEquals(55.7504, scan(at(55.75), 55.76, 55.7504, 55.753).getLatitude(), 0);
    }

    @Test
    public void withoutAnyFixScanAndAnyPossibleLocationGiveThePlaceholderAtLatitude89() {
        // With no fix at all, the scan still finishes and returns the placeholder (89, 0) instead
        // of null.
        Location none = scan(at(55.75));
        assertEquals(89, none.getLatitude(), 0);
        assertEquals(0, none.getLongitude(), 0);
        assertEquals(89, LocManager.getAnyPossibleLocation().getLatitude(), 0);
    }

    @Test
    public void anyPossibleLocationTakesTheStoredFixElseTheLastKnown() {
        gps(55.70);
        // No scan has stored a fix yet, so this value comes from the device's last known GPS fix.
        assertEquals(55.70, LocManager.getAnyPossibleLocation().getLatitude(), 0);

        assertEquals(55.71, scan(null, 55.71).getLatitude(), 0);
        gps(55.72);
        // The later fix at 55.72 does not change the answer: the fix that the scan stored is
        // preferred over the last known one.
        assertEquals(55.71, LocManager.getAnyPossibleLocation().getLatitude(), 0);
    }
}
