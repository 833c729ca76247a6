/*
 * Callback receiving the item the user picked from a Message list dialog.
 */
package su.lanleto.maxgroup.merchandiser2.message;

public interface MessageItemResponse {
	void itemSelected(MessageItem item);
}
