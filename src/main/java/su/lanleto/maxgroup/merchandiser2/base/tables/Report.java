/*
 * Holds one report of a project within a visit: its status in the flow from none through began and
 * complete to sent, a skip result, reasons for not completing, start and close times, and whether
 * its photo objects exist, stored through ORMLite. Instance methods change fields in memory and
 * then write them through DAO update calls keyed by visit_id and Id. The start and close helpers
 * only set the timestamps, leaving the database write to a later updateStatus. Static helpers
 * fetch reports by visit, by project and schedule, or by status, and the class also serves as a
 * MessageItem titled with the project name.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.CustomLocalTime;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Project;
import su.lanleto.maxgroup.merchandiser2.message.MessageItem;

@DatabaseTable(tableName = "Report")
public class Report implements MessageItem{

    public static final String ID_FIELD_NAME = "Id";
    public static final String PROJECT_FIELD_NAME = "project_id";
    public static final String SCHEDULE_FIELD_NAME = "schedule_id";
    public static final String VISIT_ID_FIELD_NAME = "visit_id";
    public static final String START_REPORT_DATE_FIELD_NAME = "start_report_date";
    public static final String CLOSE_REPORT_DATE_FIELD_NAME = "close_report_date";
    public static final String STATUS_FIELD_NAME = "status";
    public static final String DONT_COMPLETE_STATUS_ID_1_FIELD_NAME = "dont_complete_id_1";
    public static final String DONT_COMPLETE_STATUS_ID_2_FIELD_NAME = "dont_complete_id_2";
    public static final String DONT_COMPLETE_STATUS_ID_3_FIELD_NAME = "dont_complete_id_3";
    public static final String MATRIX_ID_FIELD_NAME = "matrix_id";
    public static final String REPORT_ID_FROM_SERVER_FIELD_NAME = "report_id_from_server";
    public static final String RES_SKIP_FIELD_NAME = "res_skip";
    public static final String PHOTOS_OBJECTS_CREATED_FIELD_NAME = "photos_objects_created";


    /**
     * Status codes rise as a report moves forward: none, began, complete, then sent without or
     * with photos; status queries pair one wanted status with one excluded status.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_BEGAN = 1;
    public static final int STATUS_COMPLETE = 2;
    public static final int STATUS_SENT_ONLY_REPORT = 3;
    public static final int STATUS_SENT_REPORT_AND_PHOTO = 4;

    /**
     * res_skip starts at RES_SKIP_NONE and is written together with the other status fields by
     * updateStatus.
     */
    public static final byte RES_SKIP_NONE = 0;
    public static final byte RES_SKIP_YES = 1;
    public static final byte RES_SKIP_NO = 2;

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// structure
	
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long Id;

	@DatabaseField(canBeNull = false , dataType = DataType.STRING)
	public String project_name;

    @DatabaseField(canBeNull = false , dataType = DataType.BOOLEAN)
    public boolean delivered = false;
	
	@DatabaseField(dataType = DataType.LONG)
	public long schedule_id;
	
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long visit_id;

	/**
	 * This and the other id and date fields below start at -1 until a value is set.
	 */
	@DatabaseField(dataType = DataType.LONG)
	public long project_id = -1;	

	@DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
	public int status = STATUS_NONE;

	@DatabaseField(dataType = DataType.LONG)
	public long dont_complete_id_1 = -1;

	@DatabaseField(dataType = DataType.LONG)
	public long dont_complete_id_2 = -1;

	@DatabaseField(dataType = DataType.LONG)
	public long dont_complete_id_3 = -1;

	@DatabaseField(dataType = DataType.LONG)
	public long report_id_from_server = -1;

    @DatabaseField(dataType = DataType.BYTE)
    public byte res_skip = RES_SKIP_NONE;

    /**
     * Set once createReportPhotosIfNeed has built the photo objects, so they are not created
     * twice.
     */
    @DatabaseField(dataType = DataType.BOOLEAN)
    public boolean photos_objects_created = false;

	@DatabaseField(dataType = DataType.LONG)
	public long start_report_date = -1;
	
	@DatabaseField(dataType = DataType.LONG)
	public long close_report_date = -1;	

	@DatabaseField(dataType = DataType.LONG)
	public long matrix_id = -1;
	
	// end structure
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// functions algorithm

	public void startReportWithoutSaving() throws OfflineSignException {
		// Asks for a time refresh before the stored date-time is read.
		CustomLocalTime.askForFullTimeUpdate();
		// Only the first start is recorded: a date above 0 is kept, so reopening a report does not
		// move its start. Nothing is saved here; updateStatus writes the value.
		if (start_report_date <= 0){
			start_report_date = SharedFunctions.getCurrentDateTimeFromPref();
		}		
	}

	public void closeReportWithoutSaving() throws OfflineSignException {
		try {
			// Stores the current time into preferences first; any failure is printed and ignored,
			// and the close time then comes from the value already stored.
			CustomLocalTime.setCurrentDateTimeToPREF(MerchApplication.getAppContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// As with the start, an existing close date is never overwritten, and nothing is written
		// to the database here.
		if (close_report_date <= 0){
			close_report_date = SharedFunctions.getCurrentDateTimeFromPref();
		}		
	}	
	
	public Boolean createRecordInBase(){
		try {
			// Inserts this report as a new row; returns false after logging on SQLException.
			HelperFactory.getHelper().getReportDAO().create(this);
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			return false;
		}
		return true;
	}
	
	public void updateStatus(){
		try {
			// Writes status, server report id, skip result, photo flag, both dates and matrix id
			// for the row matching visit_id and Id; project_name, delivered and the dont_complete
			// ids are not part of this write.
			HelperFactory.getHelper().getReportDAO().updateStatus(visit_id, Id, status, report_id_from_server, res_skip, photos_objects_created,
                    start_report_date, close_report_date, matrix_id);
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
		}
	}

	public void updateDontCompleteId_1(long __dont_complete_id_1){
		// The database is touched only when the value differs, so setting the same reason twice
		// costs no query; the field in memory is changed even if the write then fails.
		if (__dont_complete_id_1 != dont_complete_id_1){
			dont_complete_id_1 = __dont_complete_id_1;
			try {
				HelperFactory.getHelper().getReportDAO().updateDontCompleteTaskId_1(visit_id, Id, dont_complete_id_1);
			} catch (SQLException e) {
				e.printStackTrace();
				su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			}
		}
	}
	
	public void updateDontCompleteId_2(long __dont_complete_id_2){
		// Same rule as updateDontCompleteId_1, for the second reason column.
		if (__dont_complete_id_2 != dont_complete_id_2){
			dont_complete_id_2 = __dont_complete_id_2;
			try {
				HelperFactory.getHelper().getReportDAO().updateDontCompleteTaskId_2(visit_id, Id, dont_complete_id_2);
			} catch (SQLException e) {
				e.printStackTrace();
				su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			}
		}
	}
	
	public void updateDontCompleteId_3(long __dont_complete_id_3){
		// Same rule as updateDontCompleteId_1, for the third reason column.
		if (__dont_complete_id_3 != dont_complete_id_3){
			dont_complete_id_3 = __dont_complete_id_3;
			try {
				HelperFactory.getHelper().getReportDAO().updateDontCompleteTaskId_3(visit_id, Id, dont_complete_id_3);
			} catch (SQLException e) {
				e.printStackTrace();
				su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			}
		}
	}
	
	public void updateToBeganStatus(){
		// Writes only on a change of status; any other current status, including complete, is
		// replaced by began.
		if (status != STATUS_BEGAN){
			status = STATUS_BEGAN;
			updateStatus();
		}
	}
	
	public void updateToCompleteStatus(){
		// Same check as updateToBeganStatus; updateStatus saves every status field, not just
		// status.
		if (status != STATUS_COMPLETE){
			status = STATUS_COMPLETE;
			updateStatus();
		}
	}	
	
	public static Report getBeganAndNotCompleteReport(long __visit_id){
		// Asks for began reports of the visit with complete excluded; a result counts only when
		// exactly one report matches, so zero or several give null.
		List<Report> list = getReportsByStatus(__visit_id, STATUS_BEGAN, STATUS_COMPLETE);
		if (list.size() != 1){
			return null;
		}
		return list.get(0);
	}
	
	public static List<Report> getNoneReports(long __visit_id){
		// -1 is passed as the excluded status, a value no status constant uses.
		return getReportsByStatus(__visit_id, STATUS_NONE, -1);
	}	
	
	public static List<Report> getCompleteAndNotSentReports(long visit_id){
		// Complete reports of the visit, with sent-with-photos passed as the status to exclude.
		return getReportsByStatus(visit_id, STATUS_COMPLETE, STATUS_SENT_REPORT_AND_PHOTO);
	}

	public static List<Report> getReportsByStatus(long __visit_id, int __status, int __not_status){
		List<Report> list = null;
		try {
			// Null comes back on SQLException.
			list = HelperFactory.getHelper().getReportDAO().getReportsByStatus(__visit_id, __status, __not_status);
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
		}
		return list;
	}
	
	public static List<Report> getReports(long __visit_id){
		List<Report> list = null;
		try {
			// Every report of the visit as the DAO returns them; null if the query fails.
			list = HelperFactory.getHelper().getReportDAO().getReports(__visit_id);
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
		}
		return list;		
	}

	public static Report getReport(long __visit_id, long __project_id, long __schedule_id){
		Report report = null;
		try {
			// Looks up the report for this visit, project and schedule; null if the query fails.
			report = HelperFactory.getHelper().getReportDAO().getReport(__visit_id, __project_id, __schedule_id);
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
		}
		return report;
	}

    public static boolean existReports(){
        boolean exist = false;
        try {
            // A failed query reads as no reports.
            exist = HelperFactory.getHelper().getReportDAO().existReports();
        } catch (SQLException e) {
            e.printStackTrace();
            su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
        }
        return exist;
    }

	// end functions algorithm
	///////////////////////////////////////////////////////////////////////////////////////////////

    // message interface functon

    @Override
    public String titleOfItem() {
        // The project name serves as the item's title.
        return project_name;
    }

    public void createReportPhotosIfNeed(List<SKUcategory> __listOfSKUcategory, Project __project){
        // The flag makes this run once per report: later calls return at once, even if the
        // project's photo settings have changed.
        if (photos_objects_created){
            return;
        }
        for (SKUcategory skuCategory : __listOfSKUcategory){
            // For each category one photo object is made per photo kind the project requires, so
            // two categories with all four kinds required give eight.
            if (__project.photo_required_DMP_first){
                PhotoForServer.createReportPhoto(skuCategory, __project, PhotoForServer.TYPE_DMP_1, this);
            }
            if (__project.photo_required_DMP_second){
                PhotoForServer.createReportPhoto(skuCategory, __project, PhotoForServer.TYPE_DMP_2, this);
            }
            if (__project.photo_required_Main_first){
                PhotoForServer.createReportPhoto(skuCategory, __project, PhotoForServer.TYPE_MAIN_SHELVE_1, this);
            }
            if (__project.photo_required_Main_second){
                PhotoForServer.createReportPhoto(skuCategory, __project, PhotoForServer.TYPE_MAIN_SHELVE_2, this);
            }
        }
        // The flag is set and saved even when the category list is empty, so no photos are made
        // later for this report.
        photos_objects_created = true;
        updateStatus();
    }
}
