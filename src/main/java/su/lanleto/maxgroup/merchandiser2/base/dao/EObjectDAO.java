/*
 * ORMLite DAO for EObject rows, which are grouped by an integer type. It lists every object of one
 * type, or fetches a single object by its type together with its Id.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.EObject;

public class EObjectDAO extends BaseDaoImpl<EObject, Integer>
{
    public EObjectDAO(final ConnectionSource connectionSource, final Class<EObject> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public List<EObject> getEObjects(int type) throws SQLException
    {
        QueryBuilder<EObject, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("type",type);
        PreparedQuery<EObject> preparedQuery = queryBuilder.prepare();
        List<EObject> list = query(preparedQuery);
        return list;
    }

    /**
     * Both type and Id must match. Null is returned when no row matches and also when several rows
     * match, so callers cannot tell those cases apart.
     */
    public EObject getEObject(int __type, long __id) throws SQLException
    {
        QueryBuilder<EObject, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("type",__type).and().eq("Id",__id);
        PreparedQuery<EObject> preparedQuery = queryBuilder.prepare();
        List<EObject> list = query(preparedQuery);
        return list.size() != 1 ? null : list.get(0);
    }
}
