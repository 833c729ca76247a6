/*
 * Measures the map view at two exact heights and checks, after each, that cg's prepareDraw returns
 * a list holding only its a, placed at a fixed offset from the bottom-left corner.
 */
package ru.yandex;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CgTest {

    @Test
    public void prepareDraw_keepsLogoAtBottomLeftAsMapHeightChanges() {
        MapController controller = new MapController (RuntimeEnvironment.getApplication (), new am ());
        cg logo = new cg (controller);
        for (int height : new int[] {800, 400}) {
            // Width spec 0 is UNSPECIFIED with size 0; only the exact height matters to the logo's
            // place.
            controller.getMapView ().measure (0, MeasureSpec.makeMeasureSpec (height, MeasureSpec.EXACTLY));
            assertEquals (singletonList (logo.a), logo.prepareDraw ());
            // the 32 x 16 logo's centre, 10 px in from the left and bottom edges
            ScreenPoint point = logo.a.getScreenPoint ();
            assertEquals (26f, point.x, 0f);
            // At 800 px the centre is at y 782, and at 400 px at y 382. x stays 26 = 10 + 32 / 2,
            // and 18 = 10 + 16 / 2.
            assertEquals (height - 18f, point.y, 0f);
        }
    }
}
