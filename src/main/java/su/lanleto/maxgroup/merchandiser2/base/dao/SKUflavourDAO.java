/*
 * Fetches flavour rows whose Id is in a caller-supplied list.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.SKUflavour;

public class SKUflavourDAO extends BaseDaoImpl<SKUflavour, Integer> {


	public SKUflavourDAO(ConnectionSource connectionSource, Class<SKUflavour> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * idsOfObjects is a comma-joined list such as "1,2"; the numeric Id value is written unquoted,
	 * so the query reads Id IN (1,2).
	 */
	public List<SKUflavour> getFlavoursByIds ( String idsOfObjects) throws SQLException {
		// Beyond the Id list there is no filter or ordering, so rows come back in database order
		// and unknown ids are simply absent from the result.
		QueryBuilder<SKUflavour, Integer> queryBuilder = queryBuilder();
		Where<SKUflavour, Integer> where =  queryBuilder.where();
		where.in ("Id", idsOfObjects);
		PreparedQuery<SKUflavour> preparedQuery = queryBuilder.prepare();
		// An empty list, not null, is returned when no Id matches.
		List<SKUflavour> resList = query(preparedQuery);
		return resList;
	}

}
