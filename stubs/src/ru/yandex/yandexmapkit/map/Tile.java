// Stand-in for the Yandex map kit's Tile (not the real kit): only the members that ru.yandex.az
// and ru.yandex.bo use.
package ru.yandex.yandexmapkit.map;

import android.content.Context;
import android.graphics.Bitmap;

public class Tile {

    // whether tiles are drawn at double scale; the stand-in's tiles stay 256 px either way
    public static boolean hd = false;

    public final long quadkey;
    public final int type;
    // state: 0 new, 1 scheduled, 2 queued for download, 3 done, 4 failed, 5 downloading again
    public int l;
    // az.b schedules a tile again while this is 0; a new tile starts at 1
    public int k = 1;
    public int h;
    // service tile (set from the constructor's isService)
    public final boolean e;
    // custom tile, never downloaded
    public boolean g;
    // takes the layer's version when outdated
    public boolean t;
    // handed to the loader when found done on a layout load
    public boolean u;
    // set once az has looked at the tile's data
    public boolean v;
    // downloaded when visible
    public boolean w;
    // always downloaded
    public boolean x;
    // scale the data was stored for: 0 for scale 1, 100 for scale 2
    public int scaleFactor;

    private byte[] data;
    private Bitmap bitmap;
    private int version;

    public Tile(Context context, long quadkey, int x, int y, int z, int type, String requestName,
                boolean isService, boolean nightMode) {
        this.quadkey = quadkey;
        this.type = type;
        this.e = isService;
    }

    public static boolean j() {
        return hd;
    }

    public static int getSizeTile() {
        return 256;
    }

    public static long a(int x, int y, int z, int type) {
        return ((long) type << 53) | ((long) z << 48) | ((long) x << 24) | y;
    }

    public void a(byte[] data) {
        this.data = data;
    }

    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void a(int version) {
        this.version = version;
    }

    // resets a pending download; the stand-in keeps none
    public void a() {
    }

    public byte[] e() {
        return data;
    }

    public byte[] h() {
        return data;
    }

    public int getTileVersion() {
        return version;
    }

    public int getTileScaleFactor() {
        return scaleFactor;
    }
}
