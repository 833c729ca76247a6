/*
 * A database row linking a matrix, by matrix_id, to one target given by id, type code and name.
 * Rows are built from JSON, saved through the condition DAO and read back per matrix, and
 * Matrix.checkConditions consumes them.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "condition")
public class Condition {

	public static final String MATRIX_ID_FIELD_NAME = "matrix_id";

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long matrix_id;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long target_id;

	@DatabaseField(dataType = DataType.INTEGER)
	public int target_type;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String target_name;

	public Condition() {

	}

	/**
	 * optLong and optInt give 0 and optString gives "" for missing keys, and matrix_id stays 0
	 * here, so it has to be assigned before saving to tie the row to a matrix.
	 */
	public Condition(JSONObject __conditionJson){
		this.target_id = __conditionJson.optLong("target_id");
		this.target_type = __conditionJson.optInt("target_type");
		this.target_name = __conditionJson.optString("target_name");
	}

	/**
	 * Reports a failed insert as false after logging the SQLException, so callers check the result
	 * instead of catching.
	 */
	public Boolean createRecordInBase() {
		Boolean result = true;
		try {
			HelperFactory.getHelper().getConditionDAO().create(this);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return result;
	}

	/**
	 * Yields null rather than an empty list on a database error; Matrix.checkConditions treats
	 * both the same.
	 */
	public static List<Condition> getConditions(long matrix_id){
		List<Condition> conditions;
		try {
			conditions = HelperFactory.getHelper().getConditionDAO().getConditions(matrix_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
			conditions = null;
		}
		return conditions;
	}

}
