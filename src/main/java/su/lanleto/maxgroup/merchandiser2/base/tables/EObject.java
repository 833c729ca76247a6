/*
 * Stores named reference entries (task types, statuses, reasons) as rows of one table, told apart
 * by the integer type column. Rows come from JSON in two ways: one object per row through the
 * constructor, or a map of id to name through createRecordsFromArr. Both are written through the
 * DAO from HelperFactory's helper. The static getters each pass one fixed type code to a shared
 * private lookup, which logs database errors and returns null instead of throwing. Instances also
 * serve as list and message items, showing name as the title and the unpersisted count as the item
 * count.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.activities.simplelist.ObjectOfSimpleList;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;
import su.lanleto.maxgroup.merchandiser2.message.MessageItem;

@DatabaseTable(tableName = "EObject")
public class EObject implements ObjectOfSimpleList, MessageItem {

    /**
     * Type codes stored in the type column; the lookups below select rows by one of these.
     */
    public static final int TASK_TYPE_ID = 300;
    public static final int TASK_TYPE_COMMENT_ID = 400;
    public static final int TASK_STATUS_ID = 301;
    public static final int REASON_TYPE_ID = 302;

    /**
     * Reason codes that the reason lookups below also pass as the type value.
     */
    public static final int TYPE_OF_REASON_IS_INVALID_OUTLET_GPS = 1;
    public static final int TYPE_OF_REASON_IS_TASK_CANCELED = 2;
    public static final int TYPE_OF_REASON_IS_REPORT_OOS = 3;
    public static final int TYPE_OF_REASON_IS_OUTLET_VISIT_CANCEL = 4;

    /**
     * Column names for building DAO queries; they must match the annotated field names.
     */
    public static final String ID_FIELD_NAME = "Id";
    public static final String ROUTE_ID_FIELD_NAME = "route_id";
    public static final String TYPE_FIELD_NAME = "type";


    @DatabaseField(canBeNull=false, dataType = DataType.LONG)
    public long Id;
    @DatabaseField(canBeNull=false, dataType = DataType.LONG)
    public long route_id;
    @DatabaseField(canBeNull=false, dataType = DataType.STRING)
    public String name;
    @DatabaseField(canBeNull=false, dataType = DataType.INTEGER)
    public int type;



    /**
     * Not annotated, so never stored; it feeds countForItem and is 0 on rows read back unless set
     * afterwards.
     */
    public int count;

    /**
     * No-argument constructor needed by ORMLite to build objects from rows it reads.
     */
    public EObject() {

    }

    /**
     * Absent keys give Id 0 through optLong and name "" through optString; the route and type come
     * from the caller.
     */
    public EObject(JSONObject __objectJson, long __route_id, int __type) {
        Id = __objectJson.optLong("id");
        route_id = __route_id;
        name = __objectJson.optString("name");
        type = __type;

    }

    /**
     * Inserts this object as a new row; a SQLException is logged and reported as false rather than
     * thrown.
     */
    public Boolean createRecordInBase() {
        Boolean result = true;
        try {
            HelperFactory.getHelper().getEObjectDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }


    /**
     * Shared by all list getters: returns the DAO's rows for the given type, or null if the query
     * throws, so callers must handle null as well as an empty list.
     */
    private static List<EObject> getEObjects(long route_id, int type) {

        List<EObject> eObjects = null;
        try {
            eObjects = HelperFactory.getHelper().getEObjectDAO().getEObjects(type);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return eObjects;
    }

    /**
     * Looks up one row by type and id; null on a database error, otherwise whatever the DAO
     * returns.
     */
    private static EObject getEObject(long route_id, int type, long __id) {
        EObject eObject = null;
        try {

            eObject = HelperFactory.getHelper().getEObjectDAO().getEObject(type, __id);

        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return eObject;
    }

    public static List<EObject> getTaskType(long route_id) {
        return getEObjects(route_id, TASK_TYPE_ID);
    }

    public static List<EObject> getTaskStatus(long route_id) {
        return getEObjects(route_id, TASK_STATUS_ID);
    }

    public static List<EObject> getReasonType(long route_id) {
        return getEObjects(route_id, REASON_TYPE_ID);
    }

    public static List<EObject> getTaskCanceledReasons(long route_id) {
        return getEObjects(route_id, TYPE_OF_REASON_IS_TASK_CANCELED);
    }

    public static List<EObject> getInvalidOutletGPSReasons(long route_id) {
        return getEObjects(route_id, TYPE_OF_REASON_IS_INVALID_OUTLET_GPS);
    }

    public static List<EObject> getOutletVisitCancelReasons(long route_id) {
        return getEObjects(route_id, TYPE_OF_REASON_IS_OUTLET_VISIT_CANCEL);
    }

    /**
     * Single-row form of the visit-cancel reason lookup, matched by reason id within that type.
     */
    public static EObject getOutletVisitCancelReason(long route_id, long __reason_id) {
        return getEObject(route_id, TYPE_OF_REASON_IS_OUTLET_VISIT_CANCEL, __reason_id);
    }

    public static List<EObject> getReportOOSReasons(long route_id) {
        return getEObjects(route_id, TYPE_OF_REASON_IS_REPORT_OOS);
    }

    /**
     * Each key of the object is parsed as the row id and its value becomes the name, so
     * {"5":"Closed"} stores Id 5 with name Closed; a null object does nothing.
     */
    public static void createRecordsFromArr(JSONObject __obj, long __route_id, int __type) {
        if (__obj != null) {
            Iterator<?> keys = __obj.keys();

            while (keys.hasNext()) {
                try {
                    String key = (String) keys.next();
                    // A JSONException skips only that entry and the loop goes on; a key that is
                    // not a number makes Long.parseLong throw NumberFormatException, which this
                    // catch does not handle, so it ends the loop.
                    String value = __obj.getString(key);
                    EObject eObject = new EObject();
                    eObject.Id = Long.parseLong(key);
                    eObject.route_id = __route_id;
                    eObject.name = value;
                    eObject.type = __type;
                    // The insert result is ignored, so a failed row leaves only a log entry.
                    eObject.createRecordInBase();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String titleOfItem() {
        return name;
    }

    /**
     * Always 0 for every entry.
     */
    @Override
    public int level() {
        return 0;
    }

    @Override
    public int countForItem() {
        return count;
    }
}
