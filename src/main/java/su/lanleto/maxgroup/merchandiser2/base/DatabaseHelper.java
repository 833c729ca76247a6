/*
 * Owns the app's single SQLite file through OrmLite. It builds the 30 entity tables when the file
 * is first made, and on every upgrade it drops and rebuilds all of them, whatever the old version.
 * It also hands out one cached DAO per entity, each built on the helper's shared connection
 * source. Two cleanup methods split the data: reference tables are wiped whole with clearTable,
 * while one visit's results are removed row by row through the DAOs by report_id and visit_id.
 * close() shuts the connections and forgets every cached DAO so later getter calls rebuild them.
 */
package su.lanleto.maxgroup.merchandiser2.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.dao.CommentDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.CommentDataDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.ConditionDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.EObjectDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.ImageDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.IndicatorDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.ItemDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.MatrixDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.OOSDataDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.OutletDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.OutletOfTaskDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.PhotoForServerDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.PhotoFromServerDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.ProjectCompleteDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.ProjectDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.ProjectOfVisitDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.ReportDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.RouteDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.SKUDataDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.SKUbrandDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.SKUcategoryDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.SKUflavourDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.SKUsizeDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.ScheduleDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.SkuDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.TaskDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.TaskDataDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.TaskIndicatorDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.TaskIndicatorDataDAO;
import su.lanleto.maxgroup.merchandiser2.base.dao.VisitDAO;
import su.lanleto.maxgroup.merchandiser2.base.tables.Comment;
import su.lanleto.maxgroup.merchandiser2.base.tables.CommentData;
import su.lanleto.maxgroup.merchandiser2.base.tables.EObject;
import su.lanleto.maxgroup.merchandiser2.base.tables.Image;
import su.lanleto.maxgroup.merchandiser2.base.tables.OOSData;
import su.lanleto.maxgroup.merchandiser2.base.tables.Outlet;
import su.lanleto.maxgroup.merchandiser2.base.tables.OutletOfTask;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoForServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoFromServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.ProjectComplete;
import su.lanleto.maxgroup.merchandiser2.base.tables.ProjectOfVisit;
import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.base.tables.Route;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUbrand;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUcategory;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUflavour;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUsize;
import su.lanleto.maxgroup.merchandiser2.base.tables.Schedule;
import su.lanleto.maxgroup.merchandiser2.base.tables.Task;
import su.lanleto.maxgroup.merchandiser2.base.tables.TaskData;
import su.lanleto.maxgroup.merchandiser2.base.tables.TaskIndicator;
import su.lanleto.maxgroup.merchandiser2.base.tables.TaskIndicatorData;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Indicator;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Project;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKU;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKUData;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix.Condition;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix.Item;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix.Matrix;
import su.lanleto.maxgroup.merchandiser2.log.Log;

/**
 * Database helper class used to manage the creation and upgrading of the database.
 */



public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	
	

  // name of the database file
  private static final String DATABASE_NAME = "myappname.db";
  // any time you make changes to your database objects, you may have to increase the database version
  private static final int DATABASE_VERSION = 253;
  private static final int DATABASE_VERSION_WITHOUT_PROJECT_COMPLETE = 223;
  private static final int DATABASE_VERSION_WITHOUT_TASK_INDICATOR = 228;;
  
  
  /**
   * Used only by the create and upgrade error logs; the cleanup methods log under the literal tag
   * BASE instead.
   */
  private static final String TAG = DatabaseHelper.class.getSimpleName();

  /**
   * The null argument selects the default cursor factory. The platform helper compares
   * DATABASE_VERSION with the version stored in the file and calls onCreate for a new file or
   * onUpgrade when the stored number is lower, so raising the constant by one is enough to trigger
   * a full rebuild on the next open.
   */
  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

