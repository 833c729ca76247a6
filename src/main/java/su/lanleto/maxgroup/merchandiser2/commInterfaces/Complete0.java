/*
 * Callback contract with a single no-argument completion method.
 */
package su.lanleto.maxgroup.merchandiser2.commInterfaces;

public interface Complete0 {
    void complete();
}
