package su.lanleto.maxgroup.merchandiser2.log;

/**
 * Уровень протоколирования ошибок в системном логе
 * BASE - все системные ошибки в лог
 * ADVANCED -  системные ошибки в лог и расширеные ненужные на данном этапе
 * RELEASE - текстовые сообщения и важные ошибки как в лог, так и в Toast для пользователя
 */

public enum LogLevel {
    /**
     * Values are compared by identity in CustomLogException, so only RELEASE changes behaviour
     * there.
     */
    BASE,
    ADVANCED,
    RELEASE
}
