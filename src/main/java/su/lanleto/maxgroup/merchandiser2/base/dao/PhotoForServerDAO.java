/*
 * ORMLite DAO for PhotoForServer rows, which are photos tracked per visit, report, SKU category
 * and type together with a status. It looks photos up by those keys, changes a status and an
 * optional file path either by Id or by key, and returns the categories of a report that still
 * have status 0. needPhotoCatIDs is the only method built on raw SQL, and its result depends on
 * the same status field that updateStatus changes.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoForServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUcategory;

public class PhotoForServerDAO extends BaseDaoImpl<PhotoForServer, Integer>
{
    public PhotoForServerDAO(final ConnectionSource connectionSource, final Class<PhotoForServer> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * The category must be non-null because its Id is read. All four of report, type, category and
     * status must match. Null is returned for no match and also for more than one match.
     */
    public PhotoForServer getPhotoForServer(long __report_id, int __type, SKUcategory __category, int __status) throws SQLException
    {
        QueryBuilder<PhotoForServer, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("report_id",__report_id)
                .and().eq("type",__type)
                .and().eq("category_id",__category.Id)
                .and().eq("status",__status);
        PreparedQuery<PhotoForServer> preparedQuery = queryBuilder.prepare();
        List<PhotoForServer> list = query(preparedQuery);
        return list.size() == 1 ? list.get(0) : null;
    }

    /**
     * A null path leaves the stored pathToFile unchanged, so a change of status alone does not
     * erase a path saved earlier.
     */
    public void updateStatus(long __id,int __status,String __pathToFile) throws SQLException
    {
        UpdateBuilder<PhotoForServer,Integer> updateBuilder = updateBuilder();
        updateBuilder.where().eq("Id",__id);
        updateBuilder.updateColumnValue("status",__status);
        if (__pathToFile != null) {
            updateBuilder.updateColumnValue("pathToFile", __pathToFile);
        }
        updateBuilder.update();
    }

    /**
     * Status is not part of the match, so every row for this visit, report, category and type gets
     * the new status. Path and status come in the reverse order from the three-argument overload.
     * A null path again leaves pathToFile as it is.
     */
    public void updateStatus(long __visit_id,long __report_id, long __category_id,int __type, String __pathToFile,int __status) throws SQLException
    {
        UpdateBuilder<PhotoForServer,Integer> updateBuilder = updateBuilder();
        updateBuilder.where()
                .eq("visit_id", __visit_id)
                .and().eq("report_id", __report_id)
                .and().eq("category_id",__category_id)
                .and().eq("type", __type);


        updateBuilder.updateColumnValue("status",__status);

        if (__pathToFile != null) {
            updateBuilder.updateColumnValue("pathToFile", __pathToFile);
        }
        updateBuilder.update();
    }

    /**
     * Rows must match visit, status and report together.
     */
    public List<PhotoForServer> getPhotoForServerByStatus(long __visit_id,long __report_id, long __status) throws SQLException
    {
        QueryBuilder<PhotoForServer, Integer> queryBuilder = queryBuilder();
        Where<PhotoForServer, Integer> where = queryBuilder.where();
        where.eq("visit_id",__visit_id).and().eq("status",__status);
        where.and().eq("report_id",__report_id);
        PreparedQuery<PhotoForServer> preparedQuery = queryBuilder.prepare();
        List<PhotoForServer> list = query(preparedQuery);
        return list;
    }

    /**
     * Only the visit is filtered, so this returns the visit's photos in every status.
     */
    public List<PhotoForServer> getPhotoForServerByStatus(long __visit_id) throws SQLException
    {
        QueryBuilder<PhotoForServer, Integer> queryBuilder = queryBuilder();
        Where<PhotoForServer, Integer> where = queryBuilder.where();
        where.eq("visit_id",__visit_id);
        PreparedQuery<PhotoForServer> preparedQuery = queryBuilder.prepare();
        List<PhotoForServer> list = query(preparedQuery);
        return list;
    }

    /**
     * The report must be non-null. Both its Id and its visit_id go into the SQL, and only photos
     * with status 0 count. DISTINCT gives each category once.
     */
    public List<Long> needPhotoCatIDs(Report __report) throws SQLException
    {
        String query = "SELECT distinct P.category_id FROM PhotoForServer P ";
        query+=" WHERE P.report_id="+__report.Id+" AND P.visit_id="+__report.visit_id+" AND P.status=0";

        GenericRawResults <Long> rawResults = queryRaw (query, new RawRowMapper<Long>()
                {
                    @Override
                    public Long mapRow(String[] columnNames, String[] resultColumns)
                            throws SQLException
                    {
                        // A NULL category becomes the marker -100, which is removed below. A real
                        // category id of -100 would be removed as well.
                        return resultColumns[0] == null ? -100L : Long.valueOf(resultColumns[0]);
                    }
                });

        List<Long> list = rawResults.getResults();
        list.removeAll(Collections.singletonList(-100L)); // remove empty value
        return list;
    }

}
