/*
 * Keeps an ORMLite row for one visit to an outlet on a given day, and lets visits appear in the
 * app's custom list through ObjectOfCustomList. Static finders and instance updaters delegate to
 * the visit DAO from HelperFactory, and each SQLException is logged under "BASE" and swallowed.
 * Most updaters first change fields in memory and then call updateVisit, which rewrites a fixed
 * set of columns for the row with this Id. The cancel reason is written by its own DAO call.
 * getCopy builds a new visit under a fresh Id, copies its projects and inserts it.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;

import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "Visit")
public class Visit implements ObjectOfCustomList {
	
	public static final int STATUS_NONE = 0;
	public static final int STATUS_PERFORMED = 100;
	public static final int STATUS_COMPLETE = 101;
	public static final int STATUS_SENT = 102;
	
	/**
	 * colorOfBackground compares send_error_id to this -1 value; any other value turns the row
	 * red.
	 */
	public static final long SEND_ERROR_NONE = -1l;
	
	public static final int SEND_ERROR_COMMON = 1000;
	
	/**
	 * Column names for DAO queries; ORMLite derives column names from field names here, so each
	 * string must equal its field's name.
	 */
	public static final String ID_FIELD_NAME = "Id";
	public static final String OUTLET_ID_FIELD_NAME = "outlet_id";
	public static final String DAY_ID_FIELD_NAME = "day_id";	
	public static final String STATUS_FIELD_NAME = "status";
	public static final String IS_COPY_FIELD_NAME = "isCopy";
	public static final String VISIT_ID_FROM_SERVER_FIELD_NAME = "visit_id_from_server";
	public static final String CANCEL_REASON_ID_FIELD_NAME = "visit_cancel_reason_id";
	public static final String START_VISIT_DATE_FIELD_NAME = "start_visit_date";
	public static final String CLOSE_VISIT_DATE_FIELD_NAME = "close_visit_date";
	public static final String NOT_COMPLETE_CATEGORY_ID_FIELD_NAME = "notCompleteCategoryId";
	public static final String LOCATION_STR_FIELD_NAME = "locationSTR";
	public static final String LOCATION_CLOSE_STR_FIELD_NAME = "locationCloseSTR";
	public static final String PHOTO_REASON_ID_FIELD_NAME = "photo_reason_id";
	public static final String INDEX_FIELD_NAME = "index";
	public static final String SEND_ERROR_ID_FIELD_NAME = "send_error_id";
	
	/**
	 * Not declared as an ORMLite id field, so the database does not generate it; getCopy assigns
	 * it from SharedFunctions.getNextUnicNumber.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long Id;
	@DatabaseField(dataType = DataType.LONG)
	public long time;
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long outlet_id;
	@DatabaseField(dataType = DataType.STRING)
	public String outlet_name;
	@DatabaseField(dataType = DataType.STRING)
	public String outlet_address;
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long day_id;
	@DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
	public int status = STATUS_NONE;
	@DatabaseField(dataType = DataType.INTEGER)
	public int dayOfWeek;
	@DatabaseField(dataType = DataType.INTEGER)
	public int index;
	@DatabaseField(dataType = DataType.STRING)
	public String outlet_presentation;
	@DatabaseField(dataType = DataType.STRING)
	public String group_name;
	/**
	 * This and the following id and date fields start at -1 until a value is set.
	 */
	@DatabaseField(dataType = DataType.LONG)
	public long notCompleteCategoryId = -1;
	@DatabaseField(dataType = DataType.LONG)
	public long visit_cancel_reason_id = -1;
	@DatabaseField(dataType = DataType.BOOLEAN)
	public boolean isCopy = false;
	@DatabaseField(dataType = DataType.LONG)
	public long visit_id_from_server = -1;
	@DatabaseField(dataType = DataType.LONG)
	public long start_visit_date = -1;
	@DatabaseField(dataType = DataType.LONG)
	public long close_visit_date = -1;
	@DatabaseField(dataType = DataType.LONG)
	public long photo_reason_id = -1;
	@DatabaseField(dataType = DataType.STRING)
	public String locationSTR;
	@DatabaseField(dataType = DataType.STRING)
	public String locationCloseSTR;
	
	@DatabaseField(dataType = DataType.LONG)
	public long send_error_id = SEND_ERROR_NONE;
	
	/**
	 * Copies outlet, day, timing and display fields only; status, server id, dates, cancel and
	 * photo reasons and send error keep their defaults, and isCopy is set to true.
	 */
	public Visit getCopy() {
		Visit visit = new Visit();
		visit.Id = SharedFunctions.getNextUnicNumber();
		visit.outlet_id = outlet_id;
		visit.day_id = day_id;
		visit.time = time;
		visit.outlet_name = outlet_name;
		visit.outlet_presentation = outlet_presentation;
		visit.group_name = group_name;
		visit.dayOfWeek = dayOfWeek;
		visit.outlet_address = outlet_address;
		visit.time = time;
		visit.index = index;
		visit.group_name = group_name;
		visit.isCopy = true;
		// Projects are read by the original visit's Id and recreated against the copy before the
		// copy's own row is inserted.
		List<ProjectOfVisit> projectOfVisits = ProjectOfVisit.getProjectsOfVisit(Id);
		for (ProjectOfVisit projectOfVisit : projectOfVisits) {
			projectOfVisit.createCopyForVisit(visit);
		}
		// The insert result is ignored, so the copy is returned even if it was not stored.
		visit.createRecordInBase();
		return visit;
	}
	
	/**
	 * Empty or null parts are skipped; outlet_id 42, group "North", address "Main St" gives "(42),
	 * North, Main St", and with both parts empty it gives "(42)".
	 */
	public String outlet_presentation_and_address() {
		String str= "(" + String.valueOf(outlet_id) + ")";
		if ((group_name != null) && (group_name.length() > 0)) {
			str = str + ", " + group_name;
		}
		if ((outlet_address != null) && (outlet_address.length() > 0)) {
			str = str + ", " + outlet_address;
		}
		return str;
	}
	
	/**
	 * Keeps the leading separator: group "North" and address "Main St" give ", North, Main St",
	 * and with both parts empty it gives "".
	 */
	public String outlet_presentation_and_address_without_id() {
		String str= "";
		if ((group_name != null) && (group_name.length() > 0)) {
			str = str + ", " + group_name;
		}
		if ((outlet_address != null) && (outlet_address.length() > 0)) {
			str = str + ", " + outlet_address;
		}
		return str;
	}
	
	/**
	 * Returns false only when the insert throws SQLException.
	 */
	public Boolean createRecordInBase() {
		Boolean result = true;
		try {
			HelperFactory.getHelper().getVisitDAO().create(this);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return result;
	}
	
	public static List<Visit> getNotCompleteVisits(long __day_id) {
		List<Visit> notCompleteVisits = null;
		try {
			notCompleteVisits = HelperFactory.getHelper().getVisitDAO().getNotCompleteVisits(__day_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return notCompleteVisits;
	}
	
	/**
	 * The exclusion list goes to the DAO unchanged; null comes back on a query error.
	 */
	public static List<Visit> getCompleteVisits(long __day_id, List<Visit> __excludeVisits) {
		List<Visit> completeVisits = null;
		try {
			completeVisits = HelperFactory.getHelper().getVisitDAO().getCompleteVisits(__day_id, __excludeVisits);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return completeVisits;
	}
	
	public static Visit getBeganAndNotCompleteVisit() {
		Visit beganAndNotCompleteVisit = null;
		try {
			beganAndNotCompleteVisit = HelperFactory.getHelper().getVisitDAO().getBeganAndNotCompleteVisit();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return beganAndNotCompleteVisit;
	}
	
	public static List<Visit> getCompleteAndNotSendVisits() {
		List<Visit> completeAndNotSendVisits = null;
		try {
			completeAndNotSendVisits = HelperFactory.getHelper().getVisitDAO().getCompleteAndNotSendVisits();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return completeAndNotSendVisits;
	}
	
	/**
	 * Writes status, server id, not-complete category, start and close dates, both locations,
	 * photo reason and send error for this Id; outlet fields and the cancel reason are not part of
	 * this write.
	 */
	public void updateVisit() {
		try {
			HelperFactory.getHelper().getVisitDAO().updateStatus(Id, status, visit_id_from_server, notCompleteCategoryId, start_visit_date, close_visit_date, locationSTR, photo_reason_id, send_error_id, locationCloseSTR);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
	}
	
	public void cancelWithReasonID(long __reason_id) {
		// Set before the write, so the in-memory value changes even if the database update fails.
		visit_cancel_reason_id = __reason_id;
		try {
			HelperFactory.getHelper().getVisitDAO().updateCancelReasonID(Id, visit_cancel_reason_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
	}
	
	public static Visit getVisitById(long __visit_id) {
		Visit visitById = null;
		try {
			visitById = HelperFactory.getHelper().getVisitDAO().getVisitById(__visit_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return visitById;
	}

	@Override
	public String titleOfItem() {
		return outlet_presentation_and_address();
	}

	/**
	 * The list's second column shows the numeric day_id.
	 */
	@Override
	public String valueOfSecondColumn() {
		return String.valueOf(day_id);
	}

	/**
	 * None of these list hooks filter: the id is null, and each check returns false for any input,
	 * so a visit never matches a filter, checkbox or barcode and has no tree children.
	 */
	@Override
	public Long getIdForFilterType(int __type) {
		return null;
	}
	
	@Override
	public boolean checkFilterByCheckBoks(boolean __checkBoxCheked) {
		return false;
	}
	
	@Override
	public boolean checkBarcode(Result __scannerResult) {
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
	public Integer colorOfBackground() {
		// Null leaves the list's default background; a red resource colour is used only when
		// send_error_id is not SEND_ERROR_NONE.
		Integer color = null;
		if (send_error_id != SEND_ERROR_NONE) {
			color = SharedFunctions.getContext().getResources().getColor(R.color.dRed);
		}
		return color;
	}

	/**
	 * Skips the database write when the server id is unchanged.
	 */
	public void updateVisitIdFromServer(long __visit_id_fromServer) {
		if (visit_id_from_server != __visit_id_fromServer) {
			visit_id_from_server = __visit_id_fromServer;
			updateVisit();
		}
	}
	
	public static Visit getNotCompleteCopyOfVisit(Visit __visit) {
		Visit notCompleteCopyOfVisit = null;
		try {
			notCompleteCopyOfVisit = HelperFactory.getHelper().getVisitDAO().getNotCompleteCopyOfVisit(__visit);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return notCompleteCopyOfVisit;
	}
	
	/**
	 * Writes on every call, even when the values are unchanged, unlike the close-date and
	 * server-id updaters.
	 */
	public void updateStartVisitDate(long __start_visit_date, String __locationSTR, long __photo_reason_id) {
		start_visit_date = __start_visit_date;
		locationSTR = __locationSTR;
		photo_reason_id = __photo_reason_id;
		updateVisit();
	}
	
	/**
	 * Writes only when the close date actually changes.
	 */
	public void updateCloseVisitDate(long __close_visit_date) {
		if (close_visit_date != __close_visit_date) {
			close_visit_date = __close_visit_date;
			updateVisit();
		}
	}
	
	/**
	 * Stores the closing location string and rewrites the whole updatable column set on every
	 * call.
	 */
	public void updateCloselocation(String __location) {
		locationCloseSTR = __location;
		updateVisit();
	}

}
