/*
 * IDialog implementation that Dagger can build through its injectable no-argument constructor; the
 * class is marked as a singleton module.
 */
package su.lanleto.maxgroup.merchandiser2.message;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.Module;

/**
 * Класс фабрики диалоговых окон
 */
@Module
@Singleton
public final class DialogFactory implements IDialog{

    @Inject
    public DialogFactory() {
    }

    @Override
    public void showDialog(final DialogConfig dialogConfig) {
    }

}
