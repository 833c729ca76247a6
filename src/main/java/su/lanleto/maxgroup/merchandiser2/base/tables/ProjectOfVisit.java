/*
 * Stores the projects planned for a visit, each row carrying visit id, project id, project name,
 * schedule id, a time and an index, through ORMLite. Rows are read back per visit through the DAO,
 * and createCopyForVisit duplicates an existing row under another visit id.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;

@DatabaseTable(tableName = "ProjectOfVisit")
public class ProjectOfVisit {
	
	public static final String VISIT_ID_FIELD_NAME = "visit_id";
	public static final String INDEX_FIELD_NAME = "index";
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// structure
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long visit_id;
	
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long project_id;
	
	@DatabaseField(dataType = DataType.INTEGER)
	public int time;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String project_name;

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long schedule_id;

	@DatabaseField(dataType = DataType.INTEGER)
	public int index;

	// end structure
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// functions algorithm
	
	public void createCopyForVisit(Visit __visit){
		// Builds a new object rather than changing this one, so the source keeps its own visit id
		// and stays as it was.
		ProjectOfVisit projectOfVisit = new ProjectOfVisit();
		projectOfVisit.visit_id = __visit.Id;
		projectOfVisit.project_id = project_id;
		projectOfVisit.time = time;
		projectOfVisit.project_name = project_name;
		projectOfVisit.schedule_id = schedule_id;
		projectOfVisit.index = index;
		// The copy is inserted as a new row; the boolean from createRecordInBase is ignored, so a
		// failed insert is only logged and the caller is not told.
		projectOfVisit.createRecordInBase();
	}
	
	public Boolean createRecordInBase(){
		try {
			// Inserts this object as a new row; returns false after logging on SQLException.
			HelperFactory.getHelper().getProjectOfVisitDAO().create(this);
			
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			return false;
		}
		return true;
	}
	
	public static List<ProjectOfVisit> getProjectsOfVisit(long __visit_id){
		List<ProjectOfVisit> list = null;
		try {
			// On SQLException null is returned instead of a list, so callers must handle null as
			// well as empty.
			list = HelperFactory.getHelper().getProjectOfVisitDAO().getProjectsOfVisit(__visit_id);
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
		}
		return list;
	}
	// end functions algorithm
	///////////////////////////////////////////////////////////////////////////////////////////////
	
}
