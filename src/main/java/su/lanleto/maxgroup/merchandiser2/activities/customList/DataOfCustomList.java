/*
 * Holds everything one custom list screen needs: its rows, column names, callbacks, type bit mask,
 * filter map, checkbox and button texts, and scan result. It also has a firstShow flag, which
 * CustomListActivity clears after auto-selecting the first row.
 */
package su.lanleto.maxgroup.merchandiser2.activities.customList;

import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;

public class DataOfCustomList {
    public Map<Integer, Object> filter_map;
    public String title;
    public List<? extends ObjectOfCustomList> listOfObjects;
    public List<String> namesOfColumns;
    public String pathToPhoto;
    public ResultOfCustomList resultOfCustomList;
    public int typeOfCustomList;
    public Class<?> activityClassForBack;
    public boolean showFilter;
    public String nameOfContinueButton;
    public String titleOfCheckbox;
    public boolean checkBoxChecked;
    public Result scannerResult;
    public boolean firstShow = true;
    public String messageForEmptyList;
}
