/*
 * The contract every list row meets: text for both columns, barcode matching, background colour,
 * filter ids and checks, and tree children. A non-empty children list makes a tap open that row as
 * a new parent.
 */
package su.lanleto.maxgroup.merchandiser2.activities.customList;

import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;

public interface ObjectOfCustomList {
    String titleOfItem();
    String valueOfSecondColumn();
    boolean checkBarcode(Result __scannerResult);
    Integer colorOfBackground();
    Long getIdForFilterType(int __type);
    boolean checkFilterByCheckBoks(boolean __checkBoxCheked);
    boolean checkFilter(Map<Integer, Object> __filter_map);
    List<? extends ObjectOfCustomList> getTreeItemChildren();
}
