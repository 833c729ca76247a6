/*
 * Looks up the SKU rows of a project, partly with ORMLite builders and partly with raw SQL that
 * left-joins sku to SKUData for one report. getSKUsId turns a display mode and a select mode into
 * extra ON and WHERE fragments, so the same join returns either SKUs that have matching data for
 * the report or SKUs that do not. getSKUwithoutSKUdata uses the plain form of that join. The raw
 * queries map rows by column position, so each select list and its mapper must keep the same
 * column order.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUcategory;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKU;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;

public class SkuDAO extends BaseDaoImpl<SKU, Integer>
{
	   public SkuDAO(ConnectionSource connectionSource, Class<SKU> dataClass) throws SQLException 
	    {
			super(connectionSource, dataClass);
		}

	   //метод для выбора группы sku, в соответствии с сачальными условиями на период посещения ТТ, проект и фильтры
	    public List<Long> getSKUsId(long project_id,List<Long> items,int __showCategorieysOfSKU_mode,int __selectMode,
	    		long __report_id, SKUcategory __selectedCategory)  throws SQLException 
	    {
	    	// Text added to the join condition narrows which SKUData rows count as a match, so a
	    	// later SD.Id IS NULL means "no matching row", not "no row at all".
	    	String addStatemnt_in_ON_block="";

	    	String addStatemnt_in_Where_block="";

	    	// Example: MODE_DELETE gives ON ... AND SD.OOSfilled=1 and WHERE ... AND SD.Id IS
	    	// NULL. An SKU whose data row for the report has OOSfilled=1 drops out, while one with
	    	// no row or with OOSfilled=0 stays.
	    	switch (__showCategorieysOfSKU_mode)
	    	{
	    	case Performance.MODE_COUNTING:
	    	case Performance.MODE_COUNTING_ADD_SHOW:
		    	// In the counting modes a data row with number -1 does not count as a match, so
		    	// such an SKU is treated as empty. Select modes other than the two listed add
		    	// nothing.
		    	switch ( __selectMode )
		    	{
			    	case SKU.SELECT_ONLY_EMPTY:
			    		addStatemnt_in_ON_block+=" AND SD.number<>-1 ";
			    		addStatemnt_in_Where_block=" AND SD.Id IS NULL ";
			    	break;
			    	case SKU.SELECT_ONLY_FILLED:
			    		addStatemnt_in_ON_block+=" AND SD.number<>-1 ";
			    		addStatemnt_in_Where_block=" AND SD.Id IS NOT NULL ";
			    	break;
		    	}

        	break;
        	case Performance.MODE_DELETE:
            	addStatemnt_in_ON_block+=" AND SD.OOSfilled=1 ";
            	addStatemnt_in_Where_block=" AND SD.Id IS NULL ";
        	break;
        	case Performance.MODE_FILL:
		    	switch ( __selectMode )
		    	{
			    	case SKU.SELECT_ONLY_EMPTY:
		            	addStatemnt_in_ON_block+=" AND SD.OOSfilled=1 ";
		            	addStatemnt_in_Where_block=" AND SD.Id IS NULL ";
		        	break;
			    	case SKU.SELECT_ONLY_FILLED:
		            	addStatemnt_in_ON_block+=" AND SD.OOSfilled=1 ";
		            	addStatemnt_in_Where_block=" AND SD.Id IS NOT NULL ";
		        	break;
			    	// Select mode 2 keeps SKUs that have no data row for the report with a
			    	// reason_id other than -1.
			    	case 2:
		            	addStatemnt_in_ON_block+=" AND SD.reason_id<>-1 ";
		            	addStatemnt_in_Where_block=" AND SD.Id IS NULL ";
		        	break;
		    	}

        	break;
	    	}
	    	//остальные режимы - без дополнительной фильтрации


    	if(items!=null && items.size()>0)
	    { 
	    	 // A null or empty list adds no id filter. Otherwise the ids become the body of an IN
	    	 // list, ANDed after any mode filter.
	    	 String items_str=SharedFunctions.getStrFromIterableLongs(items);
	    	 addStatemnt_in_Where_block+=" AND S.Id in ("+items_str+") ";
	    }	


    	//выбранная категория SKU
    	if(__selectedCategory!=null)
    	{
    		addStatemnt_in_Where_block+=" AND ( S.category_id="+__selectedCategory.Id;
    		addStatemnt_in_Where_block+=" ) ";
    	}

    	// The report id is in the ON clause, so SKUs without data for that report still come back
    	// with null SD columns. distinct collapses an SKU that joins to several data rows.
    	String query="SELECT distinct S.Id FROM sku S LEFT JOIN SKUData SD ON S.Id = SD.Id AND SD.report_id="+__report_id+
    							addStatemnt_in_ON_block+    							
    							" WHERE S.project_id="+project_id+
    							addStatemnt_in_Where_block;

    	GenericRawResults<Long> rawResults =
     		    queryRaw(query, new RawRowMapper<Long>() {
     		        public Long mapRow(String[] columnNames,
     		                String[] resultColumns) {
     		            return new Long(resultColumns[0]);
     		        }
     		    });
    	return rawResults.getResults();
	    }

    public SKU getSKUById(long __sku_id, long __project_id ) throws SQLException {
		QueryBuilder<SKU, Integer> queryBuilder = queryBuilder();
		queryBuilder.where().eq("Id", __sku_id ).and().eq("project_id", __project_id);
		PreparedQuery<SKU> preparedQuery = queryBuilder.prepare();
		List<SKU> list=this.query(preparedQuery);

        // Zero matches, or more than one, give null rather than an exception.
        SKU sku=(list.size()==1)?list.get(0):null;

        return sku;
}
    
    public List<SKU> getSKUs (Set<Long> __idsOfSKU, long __idOfProject) throws SQLException 
    {
		QueryBuilder<SKU, Integer> queryBuilder = queryBuilder();
		// Ids that belong to other projects are left out, so the list can be shorter than the set.
		queryBuilder.where().in("Id", __idsOfSKU).and().eq("project_id", __idOfProject);
		PreparedQuery<SKU> preparedQuery =  queryBuilder.prepare();
		List<SKU> list = query(preparedQuery);
		return list;    	
    }  
    
    public List<ShortSKU> getSKUwithoutSKUdata(long __project_id, long __report_id ) throws SQLException 
    {
    	// The project check is in WHERE, so SKUs of other projects never come back.
    	String query="SELECT distinct S.Id, S.category_id FROM sku S LEFT JOIN SKUData SD ON S.Id = SD.Id AND SD.report_id="+__report_id+
    							" WHERE SD.Id IS NULL "+
    							" AND S.project_id="+__project_id;
    	GenericRawResults<ShortSKU> rawResults =
     		    queryRaw(query, new RawRowMapper<ShortSKU>() {
     		        public ShortSKU mapRow(String[] columnNames,String[] resultColumns) 
     		        {
     		        	// Columns are taken by position: 0 is S.Id and 1 is S.category_id. A null
     		        	// category_id would make Long.parseLong throw NumberFormatException.
     		        	ShortSKU shortSKU=new ShortSKU();
     		        	for (int count = 0; count < columnNames.length; count++)
               		    {
               		    	switch (count)
               		    	{
	               		    	case 0:
	               		    		shortSKU.sku_id=Long.parseLong(resultColumns[count]);
	               		    	break;
	               		    	case 1:
	               		    		shortSKU.category_id=Long.parseLong(resultColumns[count]);
	               		    	break;
               		    	}
     		 
               		    }
     		            return shortSKU;
     		        }
     		    });
      	return rawResults.getResults();
    }
}
