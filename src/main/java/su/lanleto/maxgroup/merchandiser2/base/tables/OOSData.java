/*
 * Holds one value per SKU, indicator and report, with an optional reason id, in the OOSData table.
 * createRecordInBaseOrUpdateValue acts as an upsert: it looks for the row matching the three keys,
 * then either updates its value and reason through the DAO or inserts this object. The reading
 * methods wrap DAO queries, logging database errors and returning null for them.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "OOSData")
public class OOSData {

	public static final String REPORT_ID_FIELD_NAME = "report_id";
    public static final String SKU_ID_FIELD_NAME = "sku_id";
    public static final String INDICATOR_ID_FIELD_NAME = "indicator_id";
    public static final String VALUE_FIELD_NAME = "value";
    public static final String REASON_ID_FIELD_NAME = "reason_id";


	@DatabaseField(canBeNull=false, dataType = DataType.LONG)
	public long sku_id;
	@DatabaseField(canBeNull=false, dataType = DataType.LONG)
	public long indicator_id;
	@DatabaseField(dataType = DataType.STRING)
	public String value;
	/**
	 * Defaults to -1 when no reason is set, so stored rows always carry a number.
	 */
	@DatabaseField(dataType = DataType.LONG)
	public long reason_id = -1;
	@DatabaseField(canBeNull=false, dataType = DataType.LONG)
	public long report_id;
	
	public OOSData() {

	}
	
	public Boolean createRecordInBase() {
        Boolean result = true;
        try {
            HelperFactory.getHelper().getOOSDataDAO().create(this);
        } catch (SQLException e) {
        	result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }

    /**
     * Lists rows for a SKU in a report using the same DAO query as the three-key lookup, with -1
     * in the indicator position; null on a database error.
     */
    public static List<OOSData> getOOSData(long __sku_id, long __report_id) {

        List<OOSData> oosData = null;
        try {
            oosData = HelperFactory.getHelper().getOOSDataDAO().getOOSData(__sku_id, -1, __report_id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return oosData;
    }

    /**
     * Returns the row only when the query yields exactly one; no match, several matches or a
     * database error all give null.
     */
    public static OOSData getOOSData(long __sku_id, long __indicator_id, long __report_id) {

        try {
            List<OOSData> oosData = HelperFactory.getHelper().getOOSDataDAO().getOOSData(__sku_id, __indicator_id, __report_id);
            if (oosData != null && oosData.size() == 1) {
                return oosData.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return null;
    }

    /**
     * Updates value and reason_id of the row matched by this object's sku, indicator and report
     * ids; the key fields themselves are not changed.
     */
    public void updateValue() {
        try {
            HelperFactory.getHelper().getOOSDataDAO().updateValue(sku_id, indicator_id, value, report_id, reason_id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
    }

    /**
     * Exactly one existing match leads to an update; in every other case, including a lookup
     * error, a new row is inserted.
     */
    public void createRecordInBaseOrUpdateValue() {
        OOSData existing = OOSData.getOOSData(sku_id, indicator_id, report_id);
        if (existing != null) {
            updateValue();
        } else {
            createRecordInBase();
        }
    }

    /**
     * All rows of one report, or null on a database error.
     */
    public static List<OOSData> getListOfOOSData(long __report_id) {

        List<OOSData> oosDataList = null;
        try {
            oosDataList = HelperFactory.getHelper().getOOSDataDAO().getListOfOOSData(__report_id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return oosDataList;
    }
}
