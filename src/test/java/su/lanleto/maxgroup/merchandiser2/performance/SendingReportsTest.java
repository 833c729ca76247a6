/*
 * Tests sending visits that were completed offline. Each case builds a completed visit straight in
 * the local base, with a signboard photo and one completed report per project. It then sends it,
 * either from the update screen's send button through the visit list to SelectAct, or by calling
 * SendingReports directly. Checks read what the server recorded under route/start, route/close,
 * route/report and route/photo, and whether the visit is still in the local base. The server is
 * restarted before each case so the received counts start from zero.
 */
package su.lanleto.maxgroup.merchandiser2.performance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;
import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.customList.CustomListActivity;
import su.lanleto.maxgroup.merchandiser2.activities.login.LoginActivity;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.activities.update.UpdateActivity;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoForServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.ProjectOfVisit;
import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendingReportsTest extends AppTestBase {

    /** Each case counts what the stand-in server received, so each gets a server of its own. */
    @Before
    public void freshServer() throws Exception {
        server.stop();
        // Port 0 takes any free port, so the new server's address changes; the next line points
        // merch.server.url at it before any request is made.
        server = StubServer.start(0, StubServer.DEFAULT_DATA);
        System.setProperty("merch.server.url", server.baseUrl());
    }

    /** Today's visit at outlet 101 done offline, stored as Performance stores it. */
    private static Visit performedOfflineVisit() throws Exception {
        return performedOfflineVisit(0);
    }

    /** Today's visit in the given place of the route, done offline. */
    private static Visit performedOfflineVisit(int place) throws Exception {
        // Builds today's visits from the loaded route; place then indexes that day's list without
        // copies, so 0 is the first visit of the route.
        Performance.downloadAndIfNeedCreateVisits(false);
        Visit visit = Performance.getListOfVisitsWithoutCopies().get(place);
        PhotoForServer signboard = new PhotoForServer();
        signboard.Id = SharedFunctions.getNextUnicNumber();
        signboard.visit_id = visit.Id;
        signboard.type = PhotoForServer.TYPE_PHOTO_OF_SIGNBOARD;
        signboard.status = PhotoForServer.STATUS_CREATED;
        // The photo file must exist on disk to be uploaded, so a PNG from the server's default
        // data is copied into the external cache under a name unique per place.
        signboard.pathToFile = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "signboard" + place + ".png").getPath();
        Files.copy(new File(StubServer.DEFAULT_DATA, "files/d84f0b6e-2a17-4c3b-9e55-81f3a6c0b702.png").toPath(), new File(signboard.pathToFile).toPath());
        signboard.createRecordInBase();
        visit.updateStartVisitDate(SharedFunctions.getCurrentDateTimeFromPref(), "55.7647,37.6055", -1);
        // One report per project of the visit, each taken through start, close and complete before
        // the visit itself is closed.
        for (ProjectOfVisit project : ProjectOfVisit.getProjectsOfVisit(visit.Id)) {
            Report report = new Report();
            report.Id = SharedFunctions.getNextUnicNumber();
            report.visit_id = visit.Id;
            report.project_id = project.project_id;
            report.project_name = project.project_name;
            report.schedule_id = project.schedule_id;
            report.createRecordInBase();
            report.startReportWithoutSaving();
            report.closeReportWithoutSaving();
            report.updateToCompleteStatus();
        }
        visit.updateCloseVisitDate(SharedFunctions.getCurrentDateTimeFromPref());
        visit.updateCloselocation("55.7648,37.6056");
        // Setting the status on the object is not enough; updateVisit writes it to the base, and
        // only then is the visit complete and unsent.
        visit.status = Visit.STATUS_COMPLETE;
        visit.updateVisit();
        return visit;
    }

    @Test
    public void sendStartsClosesAndReportsUnsentVisitsWithTheirPhotos() throws Exception {
        UpdateActivity update = fullUpdate();
        shadowOf(Looper.getMainLooper()).idle(); // the confirmed "Маршрут загружен" closes
        // With nothing unsent, the press only shows an information dialog, and after it is
        // confirmed the send button must stay enabled for later use.
        update.findViewById(R.id.button_sending).performClick();
        AlertDialog none = dialog();
        assertEquals("У Вас нет неотправленных отчетов.", shadowOf(none).getMessage().toString());
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.findViewById(R.id.button_sending).isEnabled());

        Visit visit = performedOfflineVisit();
        update.findViewById(R.id.button_sending).performClick();
        next(CustomListActivity.class).findViewById(R.id.button_continue).performClick();
        next(SelectAct.class);

        // The start request carries the id that close, report and photo requests refer to back as
        // visit, so every later check compares against start.get("id").
        Map<String, Object> start = server.received("route/start").get(0);
        assertEquals("101", ((Map<?, ?>) start.get("fields")).get("outlet_id"));
        Map<String, Object> close = server.received("route/close").get(0);
        assertEquals(start.get("id"), close.get("visit"));
        assertEquals("55.7648,37.6056", ((Map<?, ?>) close.get("fields")).get("gps_end"));
        List<Map<String, Object>> reports = server.received("route/report");
        // One report request per project of the visit, two with the default data; the last one
        // must belong to the same visit.
        assertEquals(2, reports.size());
        assertEquals(start.get("id"), reports.get(1).get("visit"));
        Map<String, Object> photo = server.received("route/photo").get(0);
        // The signboard photo is the only photo created, so the first photo request must carry its
        // type as sent.
        assertEquals("0", ((Map<?, ?>) photo.get("fields")).get("type"));
        assertEquals(start.get("id"), photo.get("visit"));
        assertTrue(Visit.getCompleteAndNotSendVisits().isEmpty());
        // After sending, the visit is deleted from the local base, not only marked as sent.
        assertNull(Visit.getVisitById(visit.Id));
    }

    @Test
    public void visitsTappedInTheListOneAfterTheOtherAreAllSent() throws Exception {
        UpdateActivity update = fullUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        performedOfflineVisit(0);
        performedOfflineVisit(1);
        // Each tap sends only the visit tapped; the list then comes back with the visits still
        // unsent.
        update.findViewById(R.id.button_sending).performClick();
        ((ListView) next(CustomListActivity.class).findViewById(R.id.customList_listView)).performItemClick(null, 1, 1);
        // the first is sent, the list shows the other one
        ListView rest = (ListView) next(CustomListActivity.class).findViewById(R.id.customList_listView);
        // Exactly one start request after the first tap proves the second visit was not sent with
        // it.
        assertEquals(1, server.received("route/start").size());
        rest.performItemClick(null, 1, 1);
        next(SelectAct.class);

        assertEquals(2, server.received("route/start").size());
        assertTrue(Visit.getCompleteAndNotSendVisits().isEmpty());
    }

    @Test
    public void sendStoppedByARefusedSignInCanBeRepeated() throws Exception {
        fullUpdate();
        Visit visit = performedOfflineVisit();
        // Both steps are needed: with the sessions dropped the app must sign in again, and with
        // the saved password changed that sign-in fails, so sending stops at the login screen.
        MainBase.savePassword("changed");
        server.dropSessions();
        SendingReports.sendReportsToServer(visit);
        // the session is gone and the saved password no longer signs in: the login screen
        signIn(next(LoginActivity.class), LOGIN, PASSWORD);
        // The refused sign-in stopped the send before any visit request reached the server, so the
        // visit stays unsent and can be sent again.
        assertTrue(server.received("route/start").isEmpty());

        // Repeating the send from the update screen after a manual sign-in sends the same visit
        // once and deletes it locally.
        next(UpdateActivity.class).findViewById(R.id.button_sending).performClick();
        ((ListView) next(CustomListActivity.class).findViewById(R.id.customList_listView)).performItemClick(null, 1, 1);
        next(SelectAct.class);
        assertEquals(1, server.received("route/start").size());
        assertNull(Visit.getVisitById(visit.Id));
    }
}
