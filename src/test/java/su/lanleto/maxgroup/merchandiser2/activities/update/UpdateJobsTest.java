/*
 * Robolectric tests of the update screen and the data it loads from the stub server. They cover
 * table counts and downloaded photos after a full update, a photo download whose re-login is
 * refused, a route file holding an error, and an unfinished visit met when a full update starts.
 * The last test walks the menu, route and update screens through the updateFrom and
 * fullUpdateDialog helpers, which leave a dialog showing for the next step.
 */
package su.lanleto.maxgroup.merchandiser2.activities.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StubServer;
import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.activities.route.RouteActivity;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.base.DatabaseHelper;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.base.tables.Image;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoFromServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateJobsTest extends AppTestBase {

    @Test
    public void fullUpdateFillsTheTablesAndStoresTheServersPhotos() throws Exception {
        fullUpdate();

        // The counts are read in the order of the comment below; reasons are counted as EObject
        // rows of type 4 or less.
        DatabaseHelper db = HelperFactory.getHelper();
        // projects, tasks, their indicators, indicators, SKUs, matrices, outlets, schedules, reasons,
        // categories, comments
        assertArrayEquals(new long[]{2, 4, 3, 3, 4, 1, 3, 28, 8, 2, 2}, new long[]{db.getProjectDAO().countOf(),
                db.getTaskDAO().countOf(), db.getTaskIndicatorDAO().countOf(), db.getIndicatorDAO().countOf(),
                db.getSkuDAO().countOf(), db.getMatrixDAO().countOf(), db.getOutletDAO().countOf(),
                db.getScheduleDAO().countOf(), db.getEObjectDAO().queryBuilder().where().le("type", 4).countOf(),
                db.getSKUcategoryDAO().countOf(), db.getCommentDAO().countOf()});
        // Each photo's stored file must match the stub's source file byte for byte.
        for (String guid : Arrays.asList("7c1e4a2b-93d5-4f08-b6a1-0e5d2c9f4a11", "d84f0b6e-2a17-4c3b-9e55-81f3a6c0b702")) {
            assertArrayEquals(Files.readAllBytes(new File(StubServer.DEFAULT_DATA, "files/" + guid + ".png").toPath()),
                    Files.readAllBytes(new File(Image.queryForGUID(guid).pathToFile).toPath()));
        }
    }

    @Test
    public void photoDownloadWithRefusedSignInReportsTheAuthFailure() throws Exception {
        fullUpdate();
        // A null path marks this photo as not yet downloaded.
        Image.updatePathToFile("7c1e4a2b-93d5-4f08-b6a1-0e5d2c9f4a11", null); // to be downloaded again
        MainBase.savePassword("changed");
        // With the sessions dropped and the saved password changed, the download must sign in
        // again, and the server refuses it.
        server.dropSessions();
        // The Boolean is boxed so that null means the callback has not run yet.
        final Boolean[] authFailed = new Boolean[1];
        PhotoFromServer.downloadAllFilesFromServer(new ServerApi.API_complete() {
            @Override
            public void complete(Boolean success, String message, boolean failed) {
                authFailed[0] = failed;
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return authFailed[0] != null;
            }
        });
        assertTrue(authFailed[0]);
    }

    @Test
    public void malformedRouteShowsTheServersMessage() throws Exception {
        // A second stub server gets its own data folder, with a users.txt line for LOGIN and a
        // route file holding only an error object.
        File data = Files.createTempDirectory("baddata").toFile();
        new File(data, "routes").mkdir();
        Files.write(new File(data, "users.txt").toPath(), (LOGIN + " " + PASSWORD + " 2").getBytes());
        Files.write(new File(data, "routes/" + LOGIN + ".json").toPath(),
                "{\"error\":{\"code\":7,\"Message\":\"Маршрут не назначен.\"}}".getBytes(StandardCharsets.UTF_8));
        // Port 0 picks a free port.
        StubServer bad = StubServer.start(0, data);
        System.setProperty("merch.server.url", bad.baseUrl());
        try {
            logIn().findViewById(R.id.button_update).performClick();
            next(UpdateActivity.class).findViewById(R.id.button_full_update).performClick();
            // The dialog joins the server's message with the app's own text about the failed route
            // load.
            assertEquals("Маршрут не назначен. Не удалось загрузить маршрут", shadowOf(dialog()).getMessage().toString());
        } finally {
            System.setProperty("merch.server.url", server.baseUrl());
            bad.stop();
        }
    }

    @Test
    public void unfinishedVisitIsResumedOrClosedAndDeleted() throws Exception {
        fullUpdate().onBackPressed();
        next(SelectAct.class).findViewById(R.id.button_route).performClick();
        RouteActivity route = next(RouteActivity.class);
        ((ListView) route.findViewById(R.id.route_listView)).performItemClick(null, 1, 1);
        // Confirms starting the visit at list position 1, whose first step asks for the sign
        // photo.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Сделайте фото вывески", shadowOf(dialog()).getMessage().toString());
        // The id is kept to check later that deleting removes this very visit.
        long started = Visit.getBeganAndNotCompleteVisit().Id;

        // the user leaves the visit for the update screen: "Завершить" takes it up again
        UpdateActivity update = updateFrom(route);
        AlertDialog unfinished = fullUpdateDialog(update);
        // A full update is held back while a visit is started but not completed.
        assertEquals("Имеется незавершенный визит. ", shadowOf(unfinished).getMessage().toString());
        unfinished.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Сделайте фото вывески", shadowOf(dialog()).getMessage().toString());

        // "Удалить" closes it on the server with a fresh location and deletes it here
        UpdateActivity deleting = updateFrom(update);
        // The negative button closes the visit on the server. The fix given next is sent as
        // gps_end, and then the full update runs.
        fullUpdateDialog(deleting).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        locate(55.7647, 37.6055);
        assertEquals("Маршрут загружен", shadowOf(dialog()).getMessage().toString());
        assertEquals("55.7647,37.6055", ((Map<?, ?>) server.received("route/close").get(0).get("fields")).get("gps_end"));
        // The visit row is gone locally after the close.
        assertNull(Visit.getVisitById(started));
        // the buttons locked for the unfinished-visit prompt are free again
        assertTrue(deleting.findViewById(R.id.button_sending).isEnabled());
        assertTrue(deleting.findViewById(R.id.button_update_app).isEnabled());
    }

    /** Back to the menu, "Обновление". */
    private static UpdateActivity updateFrom(Activity screen) throws Exception {
        // Going back from the route or update screen lands on the main menu.
        screen.onBackPressed();
        next(SelectAct.class).findViewById(R.id.button_update).performClick();
        return next(UpdateActivity.class);
    }

    /** "Полное обновление": the dialog shown. */
    private static AlertDialog fullUpdateDialog(UpdateActivity update) throws Exception {
        update.findViewById(R.id.button_full_update).performClick();
        // Lets the click's queued work run so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog();
    }
}
