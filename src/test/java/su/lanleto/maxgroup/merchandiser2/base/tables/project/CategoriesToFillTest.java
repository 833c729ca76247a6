package su.lanleto.maxgroup.merchandiser2.base.tables.project;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.base.tables.Outlet;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoForServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUcategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The categories and SKUs a report of the stand-in route's project 11 ("Молочная полка", matrix 31
 * for outlets of group 1, a main-shelf photo before and a DMP photo after merchandising) offers, and what of them is
 * still to fill.
 */
public class CategoriesToFillTest extends AppTestBase {

    @Test
    public void theOutletsMatrixGivesTheSkusAndTheirDataWhatIsFilled() throws Exception {
        fullUpdate();
        // Same preference key the app uses; -1 when the key is absent.
        long route = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("route_id", -1);
        Project milk = Project.getProject(11);
        Report report = report(1);

        // outlet 101 is a supermarket: the matrix's SKUs only, each category waiting for its photos
        assertEquals("Молоко photo 401:-:- 402:-:- | Кефир photo 403:-:- | ", shown(SKU.listOfCategories(milk, Outlet.getOutlet(101L), route, report)));
        // After the listing, the stored report for visit 1 carries matrix 31.
        assertEquals(31, Report.getReports(1).get(0).matrix_id);

        // 401 counted, 403 given a row with no count (-1) and its OOS filled
        SKUData counted = SKUData.createFromSku(SKU.getSKU(401, 11), report);
        counted.number = 12;
        counted.updateNumber();
        SKUData outOfStock = SKUData.createFromSku(SKU.getSKU(403, 11), report);
        outOfStock.OOSfilled = true;
        outOfStock.updateOOSFilled();
        // A main-shelf photo alone does not clear the category's photo flag.
        PhotoForServer.updateStatus(1, report.Id, 21, PhotoForServer.TYPE_MAIN_SHELVE_1, "/shelf.jpg", PhotoForServer.STATUS_CREATED);
        // A row with no count (-1) does not mark the count filled; the OOS flag alone shows.
        assertEquals("Молоко photo 401:count:- 402:-:- | Кефир photo 403:-:oos | ", shown(SKU.listOfCategories(milk, Outlet.getOutlet(101L), route, report)));
        // Only once the DMP photo of category 21 exists as well does "Молоко" stop asking for
        // photos; "Кефир" still does.
        PhotoForServer.updateStatus(1, report.Id, 21, PhotoForServer.TYPE_DMP_2, "/dmp.jpg", PhotoForServer.STATUS_CREATED);
        assertEquals("Молоко 401:count:- 402:-:- | Кефир photo 403:-:oos | ", shown(SKU.listOfCategories(milk, Outlet.getOutlet(101L), route, report)));

        // out-of-stock reports skipped: every SKU's OOS counts as filled
        report.res_skip = Report.RES_SKIP_YES;
        assertEquals("Молоко 401:count:oos 402:-:oos | Кефир photo 403:-:oos | ", shown(SKU.listOfCategories(milk, Outlet.getOutlet(101L), route, report)));

        // no matrix fits outlet 103: all the project's SKUs
        assertEquals("Молоко photo 401:-:- 402:-:- | Кефир photo 403:-:- 404:-:- | ", shown(SKU.listOfCategories(milk, Outlet.getOutlet(103L), route, report(2))));
        // The report for visit 2 keeps matrix -1, meaning none.
        assertEquals(-1, Report.getReports(2).get(0).matrix_id);
    }

    @Test
    public void countsFilledAtOnceOnlyForTheReportsProjectsSkus() throws Exception {
        fullUpdate();
        SKU juice = new SKU();
        juice.Id = 405;
        juice.project_id = 12;
        juice.category_id = 23;
        juice.name = "Сок яблочный 1 л";
        juice.createRecordInBase();
        Report report = report(1);

        // Fills counts only for project 11's SKUs: 404 gets a row with 0, while 405 of project 12
        // gets no row.
        SKUData.setCountFilledForProjectId(11, report.Id);
        assertEquals(0, SKUData.getSKUDataById(404, report.Id).number, 0);
        assertNull(SKUData.getSKUDataById(405, report.Id));
    }

    private static Report report(long visit) {
        Report report = new Report();
        // report(1) has Id 101 and visit 1; report(2) has Id 102 and visit 2.
        report.Id = 100 + visit;
        report.visit_id = visit;
        report.project_id = 11;
        report.project_name = "Молочная полка";
        report.createRecordInBase();
        return report;
    }

    /**
     * Format per category: name, " photo" while photos are needed, its SKUs, then " | ".
     */
    private static String shown(List<SKUcategory> categories) {
        String all = "";
        for (SKUcategory category : categories) {
            all += category.name + (category.needPhotos ? " photo" : "");
            for (SKU sku : category.allSKU()) {
                all += " " + sku.Id + (sku.countFilled ? ":count" : ":-") + (sku.oosFilled ? ":oos" : ":-");
            }
            all += " | ";
        }
        return all;
    }
}
