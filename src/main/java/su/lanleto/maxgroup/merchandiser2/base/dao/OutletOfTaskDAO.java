/*
 * ORMLite DAO for OutletOfTask rows that adds nothing to the base class and only passes the
 * connection source and table class to it.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import su.lanleto.maxgroup.merchandiser2.base.tables.OutletOfTask;

public class OutletOfTaskDAO extends BaseDaoImpl<OutletOfTask, Integer>
{
    public OutletOfTaskDAO(final ConnectionSource connectionSource, final Class<OutletOfTask> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

}
