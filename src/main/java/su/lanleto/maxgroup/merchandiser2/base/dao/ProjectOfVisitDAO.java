/*
 * Lists the project entries attached to one visit, in the order of their index column.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.ProjectOfVisit;

public class ProjectOfVisitDAO extends BaseDaoImpl<ProjectOfVisit, Integer> {


	public ProjectOfVisitDAO(ConnectionSource connectionSource, Class<ProjectOfVisit> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<ProjectOfVisit> getProjectsOfVisit(long visit_id) throws SQLException {

		QueryBuilder<ProjectOfVisit, Integer> queryBuilder = queryBuilder();
		Where<ProjectOfVisit, Integer> mWhere = queryBuilder.where();
		mWhere.eq("visit_id", visit_id);
		// Ascending index order gives callers a stable sequence; without it SQL promises no row
		// order. A visit with no entries yields an empty list.
		queryBuilder.orderBy("index",true);

		PreparedQuery<ProjectOfVisit> preparedQuery = queryBuilder.prepare();
		List<ProjectOfVisit> list = query(preparedQuery);
		return list;
	}


}
