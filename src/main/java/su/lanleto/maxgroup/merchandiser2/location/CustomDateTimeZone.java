package su.lanleto.maxgroup.merchandiser2.location;

import android.content.Context;
import android.location.Location;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

/**
 * The local time zone of the device.
 */
public class CustomDateTimeZone {

    /**
     * The zone set on the device; the location is not needed for it.
     */
    public static DateTimeZone getLocalTimeZone(Context mContext, Location location) {
        // Both arguments are unused, so null for either gives the same zone.
        return DateTimeZone.forTimeZone(TimeZone.getDefault());
    }
}
