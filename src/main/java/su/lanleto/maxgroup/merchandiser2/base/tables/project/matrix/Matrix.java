/*
 * A database row for a product matrix of a project, built from JSON and saved through the matrix
 * DAO. Its conditions and SKU items are looked up by its Id, and checkConditions decides whether
 * the matrix applies to a given outlet.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.tables.Outlet;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "matrix")
public class Matrix {

	public static final String INDEX_FIELD_NAME = "index";
	public static final String PROJECT_ID_FIELD_NAME = "project_id";

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long project_id;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long Id;

	@DatabaseField(dataType = DataType.LONG)
	public long index;

	@DatabaseField(dataType = DataType.STRING)
	public String name;

	public Matrix() {

	}

	/**
	 * project_id is not read from JSON and stays 0 until assigned; missing keys give 0 or "".
	 */
	public Matrix(JSONObject __matrixJson) {
		this.Id = __matrixJson.optLong("id");
		this.index = __matrixJson.optLong("index");
		this.name = __matrixJson.optString("name");
	}

	public Boolean createRecordInBase() {
		Boolean result = true;
		try {
			HelperFactory.getHelper().getMatrixDAO().create(this);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return result;
	}

	/**
	 * Returns true if there are no conditions or if any one condition matches; otherwise false.
	 * Example: a condition with target_type 4 and target_id 12 matches an outlet whose district_id
	 * is 12.
	 */
	public boolean checkConditions(Outlet __outlet){
		List<Condition> conditions = getConditions();
		if (conditions == null || conditions.size() == 0){
			return true;
		}
		for (Condition condition:conditions){
			// достаточно совпадения хотя бы одного из условий
			long _tmpValueForCondition = -1;
			switch (condition.target_type){
				case PROJECT_MATRIX_TYPE_GROUP:
					_tmpValueForCondition = __outlet.group_id;
					break;
				case PROJECT_MATRIX_TYPE_FORMAT:
					_tmpValueForCondition = __outlet.format_id;
					break;
				case PROJECT_MATRIX_TYPE_OUTLET:
					_tmpValueForCondition = __outlet.Id;
					break;
				case PROJECT_MATRIX_TYPE_DISTRICT:
					_tmpValueForCondition = __outlet.district_id;
					break;
				case PROJECT_MATRIX_TYPE_CITY:
					_tmpValueForCondition = __outlet.city_id;
					break;
				default:
					Log.e("", "dont exist this type condition:"+condition.toString());
			}
			// Outlet values below zero are treated as unset and never match, even when target_id
			// is equally negative.
			if (_tmpValueForCondition >= 0 && condition.target_id == _tmpValueForCondition){
				return true;
			}
		}
		return false;
	}

	/**
	 * Codes stored in Condition.target_type that select which outlet field is compared.
	 */
	static final private int PROJECT_MATRIX_TYPE_GROUP       = 1;
	static final private int PROJECT_MATRIX_TYPE_FORMAT      = 2;
	static final private int PROJECT_MATRIX_TYPE_OUTLET      = 3;
	static final private int PROJECT_MATRIX_TYPE_DISTRICT    = 4;
	static final private int PROJECT_MATRIX_TYPE_CITY        = 5;

	public List<Condition> getConditions() {
		return Condition.getConditions(this.Id);
	}

	public List<Item> getItems() {
		return Item.getItems(this.Id);
	}

	/**
	 * Returns null on a database error, not an empty list.
	 */
	public static List<Matrix> getMatrixes(long project_id) {
		List<Matrix> matrixes;
		try {
			matrixes = HelperFactory.getHelper().getMatrixDAO().getMatrixes(project_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
			matrixes = null;
		}
		return matrixes;
	}

	/**
	 * Список идентификаторов SKU матрицы
	 */
	public List<Long> listOfIdOfSKU() {
		return Item.listOfIdOfSKU(this.Id);
	}

}
