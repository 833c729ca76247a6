/*
 * Static controller and shared state for CustomListActivity. show builds a DataOfCustomList from
 * its arguments and the bit flags in the list type, or restores a saved one, and then starts the
 * activity. The activity and row adapter report taps through itemSelected, buttonOnItemPress,
 * buttonContinuePress and buttonBackPress, which switch input off and hand the event to the
 * ResultOfCustomList callback. getFiltredListOfObjects and the filter methods work on either the
 * current data or the single saved level in previousDataOfCustomList. The enabled flag and the
 * parent stack for tree navigation are shared static state.
 */
package su.lanleto.maxgroup.merchandiser2.activities.customList;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import me.dm7.barcodescanner.zbar.Result;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUbrand;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUcategory;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUflavour;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUsize;
import su.lanleto.maxgroup.merchandiser2.log.Log;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;

public class CustomList {

    private static Stack<ObjectOfCustomList> parentStack = new Stack<ObjectOfCustomList>();

    /**
     * Gates the tap handlers so that one tap reaches the callback once; disable clears it before
     * the callback runs and enable sets it again.
     */
    public static boolean enabled = false;
    public static DataOfCustomList previousDataOfCustomList;
    public static DataOfCustomList dataOfCustomList;

    /**
     * Each flag is a distinct power of two, so flags are combined with | into typeOfCustomList and
     * tested with & > 0; for example, 4 | 16 = 20 shows the continue button and the category
     * filter.
     */
    public final static int MASK_SECOND_COLUMN_IS_TEXT_VIEW = 1;
    public final static int MASK_SECOND_COLUMN_IS_BUTTON = 2;
    public final static int MASK_SHOW_BUTTON_CONTINUE = 4;
    public final static int MASK_SHOW_BUTTON_SCANNER = 8;
    public final static int MASK_FILTER_CATEGORY = 16;
    public final static int MASK_FILTER_FLAVOUR = 32;
    public final static int MASK_FILTER_SIZE = 64;
    public final static int MASK_FILTER_BRAND = 128;
    /**
     * With this flag, show copies the current data into the saved slot before building the new
     * list.
     */
    public final static int MASK_SAVE_CURRENT_STATE = 256;
    /**
     * With this flag, show brings back the saved data and ignores all other arguments, including
     * the other type bits.
     */
    public final static int MASK_RESTORE_SAVED_STATE = 512;
    public final static int MASK_SET_ACTIVE_FIRST_LINE = 1024;
    public final static int MASK_SHOW_CHECKBOX = 2048;
    public final static int MASK_CHECKBOX_ON = 4096;
    public final static int MASK_DONT_COLOR_BACKGROUND = 8192;

    /**
     * Same as the full overload, with no back activity, checkbox caption or empty-list message.
     */
    public static void show(final List<String> __namesOfColumns,
                            final int __typeOfCustomList,
                            final String __title,
                            final String __nameOfContinueButton,
                            final List<? extends ObjectOfCustomList> __listOfObjects,
                            final String __pathToPhoto,
                            final ResultOfCustomList __resultOfCustomList
    ){
        CustomList.show(__namesOfColumns, // Список названий колонок
                null, // Класс для перехода по кнопке назад
                __typeOfCustomList, // Тип списка
                __title, // Заголовк
                __nameOfContinueButton, // Текс кнопки продолжить
                __listOfObjects, // Список объектов
                __pathToPhoto, // Путь к фотографии
                null, // Подпись к checkbox
                null, // Сообщение для пустого списка
                __resultOfCustomList
        );
    }

    /**
     * Re-enables input and starts the list activity again without changing the data;
     * selectNewParent uses it after swapping the list.
     */
    public static void updateByCrutch(){
        enabled = true;
        SharedFunctions.startActivity(CustomListActivity.class);
    }

    public static void show(final List<String> __namesOfColumns,
                            final Class<?> __activityClassForBack,
                            final int __typeOfCustomList,
                            final String __title,
                            final String __nameOfContinueButton,
                            final List<? extends ObjectOfCustomList> __listOfObjects,
                            final String __pathToPhoto,
                            final ResultOfCustomList __resultOfCustomList
    ){
        CustomList.show(__namesOfColumns, // Список названий колонок
                __activityClassForBack, // Класс для перехода по кнопке назад
                __typeOfCustomList, // Тип списка
                __title, // Заголовк
                __nameOfContinueButton, // Текс кнопки продолжить
                __listOfObjects, // Список объектов
                __pathToPhoto, // Путь к фотографии
                null, // Подпись к checkbox
                null, // Сообщение для пустого списка
                __resultOfCustomList
        );
    }

