/*
 * Supplies the label under which an item appears in a Message list dialog.
 */
package su.lanleto.maxgroup.merchandiser2.message;

public interface MessageItem {
    String titleOfItem();
}
