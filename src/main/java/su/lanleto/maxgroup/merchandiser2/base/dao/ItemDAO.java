/*
 * ORMLite DAO for Item rows of a project matrix. getItems loads whole items for a matrix, while
 * listOfIdOfSKU runs raw SQL to return only the distinct sku_id values of that matrix as Longs.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix.Item;

public class ItemDAO extends BaseDaoImpl<Item, Integer>
{
    public ItemDAO(final ConnectionSource connectionSource, final Class<Item> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public List<Item> getItems(long matrix_id) throws SQLException
    {
        QueryBuilder<Item, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("matrix_id",matrix_id);
        PreparedQuery<Item> preparedQuery = queryBuilder.prepare();
        List<Item> list = query(preparedQuery);
        return list;
    }

    /**
     * The matrix id is appended to the SQL text as a number. DISTINCT means each SKU appears once
     * even when several items share it.
     */
    public List<Long> listOfIdOfSKU(long __matrix_id) throws SQLException
    {
        String query = "SELECT distinct sku_id FROM item WHERE matrix_id="+__matrix_id;
        GenericRawResults<Long> rawResults = queryRaw (query,
                new RawRowMapper<Long>()
                {
                    @Override
                    public Long mapRow(String[] columnNames, String[] resultColumns)
                            throws SQLException
                    {
                        // Only the first column is read. A NULL sku_id would make this constructor
                        // throw NumberFormatException.
                        return new Long(resultColumns[0]);
                    }
                }
        );
        return rawResults.getResults();
    }
}