    /**
     * Drops both the current and the saved data and empties the parent stack.
     */
    public static void fullCliear() {
        dataOfCustomList = null;
        previousDataOfCustomList = null;
        if(parentStack != null){
            parentStack.removeAllElements();
        }
    }

    public static void show(final List<String> __namesOfColumns,
                            final Class<?> __activityClassForBack,
                            final int __typeOfCustomList,
                            final String __title,
                            final String __nameOfContinueButton,
                            final List<? extends ObjectOfCustomList> __listOfObjects,
                            final String __pathToPhoto,
                            final String __titleOfCheckbox,
                            final String __messageForEmptyList,
                            final ResultOfCustomList __resultOfCustomList
    ){
        enabled = true;

        // The save step runs before the restore check, so if both bits are set, the current data
        // is copied and then restored: it stays current and the saved slot ends up null.
        if((__typeOfCustomList & MASK_SAVE_CURRENT_STATE) > 0){
            previousDataOfCustomList = dataOfCustomList;
        }

        if((__typeOfCustomList & MASK_RESTORE_SAVED_STATE) > 0){
            // If nothing was saved, the current data becomes null, and the activity is not
            // started.
            dataOfCustomList = previousDataOfCustomList;
            previousDataOfCustomList = null;
        }else{
            dataOfCustomList = new DataOfCustomList();
            dataOfCustomList.listOfObjects = __listOfObjects;

            dataOfCustomList.resultOfCustomList = __resultOfCustomList;
            dataOfCustomList.title = __title;
            dataOfCustomList.typeOfCustomList = __typeOfCustomList;
            dataOfCustomList.scannerResult = null;

            dataOfCustomList.namesOfColumns = __namesOfColumns;
            dataOfCustomList.pathToPhoto = __pathToPhoto;
            // True when any of the four filter bits is set; for example, type 16 | 64 gives true.
            dataOfCustomList.showFilter = ((__typeOfCustomList & MASK_FILTER_CATEGORY) > 0)||((__typeOfCustomList & MASK_FILTER_FLAVOUR) > 0)||((__typeOfCustomList & MASK_FILTER_SIZE) > 0)||((__typeOfCustomList & MASK_FILTER_BRAND) > 0);
            dataOfCustomList.activityClassForBack = __activityClassForBack;
            dataOfCustomList.nameOfContinueButton = __nameOfContinueButton;
            dataOfCustomList.titleOfCheckbox = __titleOfCheckbox;
            dataOfCustomList.messageForEmptyList = __messageForEmptyList;

            // The checkbox starts checked only when MASK_CHECKBOX_ON is in the type.
            if((dataOfCustomList.typeOfCustomList & MASK_CHECKBOX_ON) == 0) {
                dataOfCustomList.checkBoxChecked = false;
            }else{
                dataOfCustomList.checkBoxChecked = true;
            }
        }

        //Фильтрация по умолчанию
        if(Performance.crutch_getDefautFilterCattegory() && dataOfCustomList != null) {
            // Puts the current route's current category into the current data's filter map, which
            // replaces any category filter kept by a restored state.
            filterSelected(SKUcategory.getSKUcategory(Performance.route_id, Performance.currentCategory.Id), MASK_FILTER_CATEGORY, true);
        }

        if(dataOfCustomList != null) {
            // Started only when there is data to show, which skips a restore with nothing saved.
            SharedFunctions.startActivity(CustomListActivity.class);
        }
    }

    /**
     * Requires current data to exist; the stored scan is consumed by findScannedItem once the
     * activity resumes.
     */
    public static void returnFromScannerActivity(Result __scannerResult){
        dataOfCustomList.scannerResult = __scannerResult;
        SharedFunctions.startActivity(CustomListActivity.class);
    }


    /**
     * Returns the first visible row matching the last scanned code, or null; a miss with a scan
     * pending shows a message. The scan is taken once, so a later resume does not offer it again.
     */
    public static ObjectOfCustomList findScannedItem() {
        if(dataOfCustomList != null && dataOfCustomList.scannerResult != null) {
            Result scannerResult = dataOfCustomList.scannerResult;
            dataOfCustomList.scannerResult = null;
            for (ObjectOfCustomList objectOfCustomList : getFiltredListOfObjects()) {
                if (objectOfCustomList.checkBarcode(scannerResult)) {
                    return objectOfCustomList;
                }
            }
            Message.showOk("Данный штрихкод не найден.");
        }
        return null;
    }

    /**
     * Does nothing when no callback is set, and then leaves input enabled. A false return from the
     * callback re-enables input; a true return leaves it disabled until enable or updateData is
     * called. Current data must not be null.
     */
    public static void itemSelected(ObjectOfCustomList __objectOfCustomList){
        if(enabled && (dataOfCustomList.resultOfCustomList != null)){
            disable();
            ResultOfCustomList resultOfCustomList = dataOfCustomList.resultOfCustomList;
            if(!resultOfCustomList.itemSelected(__objectOfCustomList)){
                enable();
            }
        }
    }

