/*
 * Maps a stored product row (ORMLite table "sku") that can be built from a server JSON object and
 * shown as an item in the custom list UI. Static helpers reach the DAOs through HelperFactory,
 * print and log any SQLException, and return null or false instead of throwing. listOfCategories
 * is the main path: it takes the first matrix whose conditions match the outlet, collects product
 * ids into three sets (all, counted, out-of-stock filled), loads those products, groups them by
 * category and sets per-category photo needs and per-product fill flags. The fields number,
 * filled, countFilled and oosFilled carry no DatabaseField annotation and only hold in-memory
 * display state.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables.project;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.dm7.barcodescanner.zbar.Result;

import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.customList.CustomList;
import su.lanleto.maxgroup.merchandiser2.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.dao.ShortSKU;
import su.lanleto.maxgroup.merchandiser2.base.tables.Outlet;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoForServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoFromServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUbrand;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUcategory;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUflavour;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUsize;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix.Matrix;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.Log;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;

@DatabaseTable(tableName = "sku")
public class SKU  implements ObjectOfCustomList {

    /**
     * Selection modes passed through getSKUsId to the DAO. The DAO's fill mode compares the last
     * one as the literal 2, so they cannot be renumbered freely.
     */
    public static final int SELECT_ONLY_EMPTY = 0,
            SELECT_ONLY_FILLED = 1,
            SELECT_ALL = 2;

    static public final String PROJECT_ID_FIELD_NAME = "project_id";
    static public final String ID_FIELD_NAME = "Id";
    static public final String CATEGORY_ID_FIELD_NAME = "category_id";

    /**
     * Looks up one product by id within a project; returns null if the query throws SQLException,
     * after printing and logging the error.
     */
    public static SKU getSKU(long skuId, long project_Id) {
        SKU result = null;
        try {
            result = HelperFactory.getHelper().getSkuDAO().getSKUById(skuId, project_Id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }

        return result;
    }

    /**
     * Server id taken from the JSON key "id"; it is not declared as the ORMLite id, so lookups
     * pass the project id along with it.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long Id;

    @DatabaseField(dataType = DataType.LONG)
    public long index;

    /**
     * The JSON constructor never sets this, so it stays 0 unless assigned before
     * createRecordInBase; canBeNull has no effect on a primitive long.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    public long project_id;

    @DatabaseField(dataType = DataType.LONG)
    public long category_id;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String name;

    @DatabaseField(dataType = DataType.STRING)
    public String shortname;

    @DatabaseField(dataType = DataType.LONG)
    public long leaf;

    @DatabaseField(dataType = DataType.LONG)
    public long client_id;

    @DatabaseField(dataType = DataType.STRING)
    public String category_name;

    @DatabaseField(dataType = DataType.LONG)
    public long flavour_id;

    @DatabaseField(dataType = DataType.STRING)
    public String flavour_name;

    @DatabaseField(dataType = DataType.LONG)
    public long size_id;

    @DatabaseField(dataType = DataType.STRING)
    public String size_name;

    @DatabaseField(dataType = DataType.LONG)
    public long brand_id;

    @DatabaseField(dataType = DataType.STRING)
    public String brand_name;

    @DatabaseField(dataType = DataType.STRING)
    public String barcode;


    public double number;  //Notice: это поле ни куда сохранять не нужно, исключительно для внутреннего использования

    /**
     * Drives colorOfBackground and checkFilterByCheckBoks; nothing in this class sets it.
     */
    public boolean filled;
    public boolean countFilled;
    public boolean oosFilled;

    /**
     * -1 marks "no quantity", which valueOfSecondColumn turns into a null second column.
     */
    public SKU(){
        this.number= -1;
    }

    /**
     * Every key is read with opt*, so a missing key yields 0 for longs and "" for strings instead
     * of throwing; number is not set here and keeps 0 rather than -1.
     */
    public SKU(JSONObject json) {
        this.Id = json.optLong("id");
        this.barcode = json.optString("barcode");
        this.brand_id = json.optLong("brand_id");
        this.brand_name = json.optString("brand_name");
        this.category_id = json.optLong("category_id");
        this.category_name = json.optString("category_name");
        this.client_id = json.optLong("client_id");
        this.flavour_id = json.optLong("flavour_id");
        this.flavour_name = json.optString("flavour_name");
        this.index = json.optLong("index");
        this.leaf = json.optLong("leaf");
        this.name = json.optString("name");
        this.size_id = json.optLong("size_id");
        this.size_name = json.optString("size_name");
        // The image guid is handed to PhotoFromServer.create together with this object before any
        // row is stored.
        String guid = json.optString("image");
        PhotoFromServer.create(this, guid);
    }

    /**
     * Returns true on a successful insert and false if the DAO throws SQLException; never null.
     */
    public Boolean createRecordInBase (){
        Boolean result = true;
        try {
            HelperFactory.getHelper().getSkuDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }

        return result;
    }

    /**
     * Indicators come from the project as a whole, not from this product; null on SQLException.
     */
    public List<Indicator> getIndicators() {
        List<Indicator> result = null;

        try {
            result = HelperFactory.getHelper().getIndicatorDAO().getIndicators(project_id);
        } catch (SQLException e) {
            result = null;
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }

        return result;
    }

    public static List<ShortSKU> getSKUwithoutSKUdata (long projectId , long report_id){
        List<ShortSKU> result = null;
        try {
            result = HelperFactory.getHelper().getSkuDAO().getSKUwithoutSKUdata(projectId, report_id);
        } catch (SQLException e) {
            result = null;
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }

        return result;
    }

    /**
     * All arguments pass unchanged to the DAO; listOfCategories passes null for items when no
     * matrix matches the outlet. Returns null on SQLException.
     */
    public static List<Long> getSKUsId(long project_Id, List<Long> items, int show_categories_of_SKU_mode, int select_mode, long report_id, SKUcategory sku_category) {
        List<Long> result = null;
        try {
            result = HelperFactory.getHelper().getSkuDAO().getSKUsId(project_Id, items, show_categories_of_SKU_mode, select_mode, report_id, sku_category);
        } catch (SQLException e) {
            result = null;
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }

        return result;
    }

    /**
     * Used only by listOfCategories to load the products whose ids it collected.
     */
    private static List<SKU> getSKUs (Set<Long> idsOfSku, long idOfProject){
        List<SKU> result = null;
        try {
            result = HelperFactory.getHelper().getSkuDAO().getSKUs(idsOfSku, idOfProject);
        } catch (SQLException e) {
            result = null;
            e.printStackTrace();
            Log.e("BASE",e.toString());
        }

        return result;
    }

    /**
     * Needs non-null project and report, since project.Id and report.Id are read throughout.
     * Categories appear in the order their first product is met, and each holds the matching
     * products in listOfSKU.
     */
    public static List<SKUcategory> listOfCategories(Project project, Outlet outlet, long route_id, Report report) {
        Set<Long> itemsOfSKU_all = new HashSet<>();
        Set<Long> itemsOfSKU_countFilled = new HashSet<>();
        Set<Long> itemsOfSKU_oosFilled = new HashSet<>();

        List<Matrix> matrixes = null;

        // Logs the arguments null-safely before the matrix lookup so a later failure can be
        // traced.
        CustomLogException.PrintToLog(MerchApplication.getAppContext(), " Логирование перед NullPointerException в методе listOfCategories " +
                " / значение matrixes -> / __project ->" + (project == null ? null : project.toString()) +
                " / __outlet ->" + (outlet == null ? null : outlet.toString()) +
                " / __route_id ->" + route_id +
                " / __report ->" + (report == null ? null : report.toString()) +
                "", LogLevel.BASE);

        try{
            matrixes = Matrix.getMatrixes(project.Id);
        } catch (NullPointerException wrong) {
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), " Ошибка NullPointerException в методе listOfCategories " +
                    " / значение matrixes -> / __project ->" + (project) +
                    " / __project.Id ->" + (project == null ? null : project.Id) +
                    " / __outlet ->" + (outlet) +
                    " / __route_id ->" + route_id +
                    " / __report ->" + (report) +
                    " / matrixes ->" + (matrixes) +
                    " / Детали ошибки ->" + (wrong.getStackTrace().toString()), LogLevel.BASE);
            throw new NullPointerException(" Ошибка NullPointerException в методе listOfCategories " +
                    " / значение matrixes -> / __project ->" + (project) +
                    " / __project.Id ->" + (project == null ? null : project.Id) +
                    " / __outlet ->" + (outlet) +
                    " / __route_id ->" + route_id +
                    " / __report ->" + (report) +
                    " / matrixes ->" + (matrixes) +
                    " / Детали ошибки ->" + (wrong.getStackTrace().toString()));
        }

        // Stays true when no matrix matches, which switches to the fallback queries with a null id
        // list.
        boolean addWithoutListOfIdOfSKU = true;
        // Only the first matching matrix in the order getMatrixes returns is used, because of the
        // break below.
        for (Matrix matrix : matrixes) {
            if (matrix.checkConditions(outlet)) {
                List<Long> listOfIdOfSKU = matrix.listOfIdOfSKU();

                // Three queries per matrix: all products in fill mode, filled ones in counting
                // mode, and filled ones in fill mode. Example: if the matrix lists 5, 7 and 9 and
                // the counting query returns [7], only product 7 ends with countFilled true.
                List<Long> listOfIdOfSKUfiltred = SKU.getSKUsId(project.Id, listOfIdOfSKU, Performance.MODE_FILL, SKU.SELECT_ALL, report.Id, null);
                itemsOfSKU_all.addAll(listOfIdOfSKUfiltred);

                List<Long> listOfIdOfSKU_countFilled = SKU.getSKUsId(project.Id, listOfIdOfSKU, Performance.MODE_COUNTING, SKU.SELECT_ONLY_FILLED, report.Id, null);
                itemsOfSKU_countFilled.addAll(listOfIdOfSKU_countFilled);

                List<Long> listOfIdOfSKU_oosFilled = SKU.getSKUsId(project.Id, listOfIdOfSKU, Performance.MODE_FILL, SKU.SELECT_ONLY_FILLED, report.Id, null);
                itemsOfSKU_oosFilled.addAll(listOfIdOfSKU_oosFilled);

                addWithoutListOfIdOfSKU = false;

                // Records which matrix applied on the report, then calls updateStatus.
                report.matrix_id = matrix.Id;
                report.updateStatus();
                break;
            }
        }

        if(addWithoutListOfIdOfSKU){
            List<Long> listOfIdOfSKUfiltred = SKU.getSKUsId(project.Id, null, Performance.MODE_FILL, SKU.SELECT_ALL, report.Id, null);
            itemsOfSKU_all.addAll(listOfIdOfSKUfiltred);

            List<Long> listOfIdOfSKU_countFilled = SKU.getSKUsId(project.Id, null, Performance.MODE_COUNTING, SKU.SELECT_ONLY_FILLED, report.Id, null);
            itemsOfSKU_countFilled.addAll(listOfIdOfSKU_countFilled);

            List<Long> listOfIdOfSKU_oosFilled = SKU.getSKUsId(project.Id, null, Performance.MODE_FILL, SKU.SELECT_ONLY_FILLED, report.Id, null);
            itemsOfSKU_oosFilled.addAll(listOfIdOfSKU_oosFilled);
        }

        // The ids come from a HashSet, so an id returned by several queries is loaded once.
        List<SKU> SKUs = SKU.getSKUs(itemsOfSKU_all, project.Id);

        List<SKUcategory> listOfSKUcategory = new ArrayList<>();
        // Caches categories by id so getSKUcategory runs once per category; a null result is not
        // cached, so the lookup repeats for each product of that category and those products are
        // left out. Example: categories 3, 3, 8 give two lookups and the list [3, 8].
        Map<Long, SKUcategory> mapOfSKUCategories = new HashMap<>();
        for (SKU sku : SKUs) {
            SKUcategory categoryOfSKU = mapOfSKUCategories.get(sku.category_id);
            if (categoryOfSKU == null) {
                categoryOfSKU = SKUcategory.getSKUcategory(route_id, sku.category_id);
                if (categoryOfSKU != null) {
                    mapOfSKUCategories.put(sku.category_id, categoryOfSKU);
                    listOfSKUcategory.add(categoryOfSKU);
                }
            }

            if (categoryOfSKU != null) {
                // The list is created lazily and products are appended to any list the category
                // already holds.
                if (categoryOfSKU.listOfSKU == null)
                    categoryOfSKU.listOfSKU = new ArrayList<SKU>();
                categoryOfSKU.listOfSKU.add(sku);
            }
        }

        // Runs after grouping so it sees the final list of categories.
        report.createReportPhotosIfNeed(listOfSKUcategory, project);

        List<Long> needPhotoCatIDs = PhotoForServer.needPhotoCatIDs(report);

        for (SKUcategory skUcategory : listOfSKUcategory) {
            skUcategory.needPhotos = needPhotoCatIDs.contains(skUcategory.Id);

            for (SKU sku : skUcategory.allSKU()) {
                sku.countFilled = itemsOfSKU_countFilled.contains(sku.Id);
                // When the report is marked skipped, every product counts as out-of-stock filled
                // whatever the query returned.
                if (report.res_skip == Report.RES_SKIP_YES)
                    sku.oosFilled = true;
                else
                    sku.oosFilled = itemsOfSKU_oosFilled.contains(sku.Id);
            }
        }

        return listOfSKUcategory;
    }

    @Override
    public String titleOfItem() {
        return name;
    }

    @Override
    public String valueOfSecondColumn() {
        // The cast truncates: 2.7 shows as "2 шт.".
        if(number!=-1) {
            return String.valueOf((int) number) + " шт.";
        } else
            return null;
    }

    @Override
    public boolean checkBarcode(Result rawResult) {
        // A null barcode never matches; otherwise the scanned contents must equal it exactly.
        return barcode!=null && barcode.equals(rawResult.getContents());
    }

    @Override
    public Integer colorOfBackground() {
        // null leaves the list's default background.
        if(filled)
            return SharedFunctions.getContext().getResources().getColor(R.color.paleGreen);
        else
            return null;
    }


    @Override
    public List<? extends ObjectOfCustomList> getTreeItemChildren() {
        // Products are leaves of the list tree, so they have no children.
        return null;
    }

    /**
     * An unknown filter type returns null; the matching id is boxed into a Long.
     */
    @Override
    public Long getIdForFilterType(int filterType) {
        Long result = null;
        switch (filterType){
            case CustomList.MASK_FILTER_BRAND:
                result = brand_id;
                break;
            case CustomList.MASK_FILTER_FLAVOUR:
                result = flavour_id;
                break;
            case CustomList.MASK_FILTER_SIZE:
                result = size_id;
                break;
            case CustomList.MASK_FILTER_CATEGORY:
                result = category_id;
                break;
        }
        return result;
    }

    @Override
    public boolean checkFilterByCheckBoks(boolean isCheck) {
        // With the box checked every product passes; unchecked, only products not yet filled pass.
        return isCheck || !filled;
    }

    @Override
    public boolean checkFilter(Map<Integer, Object> __filter_map) {

        if (__filter_map != null) {

            for (Map.Entry<Integer, Object> entry : __filter_map.entrySet()) {
                switch (entry.getKey()) {
                    case CustomList.MASK_FILTER_SIZE:
                        SKUsize size = (SKUsize) entry.getValue();
                        if (size.Id != this.size_id) return false;
                        break;
                    case CustomList.MASK_FILTER_CATEGORY:
                        SKUcategory category = (SKUcategory) entry.getValue();
                        if (category.Id != this.category_id) return false;
                        break;
                    case CustomList.MASK_FILTER_BRAND:
                        SKUbrand brand = (SKUbrand) entry.getValue();
                        if (brand.Id != this.brand_id) return false;
                        break;
                    case CustomList.MASK_FILTER_FLAVOUR:
                        SKUflavour flavour = (SKUflavour) entry.getValue();
                        if (flavour.Id != this.flavour_id) return false;
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Delegates to PhotoFromServer, which resolves the path from this product.
     */
    public String getPathToPhoto() {
        return PhotoFromServer.getPathToPhoto(this);
    }
}
