/*
 * Robolectric tests, built on the shared AppTestBase setup, for two pieces of the application. One
 * checks that crash reports go through ACRA with the signed-in login attached and end in the crash
 * toast. The other checks that AppModule hands out the activity currently on screen.
 */
package su.lanleto.maxgroup.merchandiser2;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import su.lanleto.maxgroup.merchandiser2.activities.login.LoginActivity;
import su.lanleto.maxgroup.merchandiser2.di.AppModule;
import su.lanleto.maxgroup.merchandiser2.di.AppModule_GetCurrentActivityFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MerchApplicationTest extends AppTestBase {

    @Test
    public void acraCatchesCrashesKeepsTheLoginAndShowsTheCrashToast() throws Exception {
        // ACRA must already own the default uncaught-exception handler, so that a crash on any
        // thread reaches it.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        logIn();
        assertEquals(LOGIN, ACRA.getErrorReporter().getCustomData("login"));

        // The crash is reported by hand rather than thrown, and its toast shows up later, hence
        // the wait.
        ACRA.getErrorReporter().handleException(new IllegalStateException("crash"));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appModuleProvidesTheCurrentScreen() {
        LoginActivity login = start();
        // A fresh module over the same application must return the very LoginActivity just
        // started.
        assertSame(login, AppModule_GetCurrentActivityFactory.create(new AppModule((MerchApplication) RuntimeEnvironment.getApplication())).get());
    }
}
