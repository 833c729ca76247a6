/*
 * Stores per-report task state in the TaskData table: Id holds the task's id, report_id names the
 * report, and status and reason_id come from AbstractTaskData. Rows are inserted with
 * createRecordInBase, their status and reason are rewritten with updateStatus, and they are read
 * back either singly by task and report or as all rows of a report. statusForServer turns the
 * local status constant into the number sent to the server.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "TaskData")
public class TaskData extends AbstractTaskData {

    @Override
    public String toString() {
        // Used in the debug and error log lines of createRecordInBase.
        return ("TaskData: id" + String.valueOf(Id) + ", report_id:" + String.valueOf(report_id));
    }


    @Override
    public Boolean createRecordInBase() {
        // On success the created row is logged under LOG_TASK; on SQLException it is logged
        // together with the error, and the method returns false.
        Boolean result = true;
        try {
            HelperFactory.getHelper().getTaskDataDAO().create(this);
            Log.d("LOG_TASK", "created TaskData:" + this.toString());
        } catch (SQLException e) {
            result = false;
            Log.e("BASE", "error created TaskData: " + this.toString() + " e: " + e.toString());
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }

        return result;
    }

    @Override
    public void updateStatus() {
        try {
            // Writes only status and reason_id for the row matching report_id and Id. Errors are
            // logged rather than returned, so the caller cannot tell whether the update happened.
            HelperFactory.getHelper().getTaskDataDAO().updateStatus(this.report_id, this.Id, this.status, this.reason_id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
    }


    @Override
    public int statusForServer() {
        // Maps opened to 0, viewed to 1, completed to 2 and canceled to 3, and any other status to
        // -1; for example, a completed task sends 2.
        int status_for_server = -1;
        switch (this.status) {
            case TASK_STATUS_OPENED:
                status_for_server = 0;
                break;
            case TASK_STATUS_VIEWED:
                status_for_server = 1;
                break;
            case TASK_STATUS_COMPLETED:
                status_for_server = 2;
                break;
            case TASK_STATUS_CANCELED:
                status_for_server = 3;
                break;
        }
        return status_for_server;
    }


    /**
     * Returns null if the query throws; Task.getData treats a null result as the cue to create the
     * row.
     */
    public static TaskData getTaskData(long __id, long __report_id) {
        TaskData taskData = null;
        try {
            taskData = HelperFactory.getHelper().getTaskDataDAO().getTaskData(__id, __report_id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return taskData;
    }

    public static List<TaskData> getTaskData(long __report_id) {
        List<TaskData> tempList = null;
        try {
            tempList = HelperFactory.getHelper().getTaskDataDAO().getTaskData(__report_id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return tempList;
    }


}
