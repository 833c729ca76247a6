/*
 * Queries and updates the visit table through ORMLite builders, each method building one filtered
 * SELECT or UPDATE, running it and returning the rows or nothing. The filters read the status
 * column as an ordered scale: below STATUS_COMPLETE means unfinished, from STATUS_COMPLETE up to
 * below STATUS_SENT means finished but not yet sent, and above STATUS_NONE means started. The
 * unfinished and finished lists for a day are both sorted by the index column, and
 * getCompleteVisits can drop visits whose day and outlet match a list the caller passes in. SQL
 * errors reach the caller as SQLException.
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

import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;

public class VisitDAO extends BaseDaoImpl<Visit, Integer> {

	public VisitDAO(ConnectionSource connectionSource, Class<Visit> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
	
	/**
	 * Returns the visits of the given day whose status is below STATUS_COMPLETE, in ascending
	 * index order, or an empty list when none match.
	 */
	public List<Visit> getNotCompleteVisits(long __day_id) 
			throws SQLException
	{
		QueryBuilder<Visit, Integer> queryBuilder = queryBuilder();
		Where<Visit, Integer> where = queryBuilder.where();
		where.eq("day_id", __day_id);
		where.and().lt("status", Visit.STATUS_COMPLETE);
		queryBuilder.orderBy("index", true);
		PreparedQuery<Visit> preparedQuery = queryBuilder.prepare();
		List<Visit> list = query(preparedQuery);
		return list;
	}

	/**
	 * Uses the same day filter as getNotCompleteVisits but keeps statuses at or above
	 * STATUS_COMPLETE, then removes each visit whose day_id and outlet_id pair matches any visit
	 * in __excludeVisits; a null or empty exclusion list leaves the query result unchanged.
	 */
	public List<Visit> getCompleteVisits(long __day_id, List <Visit> __excludeVisits) 
			throws SQLException
	{
		QueryBuilder<Visit, Integer> queryBuilder = queryBuilder();
		Where<Visit, Integer> where = queryBuilder.where();
		where.eq("day_id", __day_id);
		where.and().ge("status", Visit.STATUS_COMPLETE);
		queryBuilder.orderBy("index", true);
		PreparedQuery<Visit> preparedQuery = queryBuilder.prepare();
		List<Visit> list = query(preparedQuery);
		if (list != null)
		if (__excludeVisits != null) {
			if (__excludeVisits.size() != 0) {
				// Walks backwards so that removing index idx shifts only entries already checked;
				// with three rows, removing row 2 leaves rows 0 and 1 at their positions.
				for (int idx = list.size()-1; idx >= 0; --idx) {
					Visit v = list.get(idx);
					for (Visit excV : __excludeVisits) {
						if (v.day_id == excV.day_id && v.outlet_id == excV.outlet_id) {
							list.remove(idx);
							// One match is enough to drop the visit, so the inner loop stops and
							// duplicates in the exclusion list have no further effect.
							break;
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns one visit whose status lies strictly between STATUS_NONE and STATUS_COMPLETE, or
	 * null; no ordering is applied, so when several rows match, the database decides which comes
	 * first.
	 */
	public Visit getBeganAndNotCompleteVisit() 
			throws SQLException
	{
		QueryBuilder<Visit, Integer> queryBuilder = queryBuilder();
		queryBuilder.where().gt("status", Visit.STATUS_NONE).and().lt("status", Visit.STATUS_COMPLETE);
		PreparedQuery<Visit> preparedQuery = queryBuilder.prepare();
		List<Visit> list = query(preparedQuery);
		return (list.size() > 0) ? list.get(0) : null;
	}	
	
	/**
	 * Writes all nine listed columns of the row with the given Id in one UPDATE, so a caller that
	 * only wants to change some of them must pass the current values of the rest.
	 */
	public void updateStatus(long __id, int __status, long __visit_id_from_server, long __notCompleteCategoryId,
			long __start_visit_date, long __close_visit_date, String __locationSTR, long __photo_reason_id, long __send_error_id, String __locationCloseSTR)
					throws SQLException
	{
		UpdateBuilder<Visit, Integer> updateBuilder = updateBuilder();
		updateBuilder.where().eq("Id", __id);
		updateBuilder.updateColumnValue("status", __status);
		updateBuilder.updateColumnValue("visit_id_from_server", __visit_id_from_server);
		updateBuilder.updateColumnValue("notCompleteCategoryId", __notCompleteCategoryId);
		updateBuilder.updateColumnValue("start_visit_date", __start_visit_date);
		updateBuilder.updateColumnValue("close_visit_date", __close_visit_date);
		updateBuilder.updateColumnValue("locationSTR", __locationSTR);
		updateBuilder.updateColumnValue("photo_reason_id", __photo_reason_id);
		updateBuilder.updateColumnValue("send_error_id", __send_error_id);
		updateBuilder.updateColumnValue("locationCloseSTR", __locationCloseSTR);
		updateBuilder.update();
	}	
		
	/**
	 * Returns null both when no row has this Id and when more than one does.
	 */
	public Visit getVisitById(long __visit_id)
			throws SQLException
	{
		QueryBuilder<Visit, Integer> queryBuilder = queryBuilder();
		queryBuilder.where().eq("Id", __visit_id);
		PreparedQuery<Visit> preparedQuery = queryBuilder.prepare();
		List<Visit> list = query(preparedQuery);
		return (list.size() == 1) ? list.get(0) : null;
	}
	
	
	public List<Visit> getCompleteAndNotSendVisits()
			throws SQLException
	{
		QueryBuilder<Visit, Integer> queryBuilder = queryBuilder();
		queryBuilder.where().ge("status", Visit.STATUS_COMPLETE).and().lt("status", Visit.STATUS_SENT);
		PreparedQuery<Visit> preparedQuery = queryBuilder.prepare();
		List<Visit> list = query(preparedQuery);
		return list;
	}
	
	/**
	 * Looks for an unfinished visit with the same day and outlet as the given visit, returning the
	 * first row found or null.
	 */
	public Visit getNotCompleteCopyOfVisit(Visit __visit) throws SQLException
	{
		QueryBuilder<Visit, Integer> queryBuilder = queryBuilder();
		queryBuilder.where().eq("day_id", __visit.day_id).and().eq("outlet_id", __visit.outlet_id).and().lt("status", Visit.STATUS_COMPLETE);
		PreparedQuery<Visit> preparedQuery = queryBuilder.prepare();
		List<Visit> list = query(preparedQuery);
		return (list.size() > 0) ? list.get(0) : null;
	}
	
	/**
	 * Changes only the cancel reason column of the row with this Id.
	 */
	public void updateCancelReasonID(long __id, long __visit_cancel_reason_id) throws SQLException {
		UpdateBuilder<Visit, Integer> updateBuilder = updateBuilder();
		updateBuilder.where().eq("Id", __id);
		updateBuilder.updateColumnValue("visit_cancel_reason_id", __visit_cancel_reason_id);
		updateBuilder.update();
	}
}
