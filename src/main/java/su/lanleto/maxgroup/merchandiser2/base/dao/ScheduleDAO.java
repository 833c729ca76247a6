/*
 * Reads Schedule rows through ORMLite, optionally narrowed to one day of the week; everything else
 * comes from the inherited BaseDaoImpl methods.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.Schedule;

public class ScheduleDAO extends BaseDaoImpl<Schedule, Integer>
{
   public ScheduleDAO(ConnectionSource connectionSource, Class<Schedule> dataClass) throws SQLException 
    {
		super(connectionSource, dataClass);
	}

   
   //расписания на день (все, если день равен -1)
   public  List<Schedule> getSchedulesWithProject(int __currentDayOfWeek) throws SQLException 
   { 
		QueryBuilder<Schedule, Integer> queryBuilder = queryBuilder();
	    // Any value other than -1 is matched as is against the day column, and a day with no rows
	    // gives an empty list rather than null.
	    if(__currentDayOfWeek!=-1)
	    {
			queryBuilder.where().eq("day", __currentDayOfWeek);
	    }
		
		PreparedQuery<Schedule> preparedQuery = queryBuilder.prepare();
		List<Schedule> list=this.query(preparedQuery);

		return list;
	}  
   
}
