/*
 * Maps the TaskIndicator table, adding a task_id link to the indicator fields parsed by
 * AbstractIndicator. The JSON constructor leaves all parsing to the superclass, and
 * createRecordInBase inserts the row, returning false after a logged SQLException.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "TaskIndicator")
public class TaskIndicator extends AbstractIndicator {

    public static final String TASK_ID_FIELD_NAME = "task_id";

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long task_id;

    public TaskIndicator() {
    }

    /**
     * task_id is not set here and stays 0 until the caller assigns it, which matters because
     * Task.getIndicators looks rows up by project and task id.
     */
    public TaskIndicator(JSONObject __indicatorJson) throws JSONException {
        super(__indicatorJson);
    }

    @Override
    public Boolean createRecordInBase() {
        Boolean result = true;
        try {
            HelperFactory.getHelper().getTaskIndicatorDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }
}
