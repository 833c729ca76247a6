/*
 * Links a task to an outlet as one row holding both ids, so a task with several outlets is stored
 * as several rows. createRecordInBase inserts the link through the DAO and returns false, after
 * logging, if the insert throws.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "OutletOfTask")
public class OutletOfTask {

	/**
	 * Column names used when querying the link table.
	 */
	public static final String TASK_ID_FIELD_NAME = "task_id";
    public static final String OUTLET_ID_FIELD_NAME = "outlet_id";

	@DatabaseField(canBeNull=false, dataType = DataType.LONG)
	public long task_id;
	@DatabaseField(canBeNull=false, dataType = DataType.LONG)
	public long outlet_id;
	
	public OutletOfTask() {

	}
	
	public Boolean createRecordInBase() {
        Boolean result = true;
        try {
            HelperFactory.getHelper().getOutletOfTaskDAO().create(this);
        } catch (SQLException e) {
        	result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }
}
