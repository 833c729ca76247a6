package su.lanleto.maxgroup.merchandiser2.eventbus;

/**
 * The event bus that AppModule provides and Performance receives; it carries no members yet.
 */
public class EventBus<T> {
}
