/*
 * Receiver that logs each incoming action and, for a fixed list of system and custom action names,
 * schedules a repeating wall-clock alarm that starts MerchTimeService, passing the action name in
 * the "SERVICE_INTENT" extra. Other actions are only logged. The private helpers use a Timer to
 * set a second, one-shot alarm on the handler's thread every two minutes, and stopTimer cancels
 * that timer.
 */
package su.lanleto.maxgroup.merchandiser2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.services.MerchTimeService;

public class MerchEventReciever extends BroadcastReceiver {

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the receiver.
     */
    private Handler mTimerHandler = new Handler();

    private Timer mTimer1;
    private TimerTask mTimerTask;
    final Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {

        String nameThread = Thread.currentThread().getName();
        // An intent without an action throws NullPointerException here.
        String actionName = intent.getAction().toString();
        CustomLogException.PrintToLog(context, " ДЕЙСТВИЕ ->" + intent.getAction(), LogLevel.BASE);

            // An RTC trigger of 100 ms after the epoch is already in the past, so the alarm fires
            // right away and then repeats every 10 s.
            long timeStart = 100;
            long intervalStart = 1000 * 10; //раз в 10 секунд

            if (actionName.equals("android.intent.action.BOOT_COMPLETED") ||
                    // Действие перезагрузки
                    actionName.equals("android.intent.action.MY_PACKAGE_REPLACED") ||
                    // Замена нашего пакета другим.
                    actionName.equals("android.intent.action.PACKAGE_RESTARTED") ||
                    // Повторный запуск пакета приложения
                    actionName.equals("android.intent.action.PACKAGE_ADDED") ||
                    actionName.equals("android.intent.action.INSTALL_PACKAGE") ||
                    // Инсталяция пакета приложения
                    actionName.equals("android.intent.action.PACKAGE_CHANGED") ||
                    actionName.equals("android.intent.action.BATTERY_LOW") ||
                    actionName.equals("PLEASE_START_ME_AT_ONCE") ||
                    actionName.equals("android.net.conn.CONNECTIVITY_CHANGE") ||
                    ///изменение состояния сети
                    actionName.equals("YOU_WILL_NEVER_KILL_ME") ||
                    actionName.equals("PLEASE_START_ME_AFTER_AT_ONCE")
                    ) {
                // Создаём Intent для вызова сервиса, укладываем туда имя действия
                // и даём ему поработать
                Intent iService = new Intent(context, MerchTimeService.class);
                iService.putExtra("SERVICE_INTENT", actionName);
                // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
                // with its extra updated. Setting the alarm again therefore replaces the existing
                // one instead of adding another.
                PendingIntent pi_2 = PendingIntent.getService(context, 0, iService, PendingIntent.FLAG_UPDATE_CURRENT);
                // Собираем будильник и устанавливаем
                AlarmManager am_2 = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
                am_2.setRepeating(AlarmManager.RTC,
                        timeStart,
                        intervalStart,
                        pi_2);
            }
    }


    /**
     * Does nothing if startTimer never ran. cancel stops future runs, and purge drops the
     * cancelled tasks from the queue.
     */
    private void stopTimer(){
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
        }
    }

    /**
     * After 10 ms and then every 2 minutes, the timer thread posts to mTimerHandler, which sets an
     * inexact alarm carrying "DUBLED_TIMER". That alarm has a past trigger time and a 1 s
     * interval. Calling this twice without stopTimer overwrites mTimer1, so the earlier timer can
     * no longer be cancelled.
     */
    private void startTimer(Context context) {

        Context mContext = context;

        mTimer1 = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        Intent iService = new Intent(mContext, MerchTimeService.class);
                        iService.putExtra("SERVICE_INTENT", "DUBLED_TIMER");
                        // FLAG_ONE_SHOT makes this PendingIntent usable only once.
                        PendingIntent pi_2 = PendingIntent.getService(mContext, 0, iService, PendingIntent.FLAG_ONE_SHOT);
                        // Собираем будильник и устанавливаем
                        AlarmManager am_2 = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
                        am_2.setInexactRepeating(AlarmManager.RTC,
                                1,
                                1000,
                                pi_2);

                    }
                });
            }
        };
        mTimer1.schedule(mTimerTask, 10, 1000 * 60 * 2);
    }



}
