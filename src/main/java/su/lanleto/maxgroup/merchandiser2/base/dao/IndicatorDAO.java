/*
 * ORMLite DAO for Indicator rows of a project. It returns all indicators whose project_id matches,
 * or only checks whether at least one exists.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.project.Indicator;

public class IndicatorDAO extends BaseDaoImpl<Indicator, Integer>
{
    public IndicatorDAO(final ConnectionSource connectionSource, final Class<Indicator> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * Returns an empty list when the project has no indicators.
     */
    public List<Indicator> getIndicators(long __project_id) throws SQLException
    {
        QueryBuilder<Indicator, Integer> queryBuilder = queryBuilder();
        Where<Indicator,Integer> mWhere = queryBuilder.where();
        mWhere.eq("project_id",__project_id);
        PreparedQuery<Indicator> preparedQuery = queryBuilder.prepare();
        List<Indicator> indicators = query(preparedQuery);
        return indicators;
    }

    /**
     * The limit of 1 means at most one row is loaded just to test existence. The result is true
     * when the query returned any row.
     */
    public boolean existIndicatorsForProjectID(long __project_id) throws SQLException
    {
        QueryBuilder<Indicator, Integer> queryBuilder = queryBuilder();
        queryBuilder.limit(1L);
        Where<Indicator,Integer> mWhere = queryBuilder.where();
        mWhere.eq("project_id",__project_id);
        PreparedQuery<Indicator> preparedQuery = queryBuilder.prepare();
        List<Indicator> indicators = query(preparedQuery);

        return indicators!=null && indicators.size()>0;
    }
}
