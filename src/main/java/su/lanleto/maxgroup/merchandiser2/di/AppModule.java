/*
 * Dagger module supplying application-wide objects. The MerchApplication passed to the constructor
 * serves as both the Context and the application. The current Activity comes from SharedFunctions
 * at provision time, and a fresh EventBus is created. Each is marked @Singleton, so a component
 * with that scope keeps one of each.
 */
package su.lanleto.maxgroup.merchandiser2.di;

import android.app.Activity;
import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.eventbus.EventBus;

@dagger.Module
public class AppModule {

    private final MerchApplication app;

    public AppModule(MerchApplication app) {
        this.app = app;
    }

    @Provides
    @Singleton
    public Context provideContext() {
        return app;
    }

    @Provides
    @Singleton
    public MerchApplication provideApplication(){return app;}

    @Provides
    @Singleton
    public Activity getCurrentActivity() {return SharedFunctions.getCurrentActivity();}

    @Provides
    @Singleton
    public EventBus<Object> provideEventBus(){
        return new EventBus<Object>();
    }
}
