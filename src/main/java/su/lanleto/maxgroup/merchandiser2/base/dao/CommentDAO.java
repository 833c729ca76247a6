/*
 * ORMLite DAO for Comment rows. getComments runs one raw SQL query that returns an outlet's open
 * comments for a project, leaving out any comment that already has CommentData for the given
 * report at or above a status limit, and maps each result row by column position. hasBeenPerformed
 * writes a comment's complete flag back by Id.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.Comment;
import su.lanleto.maxgroup.merchandiser2.base.tables.Outlet;

public class CommentDAO  extends BaseDaoImpl<Comment, Integer>
{
    public CommentDAO(final ConnectionSource connectionSource, final Class<Comment> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * The outlet must be non-null because its Id is read. A comment is kept when it has no
     * CommentData row for this report with status at or above the limit. Rows for another report,
     * or below the limit, do not exclude it. The project filter also accepts comments whose
     * project_id is NULL.
     */
    public List<Comment> getComments(final long route_id,
                                    Outlet __outlet,
                                    long __report_id,
                                    int __limitStatusOfTask,
                                    long __project_id) throws SQLException
    {
        String query = "";
        query+=" SELECT distinct T.Id, T.outlet_id, T.text, T.photo_required, T.complete ";
        query+=" FROM Comment T ";
        query+=" LEFT JOIN CommentData TD ON  T.Id = TD.Id ";
        // The status and report conditions sit in the ON clause so unmatched comments keep NULL TD
        // columns. Moved to WHERE, they would be false for those rows and the result would be
        // empty.
        query+=" AND  TD.status>="+__limitStatusOfTask;
        query+=" AND TD.report_id="+__report_id;
        query+=" WHERE T.outlet_id="+__outlet.Id ;
        query+=" AND (T.project_id="+__project_id+" OR T.project_id IS NULL ) ";
        query+=" AND TD.Id IS NULL ";
        query+=" AND T.complete = 0 ";
        query+="  ORDER BY T.Id";

        GenericRawResults <Comment> rawResults = queryRaw (query, new RawRowMapper<Comment>()
        {
            @Override
            public Comment mapRow(String[] columnNames, String[] resultColumns)
                    throws SQLException
            {
                Comment comment = new Comment();
                for (int i=0;i<columnNames.length;i++)
                {
                    // Columns are read by index, so cases 0 to 4 must follow the select list
                    // order. A NULL Id or outlet_id would throw NumberFormatException.
                    switch(i) {
                        case 0:
                            comment.Id = Long.parseLong(resultColumns[i]); break;
                        case 1:
                            comment.outlet_id = Long.parseLong(resultColumns[i]); break;
                        case 2:
                            comment.text = resultColumns[i]; break;
                        case 3:
                            // For example, "1" gives true and "0" gives false.
                            comment.photo_required = Integer.parseInt(resultColumns[i]) > 0; break;
                        case 4:
                            // Boolean.parseBoolean is true only for the text "true", in any case,
                            // so "0" gives false.
                            comment.complete = Boolean.parseBoolean(resultColumns[i]); break;
                    }
                }
                return comment;
            }
        }
        );
        List<Comment> comments = rawResults.getResults();
        return comments;
    }

    /**
     * Only the complete column of the row with this Id is written. Other fields of the passed
     * object are ignored.
     */
    public void hasBeenPerformed(Comment __comment) throws SQLException
    {
        UpdateBuilder<Comment,Integer> updateBuilder = updateBuilder();
        updateBuilder.where().eq("Id",__comment.Id);
        updateBuilder.updateColumnValue("complete",__comment.complete);
        updateBuilder.update();
    }
}
