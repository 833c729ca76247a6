package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.SKUsize;

public class SKUsizeDAO extends BaseDaoImpl<SKUsize, Integer> {


	public SKUsizeDAO(ConnectionSource connectionSource, Class<SKUsize> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * idsOfObjects is a comma-joined list such as "1,2"; the numeric Id value is written unquoted,
	 * so the query reads Id IN (1,2).
	 */
	public List<SKUsize> getSizesByIds ( String idsOfObjects) throws SQLException {
		QueryBuilder<SKUsize, Integer> queryBuilder = queryBuilder();
		Where<SKUsize, Integer> where =  queryBuilder.where();
		where.in ("Id", idsOfObjects);
		PreparedQuery<SKUsize> preparedQuery = queryBuilder.prepare();
		List<SKUsize> resList = query(preparedQuery);
		return resList;
	}

}
