/*
 * Tile for service layers that always passes false for the last constructor flag, and can turn its
 * raw bytes into a parsed object that it keeps for later calls.
 */
package ru.yandex;

import android.content.Context;

import ru.yandex.yandexmapkit.map.Tile;

public class bo extends Tile {

    public bo(Context context, long quadkey, int x, int y, int z, int type, String requestName, boolean isService) {
        super (context, quadkey, x, y, z, type, requestName, isService, false);
    }

    private bn A = null;

    /**
     * Works only when flag e is set. If the object is already parsed, only parser.a() runs. If
     * parsing fails, A stays null, so the next call tries again.
     */
    public void a(bp parser) {
        if (e) {
            if (l()) {
                parser.a();
            } else {
                try {
                    byte[] rawData = h();
                    if (rawData != null && rawData.length > 0) {
                        A = parser.a(rawData);
                        parser.a();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    public boolean l() {
        return A != null;
    }
}
