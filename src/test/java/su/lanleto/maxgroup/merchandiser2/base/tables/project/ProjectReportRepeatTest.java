package su.lanleto.maxgroup.merchandiser2.base.tables.project;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import su.lanleto.maxgroup.merchandiser2.base.tables.ProjectComplete;

import static org.junit.Assert.assertEquals;
import static su.lanleto.maxgroup.merchandiser2.base.tables.project.Project.SKIP.SKIP_NO;
import static su.lanleto.maxgroup.merchandiser2.base.tables.project.Project.SKIP.SKIP_YES_OR_NO;

/** Whether a project's report is needed on a day, by its repeat period (Project.skipForThisDate). */
@RunWith(RobolectricTestRunner.class)
public class ProjectReportRepeatTest {

    // day ids (days since 1970-01-01) in January 2020
    private static final long SUN_5 = 18266, MON_6 = 18267, WED_8 = 18269, FRI_10 = 18271, SUN_12 = 18273,
            MON_13 = 18274, JAN_1 = 18262, JAN_31 = 18292, FEB_1 = 18293;

    /** A project repeating its report every week (1) or month (4), counted from Wednesday 2020-01-08. */
    private static Project project(int repeat) throws Exception {
        // The id equals the repeat, so the weekly and monthly projects get distinct ids. org.json
        // accepts the single quotes.
        return new Project(new JSONObject("{'id':" + repeat + ",'name':'p','options':{'report_repeat':" + repeat
                + ",'report_repeat_date':'2020-01-08'}}"));
    }

    /** A visit planned on the day, its report done or not. */
    private static void visit(Project project, long day, boolean done) {
        ProjectComplete planned = new ProjectComplete();
        planned.project_id = project.Id;
        planned.day_id = day;
        // The planned visit that the skip rule looks at for the period.
        planned.createRecordInBase();
        if (done) {
            // Records the report as done on that day.
            project.selectSkipNO(day);
        }
    }

    @After
    public void terminate() {
        RuntimeEnvironment.getApplication().onTerminate();
    }

    @Test
    public void weeklyReportDoneOnMondayCoversItsWeekUpToSunday() throws Exception {
        Project weekly = project(1);
        visit(weekly, MON_6, true);

        // Monday the 6th starts the week of the start date, so Sunday the 12th is still covered;
        // Monday the 13th begins a new week.
        assertEquals(SKIP_YES_OR_NO, weekly.skipForThisDate(SUN_12));
        assertEquals(SKIP_NO, weekly.skipForThisDate(MON_13));
        // days before the week of the start date always need the report
        assertEquals(SKIP_NO, weekly.skipForThisDate(SUN_5));
    }

    @Test
    public void reportIsOptionalWhenALaterVisitOfThePeriodIsPlanned() throws Exception {
        Project weekly = project(1);
        visit(weekly, FRI_10, false);

        // Friday's later planned visit makes Wednesday optional, while Friday itself still needs
        // the report.
        assertEquals(SKIP_YES_OR_NO, weekly.skipForThisDate(WED_8));
        assertEquals(SKIP_NO, weekly.skipForThisDate(FRI_10));
    }

    @Test
    public void monthlyReportCoversItsCalendarMonth() throws Exception {
        Project monthly = project(4);
        visit(monthly, JAN_31, true);

        // Done on the 31st, the report covers all of January but not February 1st.
        assertEquals(SKIP_YES_OR_NO, monthly.skipForThisDate(JAN_1));
        assertEquals(SKIP_NO, monthly.skipForThisDate(FEB_1));
    }
}
