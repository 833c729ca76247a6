/*
 * Stores a route as id, name and optional comment through ORMLite, built either empty or from a
 * JSON object, and reads back every stored route through the DAO.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;

@DatabaseTable(tableName = "route")
public class Route {

	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// structure
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
 	public long Id;
	
	@DatabaseField(canBeNull = false , dataType = DataType.STRING)
 	public String name;
	
	@DatabaseField(dataType = DataType.STRING)
	public String comment;
	
	// end structure
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// functions algorithm
	
	public Route(){	}
	
	public Route(JSONObject _data){
		// A null object leaves the fields at their defaults: Id 0, name and comment null.
		if (_data != null){
	        // optLong and optString fall back to 0 and an empty string when a key is missing, so a
	        // partial object still builds a Route.
	        Id = _data.optLong("id");
	        name = _data.optString("name");
	        comment = _data.optString("comment");
		}
	}
	
	public Boolean createRecordInBase(){
		try {
			// Inserts this route as a new row; returns false after logging on SQLException.
			HelperFactory.getHelper().getRouteDAO().create(this);
			
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			return false;
		}
		return true;
	}	

	public static List<Route> getAllRoutes(){
		List<Route> route_list = null;
		try {
			// Returns null instead of a list if the query fails, so callers must check for null.
			route_list = HelperFactory.getHelper().getRouteDAO().getAllRoutes();
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
		}
		return route_list;
	}
	
	// end functions algorithm
	///////////////////////////////////////////////////////////////////////////////////////////////
	
}
