// Stand-in for the Yandex map kit's Overlay (not the real kit): only what ru.yandex.cg uses.
package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public class Overlay {

    private final MapController mapController;
    private final List<OverlayItem> items = new ArrayList<> ();
    // items to draw
    protected final List<OverlayItem> d = new ArrayList<> ();
    private byte priority;

    public Overlay(MapController mapController) {
        this.mapController = mapController;
    }

    public MapController getMapController() {
        return mapController;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void addOverlayItem(OverlayItem item) {
        items.add (item);
    }

    public List prepareDraw() {
        return getPrepareDrawList ();
    }

    public List getPrepareDrawList() {
        return d;
    }
}
