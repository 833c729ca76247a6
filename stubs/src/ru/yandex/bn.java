// Stand-in for the Yandex map kit's parsed service-tile data (not the real kit).
package ru.yandex;

public class bn {
}