    /**
     * The flag is also forwarded to the live screen, but only when the current activity's class is
     * exactly CustomListActivity; subclasses are not matched.
     */
    public static void enable(){
        enabled = true;
        Activity curActivity = SharedFunctions.getActivity();
        if (curActivity != null && curActivity.getClass().equals(CustomListActivity.class)) {
            ((CustomListActivity) curActivity).enable();
        }
    }

    public static void disable(){
        enabled = false;
        Activity curActivity = SharedFunctions.getActivity();
        if(curActivity != null && curActivity.getClass().equals(CustomListActivity.class)){
            ((CustomListActivity) curActivity).disable();
        }
    }

    /**
     * Unlike itemSelected, input is switched off before the callback is checked, so with no
     * callback input stays disabled. Current data must not be null.
     */
    public static void buttonOnItemPress(ObjectOfCustomList __objectOfCustomList, RowCustomListAdapter __RowCustomListAdapter){
        if(enabled){
            disable();
            if(dataOfCustomList.resultOfCustomList != null) {
                ResultOfCustomList resultOfCustomList = dataOfCustomList.resultOfCustomList;
                if(!resultOfCustomList.buttonOnItemPress(__objectOfCustomList)){
                    enable();
                }
            }
        }
    }

    public static void clear(){
    }

    /**
     * After this call, itemSelected ignores taps, and the button handlers only switch input off.
     */
    public static void clearResultOfCustomList() {
        if(dataOfCustomList != null) {
            dataOfCustomList.resultOfCustomList = null;
        }
    }

    /**
     * Uses the same pattern as buttonOnItemPress; current data must not be null.
     */
    public static void buttonContinuePress(){
        if(enabled){
            disable();
            if(dataOfCustomList.resultOfCustomList != null) {
                ResultOfCustomList resultOfCustomList = dataOfCustomList.resultOfCustomList;
                if(!resultOfCustomList.buttonContinuePress()){
                    enable();
                }
            }
        }
    }

    /**
     * Unlike the other handlers, this one tolerates null current data, but it still switches input
     * off.
     */
    public static void buttonBackPress(){
        if(enabled){
            disable();
            if(dataOfCustomList != null && dataOfCustomList.resultOfCustomList != null) {
                ResultOfCustomList resultOfCustomList = dataOfCustomList.resultOfCustomList;
                if(!resultOfCustomList.buttonBackPress()){
                    enable();
                }
            }
        }
    }

    /**
     * The bit is stored in the data as well, so a recreated activity also shows the button; a live
     * CustomListActivity is updated at once.
     */
    public static void showContinueButton() {
        dataOfCustomList.typeOfCustomList = dataOfCustomList.typeOfCustomList | MASK_SHOW_BUTTON_CONTINUE;

        Activity activity = SharedFunctions.getActivity();
        if(activity != null && activity.getClass() == CustomListActivity.class){
            CustomListActivity customListActivity = (CustomListActivity) activity;
            customListActivity.showContinueButton();
        }
    }

    /**
     * Filters the current data, not the saved data.
     */
    public static List<? extends ObjectOfCustomList> getFiltredListOfObjects(){
        return getFiltredListOfObjects(true);
    }

    /**
     * Picks the current or saved data. Null data is logged and gives a new empty list. With no
     * active filter and no checkbox, the stored list itself is returned. Otherwise a new list
     * keeps each item that passes the checkbox test (applied only when the checkbox is shown) and
     * checkFilter against the filter map.
     */
    public static List<? extends ObjectOfCustomList> getFiltredListOfObjects(boolean __current){
        DataOfCustomList data = __current ? dataOfCustomList:previousDataOfCustomList;
        List<? extends  ObjectOfCustomList> result;

        if(data == null) {
            Log.e("CustomList", "data == null)");
            result = new ArrayList<ObjectOfCustomList>();
        }else {
            boolean checkBoxShowing = (data.typeOfCustomList & MASK_SHOW_CHECKBOX) > 0;

            if((!data.showFilter || data.filter_map == null || data.filter_map.size() == 0) && !checkBoxShowing) {
                // This is the same list object held in the data, not a copy, so changes made by
                // callers reach the stored list.
                result = data.listOfObjects;
            }else{
                List<ObjectOfCustomList> filtredList = new ArrayList<ObjectOfCustomList>();
                boolean checkBoxCheked = data.checkBoxChecked;
                for(ObjectOfCustomList objectOfCustomList:data.listOfObjects){
                    boolean test = true;

                    if(checkBoxShowing) {
                        test = objectOfCustomList.checkFilterByCheckBoks(checkBoxCheked);
                    }

                    // checkFilter still runs when showFilter is false, as long as the checkbox is
                    // shown, and then gets whatever filter map the data holds.
                    if(test && objectOfCustomList.checkFilter(data.filter_map)){
                        filtredList.add(objectOfCustomList);
                    }
                }
                result = filtredList;
            }
        }
        return result;
    }

