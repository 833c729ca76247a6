// Example run of the map kit stand-in (stubs/src/ru/yandex) with az, bo and cg: not a test, so its
// name is outside surefire's test patterns. Run it with: mvn -B test -Dtest=MapExample
package ru.yandex;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * Prints, rather than asserts, each tile's l after four different calls to az, then the loader's
 * list sizes and cg's logo centre, so the output is read by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class MapExample {

    @Test
    public void run() {
        am loader = new am ();
        MapController controller = new MapController (RuntimeEnvironment.getApplication (), loader);
        MapLayer map = new MapLayer (1, "map");
        // Layer version 2: stored is later given 2 with stored.a(2), while old is given no version
        // and is labelled version 0.
        map.version = 2;
        controller.addMapLayer (map);
        az cache = new az (loader, controller);

        Tile fresh = cache.a (1, 2, 3, 1);
        cache.b (fresh);
        print ("tile 1,2,3 scheduled to load", fresh);
        // x is set on a tile without data before the call with true, the case AzTest expects to be
        // queued for download.
        fresh.x = true;
        cache.a (fresh, true);
        print ("tile 1,2,3 without data", fresh);

        Tile stored = cache.a (2, 2, 3, 1);
        stored.a (new byte[] {1});
        stored.a (2);
        // false as the second argument, the call after which AzTest expects a tile with data in
        // ready.
        cache.a (stored, false);
        print ("tile 2,2,3 with data of version 2", stored);

        Tile old = cache.a (3, 2, 3, 1);
        old.a (new byte[] {1});
        cache.a (old, true);
        print ("tile 3,2,3 with data of version 0", old);
        print ("tile 9,2,3 off the map", cache.a (9, 2, 3, 1));
        System.out.println ("loader: " + loader.loads.size () + " to load, " + loader.downloads.size ()
                + " to download, " + loader.ready.size () + " ready");

        cg logo = new cg (controller);
        // The logo's y follows the measured height, so the view is measured before prepareDraw.
        controller.getMapView ().measure (0, MeasureSpec.makeMeasureSpec (480, MeasureSpec.EXACTLY));
        logo.prepareDraw ();
        ScreenPoint point = logo.a.getScreenPoint ();
        System.out.println ("logo centre on a 480 px high map: " + point.x + ", " + point.y);
    }

    private static void print(String what, Tile tile) {
        // Labels indexed by l, so an l outside 0 to 5 would throw ArrayIndexOutOfBoundsException.
        String[] states = {"new", "scheduled", "queued for download", "done", "failed", "downloading again"};
        System.out.println (what + ": state " + tile.l + " (" + states[tile.l] + ")");
    }
}
