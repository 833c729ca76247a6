/*
 * Checks which visits Performance builds from a route's schedules for one day and for a week.
 * Before each case the current time is fixed to a Wednesday, and a route is loaded with two
 * projects, three outlets and five schedules. A schedule activated later moves project 2 from
 * outlet 101 to 103. The day list and the week map are read after downloadAndIfNeedCreateVisits
 * with false and true.
 */
package su.lanleto.maxgroup.merchandiser2.performance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Which visits the schedules make for a day and a week (Performance.downloadAndIfNeedCreateVisits). */
@RunWith(RobolectricTestRunner.class)
public class VisitsFromSchedulesTest {

    private static final long WEDNESDAY = 18269; // 2020-01-08, day id as SharedFunctions.getDayId counts

    @Before
    public void routeOnAWednesday() throws Exception {
        // Day id times 86400000 ms gives that day's midnight; adding 10 hours makes it 10:00 on
        // the same day, well clear of either day boundary.
        MainBase.setCURR_DATETIME_MLS_FROM_PREF(WEDNESDAY * 86400000L + 10 * 3600000L);
        // project 1: 101 on Wednesdays, 102 on Wednesdays and Thursdays; project 2: 101 on
        // Wednesdays, from 2020-01-13 at 103 instead
        String route = "{'data':{'id':1,'name':'r'},'projects':[{'id':1,'name':'p1'},{'id':2,'name':'p2'}],"
                + "'outlets':[{'outlet_id':101,'index':1},{'outlet_id':102,'index':2},{'outlet_id':103,'index':3}],"
                + "'schedule':[" + schedule(1, 1, 101, 3, 20, "2020-01-06") + "," + schedule(2, 2, 101, 3, 15, "2020-01-06")
                + "," + schedule(3, 1, 102, 3, 10, "2020-01-06") + "," + schedule(4, 1, 102, 4, 10, "2020-01-06")
                + "," + schedule(5, 2, 103, 3, 5, "2020-01-13") + "]}";
        // The route must load with an empty result list from addRoute.
        assertEquals(0, MainBase.addRoute(new JSONObject(route)).size());
    }

    /**
     * Builds one schedule as JSON with single quotes, which org.json accepts; day 3 is the
     * Wednesday used throughout, 4 the day after, and index simply repeats the id.
     */
    private static String schedule(int id, int project, int outlet, int day, int time, String activated) {
        return "{'id':" + id + ",'project_id':" + project + ",'outlet_id':" + outlet + ",'day':" + day + ",'time':" + time
                + ",'project_name':'p','date_activated':'" + activated + "','index':" + id + "}";
    }

    @After
    public void terminate() {
        // Terminating the application after each case keeps one case's base from leaking into the
        // next.
        RuntimeEnvironment.getApplication().onTerminate();
    }

    @Test
    public void dayHasOneVisitPerOutletOfItsWeekdayFromEachProjectsLatestSchedules() throws Exception {
        // Today only schedules 1, 2 and 3 apply, since schedule 4 is for day 4 and schedule 5 is
        // not yet active.
        assertTrue(Performance.downloadAndIfNeedCreateVisits(false));
        List<Visit> today = Performance.getListOfVisitsWithoutCopies();
        assertEquals(2, today.size());
        assertEquals(101, today.get(0).outlet_id);
        // The two projects' schedules at outlet 101 make one visit whose time is their sum: 20 +
        // 15 = 35.
        assertEquals(35, today.get(0).time);
        assertEquals(102, today.get(1).outlet_id);

        // next Wednesday project 2 has moved to outlet 103
        List<Visit> nextWednesday = Visit.getNotCompleteVisits(WEDNESDAY + 7);
        assertEquals(3, nextWednesday.size());
        assertEquals(20, nextWednesday.get(0).time);
        assertEquals(103, nextWednesday.get(2).outlet_id);
    }

    @Test
    public void weekListsSevenDaysFromTodayWithCompletedVisitsAsCopies() throws Exception {
        Performance.downloadAndIfNeedCreateVisits(false);
        // The first visit of today, at 101, is marked complete to see how each list treats it.
        Visit done = Performance.getListOfVisitsWithoutCopies().get(0);
        done.status = Visit.STATUS_COMPLETE;
        done.updateVisit();

        assertTrue(Performance.downloadAndIfNeedCreateVisits(true));
        // The week view has one header per day, seven starting from today.
        assertEquals(7, Performance.getHeaders().size());
        List<Visit> wednesday = Performance.getMapOfVisits().get("Среда");
        assertEquals(2, wednesday.size());
        assertEquals(101, wednesday.get(0).outlet_id);
        // The completed visit is still listed first for today, but as a copy.
        assertTrue(wednesday.get(0).isCopy);
        // Only schedule 4 falls on the next day, and no schedule falls on the day after it.
        assertEquals(1, Performance.getMapOfVisits().get("Четверг").size());
        assertEquals(0, Performance.getMapOfVisits().get("Пятница").size());

        Performance.downloadAndIfNeedCreateVisits(false);
        // Rebuilding the day list leaves out the completed visit, so only the visit at 102
        // remains.
        assertEquals(1, Performance.getListOfVisitsWithoutCopies().size());
        assertEquals(102, Performance.getListOfVisitsWithoutCopies().get(0).outlet_id);
    }
}
