/*
 * Maps the SKUcategory table and also serves as a row in the app's simple and custom lists and as
 * a message item. Only Id, name and route_id are stored; needPhotos, filled, listOfSKU and the two
 * counters are plain in-memory fields that callers fill after loading, and colorOfBackground reads
 * filled to tint the row. Stored rows come from the JSON constructor plus createRecordInBase, and
 * are looked up singly by route and id or in batches by an id string, with SQL errors logged and
 * returned as false or null.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;

import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.merchandiser2.activities.simplelist.ObjectOfSimpleList;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKU;
import su.lanleto.maxgroup.merchandiser2.log.Log;
import su.lanleto.maxgroup.merchandiser2.message.MessageItem;

@DatabaseTable(tableName = "SKUcategory")
public class SKUcategory implements ObjectOfSimpleList, ObjectOfCustomList, MessageItem {

    public static final String ID_FIELD_NAME = "Id";
    public static final String NAME_FIELD_NAME = "name";
    public static final String ROUTE_ID_FIELD_NAME = "route_id";

    /**
     * Values for filled: FULL tints the row pale green, PARTLY pale blue, and EMPTY, like any
     * other value, leaves no tint.
     */
    public static final byte FILLED_STATUS_FULL = 0;
    public static final byte FILLED_STATUS_PARTLY = 1;
    public static final byte FILLED_STATUS_EMPTY = 2;

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long Id;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String name;
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long route_id;

    /**
     * These fields have no DatabaseField annotation, so ORMLite does not store them, and every
     * loaded object starts with false, 0 and null here.
     */
    public boolean needPhotos;
    public byte filled;
    public List<SKU> listOfSKU;
    public int skuNumber;
    public int filledSkuNumber;

    public SKUcategory() {
    }

    /**
     * route_id is not read from JSON and stays 0 until a caller sets it, which matters because
     * getSKUcategory looks rows up by route and id together.
     */
    public SKUcategory(JSONObject __objectJson) {
        this.Id = __objectJson.optLong("id");
        this.name = __objectJson.optString("name");
    }

    public Boolean createRecordInBase() {
        Boolean result = true;
        try {
            HelperFactory.getHelper().getSKUcategoryDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }

    /**
     * Both ids go to the DAO query; if it throws SQLException the error is printed and logged, and
     * null is returned.
     */
    public static SKUcategory getSKUcategory(long __route_id, long __id) {
        SKUcategory tempSKUcategory = null;
        try {
            tempSKUcategory = HelperFactory.getHelper().getSKUcategoryDAO().getSKUcategory(__route_id, __id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return tempSKUcategory;
    }

    @Override
    public String titleOfItem() {
        return this.name;
    }

    @Override
    public int level() {
        return 0;
    }

    @Override
    public String valueOfSecondColumn() {
        return "";
    }

    @Override
    public boolean checkBarcode(Result __scannerResult) {
        return false;
    }

    @Override
    public Integer colorOfBackground() {

        // null means no background colour. Only the full and partly filled states assign one, so
        // for example filled = 2 returns null.
        Integer color = null;

        switch (this.filled) {
            case FILLED_STATUS_FULL:
                // Colours are resolved through SharedFunctions.getContext() on every call rather
                // than cached.
                color = SharedFunctions.getContext().getResources().getColor(R.color.paleGreen);
                break;
            case FILLED_STATUS_PARTLY:
                color = SharedFunctions.getContext().getResources().getColor(R.color.paleBlue);
                break;
            default:
         }
        return color;
    }

    @Override
    public Long getIdForFilterType(int __type) {
        return null;
    }

    @Override
    public boolean checkFilterByCheckBoks(boolean __checkBoxCheked) {
        return false;
    }

    @Override
    public boolean checkFilter(Map<Integer, Object> __filter_map) {
        return false;
    }

    @Override
    public List<? extends ObjectOfCustomList> getTreeItemChildren() {
        return null;
    }

    @Override
    public int countForItem() {
        return 0;
    }

    /**
     * Always returns a new ArrayList, empty when listOfSKU is null, so callers can iterate or
     * change the result without touching listOfSKU itself.
     */
    public List<SKU> allSKU() {
        List<SKU> commonListOfSKU = new ArrayList<SKU>();
        if (this.listOfSKU != null) {
            commonListOfSKU.addAll(this.listOfSKU);
        }
        return commonListOfSKU;
    }

    /**
     * On SQLException this returns null rather than an empty list.
     */
    public static List<SKUcategory> getCategoriesByIds(String __idsOfObjects) {
        List<SKUcategory> tempList = null;
        try {
            tempList = HelperFactory.getHelper().getSKUcategoryDAO().getCategoriesByIds(__idsOfObjects);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return tempList;
    }
}
