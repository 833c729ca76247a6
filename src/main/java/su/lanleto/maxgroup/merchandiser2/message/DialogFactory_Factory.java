/*
 * Dagger Factory for DialogFactory held as a single enum constant; each get() builds a new
 * DialogFactory.
 */
package su.lanleto.maxgroup.merchandiser2.message;

import dagger.internal.Factory;

public enum DialogFactory_Factory implements Factory<DialogFactory> {
  INSTANCE;

  @Override
  public DialogFactory get() {
    return new DialogFactory();
  }

  public static Factory<DialogFactory> create() {
    return INSTANCE;
  }
}
