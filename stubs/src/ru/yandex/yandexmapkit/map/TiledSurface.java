// Stand-in for the Yandex map kit's TiledSurface (not the real kit): only what ru.yandex.az uses.
package ru.yandex.yandexmapkit.map;

import android.graphics.Bitmap;

public class TiledSurface {

    // data and image of the blank tile; the stand-in draws nothing, so there is no image
    public static byte[] b = new byte[0];
    public static Bitmap c;

    // asks for a redraw; the stand-in draws nothing
    public void f() {
    }
}
