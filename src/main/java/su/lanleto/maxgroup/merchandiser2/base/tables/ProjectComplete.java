/*
 * Keeps a per-day record of whether a project has been completed, as rows of project id, day id
 * and a status byte stored through ORMLite. Rows start as not complete, can be switched to
 * complete by project and day, and are removed by age, by status, or singly while still not
 * complete. The hasProject queries ask the DAO about a day range, passing STATUS_ANY when the
 * caller does not ask for completed rows only. SQL errors are logged and swallowed, so queries
 * fall back to false and writes do nothing.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.dao.ProjectCompleteDAO;

@DatabaseTable(tableName = "ProjectComplete")
public class ProjectComplete {

	public static final String STATUS_FIELD_NAME = "status";
	public static final String PROJECT_ID_FIELD_NAME = "project_id";
	public static final String DAY_ID_FIELD_NAME = "day_id";

	/**
	 * In this class rows are only given the first two values; STATUS_ANY is used solely as a query
	 * argument.
	 */
	public static final byte STATUS_NOT_COMPLETE = 0;
	public static final byte STATUS_COMPLETE = 1;
	public static final byte STATUS_ANY = 100;

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// structure
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long project_id;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long day_id;

	@DatabaseField(canBeNull = false, dataType = DataType.BYTE)
	public byte status;	

	// end structure
	//////////////////////////////////////////////////////////////////////////////////////////////////


	//////////////////////////////////////////////////////////////////////////////////////////////////
	// functions algorithm

	public ProjectComplete(){
		// New rows begin not complete; setCompleteProject changes the status later.
		status = STATUS_NOT_COMPLETE;
	}

	public Boolean createRecordInBase(){
		try {
			// Inserts this object as a new row; returns false after logging on SQLException.
			HelperFactory.getHelper().getProjectCompleteDAO().create(this);			
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			return false;
		}
		return true;
	}

    public static void removeOldRecords() throws OfflineSignException {
        // getDayId can throw OfflineSignException, which leaves the method before anything is
        // deleted.
        long current_day_id = SharedFunctions.getDayId();
		try {
            ProjectCompleteDAO projectCompleteDAO = HelperFactory.getHelper().getProjectCompleteDAO();
            DeleteBuilder<ProjectComplete, Integer> deleteBuilder = projectCompleteDAO.deleteBuilder();
			// Keeps the current day and the 31 days before it: with current day 500 the cutoff is
			// 469, so rows with day_id 468 or lower are deleted and 469 to 500 stay.
			deleteBuilder.where().lt(ProjectComplete.DAY_ID_FIELD_NAME, current_day_id - 31);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			return;
		}
	}

	public static void removeNotCompleteRecords(){
		try {
            ProjectCompleteDAO projectCompleteDAO = HelperFactory.getHelper().getProjectCompleteDAO();
            DeleteBuilder<ProjectComplete, Integer> deleteBuilder = projectCompleteDAO.deleteBuilder();
			// Deletes not-complete rows for every project and day at once; completed rows are
			// kept.
			deleteBuilder.where().eq(STATUS_FIELD_NAME, STATUS_NOT_COMPLETE);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			return;
		}
	}

	private static boolean hasProject(long __project_id, long __begin, long __end, byte __status){
		boolean has_project = false;
		try {
			// On SQLException has_project stays false, so an error reads the same as no matching
			// row.
			has_project = HelperFactory.getHelper().getProjectCompleteDAO().hasProject(__project_id, __begin, __end, __status);
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
		}
		return has_project;		
	}


	public static boolean hasCompleteProject(long __project_id, long __begin, long __end){
		return hasProject(__project_id, __begin, __end, STATUS_COMPLETE);	
	}

	public static boolean hasProject(long __project_id, long __begin, long __end){
		return hasProject(__project_id, __begin, __end, STATUS_ANY);
	}

	public static void setCompleteProject(long __project_id, long __day_id){
		try {
			// The DAO sets the status for this project and day; if the query fails the error is
			// only logged and the caller is not told.
			HelperFactory.getHelper().getProjectCompleteDAO().updateStatus(__project_id, __day_id, STATUS_COMPLETE);
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
		}
	}

	public static void removeNotCompleteRecord(long __project_id, long __day_id){
		try {
            ProjectCompleteDAO projectCompleteDAO = HelperFactory.getHelper().getProjectCompleteDAO();
            DeleteBuilder<ProjectComplete, Integer> deleteBuilder = projectCompleteDAO.deleteBuilder();
			// All three conditions must match, so a row already marked complete for this project
			// and day is never removed here.
			deleteBuilder.where().eq(ProjectComplete.STATUS_FIELD_NAME, ProjectComplete.STATUS_NOT_COMPLETE)
					.and().eq(ProjectComplete.PROJECT_ID_FIELD_NAME, __project_id)
					.and().eq(ProjectComplete.DAY_ID_FIELD_NAME, __day_id);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			return;
		}		
	}
	// end functions algorithm
	///////////////////////////////////////////////////////////////////////////////////////////////

}
