/*
 * Maps the task table: a task belongs to a project, has a type and an end time, and inherits its
 * text and photo flag from AbstractTask. Building a Task from server JSON already writes related
 * rows, one PhotoFromServer per image guid and one OutletOfTask per outlet id, while the task row
 * itself is written only by a later createRecordInBase. After that, getTasks loads tasks for a
 * route, outlet and report against the current time, getIndicators reads its TaskIndicator rows,
 * getData fetches or creates its per-report TaskData, and savePhotoForTask queues a taken photo as
 * a PhotoForServer.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "task")
public class Task extends AbstractTask {

    public static final String PROJECT_ID_FIELD_NAME = "project_id";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String END_DATE_FIELD_NAME = "end_date";

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long project_id;
    @DatabaseField(dataType = DataType.INTEGER)
    public int type;
    /**
     * Milliseconds since the epoch, or Long.MAX_VALUE when the JSON had no parseable end date.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long end_date;


    public Task() {
    }

    /**
     * __project_id comes from the caller, not the JSON. Id is assigned first because the photo and
     * outlet records created below take it from this object.
     */
    public Task(JSONObject __taskJson, long __project_id) {
        this.Id = __taskJson.optLong("id");
        this.text = __taskJson.optString("text");
        this.type = __taskJson.optInt("type");
        this.project_id = __project_id;
        // Any positive photo_required value, such as 1 or 2, sets the flag; 0, a negative value or
        // a missing key leaves it false.
        int photo_required_int = __taskJson.optInt("photo_required", 0);
        if (photo_required_int > 0) {
            this.photo_required = true;
        } else {
            this.photo_required = false;
        }

        // Each image guid is passed to PhotoFromServer.create during construction, before the task
        // row itself has been inserted.
        JSONArray images = __taskJson.optJSONArray("images");
        if (images != null) {
            for (int j = 0; j < images.length(); j++) {
                String guid = images.optString(j);
                PhotoFromServer.create(this, guid);
            }
        }

        Date end_date_date = SharedFunctions.getDateFromDateSTR(__taskJson.optString("end_date"), "yyyy-MM-dd");
        if (end_date_date != null) {
            this.end_date = end_date_date.getTime();
        } else {
            // Without a parseable end date the task gets the largest possible end time, which is
            // later than any real timestamp.
            this.end_date = Long.MAX_VALUE;
        }

        JSONArray outletsJson = __taskJson.optJSONArray("outlets");
        if (outletsJson != null) {
            for (int j = 0; j < outletsJson.length(); j++) {
                Long outlet_id;
                // optLong gives 0 for an entry that is not a number, and that 0 is then stored as
                // the outlet id.
                outlet_id = outletsJson.optLong(j);

                OutletOfTask outletOfTask = new OutletOfTask();
                outletOfTask.task_id = this.Id;
                outletOfTask.outlet_id = outlet_id;
                // Each outlet link row is inserted right away, one per array entry.
                outletOfTask.createRecordInBase();

            }
        }

    }

    @Override
    public Boolean createRecordInBase() {
        Boolean result = true;
        try {
            HelperFactory.getHelper().getTaskDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }

    public static List<Task> getTasks(long __route_id, int __type, Outlet __outlet,
                                      String __idOfProjects, long __report_id, int __limitStatusOfTask) throws OfflineSignException {
        List<Task> tempList = null;

        // The current time comes from preferences through MainBase and is passed to the DAO query
        // along with the other filters.
        Long current_time_ms = MainBase.getCURR_DATETIME_MLS_FROM_PREF();

        try {
            tempList = HelperFactory.getHelper().getTaskDAO().getTasks(__route_id, __type, __outlet,
                    __idOfProjects, __report_id, __limitStatusOfTask, current_time_ms);
        } catch (SQLException e) {
            // Only SQLException is caught here, which yields a null list; an OfflineSignException
            // reaches the caller.
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return tempList;
    }

    @Override
    public List<TaskIndicator> getIndicators() {
        List<TaskIndicator> tempList = null;
        try {
            // Indicators are looked up by both the project id and the task id.
            tempList = HelperFactory.getHelper().getTaskIndicatorDAO().getIndicators(this.project_id, this.Id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return tempList;
    }

    @Override
    public int getType() {
        return AbstractTask.TYPE_TASK;
    }

    @Override
    public void savePhotoForTask(File __file, Visit __visit, Report __report) {

        PhotoForServer photoForServer = new PhotoForServer();
        // Each photo gets a fresh id from getNextUnicNumber and starts as STATUS_CREATED with type
        // TYPE_TASK, linked to the visit, task and report ids, with category_id set to -1.
        photoForServer.Id = SharedFunctions.getNextUnicNumber();
        photoForServer.visit_id = __visit.Id;
        photoForServer.task_id = Id;
        photoForServer.report_id = __report.Id;
        photoForServer.type = PhotoForServer.TYPE_TASK;
        photoForServer.pathToFile = __file.getPath();
        photoForServer.status = PhotoForServer.STATUS_CREATED;
        photoForServer.category_id = -1;
        photoForServer.createRecordInBase();
    }

    @Override
    public AbstractTaskData getData(long __report_id) {
        // Get-or-create: TaskData is keyed by this task's Id and the report id, and when none is
        // found a new row is inserted so that later calls for the same report find it.
        TaskData taskData = TaskData.getTaskData(this.Id, __report_id);
        if (taskData == null) {
            taskData = new TaskData();
            taskData.Id = this.Id;
            taskData.report_id = __report_id;
            taskData.createRecordInBase();
        }
        return taskData;
    }
}