@Override
public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
	 // These 30 calls cover every entity class that has a DAO getter below. A new entity needs a
	 // line here, a matching dropTable in onUpgrade, a cached field, a getter and a reset in
	 // close(), and, if it should be wiped, a clearTable or delete in the cleanup methods.
	 try {
		 
		 
		 
	        TableUtils.createTable(connectionSource, Route.class);	       
	        TableUtils.createTable(connectionSource, Condition.class);
	        TableUtils.createTable(connectionSource, Indicator.class);
	        TableUtils.createTable(connectionSource, Matrix.class);
	        TableUtils.createTable(connectionSource, Outlet.class);
	        TableUtils.createTable(connectionSource, Project.class);
	        TableUtils.createTable(connectionSource, Schedule.class);
	        TableUtils.createTable(connectionSource, SKU.class);
	        TableUtils.createTable(connectionSource, Item.class);
	        TableUtils.createTable(connectionSource, Task.class);
	        TableUtils.createTable(connectionSource, EObject.class);
	        TableUtils.createTable(connectionSource, SKUcategory.class);
	        TableUtils.createTable(connectionSource, OOSData.class);
	        TableUtils.createTable(connectionSource, Visit.class);
	        TableUtils.createTable(connectionSource, ProjectOfVisit.class);
	        TableUtils.createTable(connectionSource, Report.class);
	        TableUtils.createTable(connectionSource, TaskData.class);
	        TableUtils.createTable(connectionSource, SKUData.class);
	        TableUtils.createTable(connectionSource, PhotoForServer.class);
	        TableUtils.createTable(connectionSource, SKUbrand.class);
	        TableUtils.createTable(connectionSource, SKUflavour.class);
	        TableUtils.createTable(connectionSource, SKUsize.class);
	        TableUtils.createTable(connectionSource, OutletOfTask.class);
	        TableUtils.createTable(connectionSource, ProjectComplete.class);
	        TableUtils.createTable(connectionSource, PhotoFromServer.class);
			TableUtils.createTable(connectionSource, TaskIndicator.class);
			TableUtils.createTable(connectionSource, TaskIndicatorData.class);
	        TableUtils.createTable(connectionSource, Comment.class);
			TableUtils.createTable(connectionSource, CommentData.class);
			TableUtils.createTable(connectionSource, Image.class);
	        
		} catch (SQLException e) {
			// onCreate cannot declare the checked SQLException, so it is logged with the file name
			// and rethrown unchecked; the exception then escapes to whichever call opened the
			// database.
			Log.e(TAG, "error creating DB "+DATABASE_NAME);
	      throw new RuntimeException(e);
		}
	 
	 
		
}

@Override
public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer,
		int newVer) {
	
	// Every upgrade discards all stored data: each table is dropped and onCreate then rebuilds the
	// empty schema. oldVer only appears in the error log, and newVer is not read at all.
	try {
		
        // The true flag makes OrmLite ignore errors from a drop, so a table missing from an older
        // file, for instance one added in a later schema version, does not stop the sequence.
        TableUtils.dropTable(connectionSource, Route.class, true);
        TableUtils.dropTable(connectionSource, Condition.class, true);
        TableUtils.dropTable(connectionSource, Indicator.class, true);
        TableUtils.dropTable(connectionSource, Matrix.class, true);
        TableUtils.dropTable(connectionSource, Outlet.class, true);
        TableUtils.dropTable(connectionSource, Project.class, true);
        TableUtils.dropTable(connectionSource, Schedule.class, true);
        TableUtils.dropTable(connectionSource, SKU.class, true);
        TableUtils.dropTable(connectionSource, Item.class, true);
        TableUtils.dropTable(connectionSource, Task.class, true);
        TableUtils.dropTable(connectionSource, EObject.class, true);
        TableUtils.dropTable(connectionSource, SKUcategory.class, true);
        TableUtils.dropTable(connectionSource, OOSData.class, true);
        TableUtils.dropTable(connectionSource, Visit.class, true);
        TableUtils.dropTable(connectionSource, ProjectOfVisit.class, true);
        TableUtils.dropTable(connectionSource, Report.class, true);
        TableUtils.dropTable(connectionSource, TaskData.class, true);
        TableUtils.dropTable(connectionSource, SKUData.class, true);
        TableUtils.dropTable(connectionSource, PhotoForServer.class, true);
        TableUtils.dropTable(connectionSource, SKUbrand.class, true);
        TableUtils.dropTable(connectionSource, SKUflavour.class, true);
        TableUtils.dropTable(connectionSource, SKUsize.class, true);
        TableUtils.dropTable(connectionSource, OutletOfTask.class, true);
        TableUtils.dropTable(connectionSource, ProjectComplete.class, true);
        TableUtils.dropTable(connectionSource, PhotoFromServer.class, true);
		TableUtils.dropTable(connectionSource, TaskIndicator.class, true);
		TableUtils.dropTable(connectionSource, TaskIndicatorData.class, true);
		TableUtils.dropTable(connectionSource, Comment.class, true);
		TableUtils.dropTable(connectionSource, CommentData.class, true);
		TableUtils.dropTable(connectionSource, Image.class, true);

        // after we drop the old tables, we create the new ones
        onCreate(db, connectionSource);
		
		
	} catch (SQLException e) {
		// Wrapped for the same reason as in onCreate, with oldVer added to the message so the
		// source version of a failed upgrade shows in the log.
		Log.e(TAG, "error upgrading db "+DATABASE_NAME+"from ver "+oldVer);
		throw new RuntimeException(e);
	}
	

	
}

