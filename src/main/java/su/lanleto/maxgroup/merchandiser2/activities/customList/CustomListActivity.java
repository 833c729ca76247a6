/*
 * Shows a configurable list screen whose rows, title, controls and callbacks all come from the
 * static CustomList.dataOfCustomList shared with CustomList. updateData reads that object and
 * turns bits of typeOfCustomList into the visibility of the checkbox, the scanner button and the
 * continue button. Row taps, button presses and back presses are forwarded to static CustomList
 * methods. The filter menu opens a second list of filter kinds through CustomList.show, and
 * choosing one opens a Message dialog whose answer goes back through CustomList.filterSelected.
 * onResume registers the activity with SharedFunctions and checks for a scanned item, and onPause
 * clears that registration.
 */
package su.lanleto.maxgroup.merchandiser2.activities.customList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.activities.update.UpdateActivity;
import su.lanleto.maxgroup.merchandiser2.activities.zbar.ScannerActivity;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUbrand;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUcategory;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUflavour;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUsize;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntend;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.message.MessageItem;
import su.lanleto.maxgroup.merchandiser2.message.MessageItemResponse;
import su.lanleto.maxgroup.merchandiser2.message.MessageResponse;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;

public class CustomListActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    ListView mListView;
    /**
     * Created once in onCreate with this activity and its inflater, then refilled by updateData
     * and updateRowCustomListAdapterData.
     */
    RowCustomListAdapter mRowCustomListAdapter;
    Button mScannerButton;
    Button mContinueButton;
    TextView mTextView;
    CheckBox mCheckBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_list);

        // Stops before any view is looked up or filled when the app reports itself inactive,
        // although the layout is already set.
        if (SharedFunctions.appIsNotActive()) {
            return;
        }

        // The title comes from the shared data, and a row of dashes is shown when there is none.
        if (CustomList.dataOfCustomList != null) {
            String title = CustomList.dataOfCustomList.title;
            setTitle(title);
        } else {
            setTitle("-------");
        }

        mScannerButton = (Button) findViewById(R.id.button_scanner);
        mScannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are disabled before the scanner starts, and only enable(), called
                // from updateData when CustomList.enabled is true, turns them back on.
                mScannerButton.setEnabled(false);
                mContinueButton.setEnabled(false);
                SharedFunctions.startActivity(ScannerActivity.class);
            }
        });

        mContinueButton = (Button) findViewById(R.id.button_continue);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same lockout as the scanner button applies before the press is handed to
                // CustomList.
                mScannerButton.setEnabled(false);
                mContinueButton.setEnabled(false);
                CustomList.buttonContinuePress();
            }
        });

        mListView = (ListView) findViewById(R.id.customList_listView);
        mListView.setOnItemClickListener(this);

        if(mRowCustomListAdapter == null)
            mRowCustomListAdapter = new RowCustomListAdapter(this, getLayoutInflater());

        mListView.setAdapter(mRowCustomListAdapter);

        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state is written to the shared data before the refresh, and
                // updateData reapplies it through setChecked.
                CustomList.dataOfCustomList.checkBoxChecked = mCheckBox.isChecked();
                CustomList.updateByCrutch();
            }
        });

        mTextView = (TextView) findViewById(R.id.message);
        updateData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu when there is no list data, and the filter item is
        // inflated only when showFilter is set.
        if (CustomList.dataOfCustomList == null){
            return false;
        }
        if (CustomList.dataOfCustomList.showFilter) {
            getSupportMenuInflater().inflate(R.menu.filter, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter action is handled here, and every other item goes to the superclass.
        if (item.getItemId() == R.id.action_filter) {
            showFilter();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row per filter bit set in typeOfCustomList, always in the order category, brand,
     * flavour, size. For example, a type with only the category and size bits gives two rows,
     * "Категория" then "Размер". Each row stores its mask in type so that showListForFilter knows
     * which filter it edits.
     */
    private void showFilter() {
        List<ItemOfCustomList> items = new ArrayList<>();
        if ((CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_FILTER_CATEGORY) > 0) {
            ItemOfCustomList item = new ItemOfCustomList();
            item.title = "Категория";
            item.secondColumnValue = CustomList.getFilterValueOfType(CustomList.MASK_FILTER_CATEGORY, true);
            item.type = CustomList.MASK_FILTER_CATEGORY;
            items.add(item);
        }

        if ((CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_FILTER_BRAND) > 0) {
            ItemOfCustomList item = new ItemOfCustomList();
            item.title = "Бренд";
            item.secondColumnValue = CustomList.getFilterValueOfType(CustomList.MASK_FILTER_BRAND, true);
            item.type = CustomList.MASK_FILTER_BRAND;
            items.add(item);
        }

        if ((CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_FILTER_FLAVOUR) > 0) {
            ItemOfCustomList item = new ItemOfCustomList();
            item.title = "Вкус";
            item.secondColumnValue = CustomList.getFilterValueOfType(CustomList.MASK_FILTER_FLAVOUR, true);
            item.type = CustomList.MASK_FILTER_FLAVOUR;
            items.add(item);
        }

        if ((CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_FILTER_SIZE) > 0) {
            ItemOfCustomList item = new ItemOfCustomList();
            item.title = "Размер";
            item.secondColumnValue = CustomList.getFilterValueOfType(CustomList.MASK_FILTER_SIZE, true);
            item.type = CustomList.MASK_FILTER_SIZE;
            items.add(item);
        }

        // Opens the filter rows as a new list with a text second column and a continue button,
        // saving the current state. Continue calls show with MASK_RESTORE_SAVED_STATE and
        // otherwise null arguments, and tapping a row opens the value picker.
        CustomList.show(null,
                CustomList.MASK_SECOND_COLUMN_IS_TEXT_VIEW | CustomList.MASK_SHOW_BUTTON_CONTINUE | CustomList.MASK_SAVE_CURRENT_STATE,
                "Фильтр",
                null,
                items,
                null,
                new ResultOfCustomList() {
                    @Override
                    public boolean itemSelected(ObjectOfCustomList __item) {
                        showListForFilter((ItemOfCustomList)__item);
                        return true;
                    }

                    @Override
                    public boolean buttonOnItemPress(ObjectOfCustomList objectOfCustomList) {
                        return false;
                    }

                    @Override
                    public boolean buttonContinuePress() {
                        CustomList.show(null, CustomList.MASK_RESTORE_SAVED_STATE, null, null, null, null, null);
                        return true;
                    }

                    @Override
                    public boolean buttonBackPress() {
                        return false;
                    }
                });
    }

    private void showListForFilter(final ItemOfCustomList __item) {
        // Captured before any reset below, so that Cancel can put this one filter back.
        final Object currentFilterObject = CustomList.getFilterObjectOfType(__item.type);

        List<? extends MessageItem> itemsOfFilter = null;
        // Choosing a filter clears it and some of the others first. Category clears all four,
        // brand clears brand, flavour and size, and flavour and size clear only themselves. The
        // candidate ids are then taken from CustomList after those resets and looked up in the
        // matching SKU table. An unknown type leaves itemsOfFilter null.
        switch (__item.type) {
            case CustomList.MASK_FILTER_CATEGORY:
                CustomList.filterSelected(null, CustomList.MASK_FILTER_CATEGORY);
                CustomList.filterSelected(null, CustomList.MASK_FILTER_BRAND);
                CustomList.filterSelected(null, CustomList.MASK_FILTER_FLAVOUR);
                CustomList.filterSelected(null, CustomList.MASK_FILTER_SIZE);
                final String idsOfCategories = CustomList.getIdsOfItemFilterFromFiltredList(__item.type, false);
                itemsOfFilter = SKUcategory.getCategoriesByIds(idsOfCategories);
                break;
            case CustomList.MASK_FILTER_FLAVOUR:
                CustomList.filterSelected(null, CustomList.MASK_FILTER_FLAVOUR);
                final String idsOfFlavours = CustomList.getIdsOfItemFilterFromFiltredList(__item.type, false);
                itemsOfFilter = SKUflavour.getFlavoursByIds(idsOfFlavours);
                break;
            case CustomList.MASK_FILTER_SIZE:
                CustomList.filterSelected(null, CustomList.MASK_FILTER_SIZE);
                final String idsOfSizes = CustomList.getIdsOfItemFilterFromFiltredList(__item.type, false);
                itemsOfFilter = SKUsize.getSizesByIds(idsOfSizes);
                break;
            case CustomList.MASK_FILTER_BRAND:
                CustomList.filterSelected(null, CustomList.MASK_FILTER_BRAND);
                CustomList.filterSelected(null, CustomList.MASK_FILTER_FLAVOUR);
                CustomList.filterSelected(null, CustomList.MASK_FILTER_SIZE);
                final String idsOfBrands = CustomList.getIdsOfItemFilterFromFiltredList(__item.type, false);
                itemsOfFilter = SKUbrand.getBrandsByIds(idsOfBrands);
                break;
            default:
                break;
        }

        Message.showWithItems(
                "Выберите "+ __item.titleOfItem() +":",
                itemsOfFilter,
                new MessageItemResponse() {
                    @Override
                    public void itemSelected(MessageItem __messageItem) {

                        // The cast relies on category items coming from
                        // SKUcategory.getCategoriesByIds, and the chosen id is also passed to
                        // Performance.
                        if (__item.type == CustomList.MASK_FILTER_CATEGORY) {
                            SKUcategory skUcategory = (SKUcategory)__messageItem;
                            Performance.setFilterCategory(skUcategory.Id);
                        }

                        // After the choice is stored, the second column of every filter row is
                        // recomputed and the screen is refreshed.
                        CustomList.filterSelected(__messageItem, __item.type);
                        updateContentOfFilter();

                        CustomList.updateByCrutch();
                    }
                },
                "Отмена",
                new MessageResponse() {
                    @Override
                    public void buttonPress(String __EditText) {
                        // Cancel restores only this filter's captured value, so filters cleared
                        // alongside it above, such as brand when picking a category, stay cleared.
                        CustomList.filterSelected(currentFilterObject, __item.type);
                        updateContentOfFilter();

                        CustomList.updateByCrutch();
                    }
                },
                "Сброс",
                new MessageResponse() {
                    @Override
                    public void buttonPress(String __EditText) {
                        // Reset clears this filter, and for category it also sends -1L to
                        // Performance.
                        if (__item.type == CustomList.MASK_FILTER_CATEGORY) {
                            Performance.setFilterCategory(-1L);
                        }
                        CustomList.filterSelected(null, __item.type);
                        updateContentOfFilter();

                        CustomList.updateByCrutch();
                    }
                });
    }

    private void updateContentOfFilter() {
        // Every object in the current list is cast to ItemOfCustomList, so this must run only
        // while the filter list is the one shown. The flag passed here is false, while showFilter
        // passes true.
        for (ObjectOfCustomList objectOfCustomList : CustomList.dataOfCustomList.listOfObjects) {
            ItemOfCustomList itemOfCustomList = (ItemOfCustomList)objectOfCustomList;
            itemOfCustomList.secondColumnValue = CustomList.getFilterValueOfType(itemOfCustomList.type, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the registered activity here pairs with setting it again in onResume.
        SharedFunctions.setActivity(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedFunctions.setActivity(this);
        // Runs on every resume, including the return from ScannerActivity, so a fresh scan result
        // is offered right away.
        findScannedItem();
    }

    @Override
    public void onBackPressed() {
        // Starts activityClassForBack when one is set, but UpdateActivity instead when that class
        // is this activity. CustomList.buttonBackPress is then always called, and
        // super.onBackPressed never is.
        if (CustomList.dataOfCustomList != null && CustomList.dataOfCustomList.activityClassForBack != null) {
            if (CustomList.dataOfCustomList.activityClassForBack == CustomListActivity.class) {
                SharedFunctions.startActivity(UpdateActivity.class);
            } else {
                SharedFunctions.startActivity(CustomList.dataOfCustomList.activityClassForBack);
            }
        }

        CustomList.buttonBackPress();
    }

    public void showContinueButton() {
        // Can show the continue button even when MASK_SHOW_BUTTON_CONTINUE hid it in updateData.
        mContinueButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers a result before onResume, so the activity is registered again before
        // CameraIntend handles it.
        SharedFunctions.setActivity(this);
        CameraIntend.onActivityResult(requestCode, resultCode, data);
    }

    public void updateRowCustomListAdapterData() {
        mRowCustomListAdapter.updateData();
    }

    public void updateData() {
        // Fetched before the null checks, so CustomList is asked for the filtered list even when
        // the method then returns early.
        List<? extends ObjectOfCustomList> filtredList = CustomList.getFiltredListOfObjects();

        if (mRowCustomListAdapter == null || CustomList.dataOfCustomList == null) {
            return;
        }


        mRowCustomListAdapter.updateData(filtredList, CustomList.dataOfCustomList.namesOfColumns, CustomList.dataOfCustomList.pathToPhoto);

        // Controls here are only ever hidden and never made visible again, so a control hidden by
        // one update stays hidden for the life of this activity, except the continue button
        // through showContinueButton.
        if ((CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_SHOW_CHECKBOX) == 0) {
            mCheckBox.setVisibility(View.GONE);
        } else {
            if (CustomList.dataOfCustomList.titleOfCheckbox != null) {
                mCheckBox.setText(CustomList.dataOfCustomList.titleOfCheckbox);
            }
        }

        mCheckBox.setChecked(CustomList.dataOfCustomList.checkBoxChecked);

        if ((CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_SHOW_BUTTON_SCANNER) == 0) {
            mScannerButton.setVisibility(View.GONE);
        }

        if ((CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_SHOW_BUTTON_CONTINUE) == 0) {
            mContinueButton.setVisibility(View.GONE);
        } else {
            if (CustomList.dataOfCustomList.nameOfContinueButton != null) {
                mContinueButton.setText(CustomList.dataOfCustomList.nameOfContinueButton);
            }
        }

        // The first row is auto-selected once per data object: firstShow is cleared before the
        // size check, so an empty filtered list uses up that one chance without selecting
        // anything.
        if ((CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_SET_ACTIVE_FIRST_LINE) > 0) {
            if (CustomList.dataOfCustomList.firstShow) {
                CustomList.dataOfCustomList.firstShow = false;
                if (filtredList.size() > 0) {
                    ObjectOfCustomList objectOfCustomList = filtredList.get(0);
                    CustomList.itemSelected(objectOfCustomList);
                }
            }
        }

        // Emptiness is judged on the unfiltered listOfObjects. A list of five rows filtered down
        // to none therefore keeps the list visible with no rows and hides the message.
        if (CustomList.dataOfCustomList.listOfObjects == null || CustomList.dataOfCustomList.listOfObjects.size() <= 0) {
            mListView.setVisibility(View.INVISIBLE);
            if (CustomList.dataOfCustomList.messageForEmptyList != null) {
                mTextView.setText(CustomList.dataOfCustomList.messageForEmptyList);
            } else {
                mTextView.setText("Нет записей");
            }
        } else {
            mTextView.setVisibility(View.GONE);
        }

        // The enabled state of all controls follows CustomList.enabled, which also re-enables the
        // buttons locked by the click handlers.
        if (CustomList.enabled) {
            enable();
        } else {
            disable();
        }
    }

    public void findScannedItem() {
        // If CustomList reports a scanned match, a yes/no dialog asks whether to select it. Yes
        // selects the item, and no has no callback.
        final ObjectOfCustomList scannedItem = CustomList.findScannedItem();
        if (scannedItem != null) {
            Message.showYesAndNo("Результат сканирования: " + scannedItem.titleOfItem() + ". Выбрать?",
                    new MessageResponse() {
                        @Override
                        public void buttonPress(String __EditText) {
                            CustomList.itemSelected(scannedItem);
                        }
                    },
                    null);
        }
    }

    /////////////////////////////////////LISTENER of ListView/////////////////////////////////////////

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null row at that position is ignored. A row with at least one child becomes the new
        // parent, for example a group with three children, while a row with null or empty children
        // is selected.
        ObjectOfCustomList objectOfCustomList = mRowCustomListAdapter.getItemByPosition(position);

        if (objectOfCustomList != null) {
            List<? extends ObjectOfCustomList> children = objectOfCustomList.getTreeItemChildren();
            if (children != null && children.size() > 0) {
                CustomList.selectNewParent(objectOfCustomList);
            } else {
                CustomList.itemSelected(objectOfCustomList);
            }
        }
    }

    /////////////////////////////////////LISTENER of ListView/////////////////////////////////////////

    public void disable() {
        // disable and enable always switch the list, both buttons and the checkbox together.
        mListView.setEnabled(false);
        mScannerButton.setEnabled(false);
        mContinueButton.setEnabled(false);
        mCheckBox.setEnabled(false);
    }

    public void enable() {
        mListView.setEnabled(true);
        mScannerButton.setEnabled(true);
        mContinueButton.setEnabled(true);
        mCheckBox.setEnabled(true);
    }
}
