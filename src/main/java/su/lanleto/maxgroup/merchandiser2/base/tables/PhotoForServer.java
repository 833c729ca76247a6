/*
 * Tracks photos to be sent to a server, one row per photo. Each row is tied to a visit and to a
 * report, task or comment, and holds a category, a local file path and a send status.
 * createReportPhoto creates the record for a report photo with no file path yet, taking its id
 * from SharedFunctions; updateStatus later stores the status and path. typeForServer and
 * indexForServer translate the local type code into the code and shelf index the server expects.
 * DAO calls go through HelperFactory's helper and log database errors instead of throwing,
 * returning null where a value is expected.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Project;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "PhotoForServer")
public class PhotoForServer {

	public static final String ID_FIELD_NAME = "Id";
    public static final String PATH_TO_FILE_FIELD_NAME = "pathToFile";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String REPORT_ID_FIELD_NAME = "report_id";
    public static final String CATEGORY_ID_FIELD_NAME = "category_id";
    public static final String STATUS_FIELD_NAME = "status";
    public static final String TASK_ID_FIELD_NAME = "task_id";
    public static final String COMMENT_ID_FIELD_NAME = "comment_id";
    public static final String VISIT_ID_FIELD_NAME = "visit_id";

    /**
     * Local type codes stored in the type column; the shelf and DMP codes come in pairs, a first
     * and a second.
     */
    public static final int TYPE_PHOTO_OF_SIGNBOARD = 100;
    public static final int TYPE_DMP_1 = 0;
    public static final int TYPE_MAIN_SHELVE_1 = 1;
    public static final int TYPE_DMP_2 = 2;
    public static final int TYPE_MAIN_SHELVE_2 = 3;
    public static final int TYPE_TASK = 4;
    public static final int TYPE_COMMENT = 5;

    /**
     * Send states stored in status; new rows start at STATUS_NONE.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_CREATED = 1;
    public static final int STATUS_SENT = 2;

    /**
     * Codes reported to the server, derived from the local type by typeForServer.
     */
    public static final int TYPE_FOR_SERVER_PHOTO_OF_SIGNBOARD = 0;
    public static final int TYPE_FOR_SERVER_MAIN_REGIMENT = 1;
    public static final int TYPE_FOR_SERVER_DMP = 2;
    public static final int TYPE_FOR_SERVER_FOR_TASK = 3;
    public static final int TYPE_FOR_SERVER_FOR_COMMENT = 4;

	/**
	 * Not generated by the database: callers must assign it, as createReportPhoto does with
	 * SharedFunctions.getNextUnicNumber().
	 */
	@DatabaseField(canBeNull=false, dataType = DataType.LONG)
	public long Id;
	@DatabaseField(dataType = DataType.STRING)
	public String pathToFile;
	@DatabaseField(canBeNull=false, dataType = DataType.INTEGER)
	public int type;
	/**
	 * Defaults to -1 for photos created without a report.
	 */
	@DatabaseField(canBeNull=false, dataType = DataType.LONG)
	public long report_id = -1;
	@DatabaseField(dataType = DataType.LONG)
	public long category_id;
	@DatabaseField(dataType = DataType.INTEGER)
	public int status = STATUS_NONE;
    /**
     * Set to -1 by createReportPhoto for photos not tied to a task; comment_id below follows the
     * same rule for comments.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long task_id;
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long comment_id;
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long visit_id;

	public PhotoForServer() {
	
	}
	
	public Boolean createRecordInBase() {
        Boolean result = true;
        try {
            HelperFactory.getHelper().getPhotoForServerDAO().create(this);
        } catch (SQLException e) {
        	result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }

	/**
	 * Finds one photo by report, type, category and status through the DAO; null on a database
	 * error.
	 */
	public static PhotoForServer getPhotoForServer(long __report_id, int __type, SKUcategory __category, int __status) {
		
		PhotoForServer photoForServer = null;
		try {
			photoForServer = HelperFactory.getHelper().getPhotoForServerDAO().getPhotoForServer(__report_id, __type, __category, __status);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return photoForServer;
	}

	public static List<PhotoForServer> getPhotoForServerByStatus(long __visit_id, long __report_id, long __status) {
		List<PhotoForServer> photoForServerList = null;
		try {
			photoForServerList = HelperFactory.getHelper().getPhotoForServerDAO().getPhotoForServerByStatus(__visit_id, __report_id, __status);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return photoForServerList;
	}

	/**
	 * Writes this object's status and pathToFile to the row with its Id, so both fields should be
	 * set before calling.
	 */
	public void updateStatus() {

		try {
			HelperFactory.getHelper().getPhotoForServerDAO().updateStatus(Id, status, pathToFile);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
	}

	/**
	 * Same update addressed by visit, report, category and type instead of by Id, for callers that
	 * hold no loaded object.
	 */
	public static void updateStatus(long __currentVisit_id, long __currentReport_id, long __currentCategory_id, int __type, String __pathToFile, int __status) {

		try {
			HelperFactory.getHelper().getPhotoForServerDAO().updateStatus(__currentVisit_id, __currentReport_id, __currentCategory_id, __type, __pathToFile, __status);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
	}

	/**
	 * Example: type 3, TYPE_MAIN_SHELVE_2, gives 1, TYPE_FOR_SERVER_MAIN_REGIMENT, as does type 1;
	 * both DMP types give 2. Any code not listed gives -1.
	 */
	public int typeForServer() {

		switch (type) {
			case TYPE_PHOTO_OF_SIGNBOARD:
				return TYPE_FOR_SERVER_PHOTO_OF_SIGNBOARD;
			case TYPE_MAIN_SHELVE_1:
			case TYPE_MAIN_SHELVE_2:
				return TYPE_FOR_SERVER_MAIN_REGIMENT;
			case TYPE_DMP_1:
			case TYPE_DMP_2:
				return TYPE_FOR_SERVER_DMP;
			case TYPE_TASK:
				return TYPE_FOR_SERVER_FOR_TASK;
			case TYPE_COMMENT:
				return TYPE_FOR_SERVER_FOR_COMMENT;
			default:
				return -1;
		}
	}

	/**
	 * Only shelf and DMP photos have an index: the first of each pair gives 1 and the second gives
	 * 2, so TYPE_DMP_2 gives 2. Signboard, task and comment photos give -1.
	 */
	public int indexForServer() {

		switch (type) {
			case TYPE_MAIN_SHELVE_1:
			case TYPE_DMP_1:
				return 1;
			case TYPE_MAIN_SHELVE_2:
			case TYPE_DMP_2:
				return 2;
			default:
				return -1;
		}
	}

	/**
	 * All photo rows the DAO returns for a visit; null on a database error.
	 */
	public static List<PhotoForServer> getPhotoForServer(long __visit_id) {

		List<PhotoForServer> photoForServer = null;
		try {
			photoForServer = HelperFactory.getHelper().getPhotoForServerDAO().getPhotoForServerByStatus(__visit_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return photoForServer;
	}

	/**
	 * Deletes the local file at pathToFile; the database row is left as it is.
	 */
	public void removeFile() {
		SharedFunctions.removeFile(this.pathToFile);
	}

	/**
	 * Builds and inserts a report photo with a new id, copying the visit and report ids from the
	 * report and the category id from the category. task_id and comment_id are -1, status stays
	 * STATUS_NONE, and the insert result is ignored.
	 */
	public static void createReportPhoto(SKUcategory __skUcategory, Project __project, int __type, Report __report) {

		PhotoForServer photoForServer = new PhotoForServer();
		photoForServer.Id = SharedFunctions.getNextUnicNumber();
		photoForServer.visit_id = __report.visit_id;
		photoForServer.task_id = -1;
		photoForServer.comment_id = -1;
		photoForServer.report_id = __report.Id;
		photoForServer.type = __type;
		photoForServer.category_id = __skUcategory.Id;
		photoForServer.createRecordInBase();
	}

	/**
	 * Returns the category ids the DAO computes for this report; null on a database error.
	 */
	public static List<Long> needPhotoCatIDs(Report __report) {

		List<Long> photoCategories = null;
		try {
			photoCategories = HelperFactory.getHelper().getPhotoForServerDAO().needPhotoCatIDs(__report);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return photoCategories;
	}
}
