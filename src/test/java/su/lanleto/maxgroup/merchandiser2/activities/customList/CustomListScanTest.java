package su.lanleto.maxgroup.merchandiser2.activities.customList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import me.dm7.barcodescanner.zbar.Result;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKU;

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

        assertSame(sku, CustomList.findScannedItem());
        // the list shown again (filter, checkbox) doesn't offer the same scan again
        assertNull(CustomList.findScannedItem());
    }
}
