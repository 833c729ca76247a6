// Stand-in for the Yandex map kit's tile loader (not the real kit): it loads and downloads
// nothing, only queues the tiles ru.yandex.az hands it.
package ru.yandex;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.map.Tile;

public class am {

    public final List<Tile> downloads = new ArrayList<> ();
    public final List<Tile> loads = new ArrayList<> ();
    // tiles whose data is ready to draw
    public final List<Tile> ready = new ArrayList<> ();

    public void a(Tile tile) {
        downloads.add (tile);
    }

    public void a(Tile tile, az manager) {
        ready.add (tile);
    }

    public void b(Tile tile, az manager) {
        loads.add (tile);
    }

    public void f() {
        downloads.clear ();
        loads.clear ();
        ready.clear ();
    }
}
