/*
 * Fills the three dependency fields of a Performance instance from providers handed in at
 * construction. create only wraps the constructor, and injectMembers asks each provider for a
 * value on every call and assigns it straight to the instance's fields.
 */
package su.lanleto.maxgroup.merchandiser2.performance;

import android.app.Activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import su.lanleto.maxgroup.merchandiser2.eventbus.EventBus;
import su.lanleto.maxgroup.merchandiser2.message.DialogFactory;

public final class Performance_MembersInjector implements MembersInjector<Performance> {
  private final Provider<DialogFactory> dialogFactoryProvider;
  private final Provider<Activity> currentActivityProvider;
  private final Provider<EventBus<Object>> eventBusProvider;

  public Performance_MembersInjector(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<Activity> currentActivityProvider,
      Provider<EventBus<Object>> eventBusProvider) {
    // These asserts check for null only when the JVM runs with assertions enabled; otherwise a
    // null provider is stored and fails later, when injectMembers calls get on it.
    assert dialogFactoryProvider != null;
    this.dialogFactoryProvider = dialogFactoryProvider;
    assert currentActivityProvider != null;
    this.currentActivityProvider = currentActivityProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<Performance> create(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<Activity> currentActivityProvider,
      Provider<EventBus<Object>> eventBusProvider) {
    return new Performance_MembersInjector(dialogFactoryProvider, currentActivityProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(Performance instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this order, so if a later provider throws, the earlier fields are already
    // assigned.
    instance.dialogFactory = dialogFactoryProvider.get();
    instance.currentActivity = currentActivityProvider.get();
    instance.eventBus = eventBusProvider.get();
  }
}
