/*
 * ORMLite data access object for Route rows keyed by Integer.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.Route;

public class RouteDAO extends BaseDaoImpl<Route, Integer>
{
    public RouteDAO(final ConnectionSource connectionSource, final Class<Route> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * Reads the whole table at once; an empty table gives an empty list, and a database error
     * surfaces as SQLException.
     */
    public List<Route> getAllRoutes() throws SQLException
    {
        return queryForAll();
    }
}
