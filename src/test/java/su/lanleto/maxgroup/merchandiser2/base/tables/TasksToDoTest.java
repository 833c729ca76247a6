/*
 * Checks, after a full update, which tasks and comments Task.getTasks and Comment.getComments
 * return for a report as their data is marked viewed, performed, completed or cancelled. It also
 * checks that TaskIndicatorData keeps one row per task, indicator and report. Each step changes
 * the shared database, so every later assertion depends on the calls made before it.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import org.junit.Test;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.AppTestBase;

import static org.junit.Assert.assertEquals;

/**
 * Which of the stand-in route's tasks and comments a report still shows for viewing (status limit
 * 1) and for performing (limit 5), as their data moves on, and how task indicator values are kept.
 */
public class TasksToDoTest extends AppTestBase {

    /**
     * Passed as the last argument of Task.getTasks and the fourth of Comment.getComments.
     */
    private static final int VIEWING = 1, PERFORMING = 5;

    @Test
    public void tasksLeaveTheListsAsTheyAreViewedCompletedOrCancelled() throws Exception {
        fullUpdate();
        Outlet at101 = Outlet.getOutlet(101L);
        // task 203 is given for outlet 103 only
        assertEquals("", ids(Task.getTasks(-1, 2, at101, "11", 1, PERFORMING)));
        assertEquals("203", ids(Task.getTasks(-1, 2, Outlet.getOutlet(103L), "11", 1, PERFORMING)));

        List<Task> tasks = Task.getTasks(-1, 1, at101, "11", 1, VIEWING);
        assertEquals("201 202", ids(tasks));
        // getData(1) is task 201's data row for report 1; both the viewing and the performing
        // lists read its status.
        AbstractTaskData photographed = tasks.get(0).getData(1);
        photographed.hasBeenViewed();
        // Viewing 201 takes it off the viewing list only; 202 has not been viewed yet, so it
        // stays.
        assertEquals("202", ids(Task.getTasks(-1, 1, at101, "11", 1, VIEWING)));
        photographed.hasBeenPerformed();
        photographed.hasBeenTakePhoto();
        // Being performed and photographed still leaves 201 on the performing list, so only
        // completion removes it.
        assertEquals("201 202", ids(Task.getTasks(-1, 1, at101, "11", 1, PERFORMING)));
        photographed.hasBeenCompleted();
        // Viewing after completion must not lower the status: the stored row stays
        // TASK_STATUS_COMPLETED.
        photographed.hasBeenViewed();
        assertEquals(AbstractTaskData.TASK_STATUS_COMPLETED, TaskData.getTaskData(201, 1).status);
        AbstractTaskData cancelled = tasks.get(1).getData(1);
        // Cancelling uses the first cancel reason of the list, which is stored as reason_id 3 on
        // task 202.
        cancelled.hasBeenCanceled(EObject.getTaskCanceledReasons(-1).get(0));
        assertEquals("", ids(Task.getTasks(-1, 1, at101, "11", 1, PERFORMING)));
        // statusForServer gives 2 for the completed task and 3 for the cancelled one, while a
        // cancelled comment gives 0 further on.
        assertEquals("2 3 3", photographed.statusForServer() + " " + cancelled.statusForServer() + " " + TaskData.getTaskData(202, 1).reason_id);
        // another report (the next visit) has them all to do again
        assertEquals("201 202", ids(Task.getTasks(-1, 1, at101, "11", 2, VIEWING)));

        List<Comment> comments = Comment.getComments(-1, at101, 1, PERFORMING, 11);
        assertEquals("601", ids(comments));
        comments.get(0).getData(1).hasBeenCanceled(EObject.getTaskCanceledReasons(-1).get(1));
        assertEquals("", ids(Comment.getComments(-1, at101, 1, PERFORMING, 11)));
        assertEquals("0 4", CommentData.getCommentData(601, 1).statusForServer() + " " + CommentData.getCommentData(601, 1).reason_id);

        // an indicator entered again keeps its last value only
        for (String value : new String[]{"60", "6"}) {
            TaskIndicatorData entered = new TaskIndicatorData();
            entered.task_id = 202;
            entered.indicator_id = 801;
            entered.report_id = 1;
            entered.value = value;
            entered.createRecordInBaseOrUpdateValue();
        }
        // Both saves use the same task, indicator and report, so the second save updates the first
        // row's value instead of adding a row.
        List<TaskIndicatorData> kept = TaskIndicatorData.getListOfTaskIndicatorData(1, 202);
        assertEquals("1 6", kept.size() + " " + kept.get(0).value);
    }

    /**
     * Joins the Id fields with single spaces and gives "" for an empty list, so assertions can
     * compare plain strings.
     */
    private static String ids(List<? extends AbstractTask> tasks) {
        String all = "";
        for (AbstractTask task : tasks) {
            all += (all.isEmpty() ? "" : " ") + task.Id;
        }
        return all;
    }
}
