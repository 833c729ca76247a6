/*
 * Robolectric tests of the route screen after a full update against the stub server. They cover
 * the list of today's visits, cancelling a visit by long press with a reason and a GPS fix, a
 * cancel the server can't receive, and the menu's answers when visits or the route are missing.
 * The helpers walk from the menu to the route list and read rows by building fresh views from the
 * adapter.
 */
package su.lanleto.maxgroup.merchandiser2.activities.route;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.tables.Schedule;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Project;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouteJobsTest extends AppTestBase {

    private static ListView openRoute() throws Exception {
        // The full update leaves the update screen open, and going back lands on the main menu.
        fullUpdate().onBackPressed();
        next(SelectAct.class).findViewById(R.id.button_route).performClick();
        return (ListView) next(RouteActivity.class).findViewById(R.id.route_listView);
    }

    private static TextView outletOf(ListView list, int row) {
        // A null convertView builds a new row, so each call reflects the adapter's current data
        // and colour.
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.row_place_presentationAndAddressTextView);
    }

    /** Long press on the second visit, "yes", the second reason of type 4, then the GPS fix. */
    private static void cancelTheSecondVisit(ListView list) throws Exception {
        // Position 2 is the row for outlet 102, as the cancel assertions below check.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the reason list dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(dialog()).clickOnItem(1);
        // The location fix supplies the gps field sent with the cancel.
        locate(55.7497, 37.5914);
    }

    @Test
    public void routeListsTodaysVisitsWithOutletAndTime() throws Exception {
        ListView list = openRoute();

        // The stub data gives four rows; row 1 holds outlet 101 with its address, and its time
        // field shows 60.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("(101), Супермаркеты, Москва, ул. Тверская, 12", outletOf(list, 1).getText().toString());
        assertEquals("60", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.row_place_time)).getText().toString());
    }

    @Test
    public void longPressCancelsVisitWithReasonAndLocation() throws Exception {
        final ListView list = openRoute();
        cancelTheSecondVisit(list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the row is redrawn in red, the cancelled look.
                return outletOf(list, 2).getCurrentTextColor() == Color.RED;
            }
        });

        // The stub server records each request. The first route/cancel carries the outlet, reason
        // id 8 for the second listed reason, and the fix as "lat,lon".
        Map<?, ?> sent = (Map<?, ?>) server.received("route/cancel").get(0).get("fields");
        assertEquals("102", sent.get("outlet_id"));
        assertEquals("8", sent.get("reason"));
        assertEquals("55.7497,37.5914", sent.get("gps"));
        // The same reason id is stored on the local visit.
        assertEquals(8, HelperFactory.getHelper().getVisitDAO().queryForEq("outlet_id", 102L).get(0).visit_cancel_reason_id);
        // A second long press only reports the reason already given instead of starting another
        // cancel.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        assertEquals("По тт была указана причина непосещения \"Нет доступа в магазин\".", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void cancelRefusedByTheServerLeavesTheVisitAsItWas() throws Exception {
        final ListView list = openRoute();
        final long visit = HelperFactory.getHelper().getVisitDAO().queryForEq("outlet_id", 102L).get(0).Id;
        // MAIN_URL keeps a %s slot for the API path; this value points at a local port where no
        // server is expected.
        ServerApi.MAIN_URL = "http://127.0.0.1:9/api/%s/"; // the server can't be reached
        // The toasts are cleared so any toast seen comes from this attempt.
        ShadowToast.reset();
        try {
            cancelTheSecondVisit(list);
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The wait ends on either outcome, a toast or a stored reason, so a wrong
                    // result fails the asserts instead of hanging the wait.
                    return ShadowToast.getLatestToast() != null || Visit.getVisitById(visit).visit_cancel_reason_id != -1;
                }
            });
        } finally {
            ServerApi.MAIN_URL = server.baseUrl() + "api/%s/";
        }

        // The reason stays -1, so nothing was stored when the request failed.
        assertEquals(-1, Visit.getVisitById(visit).visit_cancel_reason_id);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Не удалось подключиться к серверу."));
        assertEquals(Color.BLACK, outletOf(list, 2).getCurrentTextColor());
    }

    @Test
    public void withoutVisitsSaysSoAndWithoutRouteOffersTheUpdate() throws Exception {
        fullUpdate().onBackPressed();
        SelectAct menu = next(SelectAct.class);
        ConnectionSource db = HelperFactory.getHelper().getConnectionSource();
        // With the schedules gone but the projects still there, the menu reports no visits.
        TableUtils.clearTable(db, Schedule.class);
        menu.findViewById(R.id.button_route).performClick();
        AlertDialog none = dialog();
        assertEquals("Нет визитов.", shadowOf(none).getMessage().toString());
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the projects gone too, the menu offers a full update, and accepting it rebuilds the
        // route with its four rows.
        TableUtils.clearTable(db, Project.class);
        menu.findViewById(R.id.button_route).performClick();
        AlertDialog offer = dialog();
        assertEquals("Нет загруженного маршрута. Выполнить полное обновление?", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(4, ((ListView) next(RouteActivity.class).findViewById(R.id.route_listView)).getAdapter().getCount());
    }
}
