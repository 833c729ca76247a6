/*
 * Singleton-scoped Dagger component over AppModule and DialogFactory whose only operation injects
 * members into a MerchApplication.
 */
package su.lanleto.maxgroup.merchandiser2.di;

import dagger.Component;

import javax.inject.Singleton;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.message.DialogFactory;

@Singleton
@Component(modules = {AppModule.class, DialogFactory.class})
public interface IAppComponent {
    void inject(MerchApplication app);

}