/**
 * Clears reference data and leaves untouched eleven tables: Visit, ProjectOfVisit, Report,
 * TaskData, SKUData, OOSData, TaskIndicatorData, CommentData, PhotoForServer, ProjectComplete and
 * Image.
 */
public void removeNotUserDataWithoutImages() {
	
	// Runs first and outside the try block, so the SQLException handler below does not cover it.
	PhotoFromServer.removeAllRecordsWithoutImages();
	
	
	// Tables are cleared one by one (the route download runs this inside its transaction); an
	// exception stops the sequence, leaves later tables filled, and is only logged.
	try {
		
		
		// clearTable deletes every row but keeps the table and its schema, so the DAOs already
		// cached in this helper stay usable afterwards.
		ConnectionSource connectionSource=getConnectionSource();
		
        TableUtils.clearTable(connectionSource, Route.class);
        TableUtils.clearTable(connectionSource, Condition.class);
        TableUtils.clearTable(connectionSource, Indicator.class);
        TableUtils.clearTable(connectionSource, Matrix.class);
        TableUtils.clearTable(connectionSource, Outlet.class);
        TableUtils.clearTable(connectionSource, Project.class);
        TableUtils.clearTable(connectionSource, Schedule.class);
        TableUtils.clearTable(connectionSource, SKU.class);
        TableUtils.clearTable(connectionSource, Item.class);
        TableUtils.clearTable(connectionSource, Task.class);
        TableUtils.clearTable(connectionSource, EObject.class);
        TableUtils.clearTable(connectionSource, SKUcategory.class);
        TableUtils.clearTable(connectionSource, SKUbrand.class);
        TableUtils.clearTable(connectionSource, SKUflavour.class);
        TableUtils.clearTable(connectionSource, SKUsize.class);
        TableUtils.clearTable(connectionSource, OutletOfTask.class);
        TableUtils.clearTable(connectionSource, PhotoFromServer.class);
		TableUtils.clearTable(connectionSource, TaskIndicator.class);
		TableUtils.clearTable(connectionSource, Comment.class);		
		
	} catch (SQLException e) {
		e.printStackTrace();
		Log.e("BASE", e.toString());
	}
}




/**
 * Deletes one visit and everything recorded under it, keyed by the visit's Id. It removes, in
 * order, the data rows of each of its reports, then the photo files and rows, the reports, the
 * project links and finally the visit row. For a visit with two reports, that is five report_id
 * deletes per report, ten in all, followed by four visit_id deletes.
 */
