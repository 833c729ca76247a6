/*
 * Builds one raw SQL query that lists the tasks of one type still open for an outlet and report,
 * and maps each row into a Task by column position. The input values are passed to
 * CustomLogException.PrintToLog before the query is built. If building fails with a
 * NullPointerException, the details are logged again and rethrown as a new NullPointerException
 * that carries them in its message.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.base.tables.Outlet;
import su.lanleto.maxgroup.merchandiser2.base.tables.Task;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;

public class TaskDAO  extends BaseDaoImpl<Task, Integer>
{

    //конструктор
	   public TaskDAO(ConnectionSource connectionSource, Class<Task> dataClass) throws SQLException 
	    {
			super(connectionSource, dataClass);
		}

	   /**
	    * __idOfProjects is pasted in as the body of an IN list, so it must already be a
	    * comma-separated list of ids.
	    */
	   public List<Task> getTasks(long route_id, int type, Outlet __outlet,String __idOfProjects, 
			   long __report_id, int __limitStatusOfTask, long __current_time_ms) throws SQLException 
	   {

		   CustomLogException.PrintToLog(MerchApplication.getAppContext(), 
				   " Ошибка NullPointerException в методе merchandiser2.base.dao.TaskDAO.getTasks(TaskDAO.java:67) "+
						   " / исх данные для составле1ния query -> / route_id ->"+route_id+" / __outlet ->"+
						   (__outlet!=null?__outlet.toString():null)+" / __idOfProjects ->"+(__idOfProjects!=null?__idOfProjects.toString():null)+
				   		   " / __report_id ->"+__report_id+" / __limitStatusOfTask ->"+__limitStatusOfTask+" / __current_time_ms ->"+
						   __current_time_ms, LogLevel.BASE);
		   
	       String query ="";
	       
	       // __outlet.Id is read inside this try, so a null outlet throws here and is handled by
	       // the catch below.
	       try{
	       
		      // A task is kept when it has the given type, belongs to one of the projects, ends
		      // after __current_time_ms and has no TaskData row for this report with a status at
		      // or above __limitStatusOfTask. For example, with a limit of 3 a task whose data row
		      // has status 2 is still listed, but one with status 5 is not. Tasks with no
		      // OutletOfTask row show at every outlet, and bound tasks show only where a binding
		      // matches this outlet.
		      query="SELECT distinct T.Id, T.project_id, T.text, T.type, T.photo_required FROM task T "+ 

		    		" LEFT JOIN TaskData TD ON  T.Id = TD.Id AND  TD.status>="+__limitStatusOfTask+" AND TD.report_id="+__report_id+
		    		" LEFT JOIN OutletOfTask OT ON  T.Id = OT.task_id"+
		    		" WHERE T.type="+type+" AND T.project_id in ("+__idOfProjects+") AND T.end_date>"+String.valueOf(__current_time_ms)+
		    			" AND TD.Id IS NULL "+
		    			" AND ( OT.outlet_id IS NULL "+
		    			" OR OT.outlet_id="+String.valueOf(__outlet.Id)+" ) "+
		    		" ORDER BY T.Id";   
	       }
	       catch (NullPointerException e)
	       {
			   CustomLogException.PrintToLog(MerchApplication.getAppContext(), 
					   " Ошибка NullPointerException в методе merchandiser2.base.dao.TaskDAO.getTasks(TaskDAO.java:67) "+
							   " / исх данные для составле1ния query -> / route_id ->"+route_id+" / __outlet ->"+
							   (__outlet!=null?__outlet.toString():null)+" / __idOfProjects ->"+(__idOfProjects!=null?__idOfProjects.toString():null)+
					   		   " / __report_id ->"+__report_id+" / __limitStatusOfTask ->"+__limitStatusOfTask+" / __current_time_ms ->"+
							   __current_time_ms+" / query -> " +query + " / Детали ошибки ->"+e.getStackTrace().toString(), LogLevel.BASE);
			   // query is still empty here, because the failing concatenation never completes its
			   // assignment.
			   throw new java.lang.NullPointerException("Ошибка NullPointerException в методе merchandiser2.base.dao.TaskDAO.getTasks(TaskDAO.java:67) "+
					   " / исх данные для составле1ния query -> / route_id ->"+route_id+" / __outlet ->"+
					   (__outlet!=null?__outlet.toString():null)+" / __idOfProjects ->"+(__idOfProjects!=null?__idOfProjects.toString():null)+
			   		   " / __report_id ->"+__report_id+" / __limitStatusOfTask ->"+__limitStatusOfTask+" / __current_time_ms ->"+
					   __current_time_ms+" / query -> " +query + " / Детали ошибки -> "	+ e.getStackTrace().toString());
	       }

	       GenericRawResults<Task> rawResults =
	    		    queryRaw(query, new RawRowMapper<Task>() {
	    		        public Task mapRow(String[] columnNames,
	    		                String[] resultColumns)  
	    		        {
	    		        	Task task = new Task();
	    		        	
	    		        	// Columns are read in SELECT order: Id, project_id, text, type,
	    		        	// photo_required. photo_required becomes true for any value above
	    		        	// zero.
	    		        	for (int count = 0; count < columnNames.length; ++count) 
	    		        	{
	               		    	switch (count)
	               		    	{
		               		    	case 0:
		               		    		task.Id=Long.parseLong(resultColumns[count]); 
		               		    	break;
		               		    	case 1:
		               		    		task.project_id=Long.parseLong(resultColumns[count]);
		               		    	break;
		               		    	case 2:
		               		    		task.text=resultColumns[count]; 
		               		    	break;
		               		    	case 3:
		               		    		task.type=Integer.parseInt(resultColumns[count]);
		               		    	break;
		               		    	case 4:
		               		    		task.photo_required=Integer.parseInt(resultColumns[count])>0;
		               		    	break;
	               		    	}
	               		    }
	    		            return task;
	    		        }
	    		    });	    					  

	       List<Task> listOfTask=rawResults.getResults();
	    return listOfTask;

	   }
	   
}
