/*
 * Reads and updates TaskData rows, which are found by task Id together with report_id, through
 * ORMLite query and update builders.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.TaskData;

public class TaskDataDAO  extends BaseDaoImpl<TaskData, Integer>
{
   public TaskDataDAO(ConnectionSource connectionSource, Class<TaskData> dataClass) throws SQLException 
    {
		super(connectionSource, dataClass);
	}

    /**
     * Every row matching the report and Id gets the new status. reason_id is written only for
     * TASK_STATUS_CANCELED, so any other status leaves the stored reason unchanged. Example:
     * canceled with reason 4 sets both columns, while status 2 with reason 4 changes only status.
     */
    public void updateStatus(long __report_id,long __id,int __status,long __reason_id) throws SQLException 
    {
    	
    	//UPDATE TaskData SET status =  ?[, reason_id =  ?]  WHERE report_id =  ? AND Id =  ?
		UpdateBuilder<TaskData, Integer> updateBuilder = updateBuilder();
		Where<TaskData, Integer>  mWhere = updateBuilder.where();
		mWhere.eq("report_id", __report_id).and().eq("Id", __id);
		updateBuilder.updateColumnValue("status", __status);
		//причина сохраняется только для статуса 6
		if(__status==TaskData.TASK_STATUS_CANCELED)
		{
			updateBuilder.updateColumnValue("reason_id", __reason_id);
		}
		updateBuilder.update();

	}

	   public TaskData getTaskData(long __id, long __report_id) throws SQLException 
	    {
			QueryBuilder<TaskData, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq("Id", __id).and().eq("report_id", __report_id);
			PreparedQuery<TaskData> preparedQuery = queryBuilder.prepare(); 
			List<TaskData> list=this.query(preparedQuery);

			// Null is returned both when no row exists and when several rows share this Id and
			// report.
			TaskData taskData=(list.size()==1)?list.get(0):null;
			
			return taskData;

	  }


	   public List<TaskData> getTaskData(long __report_id) throws SQLException 
	   {
			QueryBuilder<TaskData, Integer> queryBuilder = queryBuilder();
			// Returns all task rows of the report, or an empty list when there are none.
			queryBuilder.where().eq("report_id", __report_id);	
			PreparedQuery<TaskData> preparedQuery = queryBuilder.prepare(); 
			List<TaskData> list=this.query(preparedQuery);
			return list;

	  }   

	   
}
