/*
 * Lists the TaskIndicator rows of one task within one project, using an ORMLite query builder on
 * the inherited BaseDaoImpl.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.TaskIndicator;

public class TaskIndicatorDAO extends BaseDaoImpl<TaskIndicator, Integer>
{

   public TaskIndicatorDAO(ConnectionSource connectionSource, Class<TaskIndicator> dataClass) throws SQLException 
    {
		super(connectionSource, dataClass);
	}

       public List<TaskIndicator> getIndicators(long __project_id,long __task_id) throws SQLException 
   {
		QueryBuilder<TaskIndicator, Integer> queryBuilder = queryBuilder();
		Where<TaskIndicator, Integer>  mWhere = queryBuilder.where();
		// Both ids must match, so a task id paired with another project gives an empty list, not
		// an error.
		mWhere.eq("project_id", __project_id).and().eq("task_id", __task_id);
		PreparedQuery<TaskIndicator> preparedQuery = queryBuilder.prepare(); 
		List<TaskIndicator> indicators=this.query(preparedQuery);
		return indicators;	
    }
   

}
