/*
 * Writes messages to the Android debug log and, at the RELEASE level, also shows them to the user
 * as a short Toast posted to the main thread. Both PrintToLog overloads log under one fixed tag,
 * and the Throwable form adds the error text to the log entry only. The constructor builds a
 * Throwable carrying the cause's message and logs it at once.
 */
package su.lanleto.maxgroup.merchandiser2.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class CustomLogException extends Throwable {
    public CustomLogException(Context mContext, String messageToLog, Throwable e) {
        // e must not be null, because its message becomes this throwable's message.
        super(e.getMessage());
        // Here messageToLog serves as the log tag, and the entry is the cause's message, or "null"
        // when it has none.
        android.util.Log.d(messageToLog, String.valueOf(e.getMessage()));
    }

    private void ExceptionThrowUd(Throwable e) {
    }

    public static void PrintToLog(Context mContext , String messageToLog, Throwable e, LogLevel logLevel){
        String message = messageToLog + "=== системн сообще об ошибке ==== "+e.toString();
        android.util.Log.d("HCod", message);
        if (LogLevel.RELEASE==logLevel) {
            // Null is passed as the throwable, so the toast shows only messageToLog and not the
            // error text.
            logToToast(mContext, messageToLog, null);
        }
    }

    public static void PrintToLog(Context mContext , String messageToLog, LogLevel logLevel){
        android.util.Log.d("HCod", messageToLog);
        if (LogLevel.RELEASE==logLevel) {
            logToToast(mContext, messageToLog, null);
        }
    }

    private static void logToToast(final Context mContext, final String message, final Throwable e) {
        final String finalMessage = e != null ? "Сообщение -> " + message + " / описание ошибки ->"+e.toString() : message;
        // получаем хандлер связанный с главным потоком приложения
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable(){
            public void run() {
                try {
                    // A failure to show the toast is only logged and is never rethrown.
                    Toast.makeText(mContext, "HCod " + finalMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception ee) { android.util.Log.d("HCod", "Ошибка вывода Toast в потоке ->"+Thread.currentThread().getName()+" в контексте ->"+mContext); };
            }
        });
    }
}
