// Stand-in for the Yandex map kit's MapController (not the real kit): only what ru.yandex.az and
// ru.yandex.cg use.
package ru.yandex.yandexmapkit;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.yandex.am;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.map.TiledSurface;

public class MapController {

    private final Context context;
    private final MapView mapView;
    private final TiledSurface tiledSurface = new TiledSurface ();
    private final am tileDownloader;
    private final Map<Integer, MapLayer> layers = new HashMap<> ();
    private final Set<Tile> visibleTiles = new HashSet<> ();

    public MapController(Context context, am tileDownloader) {
        this.context = context;
        this.tileDownloader = tileDownloader;
        this.mapView = new MapView (context);
    }

    public Context getContext() {
        return context;
    }

    public MapView getMapView() {
        return mapView;
    }

    public TiledSurface getTiledSurface() {
        return tiledSurface;
    }

    public am getTileDownloader() {
        return tileDownloader;
    }

    public void addMapLayer(MapLayer layer) {
        layers.put (layer.id, layer);
    }

    public MapLayer getMapLayerByLayerId(int id) {
        return layers.get (id);
    }

    // the stand-in has no night mode
    public boolean isNightMode() {
        return false;
    }

    public void addVisibleTile(Tile tile) {
        visibleTiles.add (tile);
    }

    public boolean isTileVisible(Tile tile) {
        return visibleTiles.contains (tile);
    }
}
