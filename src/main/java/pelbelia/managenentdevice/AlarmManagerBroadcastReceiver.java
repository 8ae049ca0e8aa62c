/*
 * Each time its alarm fires, this receiver flips the Wi-Fi radio on or off while holding a partial
 * wake lock, asks the main screen to refresh, and vibrates. setOnetimeTimer and CancelAlarm build
 * matching PendingIntents (this receiver, request code 0, flags 0). Because they match, a cancel
 * removes the alarm that was set, and a new set replaces the earlier one.
 */
package pelbelia.managenentdevice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    SharedPreferences sharedpreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "My");
        sharedpreferences = context.getSharedPreferences(Constant.MyPREFERENCES, Context.MODE_PRIVATE);
        // The partial wake lock keeps the CPU running through the toggle, refresh and vibration
        // until it is released at the end.
        wl.acquire();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) {
            wm.setWifiEnabled(false);
        } else {
            wm.setWifiEnabled(true);
        }
        // Any exception from the main screen calls is swallowed, so the vibration and the wake
        // lock release still happen.
        try {
            MainActivity.THIS.updateTheTextView();
            MainActivity.THIS.setTurnOffScreen();
        } catch (Exception e) {
        }

        Ultil.Vibrate(context);
        wl.release();
    }

    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        MainActivity.quit = true;
    }

    public void setOnetimeTimer(Context context, int minute) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Fires once at wall-clock time now plus the given minutes and wakes the device. For
        // example, minute 5 gives now + 300000 ms.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * minute), pi);
    }
}
