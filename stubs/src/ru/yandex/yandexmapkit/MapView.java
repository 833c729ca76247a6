// Stand-in for the Yandex map kit's MapView (not the real kit): a bare view with the kit's
// shared-memory switch.
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.view.View;

public class MapView extends View {

    private static boolean shareMemory;

    public MapView(Context context) {
        super (context);
    }

    public static boolean isShareMemory() {
        return shareMemory;
    }

    public static void setShareMemory(boolean share) {
        shareMemory = share;
    }
}
