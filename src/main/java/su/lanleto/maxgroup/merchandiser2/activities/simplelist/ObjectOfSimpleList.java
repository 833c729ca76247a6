/*
 * Describes one row of the simple list: title, count and level.
 */
package su.lanleto.maxgroup.merchandiser2.activities.simplelist;

public interface ObjectOfSimpleList {
    String titleOfItem();
    int countForItem();
    int level();
}
