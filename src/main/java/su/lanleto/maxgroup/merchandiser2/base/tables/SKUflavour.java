/*
 * Maps the SKUflavour table through ORMLite, holding only a flavour id and its name. Objects come
 * from server JSON, are written with createRecordInBase and read back in batches with
 * getFlavoursByIds, with SQL errors logged and reported as false or null. The name doubles as the
 * title when the flavour appears as a MessageItem.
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

@DatabaseTable(tableName = "SKUflavour")
public class SKUflavour implements MessageItem {

    public static final String NAME_FIELD_NAME = "name";
    public static final String ID_FIELD_NAME = "Id";

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long Id;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String name;


    public SKUflavour() {
    }

    /**
     * Absent keys give Id 0 and an empty name through optLong and optString.
     */
    public SKUflavour(JSONObject __objectJson) {
        this.Id = __objectJson.optLong("id");
        this.name = __objectJson.optString("name");

    }

    /**
     * Returns true on success, or false after a SQLException, which is printed and logged under
     * BASE.
     */
    public Boolean createRecordInBase() {

        Boolean result = true;
        try {
            HelperFactory.getHelper().getSKUflavourDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }


    /**
     * The id string goes to the DAO unchanged; null is returned when the query throws, so callers
     * must check before iterating.
     */
    public static List<SKUflavour> getFlavoursByIds(String __idsOfObjects) {
        List<SKUflavour> tempList = null;
        try {
            tempList = HelperFactory.getHelper().getSKUflavourDAO().getFlavoursByIds(__idsOfObjects);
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
