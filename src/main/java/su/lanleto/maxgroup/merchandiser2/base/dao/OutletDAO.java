/*
 * ORMLite DAO for Outlet rows. It returns every outlet, one outlet by Id, or the outlets whose Ids
 * are in a given set.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import su.lanleto.maxgroup.merchandiser2.base.tables.Outlet;

public class OutletDAO extends BaseDaoImpl<Outlet, Integer>
{
    public OutletDAO(final ConnectionSource connectionSource, final Class<Outlet> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public List<Outlet> getAllOutlets() throws SQLException
    {
        return  queryForAll();
    }

    /**
     * Null is returned both when no outlet has this Id and when several do.
     */
    public Outlet getOutlet(Long __outlet_id) throws SQLException
    {
        QueryBuilder<Outlet, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("Id",__outlet_id);
        PreparedQuery<Outlet> preparedQuery = queryBuilder.prepare();
        List<Outlet> list = query(preparedQuery);
        return list.size() == 1 ? list.get(0) : null;
    }

    /**
     * Ids with no matching row are simply absent from the result. The order comes from the
     * database, not from the set.
     */
    public List<Outlet> getOutletsByIds(Set<Long> __outletIdList) throws SQLException
    {
        QueryBuilder<Outlet, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().in("Id",__outletIdList);
        PreparedQuery<Outlet> preparedQuery = queryBuilder.prepare();
        List<Outlet> list = query(preparedQuery);
        return list;
    }

}
