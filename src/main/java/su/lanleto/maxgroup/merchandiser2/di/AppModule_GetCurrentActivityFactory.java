/*
 * Supplies an Activity by asking the module's getCurrentActivity on every get call, with no
 * caching. A null result throws a NullPointerException carrying the non-@Nullable message instead
 * of being returned.
 */
package su.lanleto.maxgroup.merchandiser2.di;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_GetCurrentActivityFactory implements Factory<Activity> {
  
  private final AppModule module;

  public AppModule_GetCurrentActivityFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override 
  public Activity get() {  
    return Preconditions.checkNotNull(
        module.getCurrentActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Activity> create(AppModule module) {  
    return new AppModule_GetCurrentActivityFactory(module);
  }
}
