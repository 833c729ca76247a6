// Stand-in for the Yandex map kit's tile cache (not the real kit): a least-recently-used cache of
// tiles by quadkey that, once it outgrows its upper bound, drops tiles down to its lower bound.
package ru.yandex;

import java.util.Iterator;
import java.util.LinkedHashMap;

import ru.yandex.yandexmapkit.map.Tile;

public class av {

    private final int min;
    private final int max;
    // in access order: the least recently used tile comes first
    private final LinkedHashMap<Long, Tile> tiles = new LinkedHashMap<> (16, 0.75f, true);

    public av(int min, int max) {
        this.min = min;
        this.max = Math.max (min, max);
    }

    public synchronized Tile a(long quadkey) {
        return tiles.get (quadkey);
    }

    public synchronized void a(long quadkey, Tile tile) {
        tiles.put (quadkey, tile);
        if (tiles.size () > max) {
            Iterator<Tile> eldest = tiles.values ().iterator ();
            while (tiles.size () > min) {
                eldest.next ();
                eldest.remove ();
            }
        }
    }

    // marks the tile as just used
    public synchronized void a(Tile tile) {
        tiles.get (tile.quadkey);
    }

    public synchronized void b() {
        tiles.clear ();
    }
}
