package su.lanleto.maxgroup.merchandiser2.message;

/**
 * Интерфейс фабрик диалоговых окон
 */

public interface IDialog {
    /**
     * Создание и вызов диалогового окна по полученным настройкам
     * @param dialogConfig конфигурация диалогового окна
     */
    void showDialog(final DialogConfig dialogConfig);

}
