/*
 * Maps the SKUsize table through ORMLite: each size row carries its own id, the brand and category
 * it belongs to, and a display name. Rows are created from server JSON, saved with
 * createRecordInBase, and fetched in batches by getSizesByIds. SQL failures are logged and surface
 * as false or null, and as a MessageItem the size's title is its name.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;
import su.lanleto.maxgroup.merchandiser2.message.MessageItem;

@DatabaseTable(tableName = "SKUsize")
public class SKUsize implements MessageItem {

    public static final String NAME_FIELD_NAME = "name";
    public static final String ID_FIELD_NAME = "Id";
    /**
     * Column names for DAO queries that filter sizes by brand or by category.
     */
    public static final String BRAND_ID_FIELD_NAME = "brand_id";
    public static final String CATEGORY_ID_FIELD_NAME = "category_id";

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long Id;

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long brand_id;

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long category_id;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String name;


    public SKUsize() {
    }

    /**
     * Each missing key falls back to 0 or an empty string, so a brand_id or category_id of 0 means
     * the JSON lacked that key.
     */
    public SKUsize(JSONObject __objectJson) {
        this.Id = __objectJson.optLong("id");
        this.brand_id = __objectJson.optLong("brand_id");
        this.category_id = __objectJson.optLong("category_id");
        this.name = __objectJson.optString("name");
    }

    /**
     * Returns false and logs under BASE when the insert throws SQLException, and true otherwise.
     */
    public Boolean createRecordInBase() {

        Boolean result = true;
        try {
            HelperFactory.getHelper().getSKUsizeDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }

    /**
     * On SQLException this returns null, so callers must check the result before iterating.
     */
    public static List<SKUsize> getSizesByIds(String __idsOfObjects) {
        List<SKUsize> tempList = null;
        try {
            tempList = HelperFactory.getHelper().getSKUsizeDAO().getSizesByIds(__idsOfObjects);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return tempList;
    }

    @Override
    public String titleOfItem() {
        return this.name;
    }
}
