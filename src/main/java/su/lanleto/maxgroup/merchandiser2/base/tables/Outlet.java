/*
 * Maps an outlet to the outlet table and builds it from the JSON of one outlet. The constructor
 * copies each JSON field, turning the text "null" in coord into a Java null, and
 * createRecordInBase inserts the result. Static lookups return all outlets, one by id, or several
 * by a set of ids through the outlet DAO. Each logs database errors and returns null for them.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "outlet")
public class Outlet {

	public static final String ID_FIELD_NAME = "Id";

	@DatabaseField(canBeNull=false, dataType = DataType.LONG)
	public long Id;
	@DatabaseField(canBeNull=false, dataType = DataType.LONG)
	public long route_id;
	@DatabaseField(canBeNull=false, dataType = DataType.STRING)
	public String name;
	@DatabaseField(dataType = DataType.STRING)
	public String address;
	@DatabaseField(dataType = DataType.STRING)
	public String presentation;
	/**
	 * Null when the JSON held null for coord; an absent key leaves an empty string instead.
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String coord;	
	@DatabaseField(dataType = DataType.LONG)
	public long group_id;	
	@DatabaseField(dataType = DataType.STRING)
	public String group_name;	
	@DatabaseField(dataType = DataType.LONG)
	public long format_id;	
	@DatabaseField(dataType = DataType.LONG)
	public long district_id;	
	@DatabaseField(dataType = DataType.LONG)
	public long city_id;
    @DatabaseField(dataType = DataType.INTEGER)
    public int index;
	
	public Outlet() {

	}
	
	/**
	 * optLong and optInt give 0, and optString gives "", for absent keys. route_id is not read
	 * from the JSON, so it stays 0 unless the caller sets it before createRecordInBase.
	 */
	public Outlet(JSONObject __outletJson) {
		Id = __outletJson.optLong("outlet_id");
		name = __outletJson.optString("name");
		address = __outletJson.optString("address");
		presentation = __outletJson.optString("presentation");
		coord = __outletJson.optString("coord");
		// optString renders a JSON null as the text "null"; this turns that text back into a real
		// null so the column is left empty.
		if (coord != null) {
			if (coord.equals("null")) {
				coord = null;
			}
		}
		group_id = __outletJson.optLong("group_id");
		group_name = __outletJson.optString("group_name");
		format_id = __outletJson.optLong("format_id");
		district_id = __outletJson.optLong("district_id");
		city_id = __outletJson.optLong("city_id");
        index = __outletJson.optInt("index");
	}
	
	/**
	 * Inserts this outlet; a SQLException is logged and returned as false.
	 */
	public Boolean createRecordInBase() {
        Boolean result = true;
        try {
            HelperFactory.getHelper().getOutletDAO().create(this);
        } catch (SQLException e) {
        	result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }

    public static List<Outlet> getAllOutlets() {

        List<Outlet> outlets = null;
        try {
            outlets = HelperFactory.getHelper().getOutletDAO().getAllOutlets();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return outlets;
    }

	/**
	 * Returns the DAO's result for this id, or null on a database error.
	 */
	public static Outlet getOutlet(Long __outlet_id) {

		Outlet outlet = null;
		try {
			outlet = HelperFactory.getHelper().getOutletDAO().getOutlet(__outlet_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return outlet;
	}

	/**
	 * Fetches every outlet whose id is in the set with one DAO call; null on a database error.
	 */
	public static List<Outlet> getOutletsByIds(Set<Long> __outletIdList) {

		List<Outlet> outlets = null;
		try {
			outlets = HelperFactory.getHelper().getOutletDAO().getOutletsByIds(__outletIdList);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return outlets;
	}
}
