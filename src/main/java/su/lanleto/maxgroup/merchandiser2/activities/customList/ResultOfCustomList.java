/*
 * Callbacks a list owner supplies for selection, row button, continue and back, each returning a
 * boolean.
 */
package su.lanleto.maxgroup.merchandiser2.activities.customList;

public interface ResultOfCustomList {

    boolean itemSelected(ObjectOfCustomList __item);
    boolean buttonOnItemPress(ObjectOfCustomList __item);
    boolean buttonContinuePress();
    boolean buttonBackPress();
}
