/*
 * ORMLite DAO for OOSData rows, which are values keyed by SKU, indicator and report. It reads the
 * rows for a SKU in a report, optionally narrowed to one indicator, updates the value and reason
 * of one key, and lists a report's rows.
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

import su.lanleto.maxgroup.merchandiser2.base.tables.OOSData;

public class OOSDataDAO extends BaseDaoImpl<OOSData, Integer>
{
    public OOSDataDAO(final ConnectionSource connectionSource, final Class<OOSData> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * A negative indicator id turns that filter off. For example, -1 returns the SKU's rows for
     * every indicator of the report, while 0 or more matches that indicator only.
     */
    public List<OOSData> getOOSData(long __sku_id,long __indicator_id,long __report_id) throws SQLException
    {
        QueryBuilder<OOSData, Integer> queryBuilder = queryBuilder();
        Where<OOSData,Integer> mWhere = queryBuilder.where();
        mWhere.eq("sku_id",__sku_id).and().eq("report_id",__report_id);

        if (__indicator_id>=0) {
            mWhere.and().eq("indicator_id",__indicator_id);
        }
        PreparedQuery<OOSData> preparedQuery = queryBuilder.prepare();

        List<OOSData> data = query(preparedQuery);
        return data;
    }

    /**
     * Unlike getOOSData, the indicator id is always matched as given, even when negative. Both
     * value and reason_id are overwritten. Nothing is inserted when no row has this key.
     */
    public void updateValue(long __sku_id,long __indicator_id,String __value, long __report_id,long __reason_id) throws SQLException
    {
        UpdateBuilder<OOSData,Integer> updateBuilder = updateBuilder();
        updateBuilder.where().eq("sku_id",__sku_id).and().eq("indicator_id",__indicator_id).and().eq("report_id",__report_id);
        updateBuilder.updateColumnValue("value",__value);
        updateBuilder.updateColumnValue("reason_id",__reason_id);
        updateBuilder.update();
    }

    /**
     * Returns every OOSData row of the report, or an empty list when there are none.
     */
    public List<OOSData> getListOfOOSData(long __report_id) throws SQLException
    {
        QueryBuilder<OOSData, Integer> queryBuilder = queryBuilder();
        Where<OOSData,Integer> mWhere = queryBuilder.where();
        mWhere.eq("report_id",__report_id);
        PreparedQuery<OOSData> preparedQuery = queryBuilder.prepare();
        List<OOSData> data = query(preparedQuery);
        return data;
    }




}
