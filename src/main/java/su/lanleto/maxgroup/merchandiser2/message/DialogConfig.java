package su.lanleto.maxgroup.merchandiser2.message;

import android.app.Activity;

/**
 * Класс для задания настроек диалога или окна сообщений
 */
public class DialogConfig {
    /**
     * Always null: it is final and build() never copies Builder.title, so getTitle() returns null
     * whatever useTitle received.
     */
    private final String title = null;
    private String message = null; // текст сообщения диалогового окна
    private String positiveMessageButton = null; // текст кнопки подверждения действия
    private String negativeMessageButton = null; // текст кнопки отмены действия
    private Activity activity = null; // активность для диалогового окна
    private DialogType dialogType = null; // тип диалогового окна

    public enum DialogType {
        YES_NO_BUTTON_NOMAP, // диалоговое окно с кнопками Да/Нет без карты
        YES_NO_BUTTON_WITHMAP // диалоговое окно с кнопками Да/Нет и картой
    }

    public static Builder builder() {return new Builder();}
    //-------------------------Getters---------------------------------

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Activity getActivity() {
        return activity;
    }

    public DialogType getDialogType() {
        return dialogType;
    }

    /**
     * Fields start null; build() copies only message, activity and dialogType.
     */
    public static final class Builder {

        private String title;
        private String message;
        private Activity activity;
        private DialogType dialogType;


        /**
         * Не используется
         * @param title заголовок сообщения
         * @return Builder
         */

        public Builder useTitle(final String title){
            // A null title throws NullPointerException; an empty one is replaced by a placeholder
            // text.
            this.title = title.isEmpty() ? "Заголовок сообщения не определен" :title;
            return this;
        }

        /**
         * текст сообщения диалогового окна, если null, то выдает исключение
         * @param message текст сообщения диалогового окна
         * @return Builder
         */
        public Builder useMessage(final String message){
            // A null message throws NullPointerException; an empty one is replaced by a
            // placeholder text.
            this.message = message.isEmpty() ? "Сообщение не определено" : message;
            return this;
        }

        /**
         * Активность для диалогового окна
         * @param activity активность для диалогового окна
         * @return Builder
         */
        public Builder useActivity(final Activity activity) throws NullPointerException {
            // Fails here rather than later when the dialog is shown.
            if(activity==null) {
                throw new NullPointerException("Не передана активность для диалогового окна");
            }
            this.activity = activity;
            return this;
        }

        /**
         * Тип диалогового окна
         * @param dialogType тип диалогового окна
         * @return Builder
         */
        public Builder useDialogType(final DialogType dialogType){
            // Null is accepted and passed through to the built config.
            this.dialogType = dialogType;
            return this;
        }

        /**
         * Построение экземпляра настроек диалогового окна
         * @return DialogConfig - экземпляр настроек диалогового окна
         */
        public DialogConfig build(){
            DialogConfig dialogConfig = new DialogConfig();
            dialogConfig.message = message;
            dialogConfig.activity = activity;
            dialogConfig.dialogType = dialogType;
            return dialogConfig;
        }
    }
}
