/*
 * Three event categories: base, advanced and release.
 */
package su.lanleto.maxgroup.merchandiser2.eventbus;

public enum EventType {
    BASE,
    ADVANCED,
    RELEASE

}
