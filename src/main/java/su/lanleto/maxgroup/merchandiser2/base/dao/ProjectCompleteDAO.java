/*
 * Reads and updates completion records keyed by project and day. hasProject checks whether any
 * record falls in a day range, optionally with a given status, and updateStatus rewrites the
 * status for one project and day.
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

import su.lanleto.maxgroup.merchandiser2.base.tables.ProjectComplete;

public class ProjectCompleteDAO extends BaseDaoImpl<ProjectComplete, Integer> {

	public ProjectCompleteDAO(ConnectionSource connectionSource,Class<ProjectComplete> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public boolean hasProject(long projectId, long beginDayId, long endDayId, byte status) throws SQLException {

		QueryBuilder<ProjectComplete, Integer> queryBuilder = queryBuilder();

		Where<ProjectComplete, Integer> where =  queryBuilder.where();
		where.eq("project_id",projectId).and().ge("day_id",beginDayId).and().le("day_id",endDayId);
		if (status != ProjectComplete.STATUS_ANY)
			where.and().eq("status",status);
		// Only existence matters, so at most one row is fetched.
		queryBuilder.limit(1l);
		PreparedQuery<ProjectComplete> preparedQuery = queryBuilder.prepare();

		List<ProjectComplete> list = query(preparedQuery);
		if ((list != null) && (list.size() > 0)) {
			return true;
		}

		return false;

	}


	public void updateStatus(long projectId, long dayId, byte status) throws SQLException {
		UpdateBuilder<ProjectComplete, Integer> updateBuilder = updateBuilder();
		// Every row with this project and day is updated; if none exists nothing is written and no
		// row is created.
		updateBuilder.where().eq("project_id",projectId).and().eq("day_id",dayId);
		updateBuilder.updateColumnValue("status",status);
		updateBuilder.update();
	}


}
