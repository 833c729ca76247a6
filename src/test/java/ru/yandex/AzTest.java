/*
 * Robolectric tests that build an az over an am and a MapController holding three layers, PLAIN,
 * SERVICE and CUSTOM. Each test checks what az.a and az.b return for given coordinates and layer
 * ids, and which l and k values tiles end with. They also check which tiles land in the am's
 * loads, downloads and ready lists. setUp builds fresh objects for every test. tearDown resets
 * static flags, because statics outlive a test and would change the tests after it.
 */
package ru.yandex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AzTest {

    private static final int PLAIN = 1;
    private static final int SERVICE = 2;
    private static final int CUSTOM = 3;

    /**
     * The same am goes to the MapController and to az, so each test reads its loads, downloads and
     * ready lists in one place.
     */
    private final am loader = new am ();
    private MapController controller;
    private MapLayer plain;
    private az cache;

    @Before
    public void setUp() {
        controller = new MapController (RuntimeEnvironment.getApplication (), loader);
        // Layer ids equal the PLAIN, SERVICE and CUSTOM constants that tests pass as the last
        // argument of cache.a.
        plain = new MapLayer (PLAIN, "map");
        MapLayer service = new MapLayer (SERVICE, "traffic");
        service.isService = true;
        MapLayer custom = new MapLayer (CUSTOM, "mine");
        custom.isCustom = true;
        controller.addMapLayer (plain);
        controller.addMapLayer (service);
        controller.addMapLayer (custom);
        cache = new az (loader, controller);
    }

    @After
    public void tearDown() {
        // Tests set az.d, az.e, Tile.hd and shared memory on the class itself, so without this
        // reset a later test would start with them on.
        az.c = null;
        az.d = false;
        az.e = false;
        Tile.hd = false;
        MapView.setShareMemory (false);
    }

    @Test
    public void a_handsOutCachedOrNewTiles() {
        Tile tile = cache.a (1, 2, 3, PLAIN);
        assertSame (tile, cache.a (1, 2, 3, PLAIN));
        assertFalse (tile instanceof bo);
        assertTrue (cache.a (1, 2, 3, SERVICE) instanceof bo);
        assertSame (az.a, cache.a (8, 2, 3, PLAIN));
        // No layer has id 9, and the test expects null for it.
        assertNull (cache.a (1, 2, 3, 9));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void a_sizesCacheForScreenAndRebuildsItOnlyWhenScaleChanges() {
        av built = cache.b ();
        cache.a ();
        assertSame (built, cache.b ());
        // 8 x 11 screen tiles lose to the lower bound of 150, then beat that of 37
        assertEquals (150, held (built, 401));
        // After Tile.hd is turned on, az.a() must give a cache built anew, and the count changes
        // from 150 kept of 401 to 88 kept of 101.
        Tile.hd = true;
        cache.a ();
        assertEquals (88, held (cache.b (), 101));
    }

    @Test
    public void a_sharesOneCacheWhenMapViewSharesMemory() {
        MapView.setShareMemory (true);
        // Two separate az objects must hand back the very same cache object once memory sharing is
        // on.
        assertSame (new az (loader, controller).b (), new az (loader, controller).b ());
    }

    @Test
    public void a_queuesOnlyWantedTilesWithoutDataForDownload() {
        Tile always = cache.a (1, 1, 3, PLAIN);
        Tile visible = cache.a (2, 1, 3, PLAIN);
        Tile hidden = cache.a (3, 1, 3, PLAIN);
        Tile custom = cache.a (4, 1, 3, CUSTOM);
        always.x = custom.x = true;
        visible.w = hidden.w = true;
        // Of the tiles with w set, only visible is registered as a visible tile, which sets it
        // apart from hidden.
        controller.addVisibleTile (visible);
        for (Tile tile : asList (always, visible, hidden, custom)) {
            cache.a (tile, true);
        }
        az.d = true;
        Tile off = cache.a (5, 1, 3, PLAIN);
        off.x = true;
        cache.a (off, true);

        // Trace: always (x) and visible (w, registered) reach downloads with l 2. hidden (w, not
        // registered), custom (x, but on the custom layer) and off (x, after az.d was set) stay
        // out and end at 3.
        assertEquals (asList (always, visible), loader.downloads);
        assertEquals (asList (2, 2, 3, 3, 3), asList (always.l, visible.l, hidden.l, custom.l, off.l));
    }

    @Test
    public void a_failsTilesWithoutDataOutsideLayoutLoadOrWhenDownloadFails() {
        Tile tile = cache.a (1, 1, 3, PLAIN);
        cache.a (tile, false);
        assertEquals (4, tile.l);

        // The second controller gets null in place of the am, and even a tile with x set ends at 4
        // through it.
        az noDownloader = new az (loader, new MapController (RuntimeEnvironment.getApplication (), null));
        tile.x = true;
        noDownloader.a (tile, true);
        assertEquals (4, tile.l);
    }

    @Test
    public void a_marksTilesWithCurrentDataDoneAndHandsThemOn() {
        Tile shown = withData (cache.a (1, 1, 3, PLAIN));
        Tile stored = withData (cache.a (1, 1, 3, SERVICE));
        shown.u = true;
        // shown, which has u set, reaches ready on the call with true. stored reaches ready only
        // after the later call with false, and neither causes a download.
        cache.a (shown, true);
        cache.a (stored, true);
        assertEquals (singletonList (shown), loader.ready);
        cache.a (stored, false);

        assertEquals (asList (shown, stored), loader.ready);
        assertEquals (asList (3, 3, 1, 16), asList (shown.l, stored.l, shown.k, stored.k));
        assertTrue (loader.downloads.isEmpty ());
    }

    @Test
    public void a_downloadsAgainTilesOfOldVersionOrScale() {
        plain.version = 2;
        Tile old = withData (cache.a (1, 1, 3, PLAIN));
        Tile scaled = withData (cache.a (2, 1, 3, PLAIN));
        scaled.a (2);
        scaled.scaleFactor = 100;
        // service tiles are not checked for scale
        Tile service = withData (cache.a (2, 1, 3, SERVICE));
        service.scaleFactor = 100;
        // tiles with t take the layer's version instead
        Tile kept = withData (cache.a (3, 1, 3, PLAIN));
        kept.t = true;
        for (Tile tile : asList (old, scaled, service, kept)) {
            cache.a (tile, true);
        }

        assertEquals (asList (old, scaled), loader.downloads);
        // The layer's version 2 differs from old's version, and scaled's scaleFactor of 100 sends
        // it to download as well. service and kept stay at 3, and kept takes the layer's version
        // 2.
        assertEquals (asList (5, 5, 3, 3), asList (old.l, scaled.l, service.l, kept.l));
        assertEquals (2, kept.getTileVersion ());
    }

    @Test
    public void a_switchesTreatAllDataAsOldAndStopDownloads() {
        // az.e alone sends a tile with data to 5 and to download. With az.d also set, the next
        // tile ends at 0 and is not downloaded.
        az.e = true;
        Tile tile = withData (cache.a (1, 1, 3, PLAIN));
        cache.a (tile, true);
        assertEquals (5, tile.l);

        az.d = true;
        Tile off = withData (cache.a (2, 1, 3, PLAIN));
        cache.a (off, true);
        assertEquals (0, off.l);
        assertEquals (singletonList (tile), loader.downloads);
    }

    @Test
    public void b_schedulesTileOnce() {
        Tile tile = cache.a (1, 1, 3, PLAIN);
        // The second b call must leave l at 1 and must not add the tile to loads again.
        cache.b (tile);
        cache.b (tile);
        assertEquals (1, tile.l);
        assertEquals (singletonList (tile), loader.loads);
    }

    private static Tile withData(Tile tile) {
        // Any non-empty bytes serve, since these tests only need the tile to carry data.
        tile.a (new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        return tile;
    }

    // Puts n tiles into the cache and counts those it still holds.
    private static int held(av tiles, int n) {
        int held = 0;
        // All n keys go in before any is read back, so the count is what the cache still holds
        // after n inserts.
        for (long key = 0; key < n; key++) {
            tiles.a (key, az.a);
        }
        for (long key = 0; key < n; key++) {
            if (tiles.a (key) != null) {
                held++;
            }
        }
        return held;
    }
}
