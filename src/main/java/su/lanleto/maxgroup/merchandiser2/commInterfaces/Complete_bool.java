/*
 * Callback contract reporting completion with a single boolean result.
 */
package su.lanleto.maxgroup.merchandiser2.commInterfaces;

public interface Complete_bool {
    void complete(boolean result);

}
