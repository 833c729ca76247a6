package su.lanleto.maxgroup.merchandiser2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.SntpServer;
import stubs.server.StubServer;
import su.lanleto.maxgroup.merchandiser2.activities.login.LoginActivity;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.activities.update.UpdateActivity;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does, against the stand-in company and time servers on this machine: the
 * manifest's MerchApplication, screens opened as the app starts them, the main looper idled while
 * the servers answer on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String LOGIN = "merch";
    public static final String PASSWORD = "merch123";

    protected static StubServer server;
    protected static SntpServer ntp;

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl carries the port chosen.
        server = StubServer.start(0, StubServer.DEFAULT_DATA);
        // the code's NTP port is one for the machine: another test run may hold it for a while
        for (long end = System.currentTimeMillis() + 300000; ntp == null; Thread.sleep(200)) {
            try {
                ntp = SntpServer.start(SntpServer.NTP_PORT);
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
            }
        }
        // Set only after the server is up, so the property holds the port actually bound.
        System.setProperty("merch.server.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        // Both stop once per class, after all its tests.
        ntp.stop();
    }

    @Before
    public void grantDevice() {
        // Granted up front so the app does not stop at runtime permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // External storage is reported as mounted, so storage checks find it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test starts logged out, as a fresh start of the app would
        ServerApi._authCode = null;
    }

    @After
    public void terminate() {
        // the app keeps unanswered dialogs in statics and shows them on its next screen
        Message.clearAlerts();
        // Runs the application's own teardown between tests, as the app's end would.
        RuntimeEnvironment.getApplication().onTerminate();
    }

    /** Lets time pass on the main looper until the condition holds (20 s of real time at most). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Each round advances the looper clock 100 ms but sleeps only 10 ms of real time, so the
        // 20 s limit can cover about 200 s of looper time. The sleep gives server threads time to
        // answer; fail throws and ends the wait.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Opens the next screen the app starts, which must be of the given class. */
    public static <T extends Activity> T next(final Class<T> screen) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // Compared by class name; the message names the component that did start.
        assertTrue("started " + started[0].getComponent(), started[0].getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The app's start: MerchApplication has run; the launcher activity opens. */
    public static LoginActivity start() {
        // Built directly, not from the launch intent, so this always starts at LoginActivity.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the login and password and presses the sign-in button. */
    public static void signIn(LoginActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Starts the app and logs in as the stand-in server's merchandiser: the main menu. */
    public static SelectAct logIn() throws Exception {
        signIn(start(), LOGIN, PASSWORD);
        return next(SelectAct.class);
    }

    /** Logs in and runs the full update from the update screen until the route is loaded. */
    public static UpdateActivity fullUpdate() throws Exception {
        logIn().findViewById(R.id.button_update).performClick();
        UpdateActivity update = next(UpdateActivity.class);
        update.findViewById(R.id.button_full_update).performClick();
        AlertDialog loaded = dialog();
        // The full update must end with this message; any other text fails the test here.
        assertEquals("Маршрут загружен", shadowOf(loaded).getMessage().toString());
        loaded.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button's click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return update;
    }

    /** GPS fixes (latitude, longitude pairs) two seconds apart during the app's 30 s scan. */
    public static void locate(double... fixes) {
        // The values must come in pairs. Looper time is 2 s first, 2 s after each fix, then 30 s:
        // three fixes take 2 + 6 + 30 = 38 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < fixes.length; i += 2) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(fixes[i]);
            fix.setLongitude(fixes[i + 1]);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            // the device passes on a fix only once the request's interval has gone by since the last
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    /** The dialog shown last, once it is showing. */
    public static AlertDialog dialog() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the latest dialog exists and is also showing.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
