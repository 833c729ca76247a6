/*
 * Reads and writes TaskIndicatorData rows, each holding a string value for a task, indicator and
 * report. Rows are selected by task_id and report_id, and optionally by indicator_id, through
 * ORMLite builders.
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

import su.lanleto.maxgroup.merchandiser2.base.tables.TaskIndicatorData;

public class TaskIndicatorDataDAO extends BaseDaoImpl<TaskIndicatorData, Integer>
{

   public TaskIndicatorDataDAO(ConnectionSource connectionSource, Class<TaskIndicatorData> dataClass) throws SQLException 
    {
		super(connectionSource, dataClass);
	}

   public List<TaskIndicatorData> getTaskIndicatorData(long __task_id, long __indicator_id, long __report_id) throws SQLException 
   {
		QueryBuilder<TaskIndicatorData, Integer> queryBuilder = queryBuilder();
		
		Where<TaskIndicatorData, Integer>  mWhere = queryBuilder.where();
	    mWhere.eq("task_id", __task_id).and().eq("report_id", __report_id);
	    
	    //отрицательный __indicator_id - все показатели задания
	    if(__indicator_id>=0) mWhere.and().eq("indicator_id", __indicator_id);
		
		PreparedQuery<TaskIndicatorData> preparedQuery = queryBuilder.prepare(); 
		List<TaskIndicatorData> data=this.query(preparedQuery);	
		
		return data;
	}  

   
   public void updateValue(long __task_id, long __indicator_id, String __value, long __report_id) throws SQLException 
	{

		//UPDATE TaskIndicatorData SET value =  ? WHERE task_id =  ? AND indicator_id =  ? AND report_id =  ?
		UpdateBuilder<TaskIndicatorData, Integer> updateBuilder = updateBuilder();
		Where<TaskIndicatorData, Integer>  mWhere = updateBuilder.where();
		// Changes every row that matches all three ids and does nothing when none match, so it
		// never creates a row.
		mWhere.eq("task_id", __task_id).and().eq("indicator_id", __indicator_id).and().eq("report_id", __report_id);
		updateBuilder.updateColumnValue("value", __value);
		updateBuilder.update();	
	}
	
   /**
    * Gives the same rows as getTaskIndicatorData with a negative indicator id, but takes its
    * arguments in report, task order.
    */
   public List<TaskIndicatorData> getListOfTaskIndicatorData(long __report_id,long __task_id) throws SQLException
   {
	   QueryBuilder<TaskIndicatorData, Integer> queryBuilder = queryBuilder();
		Where<TaskIndicatorData, Integer>  mWhere = queryBuilder.where();
		mWhere.eq("report_id", __report_id).and().eq("task_id", __task_id);	
		PreparedQuery<TaskIndicatorData> preparedQuery = queryBuilder.prepare(); 
		List<TaskIndicatorData> data=this.query(preparedQuery);	

		return data;
   }

   
}
