// Stand-in for the Yandex map kit's ScreenPoint (not the real kit).
package ru.yandex.yandexmapkit.utils;

public class ScreenPoint {

    public final float x;
    public final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
