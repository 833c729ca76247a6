/*
 * Stores per-outlet notes from the server as tasks of type TYPE_COMMENT in the Comment table, with
 * a complete flag and optional photos. Building a Comment from JSON also registers its server
 * images through PhotoFromServer, and createRecordInBase then saves the row. Progress for a given
 * report lives in a separate CommentData record that getData fetches or creates, and photos taken
 * for the note are queued as PhotoForServer rows. Database errors in these methods are logged and
 * turned into false or null results rather than thrown.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "Comment")
public class Comment extends AbstractTask {

	public Comment() {}
	
	static public final String OUTLET_ID_FIELD_NAME = "outlet_id";
	static public final String PROJECT_ID_FIELD_NAME = "project_id";
	static public final String COMPLETE_FIELD_NAME = "complete";

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long outlet_id;

	@DatabaseField(dataType = DataType.LONG)
	public long project_id;
	
	@DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
	public boolean complete;
	
	public Comment(JSONObject __commentJson) {
		super();
		complete = false;
		Id = __commentJson.optLong("id");
		// outlet_id and project_id are read as ints and default to 0 when missing.
		outlet_id = __commentJson.optInt("outlet_id");
		text = __commentJson.optString("note");
		project_id = __commentJson.optInt("project_id");
		
		// Only the strings "1" and "true" set photo_required; anything else, including a missing
		// key, leaves it false.
		String photo_required_str = __commentJson.optString("photo_required");
		if (photo_required_str != null)
		if (photo_required_str.equals("1") || photo_required_str.equals("true")) {
			photo_required = true;
		} else {
			photo_required = false;
		}
		JSONArray images = __commentJson.optJSONArray("note_images");
		if (images != null) {
			String guid = null;
			for (int idx = 0; idx < images.length(); ++idx) {
				guid = images.optString(idx);
				// Each image guid is registered while the comment is still being constructed,
				// before its own row is created.
				PhotoFromServer.create(this, guid);
			}
		}
	}

	@Override
	public Boolean createRecordInBase() {
		Boolean result = true;
		try {
			HelperFactory.getHelper().getCommentDAO().create(this);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return result;
	}

	/**
	 * Passes the filters straight to the comment DAO and returns its list, or null if the query
	 * failed.
	 */
	static public List<Comment> getComments( long __route_id, Outlet outlet, long __report_id, int limitStatusOfTask, long __project_id) {
		List<Comment> comments = null; 
		try {
			comments = HelperFactory.getHelper().getCommentDAO().getComments( __route_id, outlet, __report_id, limitStatusOfTask, __project_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return comments;
	}
	
	
	/**
	 * Fetches this comment's progress record for the given report; when none exists, it creates
	 * and stores a new one with the comment's Id, status OPENED and reason -1.
	 */
	@Override
	public AbstractTaskData getData(long __report_id) {
		CommentData commentData = CommentData.getCommentData(this.Id, __report_id);
		if (commentData == null) { 
			commentData = new CommentData();
			commentData.Id = this.Id;
			commentData.report_id = __report_id;
			commentData.createRecordInBase();
		}
		return commentData;
	}
	
	@Override
	public void hasBeenPerformed() {
		// The flag is set in memory first, so it stays true on this object even if the DAO write
		// fails.
		complete = true;
		try {
			HelperFactory.getHelper().getCommentDAO().hasBeenPerformed(this);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}		
	}
	
	/**
	 * Queues the photo file for upload as a new PhotoForServer row tied to this comment, the visit
	 * and the report, with status CREATED and category -1L.
	 */
	@Override
	public void savePhotoForTask(File __file, Visit __visit, Report __report) {
		PhotoForServer photoForServer = new PhotoForServer();
		photoForServer.Id = SharedFunctions.getNextUnicNumber();
		photoForServer.visit_id = __visit.Id;
		photoForServer.comment_id = this.Id;
		photoForServer.report_id = __report.Id;
		photoForServer.type = PhotoForServer.TYPE_COMMENT;
		photoForServer.pathToFile = __file.getPath();
		photoForServer.status = PhotoForServer.STATUS_CREATED;
		photoForServer.category_id = -1L;
		photoForServer.createRecordInBase();
	}
	
	@Override
	public int getType() {
		return AbstractTask.TYPE_COMMENT;
	}

}
