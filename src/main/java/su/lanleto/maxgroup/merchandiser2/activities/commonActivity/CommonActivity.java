/*
 * Common base activity, extended by SinglePhotoActivity, adding nothing to SherlockActivity.
 */
package su.lanleto.maxgroup.merchandiser2.activities.commonActivity;

import com.actionbarsherlock.app.SherlockActivity;

public class CommonActivity extends SherlockActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
