/*
 * Looks up product categories, either one by route and Id or several by a list of Ids.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.SKUcategory;

public class SKUcategoryDAO extends BaseDaoImpl<SKUcategory, Integer> {


	public SKUcategoryDAO(ConnectionSource connectionSource, Class<SKUcategory> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public SKUcategory getSKUcategory(long _route_id, long Id) throws SQLException {
		QueryBuilder<SKUcategory, Integer> queryBuilder = queryBuilder();

		Where<SKUcategory, Integer> where =  queryBuilder.where();
		where.eq("route_id",_route_id).and().eq("Id",Id);

		PreparedQuery<SKUcategory> preparedQuery = queryBuilder.prepare();
		List<SKUcategory> resList = query(preparedQuery);
		// Null is returned on no match and also when the pair matches more than one row.
		if (resList.size() ==1)
		{
			return resList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * idsOfObjects is a comma-joined list such as "1,2"; the numeric Id value is written unquoted,
	 * so the query reads Id IN (1,2).
	 */
	public List<SKUcategory> getCategoriesByIds ( String idsOfObjects) throws SQLException {
		// Unlike the single lookup, this one does not filter by route, so a listed Id matches
		// under every route.
		QueryBuilder<SKUcategory, Integer> queryBuilder = queryBuilder();
		Where<SKUcategory, Integer> where =  queryBuilder.where();
		where.in ("Id", idsOfObjects);
		PreparedQuery<SKUcategory> preparedQuery = queryBuilder.prepare();
		List<SKUcategory> resList = query(preparedQuery);
		return resList;
	}


}
