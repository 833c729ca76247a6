/*
 * Holds per-report data for one product: the entered count, an out-of-stock flag and a reason id,
 * found by product Id plus report_id. createFromSku builds a row with defaults (count -1, flag
 * false, reason -1) and inserts it at once; updateNumber and updateOOSFilled then write single
 * fields back through the DAO. Static helpers wrap DAO queries and bulk updates, printing and
 * logging any SQLException and returning null where a result is expected.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables.project;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "SKUData")
public class SKUData  {

    public static final String PROJECT_ID_FIELD_NAME = "project_id";
    public static final String ID_FIELD_NAME = "Id";
    public static final String CATEGORY_ID_FIELD_NAME = "category_id";
    public static final String REPORT_ID_FIELD_NAME = "report_id";
    public static final String NUMBER_FIELD_NAME = "number";
    public static final String REASON_ID_FIELD_NAME = "reason_id";
    public static final String OOSFIELD_FIELD_NAME = "OOSfilled";

    /**
     * Copied from the product's Id in createFromSku, so a row is identified by this together with
     * report_id.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long Id;

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long project_id;

    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long report_id;

    @DatabaseField(dataType = DataType.LONG)
    public long category_id;

    /**
     * -1 means no count has been entered; createFromSku sets it.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    public double number;

    @DatabaseField(dataType = DataType.BOOLEAN)
    public boolean OOSfilled;

    /**
     * -1 stands for "no reason" in rows made by createFromSku.
     */
    @DatabaseField(dataType = DataType.LONG)
    public long reason_id;

    public void SKUData() {
        this.number= -1;
        this.OOSfilled= false;
        this.reason_id = -1;
    }

    /**
     * Returns true on a successful insert and false if the DAO throws SQLException.
     */
    public Boolean createRecordInBase (){
        Boolean result = true;
        try {
            HelperFactory.getHelper().getSKUDataDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }

        return result;
    }

    /**
     * Writes only number, locating the row by Id and report_id; a failure is only logged, so the
     * caller cannot tell it happened.
     */
    public void updateNumber(){
        try {
            HelperFactory.getHelper().getSKUDataDAO().updateNumber(this.Id, this.report_id, this.number);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }
    }

    /**
     * Writes OOSfilled and reason_id together for the row at Id and report_id.
     */
    public void updateOOSFilled(){
        try {
            HelperFactory.getHelper().getSKUDataDAO().updateOOSfilled(this.Id, this.report_id, this.OOSfilled, this.reason_id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }
    }

    /**
     * Returns null if the query throws SQLException.
     */
    public static SKUData getSKUDataById (long id, long report_id){
        SKUData result = null;
        try {
            result=HelperFactory.getHelper().getSKUDataDAO().getSKUDataById(id, report_id);
        } catch (SQLException e) {
            result = null;
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }
        return result;
    }

    /**
     * Project and category are copied from the product, and the row is inserted before the object
     * is returned.
     */
    static public SKUData createFromSku(SKU sku, Report report) {
        SKUData skuData = new SKUData();
        skuData.Id=sku.Id;
        skuData.number= -1;
        skuData.OOSfilled = false;
        skuData.reason_id = -1;
        skuData.project_id = sku.project_id;
        skuData.category_id = sku.category_id;
        skuData.report_id=report.Id;
        skuData.createRecordInBase();
        return skuData;
    }

    /**
     * Returns null on SQLException; the list element type is left to the DAO.
     */
    static public List<Object> getProductsCountForServer(Visit currentVisit, Report report) {

        List<Object> result = null;
        try {
            result=HelperFactory.getHelper().getSKUDataDAO().getProductsCountForServer(currentVisit, report);
        } catch (SQLException e) {
            result = null;
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }
        return result;
    }

    /**
     * Bulk update run by the DAO for the whole project and report; errors are only logged.
     */
    public static void setCountFilledForProjectId(long project_id, long report_id) {
        try {
            HelperFactory.getHelper().getSKUDataDAO().setCountFilledForProjectId(project_id, report_id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }
    }

    /**
     * Same as the count version but also narrowed by category_id.
     */
    public static void setOOSFilledForProjectId(long project_id, long report_id, long category_id) {
        try {
            HelperFactory.getHelper().getSKUDataDAO().setOOSFilledForProjectId(project_id, report_id, category_id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }
    }
}