    /**
     * Writes to the saved data (previousDataOfCustomList), not to the current data.
     */
    public static void filterSelected(Object __messageItem, int __type){
        filterSelected(__messageItem, __type, false);
    }

    /**
     * The map is created on first use. A null item removes the filter of that type, and anything
     * else replaces it. The chosen data must not be null.
     */
    public static void filterSelected(Object __messageItem, int __type, boolean __currentData){
        DataOfCustomList data = __currentData ? dataOfCustomList:previousDataOfCustomList;

        if(data.filter_map == null){
            data.filter_map = new HashMap<Integer, Object>();
        }
        if(__messageItem == null){
            data.filter_map.remove(__type);
        }else{
            data.filter_map.put(__type, __messageItem);
        }
    }

    /**
     * Casts the stored object according to the filter type and returns its name. A missing entry,
     * missing data or any type other than the four filter masks gives null.
     */
    public static String getFilterValueOfType(int __type, boolean __currentData){
        Object messageItem;
        String result = null;

        DataOfCustomList data = __currentData ? dataOfCustomList:previousDataOfCustomList;
        if(data != null && data.filter_map != null){
            messageItem = data.filter_map.get(__type);
            if(messageItem != null){
                switch(__type){
                    case MASK_FILTER_CATEGORY:
                        SKUcategory sKUcategory = (SKUcategory)messageItem;
                        result = sKUcategory.name;
                        break;
                    case MASK_FILTER_FLAVOUR:
                        SKUflavour sKUflavour = (SKUflavour)messageItem;
                        result = sKUflavour.name;
                        break;
                    case MASK_FILTER_SIZE:
                        SKUsize sKUsize = (SKUsize)messageItem;
                        result = sKUsize.name;
                        break;
                    case MASK_FILTER_BRAND:
                        SKUbrand sKUbrand = (SKUbrand)messageItem;
                        result = sKUbrand.name;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Collects the distinct filter ids of the filtered items in a HashSet and joins them with
     * commas, in no guaranteed order. For example, ids 3, 5, 3 give "3,5" or "5,3"; an empty list
     * gives "", and a null id is written as "null".
     */
    public static String getIdsOfItemFilterFromFiltredList(int __type, boolean __current) {
        String result = "";
        boolean first = true;
        Set<Long> setOfId = new HashSet<Long>();
        List<? extends ObjectOfCustomList> filtredList = getFiltredListOfObjects(__current);
        for(ObjectOfCustomList objectOfCustomList:filtredList){
            Long idOfFilterItem = objectOfCustomList.getIdForFilterType(__type);
            setOfId.add(idOfFilterItem);
        }
        for(Long idOfFilterItem:setOfId){
            if(first){
                first = false;
            }else{
                result+=",";
            }
            result+=idOfFilterItem;
        }
        return result;
    }

    /**
     * Reads from the saved data, which must not be null.
     */
    public static Object getFilterObjectOfType(int __type) {
        return previousDataOfCustomList.filter_map == null ? null : previousDataOfCustomList.filter_map.get(__type);
    }

    /**
     * Pushes the chosen item onto the stack, replaces the current list with its children, and
     * reopens the screen. If the stack is null, a root item holding the current list is pushed
     * first.
     */
    public static void selectNewParent(ObjectOfCustomList __objectOfCustomList) {
        if(parentStack == null){
            parentStack = new Stack<ObjectOfCustomList>();
            ItemOfCustomList itemOfCustomList = new ItemOfCustomList();
            itemOfCustomList.children = dataOfCustomList.listOfObjects;
            parentStack.push(itemOfCustomList);
        }

        parentStack.push(__objectOfCustomList);

        dataOfCustomList.listOfObjects = __objectOfCustomList.getTreeItemChildren();
        updateByCrutch();
    }

    /**
     * Re-enables input and asks a live CustomListActivity to reload its adapter from the current
     * data.
     */
    public static void updateData(){
        enable();
        Activity curActivity = SharedFunctions.getActivity();
        if (curActivity != null && curActivity.getClass().equals(CustomListActivity.class)) {
            ((CustomListActivity) curActivity).updateRowCustomListAdapterData();
        }
    }
}
