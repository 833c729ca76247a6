/*
 * Checked exception that only carries a message passed to Exception.
 */
package su.lanleto.maxgroup.merchandiser2.SharedFunctions;

public class OfflineSignException extends Exception {

    public OfflineSignException(String message) {
        super(message);
    }
}
