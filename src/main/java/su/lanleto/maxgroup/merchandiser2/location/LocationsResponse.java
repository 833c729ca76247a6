/*
 * Callbacks carrying each location reading and the final result once a timed scan finishes.
 */
package su.lanleto.maxgroup.merchandiser2.location;

import android.location.Location;

public interface LocationsResponse {
    void onComplete(Location  __location);

    void onScannFinish(boolean __finished, Location __location);
}
