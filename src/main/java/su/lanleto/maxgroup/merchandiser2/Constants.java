package su.lanleto.maxgroup.merchandiser2;

public class Constants {
    // диагональная комбинация координат для радиуса в 250 метров
    public static final double maxLongitudeDelta = 0.001800018000180002d ;
    public static final double maxLatitudeDelta = 0.0022500225002250024d ;
}
