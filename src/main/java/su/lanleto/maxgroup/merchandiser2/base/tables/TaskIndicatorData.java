/*
 * Stores one indicator value for a task within a report as an ORMLite row, and wraps the DAO from
 * HelperFactory for inserting, looking up, updating and listing such rows. The triple task_id,
 * indicator_id and report_id picks a row: createRecordInBaseOrUpdateValue looks it up by that
 * triple, then either updates value in place or inserts this object. Each SQLException is caught,
 * printed and logged under "BASE", and becomes a false or null result instead of propagating.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "TaskIndicatorData")
public class TaskIndicatorData {
	/**
	 * Column names for DAO queries; since no DatabaseField sets columnName, ORMLite names columns
	 * after the Java fields, so these strings must match them.
	 */
	public static final String TASK_ID_FIELD_NAME = "task_id";
	public static final String INDICATOR_ID_FIELD_NAME = "indicator_id";
	public static final String VALUE_FIELD_NAME = "value";
	public static final String REPORT_ID_FIELD_NAME = "report_id";

	@DatabaseField(dataType = DataType.LONG, canBeNull = false)
	public long task_id;
	@DatabaseField(dataType = DataType.LONG, canBeNull = false)
	public long indicator_id;
	@DatabaseField(dataType = DataType.STRING)
	public String value;
	@DatabaseField(dataType = DataType.LONG, canBeNull = false)
	public long report_id;
	
	
	/**
	 * Returns false only when the insert throws SQLException, otherwise true.
	 */
	public Boolean createRecordInBase() {
		Boolean result = true;
		try {
			HelperFactory.getHelper().getTaskIndicatorDataDAO().create(this);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return result;
	}
	
	/**
	 * Yields a row only when exactly one matches the triple; zero matches, two or more matches, or
	 * a query error all give null.
	 */
	public static TaskIndicatorData getTaskIndicatorData(long __task_id, long __indicator_id, long __report_id) {
		try {
			List<TaskIndicatorData> data = HelperFactory.getHelper().getTaskIndicatorDataDAO().getTaskIndicatorData(__task_id, __indicator_id, __report_id);
			if ((data != null) && (data.size() == 1)) {
				return data.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return null;
	}
	
	/**
	 * Writes this object's value to the row matched by its three ids; a failure is only logged, so
	 * the caller cannot tell it happened.
	 */
	public void updateValue() {
		try {
			HelperFactory.getHelper().getTaskIndicatorDataDAO().updateValue(task_id, indicator_id, value, report_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
	}
	
	public void createRecordInBaseOrUpdateValue() {
		// If the triple already has two rows, the lookup gives null and the else branch inserts
		// another row.
		TaskIndicatorData data = getTaskIndicatorData(task_id, indicator_id, report_id);
		if (data != null) {
			updateValue();
		} else {
			createRecordInBase();
		}
	}
	
	/**
	 * Takes report id before task id, the reverse of getTaskIndicatorData; returns null on a query
	 * error.
	 */
	public static List<TaskIndicatorData> getListOfTaskIndicatorData(long __report_id, long __task_id) {
		List<TaskIndicatorData> listOfTaskIndicatorData = null;
		try {
			listOfTaskIndicatorData = HelperFactory.getHelper().getTaskIndicatorDataDAO().getListOfTaskIndicatorData(__report_id, __task_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return listOfTaskIndicatorData;
	}
	
}
