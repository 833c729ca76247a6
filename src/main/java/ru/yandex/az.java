/*
 * Serves map tiles by grid coordinates and layer type, keeps them in a store sized from the
 * screen, and moves each tile through numeric states (field l) as its data is checked, downloaded
 * or handed to the scheduler. a(int,int,int,int) returns a stored tile or creates and stores one,
 * a(Tile,boolean) decides whether data is accepted, fetched through the controller's downloader or
 * marked as failed, and b(Tile) passes unstarted tiles to the scheduler. The store is built by a()
 * from the constructor and rebuilt only when Tile.j() changes. Every instance also becomes the
 * static instance returned by f().
 */
package ru.yandex;

import android.util.DisplayMetrics;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.map.TiledSurface;
import ru.yandex.yandexmapkit.utils.Utils;

public final class az {

    // cache shared between maps when MapView.isShareMemory() is set
    public static av c;
    /**
     * Store that tile lookups read and write; a() replaces it with a private one or with the
     * static c.
     */
    public av b;
    private final MapController h;
    private final am g;
    /**
     * Most recently constructed instance, set in the constructor or by a(az).
     */
    private static az f;
    // placeholder returned for tiles outside the valid range
    public static Tile a;
    // disables tile downloads
    public static boolean d = false;
    // treats every cached tile as outdated
    public static boolean e = false;
    // value of Tile.j() the cache was last sized for
    private boolean i = !Tile.j ();

    public az(am scheduler, MapController mapController) {
        this.h = mapController;
        this.g = scheduler;
        f = this;
        // Runs before the placeholder exists; since i starts as the opposite of Tile.j(), this
        // first call always builds b.
        a ();

        // Locking on the class makes the placeholder tile get created once, even when several
        // instances are built at the same time.
        synchronized (az.class) {
            if (a == null) {
                a = new Tile (mapController.getContext (), -1l, -1, -1, -1, -1, "", false, true);
                a.l = 4;
                a.a(TiledSurface.c);
                a.a(TiledSurface.b);
                
                a.k = 1;
				a.h = 1;
            }
        }
    }

    public static void a(az instance) {
        az.f = instance;
    }

    public static az f() {
        return f;
    }

    /**
     * Coordinates rejected by Utils.a get the placeholder; otherwise a miss on the quadkey builds
     * a bo for service layers or a plain Tile, with night mode only if the layer allows it. If no
     * layer has this id, nothing is stored and null is returned.
     */
    public Tile a(int x, int y, int z, int type) {

        Tile t;
        if (Utils.a (x, y, z)) {
            long quadkey = Tile.a (x, y, z, type);
            t = b.a (quadkey);
            if (t == null) {
                MapLayer mapLayer = h.getMapLayerByLayerId (type);
                if (mapLayer != null) {
                    if (mapLayer.isService) {
                        t = new bo (h.getContext (), quadkey, x, y, z, type, mapLayer.requestName, true);
                    } else {
                        t = new Tile (h.getContext (), quadkey, x, y, z, type, mapLayer.requestName, false, mapLayer.isAllowNightMode ? h.isNightMode() : false);
                    }
                    t.g = mapLayer.isCustom;
                    b.a (quadkey, t);
                }
            }
        } else {
            t = a;
        }
        return t;
    }

