// Stand-in for the Yandex map kit's MapLayer (not the real kit): the fields ru.yandex.az reads.
package ru.yandex.yandexmapkit.map;

public class MapLayer {

    public final int id;
    public final String requestName;
    public int version;
    public boolean isService;
    public boolean isCustom;
    public boolean isAllowNightMode;

    public MapLayer(int id, String requestName) {
        this.id = id;
        this.requestName = requestName;
    }
}
