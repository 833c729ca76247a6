package su.lanleto.maxgroup.merchandiser2.location;

import android.location.Location;

/**
 * Базовый интерфейс для работы с геолокацией
 */
public interface ICustomLocation {
     boolean isAvaliable(); //Проверка на то, что класс доступен для работы в данный момент на устройстве
     Location getLastLocation();//Получение последней известной геолокации
     Location getCurrentLocation();//Получение актуальной локации
     void disconnect();//Отключение, зыкрытие и тд
}
