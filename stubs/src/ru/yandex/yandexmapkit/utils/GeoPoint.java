// Stand-in for the Yandex map kit's GeoPoint (not the real kit).
package ru.yandex.yandexmapkit.utils;

public class GeoPoint {

    public final double lat;
    public final double lon;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
