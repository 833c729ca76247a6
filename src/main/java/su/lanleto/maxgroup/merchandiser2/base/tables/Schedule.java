/*
 * Maps the visit schedule kept in the shedule table, where each row ties a project and outlet to a
 * weekday and time, along with the project name and an activation day. The JSON constructor turns
 * the server's date strings into a day id and a millisecond timestamp, and createRecordInBase
 * stores the row. getSchedulesWithProject loads rows for a weekday, and skipForThisDate then
 * decides for each day whether a loaded row applies.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "shedule")
public class Schedule {
    private static final String TAG = "Schedule";
    public static final String DAY_FIELD_NAME = "day";

    /**
     * route_id is not set by the JSON constructor, so it stays 0 unless the caller assigns it
     * before createRecordInBase.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long route_id;
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long Id;
    @DatabaseField(dataType = DataType.LONG)
    public long project_id;
    @DatabaseField(dataType = DataType.LONG)
    public long outlet_id;
    @DatabaseField(dataType = DataType.INTEGER)
    public int day;
    @DatabaseField(dataType = DataType.INTEGER)
    public int time;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String project_name;
    /**
     * Holds SharedFunctions.getDayId of the activation date, or 0 when getDateFromDateSTR returned
     * null; a value of 0 makes skipForThisDate return true for every day.
     */
    @DatabaseField(dataType = DataType.LONG)
    public long day_id_activated;
    /**
     * Milliseconds since the epoch of the server's updated time, held as a double, or 0 when the
     * string did not give a Date.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    public double updated;
    @DatabaseField(dataType = DataType.INTEGER)
    public int index;



    public Schedule() {
    }

    public Schedule(JSONObject __scheduleJson) {
        this.Id = __scheduleJson.optLong("id");
        this.project_id = __scheduleJson.optLong("project_id");
        this.outlet_id = __scheduleJson.optLong("outlet_id");
        this.day = __scheduleJson.optInt("day");
        this.time = __scheduleJson.optInt("time");
        this.project_name = __scheduleJson.optString("project_name");

        Date date_activated_date;

        date_activated_date = SharedFunctions.getDateFromDateSTR(__scheduleJson.optString("date_activated"), "yyyy-MM-dd");
        if (date_activated_date != null) {
            double date_activated_ms = date_activated_date.getTime();
            this.day_id_activated = SharedFunctions.getDayId(date_activated_ms);
        } else {
            this.day_id_activated = 0;
        }
        // The updated string is parsed with a date-and-time pattern, unlike date_activated, which
        // is date only.
        Date updated_date = SharedFunctions.getDateFromDateSTR(__scheduleJson.optString("updated"), "yyyy-MM-dd HH:mm:ss");
        if (updated_date != null) {
            double date_updated_ms = updated_date.getTime();
            updated = date_updated_ms;
        } else {
            updated = 0;
        }
        // Defaults to 0 when the index key is absent.
        this.index = __scheduleJson.optInt("index", 0);
    }

    public Boolean createRecordInBase() {
        Boolean result = true;
        try {
            HelperFactory.getHelper().getScheduleDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }


    public static List<Schedule> getSchedulesWithProject(int __currentDayOfWeek) {
        List<Schedule> tempList = null;
        try {
            tempList = HelperFactory.getHelper().getScheduleDAO().getSchedulesWithProject(__currentDayOfWeek);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return tempList;
    }

    /**
     * Returns true when the row should be ignored for the given day, either because that day is
     * before activation or because the row was never activated. Example: with day_id_activated
     * 100, day 99 is skipped but day 100 and later are not; with 0, every day is skipped.
     */
    public boolean skipForThisDate(long __day_id) {
        return (__day_id < this.day_id_activated || this.day_id_activated == 0);
    }

}
