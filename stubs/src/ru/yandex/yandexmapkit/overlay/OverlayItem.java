// Stand-in for the Yandex map kit's OverlayItem (not the real kit): only what ru.yandex.cg and
// ru.yandex.ch_2 use.
package ru.yandex.yandexmapkit.overlay;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class OverlayItem {

    private final GeoPoint geoPoint;
    private final Drawable drawable;
    private ScreenPoint screenPoint;
    private byte priority;

    public OverlayItem(GeoPoint geoPoint, Drawable drawable) {
        this.geoPoint = geoPoint;
        this.drawable = drawable;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    // the drawable's centre, from its top-left corner
    public float getOffsetCenterX() {
        return drawable.getIntrinsicWidth () / 2f;
    }

    public float getOffsetCenterY() {
        return drawable.getIntrinsicHeight () / 2f;
    }

    public ScreenPoint getScreenPoint() {
        return screenPoint;
    }

    public void setScreenPoint(ScreenPoint screenPoint) {
        this.screenPoint = screenPoint;
    }
}
