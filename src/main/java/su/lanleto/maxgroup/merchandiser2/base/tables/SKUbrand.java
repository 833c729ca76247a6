/*
 * Maps the SKUbrand table through ORMLite, where each row holds a brand id, the category it
 * belongs to and its display name. Rows are built from server JSON by the JSON constructor, stored
 * with createRecordInBase, and read back in batches with getBrandsByIds. Database errors are
 * logged and turned into a false or null result rather than thrown, and as a MessageItem the brand
 * shows its name as its title.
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

@DatabaseTable(tableName = "SKUbrand")
public class SKUbrand implements MessageItem {

    public static final String NAME_FIELD_NAME = "name";
    /**
     * The column is spelled Id with a capital letter, while the JSON key read by the constructor
     * is lower-case id.
     */
    public static final String ID_FIELD_NAME = "Id";
    public static final String CATEGORY_ID_FIELD_NAME = "category_id";

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long Id;

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long category_id;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String name;


    public SKUbrand() {
    }

    /**
     * Missing keys fall back to 0 from optLong and an empty string from optString, so a partial
     * object still gives values for every not-null column.
     */
    public SKUbrand(JSONObject __objectJson) {
        this.Id = __objectJson.optLong("id");
        this.category_id = __objectJson.optLong("category_id");
        this.name = __objectJson.optString("name");
    }


    /**
     * Returns true after a successful insert, or false if the DAO throws SQLException, which is
     * printed and logged under BASE.
     */
    public Boolean createRecordInBase() {

        Boolean result = true;
        try {
            HelperFactory.getHelper().getSKUbrandDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }


    public static List<SKUbrand> getBrands(long __category_id) {
        return null;
    }


    /**
     * The id string is passed unchanged to the DAO, which defines its format; on SQLException the
     * result is null, not an empty list, so callers must check for null.
     */
    public static List<SKUbrand> getBrandsByIds(String __idsOfObjects) {
        List<SKUbrand> tempList = null;
        try {
            tempList = HelperFactory.getHelper().getSKUbrandDAO().getBrandsByIds(__idsOfObjects);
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
