package su.lanleto.maxgroup.merchandiser2.activities.simplelist;

import android.content.Intent;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.IntentInterface;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;

/**
 * Показ простого списка
 * Для работы нужно реализовать интерфейс ResultOfSimpleList
 * В этом интерфейсе определяются метод выбора элемента списка
 * и метод нажатия кнопки Продолжить
 */

public class SimpleList {

    /**
     * These fields are static and shared, which is how show() hands the list and settings to the
     * activity it starts. Only one simple list can be pending at a time.
     */
    public static List<? extends ObjectOfSimpleList> listOfObjects;
    public static boolean showContinueButton;
    private static ResultOfSimpleList resultOfSimpleList;


    public static void fullClear() {
        listOfObjects = null;
        resultOfSimpleList = null;
    }

    /**
     * This overload shows the list without the Continue button.
     */
    public static void show(final String __title, List<? extends ObjectOfSimpleList> __listOfObjects, ResultOfSimpleList __resultOfSimpleList  ) {
        show(__title, __listOfObjects, false, __resultOfSimpleList );
    }

    /**
     * The fields must be set before the activity starts, because its onCreate reads them straight
     * away.
     */
    public static void show(final String __title, List<? extends ObjectOfSimpleList> __listOfObjects, boolean __showContinueButton, ResultOfSimpleList __resultOfSimpleList  ) {
        listOfObjects = __listOfObjects;
        resultOfSimpleList = __resultOfSimpleList;
        showContinueButton = __showContinueButton;

        SharedFunctions.startActivity(SimpleListActivity.class, new IntentInterface() {
            @Override
            public void readyIntent(Intent __intent) {
                __intent.putExtra("title", __title);
            }
        });
    }

    /**
     * The handler is cleared before it is called, so a handler that calls show() again installs
     * its own list and that list is not overwritten afterwards. If no handler is set, the
     * selection is ignored.
     */
    public static void itemSelected(ObjectOfSimpleList __objectOfSimpleList) {
        if (resultOfSimpleList != null) {

            List<? extends ObjectOfSimpleList> templistOfObjects = listOfObjects;
            ResultOfSimpleList temp_resultOfSimpleList = resultOfSimpleList;
            boolean backReturn = false;

            // обнуляем на всякий случай, она будет перезаполнена в ResultOfSimpleList
            // а то может сложиться цепочка, когда в обработчике ResultOfSimpleList будет снова
            // забиваться SimpleList
            listOfObjects = null;
            resultOfSimpleList = null;

            if (temp_resultOfSimpleList != null) {
                backReturn = !temp_resultOfSimpleList.itemSelected(__objectOfSimpleList);
            }

            // The old state is restored only when the handler rejected the item. An accepted
            // choice leaves the fields as the handler set them, or null if it set nothing.
            if (backReturn) {
                // Выбор не принят - восстанавливаем список и обработчик
                resultOfSimpleList = temp_resultOfSimpleList;
                listOfObjects = templistOfObjects;
            }

        }

    }

    /**
     * This does nothing if the handler has already been cleared, for example by an accepted item
     * selection.
     */
    public static void buttonContinuePress() {
        if (resultOfSimpleList != null) {
            resultOfSimpleList.buttonContinuePress();
        }

    }
}
