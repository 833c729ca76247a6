/*
 * A database row that places one SKU in a matrix. Rows are built from JSON, saved through the item
 * DAO, and queried per matrix either as whole rows or as just their SKU ids.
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

@DatabaseTable(tableName = "item")
public class Item {

	public static final String SKU_ID_FIELD_NAME = "sku_id";
	public static final String MATRIX_ID_FIELD_NAME = "matrix_id";

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long matrix_id;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long sku_id;

	public Item() {

	}

	/**
	 * Only sku_id comes from JSON (0 if the key is missing). matrix_id is left at 0, so it must be
	 * set before createRecordInBase for the row to belong to a matrix.
	 */
	public Item(JSONObject __itemJson){
		this.sku_id = __itemJson.optLong("sku_id");
	}

	/**
	 * Returns false instead of throwing when the DAO insert fails; the exception is printed and
	 * logged under the "BASE" tag.
	 */
	public Boolean createRecordInBase() {
		Boolean result = true;
		try {
			HelperFactory.getHelper().getItemDAO().create(this);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return result;
	}

	/**
	 * A database error produces null, not an empty list, so callers must check for null before
	 * iterating.
	 */
	public static List<Item> getItems(long matrix_id){
		List<Item> items;
		try {
			items = HelperFactory.getHelper().getItemDAO().getItems(matrix_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
			items = null;
		}
		return items;
	}

    /**
     * Список идентификаторов SKU матрицы
     */
    public static List<Long> listOfIdOfSKU(long __matrix_id) {
        // As with getItems, a failed query is logged and turned into a null result.
        List<Long> idOfSKU;
        try {
            idOfSKU = HelperFactory.getHelper().getItemDAO().listOfIdOfSKU(__matrix_id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
            idOfSKU = null;
        }
        return idOfSKU;
    }

}
