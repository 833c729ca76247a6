/*
 * Callback for a chosen row and the Continue button; returning false from itemSelected makes
 * SimpleList restore its list and handler.
 */
package su.lanleto.maxgroup.merchandiser2.activities.simplelist;

public interface ResultOfSimpleList {
    boolean itemSelected(ObjectOfSimpleList __objectOfSimpleList);
    void buttonContinuePress();
}
