/*
 * Map overlay with the lowest priority that holds one logo item and pins it near the bottom-left
 * corner of the map view, recomputing its screen point each time drawing is prepared.
 */
package ru.yandex;

import android.content.Context;

import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.R;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class cg extends Overlay {

    public cg(MapController mapController) {
        super (mapController);

        setPriority ((byte) -128);


        Context context = mapController.getContext ();

        a = new ch_2 (
                new GeoPoint (0, 0),
                context.getResources ().getDrawable (R.drawable.ymk_ya_logo));

        addOverlayItem (a);
        d.add (a);
    }

    ch_2 a;

    @Override
    public List prepareDraw() {
        final int Y_MARGIN = 10;
        final int X_MARGIN = 10;

        // Adds the item's center offsets to the margins so that its edges sit 10 px from the left
        // and bottom. Example: a view 800 px tall with offset 20 gives y = 800-20-10 = 770.
        float x = a.getOffsetCenterX () + X_MARGIN;
        float y = getMapController ().getMapView ().getMeasuredHeight () - a.getOffsetCenterY () - Y_MARGIN;
        a.setScreenPoint (new ScreenPoint (x, y));

        return getPrepareDrawList ();
    }
}
