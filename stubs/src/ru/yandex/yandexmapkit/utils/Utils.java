// Stand-in for the Yandex map kit's Utils (not the real kit): only the tile check ru.yandex.az uses.
package ru.yandex.yandexmapkit.utils;

public class Utils {

    // whether x, y lie on the 2^z by 2^z tile grid of a zoom between 0 and 23
    public static boolean a(int x, int y, int z) {
        return z >= 0 && z <= 23 && x >= 0 && y >= 0 && x < (1 << z) && y < (1 << z);
    }
}
