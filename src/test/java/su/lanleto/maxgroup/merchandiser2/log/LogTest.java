/*
 * Tests the app's Log wrapper, which writes each line both to Android's log (read back through
 * ShadowLog) and to the file at MerchApplication.pathToFile(). The file starts over when a line
 * would push it past its size limit. The file also checks CustomLogException's message and which
 * running processes MyPackageManager reports.
 */
package su.lanleto.maxgroup.merchandiser2.log;

import android.app.ActivityManager;
import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.MerchApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogTest extends AppTestBase {

    /**
     * Reads the whole file as UTF-8, which the Cyrillic messages need.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void appStartAndLaterLinesGoToAndroidLogAndLogFile() throws Exception {
        Log.e("Visit", "не отправлен");

        String text = read(new File(MerchApplication.pathToFile()));
        // "(?s)" lets ".*" span the lines between the "create app" line logged at start-up and the
        // line just written, and the pattern shows each line's date, time, level letter and tag.
        assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\d [\\d:.]+ V/LOG_TASK: create app\n.* E/Visit: не отправлен\n"));
        assertEquals("create app", ShadowLog.getLogsForTag("LOG_TASK").get(0).msg);
        assertEquals("не отправлен", ShadowLog.getLogsForTag("Visit").get(0).msg);
    }

    @Test
    public void fileStartsAnewBeforeItWouldPassItsSize() throws Exception {
        File file = new File(MerchApplication.pathToFile());
        // Reopens the log at VERBOSE with a 250-byte limit; five of these lines cannot all fit, so
        // the file must start over along the way.
        Log.open(file.getPath(), android.util.Log.VERBOSE, 250);
        for (int i = 0; i < 5; i++) {
            Log.i("Route", "визит " + i + " закрыт, отчёт отправлен на сервер");
            // The size is checked after every write and never passes 250, so the restart happens
            // before the write that would pass the limit.
            assertTrue(i + ": " + file.length(), file.length() <= 250);
        }
        assertTrue(read(file).endsWith("визит 4 закрыт, отчёт отправлен на сервер\n"));
    }

    @Test
    public void wrappedExceptionWithoutMessageHasNone() {
        // No message is made up when the wrapped exception has none.
        assertNull(new CustomLogException(MerchApplication.getAppContext(), "Visit", new IllegalStateException()).getMessage());
    }

    @Test
    public void onlyCameraLikeProcessesAreSuspicious() {
        Application app = RuntimeEnvironment.getApplication();
        MyPackageManager.getInstance(app);
        // Before any processes are set, the result is the string "0".
        assertEquals("0", MyPackageManager.getListOfPhotoFakeApps());

        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        ActivityManager.RunningAppProcessInfo camera = new ActivityManager.RunningAppProcessInfo("com.example.fakecamera", 2, null);
        // The app's own process is in the list but is left out of the result; only the other
        // package is named.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(own, camera));
        assertEquals("Suspicious running cam apps:  / com.example.fakecamera", MyPackageManager.getListOfPhotoFakeApps());
    }
}
