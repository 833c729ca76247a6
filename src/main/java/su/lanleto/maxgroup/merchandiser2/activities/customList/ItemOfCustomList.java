/*
 * A plain row, used by CustomListActivity for the filter menu. Title and second column are plain
 * fields, type holds a filter mask, and children drive tree navigation. Barcode and filter checks
 * always return false, and colour and filter id always return null, so such rows never match a
 * scan or a filter.
 */
package su.lanleto.maxgroup.merchandiser2.activities.customList;

import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;

public class ItemOfCustomList implements ObjectOfCustomList {

    public String title;
    public String secondColumnValue;
    public int type; // см. в CustomList
    public List<? extends ObjectOfCustomList> children;

    @Override
    public String titleOfItem() {
        return title;
    }

    @Override
    public String valueOfSecondColumn() {
        return secondColumnValue;
    }

    @Override
    public boolean checkBarcode(Result __scannerResult) {
        return false;
    }

    @Override
    public Integer colorOfBackground() {
        return null;
    }

    @Override
    public Long getIdForFilterType(int __type) {
        return null;
    }

    @Override
    public boolean checkFilterByCheckBoks(boolean __checkBoxCheked) {
        return false;
    }

    @Override
    public boolean checkFilter(Map<Integer, Object> __filter_map) {
        return false;
    }

    @Override
    public List<? extends ObjectOfCustomList> getTreeItemChildren() {
        return children;
    }
}
