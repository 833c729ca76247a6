/*
 * Fetches brand rows whose Id is in a caller-supplied list.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.SKUbrand;

public class SKUbrandDAO extends BaseDaoImpl<SKUbrand, Integer> {


	public SKUbrandDAO(ConnectionSource connectionSource, Class<SKUbrand> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}


	/**
	 * idsOfObjects is a comma-joined list such as "1,2"; the numeric Id value is written unquoted,
	 * so the query reads Id IN (1,2).
	 */
	public List<SKUbrand> getBrandsByIds ( String idsOfObjects) throws SQLException {
		// Beyond the Id list there is no filter or ordering, so rows come back in database order
		// and unknown ids are simply absent from the result.
		QueryBuilder<SKUbrand, Integer> queryBuilder = queryBuilder();
		Where<SKUbrand, Integer> where =  queryBuilder.where();
		where.in ("Id", idsOfObjects);
		PreparedQuery<SKUbrand> preparedQuery = queryBuilder.prepare();
		// An empty list, not null, is returned when no Id matches.
		List<SKUbrand> resList = query(preparedQuery);
		return resList;
	}

}
