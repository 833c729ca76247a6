/*
 * Robolectric test that the timetable screen, opened from the menu after a full update, groups the
 * week's visits into one group per day starting from today.
 */
package su.lanleto.maxgroup.merchandiser2.activities.timeTable;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;

import static org.junit.Assert.assertEquals;

public class TimeTableJobsTest extends AppTestBase {

    /**
     * The week starts on Monday, and group g shows WEEK[(today + g - 2) % 7]. For example, with
     * today = 3, group 1 is index 2, "Среда", and group 7 is (3 + 5) % 7 = 1, "Вторник".
     */
    private static final String[] WEEK = {"Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресение"};

    @Test
    public void timetableGroupsTheWeeksVisitsByDayFromToday() throws Exception {
        fullUpdate().onBackPressed();
        next(SelectAct.class).findViewById(R.id.button_timeTable).performClick();
        ExpandableListView list = (ExpandableListView) next(TimeTableActivity.class).findViewById(R.id.expandable_listView);
        ExpandableListAdapter days = list.getExpandableListAdapter();

        // There are eight groups, and only groups 1 to 7 are checked as days.
        assertEquals(8, days.getGroupCount());
        int today = SharedFunctions.currentDayOfWeek();
        for (int group = 1; group <= 7; group++) {
            TextView header = (TextView) days.getGroupView(group, false, null, list).findViewById(R.id.lblListHeader);
            assertEquals(WEEK[(today + group - 2) % 7], header.getText().toString());
            assertEquals(3, days.getChildrenCount(group));
            // The third visit of each group carries the day id that lies g - 1 days after today's.
            assertEquals(SharedFunctions.getDayId() + group - 1, ((Visit) days.getChild(group, 2)).day_id);
        }
    }
}