public void removeUserData(Visit __visit) {
	
	Visit visitCopy = Visit.getNotCompleteCopyOfVisit(__visit);
	if(visitCopy==null){
		visitCopy	=__visit.getCopy();
	}
	
	try {
// The report list is read before any Report row is deleted, because its Ids are the only keys used
// for the five child tables below. A null result skips straight to the photo step.
List<Report> allReports = Report.getReports(__visit.Id);
if(allReports!=null)
for(Report rep:allReports){
	Log.d("LOG_TASK", "delete all TaskData for report_id:"+String.valueOf(rep.Id) +" visit_id:"+String.valueOf(__visit.Id) +" id_from_server:"+String.valueOf(__visit.visit_id_from_server));
	
	// The getters return cached DAOs, so fetching them inside the loop constructs each one only on
	// the first pass.
	TaskDataDAO taskDataRes = getTaskDataDAO();
	DeleteBuilder<TaskData, Integer> delBuilder = taskDataRes.deleteBuilder();
	// Each DeleteBuilder issues one DELETE for all rows whose report_id column equals this
	// report's Id; zero matching rows is not an error.
	delBuilder.where().eq("report_id", rep.Id);
	delBuilder.delete();
	
	CommentDataDAO CommentDataRes = getCommentDataDAO();
	DeleteBuilder<CommentData, Integer> delBuilderCommentData = CommentDataRes.deleteBuilder();
	delBuilderCommentData.where().eq("report_id", rep.Id);
	delBuilderCommentData.delete();
	
	SKUDataDAO skuDataRes = getSKUDataDAO();
	DeleteBuilder<SKUData, Integer> delBuilder4SKUData = skuDataRes.deleteBuilder();
	delBuilder4SKUData.where().eq("report_id", rep.Id);
	delBuilder4SKUData.delete();
	
	OOSDataDAO oosdRes = getOOSDataDAO();
	DeleteBuilder<OOSData, Integer> delBuilder4OOSData = oosdRes.deleteBuilder();
	delBuilder4OOSData.where().eq("report_id", rep.Id);
	delBuilder4OOSData.delete();
	
	TaskIndicatorDataDAO tiRes = getTaskIndicatorDataDAO();
	DeleteBuilder<TaskIndicatorData, Integer> delBuilder4TaskIndicatorData = tiRes.deleteBuilder();
	delBuilder4TaskIndicatorData.where().eq("report_id", rep.Id);
	delBuilder4TaskIndicatorData.delete();
	
	
}

// Files are removed while the PhotoForServer rows for the visit still exist; once the delete below
// runs, nothing in this method can reach those files any more.
List<PhotoForServer> allFiles = PhotoForServer.getPhotoForServer(__visit.Id);
for(PhotoForServer pfs: allFiles){
	pfs.removeFile();
}

	
	PhotoForServerDAO photoforserverRes = getPhotoForServerDAO();
	DeleteBuilder<PhotoForServer, Integer> delBuilderPhoto4Server = photoforserverRes.deleteBuilder();
	// Photos are matched by visit_id rather than by report, so one delete covers every
	// PhotoForServer row of the visit.
	delBuilderPhoto4Server.where().eq("visit_id", __visit.Id);
	delBuilderPhoto4Server.delete();
	
	// Report rows go only after all their child rows, so if an earlier step throws, the reports
	// and the visit row are still present.
	ReportDAO reportRes = getReportDAO();
	DeleteBuilder<Report, Integer> delBuilderReport = reportRes.deleteBuilder();
	delBuilderReport.where().eq("visit_id", __visit.Id);
	delBuilderReport.delete();
	
	ProjectOfVisitDAO povRes = getProjectOfVisitDAO();
	DeleteBuilder<ProjectOfVisit, Integer> delBuilderProjectOfVisit = povRes.deleteBuilder();
	delBuilderProjectOfVisit.where().eq("visit_id", __visit.Id);
	delBuilderProjectOfVisit.delete();
	
	VisitDAO visitRes = getVisitDAO();
	DeleteBuilder<Visit, Integer> delBuilderVisit = visitRes.deleteBuilder();
	// The Visit table is matched on its column named Id, the same value used as visit_id in the
	// tables above, and it is deleted last.
	delBuilderVisit.where().eq("Id", __visit.Id);
	delBuilderVisit.delete();

	 
		
	} catch (SQLException e) {
		// Any SQLException stops the remaining deletes at that point. It is printed and logged
		// under BASE and not rethrown, so the caller gets no sign of a partial delete.
		e.printStackTrace();
		Log.e("BASE", e.toString());
	}
	
	
	return;
	
}


  

