/*
 * Robolectric tests of the custom list screen and its row adapter. They cover a barcode scan
 * matched to an SKU, a screen opened with nothing saved to restore, the header of a one-column
 * list, and a row view reused for a new photo. CustomList keeps its data in static fields, which
 * the first three tests set or clear before use.
 */
package su.lanleto.maxgroup.merchandiser2.activities.customList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import me.dm7.barcodescanner.zbar.Result;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKU;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CustomListScanTest {

    @Test
    public void aScanPicksItsSkuOnceOnly() {
        SKU sku = new SKU();
        sku.barcode = "4607001234586";
        CustomList.dataOfCustomList = new DataOfCustomList();
        CustomList.dataOfCustomList.listOfObjects = Collections.singletonList(sku);
        Result scan = new Result();
        scan.setContents("4607001234586");
        CustomList.dataOfCustomList.scannerResult = scan;

        // The scan's contents equal the SKU's barcode, so the first lookup returns that SKU and
        // uses up the scan.
        assertSame(sku, CustomList.findScannedItem());
        // the list shown again (filter, checkbox) doesn't offer the same scan again
        assertNull(CustomList.findScannedItem());
    }

    @Test
    public void backOnAListWithNothingRestoredDoesNothing() {
        CustomList.fullCliear();
        // the counting list's default category filter is pending when a list restores nothing saved
        Performance.setInitFilterToCurrentCategory();
        // Only the restore mask is passed and every other argument is null, while nothing was
        // saved before.
        CustomList.show(null, CustomList.MASK_RESTORE_SAVED_STATE, null, null, null, null, null);
        // the app is active, as after a login
        SharedFunctions.setCustomerActive();
        CustomListActivity screen = Robolectric.buildActivity(CustomListActivity.class).setup().get();
        // With nothing restored, the title shows this placeholder.
        assertEquals("-------", screen.getTitle().toString());
        // The test passes if going back from the empty screen throws nothing.
        screen.onBackPressed();
    }

    @Test
    public void aOneColumnListShowsTheFirstOfTwoColumnNames() {
        CustomList.fullCliear();
        Context app = RuntimeEnvironment.getApplication();
        RowCustomListAdapter adapter = new RowCustomListAdapter(app, LayoutInflater.from(app));
        // Two column names are given but no SKUs and no photo path; position 0 yields the header
        // row.
        adapter.updateData(Collections.<SKU>emptyList(), Arrays.asList("A", "B"), null);
        View header = adapter.getView(0, null, new ListView(app));
        assertEquals("A", ((TextView) header.findViewById(R.id.row_title_custom_list_id)).getText().toString());
    }

    @Test
    public void aReusedPhotoRowShowsTheNewPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RowCustomListAdapter adapter = new RowCustomListAdapter(app, LayoutInflater.from(app));
        ListView parent = new ListView(app);
        // Each PNG gets distinct dimensions, 30x20 then 40x10, so the size of the bitmap shown
        // tells which file it came from.
        adapter.updateData(Collections.<SKU>emptyList(), null, png(app, "a.png", 30, 20));
        View row = adapter.getView(0, null, parent);
        adapter.updateData(Collections.<SKU>emptyList(), null, png(app, "b.png", 40, 10));
        // The first row is passed back as the recycled view. A reused view must load the new path
        // instead of keeping the old image, so 40x10 is expected, not 30x20.
        row = adapter.getView(0, row, parent);
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView_of_sku)).getDrawable()).getBitmap();
        assertEquals("40x10", shown.getWidth() + "x" + shown.getHeight());
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a PNG into the app's cache directory
     * and returns its path, the String form the adapter's photo argument takes.
     */
    private static String png(Context app, String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }
}
