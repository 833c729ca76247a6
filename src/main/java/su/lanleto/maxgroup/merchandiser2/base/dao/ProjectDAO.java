/*
 * Answers two questions about stored projects: whether any exist at all, and which project has a
 * given Id.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.project.Project;

public class ProjectDAO extends BaseDaoImpl<Project, Integer> {


	public ProjectDAO(ConnectionSource connectionSource, Class<Project> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public boolean existProjects() throws SQLException {

		QueryBuilder<Project, Integer> queryBuilder = queryBuilder();
		// One row is enough to prove the table is not empty.
		queryBuilder.limit(1l);

		PreparedQuery<Project> preparedQuery = queryBuilder.prepare();
		List<Project> list = query(preparedQuery);
		return (list.size() > 0);
	}

	public Project getProject(long project_id) throws SQLException {
		QueryBuilder<Project, Integer> queryBuilder = queryBuilder();

		Where<Project, Integer> where =  queryBuilder.where();
		where.eq("Id",project_id);
		PreparedQuery<Project> preparedQuery = queryBuilder.prepare();

		List<Project> resList = query(preparedQuery);
		// Returns null both when no project has this Id and when more than one row matches, so
		// callers cannot tell the two cases apart.
		if (resList.size() ==1)
		{
			return resList.get(0);
		} else {
			return null;
		}
	}


}