/**
 * Drops and recreates all 30 tables through the upgrade path, wiping every row; the 0, 0 versions
 * drive no decision and only reach the error log. getWritableDatabase() opens the file first,
 * which may itself run onCreate or onUpgrade.
 */
public  void recreateAllTables(){
	onUpgrade(getWritableDatabase(), getConnectionSource(),0,0);
}
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  

  // cached DAOs, created lazily
  private RouteDAO			routeDao 			= null;
  /**
   * Each field stays null until its getter first runs and is set back to null by close(), so a
   * getter called after close() builds a fresh DAO from getConnectionSource().
   */
  private ConditionDAO 		conditionDao 		= null;
  private IndicatorDAO 		indicatorDAO 		= null;
  private MatrixDAO 		matrixDAO 			= null;
  private OutletDAO 		outletDAO 			= null;
  private ProjectDAO 		projectDAO 			= null;
  private ScheduleDAO		scheduleDAO 		= null;
  private SkuDAO 			skuDAO 				= null;
  private ItemDAO 			itemDAO 			= null;
  private TaskDAO 			taskDAO 			= null;
  private EObjectDAO 		eobjectDAO 			= null;
  private SKUcategoryDAO 	skucategoryDAO 		= null;
  private OOSDataDAO 		oosdataDAO			= null;
  private VisitDAO 			visitDAO			= null;
  private ProjectOfVisitDAO projectofvisitDAO 	= null;
  private ReportDAO			reportDAO 			= null;
  private TaskDataDAO		taskdataDAO			= null;
  private SKUDataDAO 		skudataDAO 			= null;
  private PhotoForServerDAO photoforferverDAO   = null;
  private SKUbrandDAO 		skubrandDAO 		= null;
  private SKUflavourDAO 	skuflavourDAO 		= null;
  private SKUsizeDAO 		skusizeDAO 			= null;
  private OutletOfTaskDAO 	outletoftaskDAO 	= null;
  private ProjectCompleteDAO projectcompleteDAO = null;
  private PhotoFromServerDAO photofromserverDAO = null;
  private TaskIndicatorDAO	taskindicatorDAO	= null;
  private TaskIndicatorDataDAO	taskindicatordataDAO	= null;
  private CommentDAO		commentDAO	= null;
  private CommentDataDAO		commentdataDAO	= null;
  private ImageDAO		imageDAO	= null;

  
  
  
  
  
  

  
  /**
   * The DAO getters below create the Database Access Object on first use or just give the cached
   * value.
   * 
   * @throws SQLException
   */
  
 
  public RouteDAO getRouteDAO() throws SQLException {
		// getConnectionSource() is the helper's own source, so every DAO built here shares the
		// connections that close() shuts.
		if (routeDao == null) {
			routeDao = new RouteDAO(getConnectionSource(), Route.class);
		}
		return routeDao;
}

  public ConditionDAO getConditionDAO() throws SQLException {
		if (conditionDao == null) {
			conditionDao = new ConditionDAO(getConnectionSource(), Condition.class);
		}
		return conditionDao;
  }
  
  public IndicatorDAO getIndicatorDAO() throws SQLException {
		if (indicatorDAO == null) {
			indicatorDAO = new IndicatorDAO(getConnectionSource(), Indicator.class);
		}
		return indicatorDAO;
  }

  public MatrixDAO getMatrixDAO() throws SQLException {
		if (matrixDAO == null) {
			matrixDAO = new MatrixDAO(getConnectionSource(), Matrix.class);
		}
		return matrixDAO;
}

  public OutletDAO getOutletDAO() throws SQLException {
		if (outletDAO == null) {
			outletDAO = new OutletDAO(getConnectionSource(), Outlet.class);
		}
		return outletDAO;
  }

  public ProjectDAO getProjectDAO() throws SQLException {
		if (projectDAO == null) {
			projectDAO = new ProjectDAO(getConnectionSource(), Project.class);
		}
		return projectDAO;
  }

  public ScheduleDAO getScheduleDAO() throws SQLException {
		if (scheduleDAO == null) {
			scheduleDAO = new ScheduleDAO(getConnectionSource(), Schedule.class);
		}
		return scheduleDAO;
  }

  public SkuDAO getSkuDAO() throws SQLException {
		if (skuDAO == null) {
			skuDAO = new SkuDAO(getConnectionSource(), SKU.class);
		}
		return skuDAO;
  }
  
  public ItemDAO getItemDAO() throws SQLException {
		if (itemDAO == null) {
			itemDAO = new ItemDAO(getConnectionSource(), Item.class);
		}
		return itemDAO;
  }

  public TaskDAO getTaskDAO() throws SQLException {
		if (taskDAO == null) {
			taskDAO = new TaskDAO(getConnectionSource(), Task.class);
		}
		return taskDAO;
  }
  
  public EObjectDAO getEObjectDAO() throws SQLException {
		if (eobjectDAO == null) {
			eobjectDAO = new EObjectDAO(getConnectionSource(), EObject.class);
		}
		return eobjectDAO;
}
  
  public SKUcategoryDAO getSKUcategoryDAO() throws SQLException {
		if (skucategoryDAO == null) {
			skucategoryDAO = new SKUcategoryDAO(getConnectionSource(), SKUcategory.class);
		}
		return skucategoryDAO;
}

  public OOSDataDAO getOOSDataDAO() throws SQLException {
		if (oosdataDAO == null) {
			oosdataDAO = new OOSDataDAO(getConnectionSource(), OOSData.class);
		}
		return oosdataDAO;
  }

  /**
   * removeUserData deletes from the Visit table through this DAO, matching on the column named Id.
   */
  public VisitDAO getVisitDAO() throws SQLException {
		if (visitDAO == null) {
			visitDAO = new VisitDAO(getConnectionSource(), Visit.class);
		}
		return visitDAO;
}

  public ProjectOfVisitDAO getProjectOfVisitDAO() throws SQLException {
		if (projectofvisitDAO == null) {
			projectofvisitDAO = new ProjectOfVisitDAO(getConnectionSource(), ProjectOfVisit.class);
		}
		return projectofvisitDAO;
}
  
  public ReportDAO getReportDAO() throws SQLException {
		if (reportDAO == null) {
			reportDAO = new ReportDAO(getConnectionSource(), Report.class);
		}
		return reportDAO;
}
  
  /**
   * removeUserData fetches this DAO once per report it processes, but only the first call
   * constructs it.
   */
  public TaskDataDAO getTaskDataDAO() throws SQLException {
		if (taskdataDAO == null) {
			taskdataDAO = new TaskDataDAO(getConnectionSource(), TaskData.class);
		}
		return taskdataDAO;
}
  
  
  public SKUDataDAO getSKUDataDAO() throws SQLException {
		if (skudataDAO == null) {
			skudataDAO = new SKUDataDAO(getConnectionSource(), SKUData.class);
		}
		return skudataDAO;
}
  
  /**
   * removeUserData uses this DAO to delete PhotoForServer rows by visit_id after their files have
   * been removed.
   */
  public PhotoForServerDAO getPhotoForServerDAO() throws SQLException {
		if (photoforferverDAO == null) {
			photoforferverDAO = new PhotoForServerDAO(getConnectionSource(), PhotoForServer.class);
		}
		return photoforferverDAO;
}
  
  public SKUbrandDAO getSKUbrandDAO() throws SQLException {
		if (skubrandDAO == null) {
			skubrandDAO = new SKUbrandDAO(getConnectionSource(), SKUbrand.class);
		}
		return skubrandDAO;
}
  
  public SKUflavourDAO getSKUflavourDAO() throws SQLException {
		if (skuflavourDAO == null) {
			skuflavourDAO = new SKUflavourDAO(getConnectionSource(), SKUflavour.class);
		}
		return skuflavourDAO;
}

  public SKUsizeDAO getSKUsizeDAO() throws SQLException {
		if (skusizeDAO == null) {
			skusizeDAO = new SKUsizeDAO(getConnectionSource(), SKUsize.class);
		}
		return skusizeDAO;
}

  public OutletOfTaskDAO getOutletOfTaskDAO() throws SQLException {
		if (outletoftaskDAO == null) {
			outletoftaskDAO = new OutletOfTaskDAO(getConnectionSource(), OutletOfTask.class);
		}
		return outletoftaskDAO;
  }
  
  /**
   * ProjectComplete has its table created and dropped with the rest, but neither cleanup method
   * deletes its rows.
   */
  public ProjectCompleteDAO getProjectCompleteDAO() throws SQLException {
		if (projectcompleteDAO == null) {
			projectcompleteDAO = new ProjectCompleteDAO(getConnectionSource(), ProjectComplete.class);
		}
		return projectcompleteDAO;
  }
  
  /**
   * removeNotUserDataWithoutImages calls PhotoFromServer.removeAllRecordsWithoutImages() and then
   * clears the whole PhotoFromServer table.
   */
  public PhotoFromServerDAO getPhotoFromServerDAO() throws SQLException {
			if (photofromserverDAO == null) {
				photofromserverDAO = new PhotoFromServerDAO(getConnectionSource(), PhotoFromServer.class);
			}
			return photofromserverDAO;
  }


  public TaskIndicatorDAO getTaskIndicatorDAO() throws SQLException {
		if (taskindicatorDAO == null) {
			taskindicatorDAO = new TaskIndicatorDAO(getConnectionSource(), TaskIndicator.class);
		}
		return taskindicatorDAO;
  }

  public TaskIndicatorDataDAO getTaskIndicatorDataDAO() throws SQLException {
		if (taskindicatordataDAO == null) {
			taskindicatordataDAO = new TaskIndicatorDataDAO(getConnectionSource(), TaskIndicatorData.class);
		}
		return taskindicatordataDAO;
  }

  public CommentDAO getCommentDAO() throws SQLException {
		if (commentDAO == null) {
			commentDAO = new CommentDAO(getConnectionSource(), Comment.class);
		}
		return commentDAO;
  }

	public CommentDataDAO getCommentDataDAO() throws SQLException {
		if (commentdataDAO == null) {
			commentdataDAO = new CommentDataDAO(getConnectionSource(), CommentData.class);
		}
		return commentdataDAO;
	}

	/**
	 * Image has a table, a drop and a DAO here, but neither cleanup method touches its rows.
	 */
	public ImageDAO getImageDAO() throws SQLException {
		if (imageDAO == null) {
			imageDAO = new ImageDAO(getConnectionSource(), Image.class);
		}
		return imageDAO;
	}



	/**
   * Close the database connections and clear any cached DAOs.
   */
  @Override
  public void close() {
    // The connections are closed first, then every cached DAO is forgotten so none built on the
    // closed source is handed out again.
    super.close();
    routeDao 	= null;
    conditionDao= null;
    indicatorDAO= null;
    matrixDAO	= null;
    outletDAO	= null;
    projectDAO	= null;
    scheduleDAO = null;
    skuDAO		= null;
    itemDAO		= null;
    taskDAO		= null;
    eobjectDAO	= null;
    skucategoryDAO = null;
    oosdataDAO	= null;
    visitDAO	= null;
    projectofvisitDAO = null;
    reportDAO	= null;
    taskdataDAO	= null;
    skudataDAO  = null;
    photoforferverDAO = null;
    skubrandDAO = null;
    skuflavourDAO = null;
    skusizeDAO	= null;
    outletoftaskDAO = null;
    projectcompleteDAO = null;
    photofromserverDAO = null;
	taskindicatorDAO = null;
	taskindicatordataDAO = null;
	  commentDAO = null;
	  commentdataDAO = null;
	  imageDAO = null;
  }
  
  
  
  
}
