/*
 * ORMLite DAO for CommentData rows, which hold a per-report status for a comment and are keyed by
 * comment Id together with report_id. Callers can change a row's status and read one row for a
 * comment and report, or every row of a report.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.CommentData;

public class CommentDataDAO extends BaseDaoImpl<CommentData, Integer>
{
    public CommentDataDAO(final ConnectionSource connectionSource, final Class<CommentData> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * Rows must match both report_id and Id. The reason_id is written only for
     * TASK_STATUS_CANCELED, so any other status leaves the stored reason as it was.
     */
    public void updateStatus(long __report_id,long __id, int __status, long __reason_id) throws SQLException
    {
        UpdateBuilder<CommentData,Integer> updateBuilder = updateBuilder();
        updateBuilder.where().eq("report_id",__report_id).and().eq("Id",__id);
        updateBuilder.updateColumnValue("status",__status);
        if (__status == CommentData.TASK_STATUS_CANCELED)
        {
            updateBuilder.updateColumnValue("reason_id",__reason_id);
        }
        updateBuilder.update();
    }

    public CommentData getCommentData(long __id, long __report_id) throws SQLException
    {
        QueryBuilder<CommentData, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("Id",__id).and().eq("report_id",__report_id);
        PreparedQuery<CommentData> preparedQuery = queryBuilder.prepare();
        List<CommentData> list = query(preparedQuery);
        // Null means either no row or more than one row for the pair.
        return list.size() == 1 ? list.get(0) : null;
    }

    public List<CommentData> getCommentData(long __report_id) throws SQLException
    {
        QueryBuilder<CommentData, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("report_id",__report_id);
        PreparedQuery<CommentData> preparedQuery = queryBuilder.prepare();
        List<CommentData> list = query(preparedQuery);
        return list;
    }
}
