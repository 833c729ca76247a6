/*
 * ORMLite DAO for the Condition rows of a project matrix. getConditions returns every condition
 * whose matrix_id equals the argument, or an empty list when none match.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix.Condition;

public class ConditionDAO extends BaseDaoImpl<Condition, Integer>
{
    public ConditionDAO(final ConnectionSource connectionSource, final Class<Condition> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * No ORDER BY is set, so the order of the conditions is the database's.
     */
    public List<Condition> getConditions(long __matrix_id) throws SQLException
    {
        QueryBuilder<Condition, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("matrix_id",__matrix_id);
        PreparedQuery<Condition> preparedQuery = queryBuilder.prepare();
        List<Condition> list = query(preparedQuery);
        return list;
    }
}
