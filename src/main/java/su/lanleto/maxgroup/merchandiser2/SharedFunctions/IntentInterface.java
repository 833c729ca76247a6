/*
 * Callback contract with a single method that receives an Android Intent.
 */
package su.lanleto.maxgroup.merchandiser2.SharedFunctions;

import android.content.Intent;

public interface IntentInterface {
    void readyIntent(Intent intent);
}
