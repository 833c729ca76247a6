/*
 * Persists a comment's per-report progress in the CommentData table and overrides updateStatus, so
 * each forward step or cancel from AbstractTaskData is written through the CommentData DAO.
 * Lookups by comment and report, or by report alone, return null when the query fails.
 * statusForServer reduces the status ladder to three codes for the server.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "CommentData")
public class CommentData extends AbstractTaskData {

	@Override
	public Boolean createRecordInBase() {
		Boolean result = true; 
		try {
			HelperFactory.getHelper().getCommentDataDAO().create(this);
			Log.d("LOG_TASK", "created CommentData:" + this.toString());
		} catch (SQLException e) {
			result = false;
			Log.e("LOG_TASK", "error created CommentData: " + this.toString() + " e: " + e.toString());
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return result;
	}
	
	/**
	 * Writes status and reason_id to the row keyed by report_id and Id; failures are only logged,
	 * so the in-memory status can run ahead of the stored one.
	 */
	@Override
	public void updateStatus() {
		try {
			HelperFactory.getHelper().getCommentDataDAO().updateStatus(this.report_id, this.Id, this.status, this.reason_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
	}
	
	static public CommentData getCommentData(long __id, long __report_id) {
		CommentData commentData = null; 
		try {
			commentData = HelperFactory.getHelper().getCommentDataDAO().getCommentData(__id, __report_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return commentData;
	}

	static public List<CommentData> getCommentData(long __report_id) {
		List<CommentData> comments = null; 
		try {
			comments = HelperFactory.getHelper().getCommentDataDAO().getCommentData(__report_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return comments;
	}
	
		
	/**
	 * Every step before completion, including viewed or photo taken, is reported as -1.
	 */
	@Override
	public int statusForServer() {
		// выполнено - 1, отменено - 0, иначе - -1
		int result_status;
		switch (status) {
		case TASK_STATUS_COMPLETED:
			result_status = 1;
			break;
		case TASK_STATUS_CANCELED:
			result_status = 0;
			break;
		default:
			result_status = -1;
			break;
		}
		return result_status;
	}
}
