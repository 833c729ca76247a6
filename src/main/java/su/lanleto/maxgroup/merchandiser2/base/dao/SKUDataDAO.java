/*
 * Maintains per-report SKU rows holding a counted number, an out-of-stock flag and a reason. A row
 * is addressed by SKU Id together with report_id, and the single-row updates and lookup match on
 * that pair. setCountFilledForProjectId first creates rows from the SKU list it fetches, then
 * zeroes any number still at -1. getProductsCountForServer turns a report's rows into maps of
 * sku_id and count.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKU;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKUData;

public class SKUDataDAO extends BaseDaoImpl<SKUData, Integer> {


	public SKUDataDAO(ConnectionSource connectionSource, Class<SKUData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}


	public void updateNumber(long Id, long report_id, double number) throws SQLException {
		UpdateBuilder<SKUData, Integer> updateBuilder = updateBuilder();
		Where<SKUData, Integer>   mWhere = updateBuilder.where();
		mWhere.eq("Id", Id).and().eq("report_id", report_id);

		updateBuilder.updateColumnValue("number", number);
		updateBuilder.update();
	}

	/**
	 * The reason and the flag are written in the same statement, so they change together.
	 */
	public void updateOOSfilled(long Id, long report_id, boolean OOSfilled, long reason_id ) throws SQLException {
		UpdateBuilder<SKUData, Integer> updateBuilder = updateBuilder();
		Where<SKUData, Integer>   mWhere = updateBuilder.where();
		mWhere.eq("Id", Id).and().eq("report_id", report_id);
		updateBuilder.updateColumnValue("reason_id", reason_id);
		updateBuilder.updateColumnValue("OOSfilled", OOSfilled);
		updateBuilder.update();
	}

	public SKUData getSKUDataById(long Id, long report_id) throws SQLException {
		QueryBuilder<SKUData, Integer> queryBuilder = queryBuilder();

		Where<SKUData, Integer> mWhere =  queryBuilder.where();
		mWhere.eq("Id", Id).and().eq("report_id", report_id);

		PreparedQuery<SKUData> preparedQuery = queryBuilder.prepare();
		List<SKUData> resList = query(preparedQuery);
		// Returns null when the pair matches no row or more than one.
		if (resList.size() ==1)
		{
			return resList.get(0);
		} else {
			return null;
		}
	}


	public List<Object> getProductsCountForServer( Visit currentVisit, Report report) throws SQLException {
		String query = "SELECT  Id, number FROM SKUData WHERE report_id="+report.Id;

		GenericRawResults<Object> rawResults = queryRaw (
				query, new RawRowMapper<Object>(){
					@Override
					public Object mapRow( String[] columnNames, String[] resultColumns) throws SQLException {
						Map<String,String> object = new HashMap<>();
						// Values are taken by column position, so index 0 (Id) is stored as sku_id
						// and index 1 (number) as count. Both are kept as the raw strings the
						// driver returns.
						for (int i = 0; i < columnNames.length; i++)
						{
							switch (i) {
								case 0: {
									object.put("sku_id", resultColumns[i]);
									break;
								}
								case 1: {
									object.put("count", resultColumns[i]);
									break;
								}

							}
						}
						return object;
					}

				});

		List<Object> listOfObject = rawResults.getResults();
		return listOfObject;
	}


	public void setCountFilledForProjectId(long project_id, long report_id) throws SQLException {

		// Each returned entry carries a sku_id and category_id that are copied into a new row
		// below.
		List<ShortSKU> skuList = SKU.getSKUwithoutSKUdata( project_id,  report_id );

		for (ShortSKU sku : skuList) {

			SKUData skuData = new SKUData();
			skuData.Id 		= sku.sku_id;
			skuData.number 	= -1;
			skuData.OOSfilled = false;
			skuData.reason_id = -1;
			skuData.project_id = project_id;
			skuData.report_id = report_id;
			skuData.number 		= 0;
			skuData.category_id = sku.category_id;

			// Each new row is saved with number 0, OOSfilled false and reason_id -1, tied to this
			// project and report.
			skuData.createRecordInBase();

		}


		// Afterwards every row of this project and report whose number is still -1 is set to 0,
		// including rows that existed before this call.
		UpdateBuilder<SKUData, Integer> updateBuilder = updateBuilder();
		Where<SKUData, Integer> mWhere =  updateBuilder.where();
		mWhere.eq("project_id", project_id).and().eq("report_id", report_id).and().eq("number", -1);
		updateBuilder.updateColumnValue("number", 0);
		updateBuilder.update();

	}


	/**
	 * Marks every row of the project and report in the given category as OOS-filled; rows in other
	 * categories are left unchanged.
	 */
	public void setOOSFilledForProjectId(long project_id, long report_id, long category_id) throws SQLException {
		UpdateBuilder<SKUData, Integer> updateBuilder = updateBuilder();
		Where<SKUData, Integer> mWhere =  updateBuilder.where();
		mWhere.eq("project_id", project_id).and().eq("report_id", report_id).and().eq("category_id", category_id);
		updateBuilder.updateColumnValue("OOSfilled", true);
		updateBuilder.update();
	}



}
