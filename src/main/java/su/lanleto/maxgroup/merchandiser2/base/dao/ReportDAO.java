/*
 * Reads and writes report rows, each identified within a visit by visit_id and Id. Updates go
 * through update builders that match on that pair, so a call with an unknown pair changes nothing.
 * Queries select reports by visit, by status range, or by visit, project and schedule.
 * existReports only checks whether the table holds any row.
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

import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.log.Log;

public class ReportDAO extends BaseDaoImpl<Report, Integer> {


	public ReportDAO(ConnectionSource connectionSource, Class<Report> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Overwrites seven columns in one statement, so callers must pass the current value of any
	 * column they do not mean to change.
	 */
	public void updateStatus ( long visit_id, long Id, int status, long newIdFromServer, byte resultSkip, boolean photosObjectsCreated, long startReportDate, long closeReportDate, long matrixId ) throws SQLException {

		// Logged before the update, so the line appears even if the update then throws.
		Log.v("LOG_TASK","update report status report_id"+String.valueOf(Id)+" __status:"+String.valueOf(status));

		UpdateBuilder<Report, Integer> updateBuilder = updateBuilder();
		updateBuilder.where().eq("visit_id", visit_id).and().eq("Id",Id);
		updateBuilder.updateColumnValue("status", status);
		updateBuilder.updateColumnValue("report_id_from_server", newIdFromServer);
		updateBuilder.updateColumnValue("res_skip", resultSkip);

		updateBuilder.updateColumnValue("photos_objects_created", photosObjectsCreated);

		updateBuilder.updateColumnValue("start_report_date", startReportDate);
		updateBuilder.updateColumnValue("close_report_date", closeReportDate);

		updateBuilder.updateColumnValue("matrix_id", matrixId);

		updateBuilder.update();
	}

	public List<Report> getReportsByStatus(long visit_id, int fromStatus, int toStatus) throws SQLException {
		QueryBuilder<Report, Integer> queryBuilder = queryBuilder();
		Where<Report, Integer> mWhere =  queryBuilder.where();
		// toStatus -1 means an exact match on fromStatus; otherwise the range is half-open, so
		// fromStatus 2 and toStatus 5 match statuses 2, 3 and 4.
		if (toStatus == -1)
			mWhere.eq("status", fromStatus);
		else
			mWhere.ge("status", fromStatus).and().lt("status", toStatus);
		// A negative visit_id drops the visit filter and searches reports of every visit.
		if (visit_id >= 0)
			mWhere.and().eq("visit_id", visit_id);

		PreparedQuery<Report> preparedQuery = queryBuilder.prepare();
		List<Report> list = query(preparedQuery);
		return list;
	}

	/**
	 * The three updateDontCompleteTaskId methods differ only in the column they write,
	 * dont_complete_id_1, _2 or _3, for the same visit and report pair.
	 */
	public void updateDontCompleteTaskId_1(long visit_id, long Id, long status) throws SQLException {
		UpdateBuilder<Report, Integer> updateBuilder = updateBuilder();
		updateBuilder.where().eq("visit_id", visit_id).and().eq("Id",Id);
		updateBuilder.updateColumnValue("dont_complete_id_1", status);
		updateBuilder.update();
	}
	public void updateDontCompleteTaskId_2(long visit_id, long Id, long status) throws SQLException {
		UpdateBuilder<Report, Integer> updateBuilder = updateBuilder();
		updateBuilder.where().eq("visit_id", visit_id).and().eq("Id",Id);
		updateBuilder.updateColumnValue("dont_complete_id_2", status);
		updateBuilder.update();
	}
	public void updateDontCompleteTaskId_3(long visit_id, long Id, long status) throws SQLException {
		UpdateBuilder<Report, Integer> updateBuilder = updateBuilder();
		updateBuilder.where().eq("visit_id", visit_id).and().eq("Id",Id);
		updateBuilder.updateColumnValue("dont_complete_id_3", status);
		updateBuilder.update();
	}


	public Report getReport( long visit_id, long project_id, long schedule_id ) throws SQLException {
		QueryBuilder<Report, Integer> queryBuilder = queryBuilder();
		Where<Report, Integer> mWhere =  queryBuilder.where();
		mWhere.eq("visit_id", visit_id);
		mWhere.and().eq("project_id", project_id);
		mWhere.and().eq("schedule_id", schedule_id);
		PreparedQuery<Report> preparedQuery = queryBuilder.prepare();
		List<Report> list = query(preparedQuery);

		// Null is returned when no report matches and also when the visit, project and schedule
		// triple matches several rows.
		if (list.size() == 1) {
			return list.get(0);
		}

		return null;
	}

	public List<Report> getReports( long visit_id ) throws SQLException {
		QueryBuilder<Report, Integer> queryBuilder = queryBuilder();
		Where<Report, Integer> mWhere =  queryBuilder.where();
		mWhere.eq("visit_id", visit_id);
		PreparedQuery<Report> preparedQuery = queryBuilder.prepare();
		List<Report> list = query(preparedQuery);

		return list;
	}

	public boolean existReports() throws SQLException {

		QueryBuilder<Report, Integer> queryBuilder = queryBuilder();
		// The limit keeps the existence check to a single fetched row.
		queryBuilder.limit(1l);

		PreparedQuery<Report> preparedQuery = queryBuilder.prepare();
		List<Report> list = query(preparedQuery);
		return (list.size() > 0);
	}

}