    /**
     * Sizes the store as screen tiles plus a three-tile margin each way, floored at 150 (37 when
     * Tile.j()), capped at 400 (100). Example: at 1080x1920 and 256-px tiles, (5+3)*(8+3)=88,
     * which is raised to 150.
     */
    public void a() {

        if (i != Tile.j()) {
            i = Tile.j();

            int minTileCount = 0;
            DisplayMetrics metrics = h.getContext ().getResources ().getDisplayMetrics ();
            if (metrics != null) {
                int tilesw = (int) (Math.ceil ((double) metrics.widthPixels / (double) Tile.getSizeTile()) + 3);
                int tilesh = (int) (Math.ceil ((double) metrics.heightPixels / (double) Tile.getSizeTile()) + 3);
                minTileCount = tilesw * tilesh;
            }

            // the cache never holds fewer tiles than this lower bound
            int lowerBound = Tile.j() ? 37 : 150;
            // The lower bound wins on a tie as well.
            if (lowerBound >= minTileCount) {
                minTileCount = lowerBound;
            }

            int maxTileCount = Tile.j() ? 100 : 400;

            // The shared store is built once with the first sizes; later calls reuse it without
            // resizing.
            if (MapView.isShareMemory ()) {
                if (c == null) {
                    c = new av (minTileCount, maxTileCount);
                }
                b = c;
            } else {
                b = new av (minTileCount, maxTileCount);
            }
        }
    }

    public void a(Tile tile) {
        b.a (tile);
    }

    /**
     * With no data, a layout load starts a download (state 2) unless downloads are off, the tile
     * is custom, or it is neither forced nor a visible candidate (state 3). Any other case gives
     * state 4. With data, a tile is accepted (state 3) when its version is current and a plain
     * tile's stored scale factor matches (0 at scale 1, 100 at scale 2). Otherwise it is accepted
     * on flag t or refetched (state 5).
     */
    public void a(Tile tile, boolean layoutLoad) {

        if (tile.e () == null || tile.e ().length <= 0) {
            if (layoutLoad) {
                try {
                    if (d
                            || tile.g
                            || !(tile.x || (tile.w && h.isTileVisible (tile)))) {

                        tile.l = 3;
                    } else {
                        tile.l = 2;
                        h.getTileDownloader ().a (tile);
                    }
                } catch (Exception ex) {
                    tile.l = 4;
                }
            } else {
                tile.l = 4;
            }
        } else {
            if (tile.e) {
                tile.k = 16;
            } else {
                tile.k = 1;
            }

            boolean ver_fine = false;
            MapLayer mapLayer = h.getMapLayerByLayerId (tile.type);
            if (!e && (mapLayer == null || tile.getTileVersion() >= mapLayer.version)) {
                int scale = 1;
                if (Tile.j ()) {
                    scale = 2;
                }

                // data of a plain tile must have been stored for the current scale
                boolean used_fine_scale = !(!(tile instanceof bo) && tile.e().length >= 8 && (scale * 100) - 100 != tile.getTileScaleFactor());

                if (used_fine_scale) {
                    if (tile.l == 5) {
                        tile.a();
                    }
                    tile.l = 3;
                    ver_fine = true;
                }
            }

            if (!ver_fine) {
                if (tile.t) {
                    ver_fine = true;
                    tile.l = 3;
                    tile.a(mapLayer.version);
                } else {
                    if (!d && layoutLoad) {
                        h.getTileDownloader ().a(tile);
                        tile.l = 5;
                    }
                }
            }

            // Only tiles that ended up accepted and are not waiting on a download (state 5) go to
            // the scheduler. Outside layout this happens after the surface's f() call, and any
            // exception is dropped. In layout it also needs flag u.
            tile.v = true;
            if (!layoutLoad) {
                try {
                    h.getTiledSurface ().f ();
                    if (tile.l != 5 && ver_fine) {
                        g.a(tile, this);
                    }
                } catch (Exception ex) {
                }
            } else if (tile.u && tile.l != 5 && ver_fine) {
                g.a(tile, this);
            }
        }
    }

    public av b() {
        return this.b;
    }

    /**
     * Acts only on tiles whose l or k is still 0, marking them 1 so a repeat call does not queue
     * them twice.
     */
    public void b(Tile tile) {
        if (tile.l == 0 || tile.k == 0) {
            tile.l = 1;
            g.b(tile, this);
        }
    }

    public void c() {
        this.g.f();
    }

    /**
     * After clearing b, a() rebuilds it only if Tile.j() changed since the last sizing.
     */
    public void d() {
        b.b();
        a();
    }

    public MapController e() {
        return h;
    }
}
