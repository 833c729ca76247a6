/*
 * Overlay item that takes the highest priority, 127, used for the logo in cg.
 */
package ru.yandex;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class ch_2 extends OverlayItem {

    public ch_2(GeoPoint geo, Drawable d) {

        super (geo, d);
        setPriority ((byte) 127);
    }
}
