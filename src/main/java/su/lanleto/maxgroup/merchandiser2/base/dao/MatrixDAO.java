/*
 * ORMLite DAO for Matrix rows. getMatrixes returns the matrices of one project, sorted by their
 * index column.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix.Matrix;

public class MatrixDAO extends BaseDaoImpl<Matrix, Integer>
{
    public MatrixDAO(final ConnectionSource connectionSource, final Class<Matrix> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public List<Matrix> getMatrixes(long project_id) throws SQLException
    {
        QueryBuilder<Matrix, Integer> queryBuilder = queryBuilder();
        // The false argument makes the sort descending, so the highest index comes first.
        queryBuilder.orderBy("index",false).where().eq("project_id",project_id);
        PreparedQuery<Matrix> preparedQuery = queryBuilder.prepare();
        List<Matrix> list = query(preparedQuery);
        return list;
    }
}
