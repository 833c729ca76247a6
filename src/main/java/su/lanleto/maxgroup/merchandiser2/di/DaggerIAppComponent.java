/*
 * Implements IAppComponent with no stored state. The builder accepts an AppModule and a
 * DialogFactory only to reject null, then discards them. build ignores the builder apart from a
 * non-null assertion. inject hands the application to a no-op members injector, so it sets no
 * fields. create is shorthand for builder().build().
 */
package su.lanleto.maxgroup.merchandiser2.di;

import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.message.DialogFactory;

public final class DaggerIAppComponent implements IAppComponent {
  
  private DaggerIAppComponent(Builder builder) {  
    assert builder != null;
  }
  
  public static Builder builder() { 
    return new Builder();
  }
  
  public static IAppComponent create() { 
    return builder().build();
  }

  @Override 
  public void inject(MerchApplication merchApplication) { 
    MembersInjectors.<MerchApplication>noOp().injectMembers(merchApplication);
  }
  
  public static final class Builder {
    private Builder() {  
    }
    
    public IAppComponent build() {  
      return new DaggerIAppComponent(this);
    }
    
    @SuppressWarnings("unused")
    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }
    
    @SuppressWarnings("unused")
    @Deprecated
    public Builder dialogFactory(DialogFactory dialogFactory) {
      Preconditions.checkNotNull(dialogFactory);
      return this;
    }
  }
}
