/*
 * Shared helpers for the Wi-Fi screens. They read the current connection and SSID, estimate
 * distance from signal and frequency, store passwords in shared preferences keyed by SSID, run a
 * one-packet ping, and handle keyboard, dialog, share and vibration chores. connectToWifi is the
 * join path: it adds a network config, then polls the connection state about once a second and
 * broadcasts Connecting, Connected or Failed locally under BROADCAST_ACTION. The static connected
 * flag is shared with callers, and setting it ends a running join loop at its next check.
 */
package pelbelia.managenentdevice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Ultil {
    /**
     * Volatile because it is written on the UI thread and read by join threads. Callers set it
     * just before starting a join, and connectToWifi clears it after its opening sleep.
     */
    public static volatile boolean connected = false;

    public static boolean isOpen(ScanResult result) {
        String cap = result.capabilities;
        // Any token match marks the network as secured. For example, "[WPA2-PSK-CCMP][ESS]"
        // contains PSK and is not open, while "[ESS]" matches no token and is open.
        for (int i = Constant.SECURITY_MODE.length - 1; i >= 0; i--) {
            if (cap.contains(Constant.SECURITY_MODE[i])) {
                return false;
            }
        }
        return true;
    }

    public static void showKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles the keyboard, so if it is already showing this call hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void Vibrate(Context a) {
        Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 ms.
        v.vibrate(500);
    }

    public static WifiInfo getWifiCurrentConnection(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo myNetworkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Returns null whenever the Wi-Fi network info reports not connected.
        if (myNetworkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo();
        }
        return null;
    }

    public static String getCurrentSsid(Context context) {
        String ssid = null;

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            // Returns null when Wi-Fi is not connected or the SSID is empty. The platform wraps
            // SSIDs in double quotes and these are stripped, so "\"Home\"" becomes Home.
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        if (ssid != null)
            ssid = ssid.replaceAll("\"", "");
        return ssid;
    }

    /**
     * Runs a single ping (-c 1) and returns its standard output, one line per row, after the
     * process ends. An IOException yields an empty string, which callers treat as failure.
     */
    public static String executeCommand(String url) throws Exception{
        Runtime runtime = Runtime.getRuntime();
        try
        {
            // The host is passed as a single argument so it cannot add options
            Process  mIpAddrProcess = runtime.exec(new String[]{"/system/bin/ping", "-c", "1", url});

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    mIpAddrProcess.getInputStream()));
            String line = "";
            String result = "";
            while ((line = in.readLine())!= null){
                result += line + "\n";
            }
            // Closes the process's streams.
            mIpAddrProcess.destroy();
            return result;
        }
        catch (IOException e)
        {
            return "";
        }
    }

    public static String getCurrentAllInfo(Context context) {
        StringBuffer result = new StringBuffer();
        String ssid = getCurrentSsid(context);
        if (ssid == null || getWifiCurrentConnection(context) == null)
            return "No information";
        // Requires the context to be MainActivity with a non-empty listWifiObj. It picks the last
        // entry whose name matches the SSID and falls back to index 0 if none matches.
        MainActivity main = (MainActivity) context;
        int index = 0;
        for (int i = 0; i < main.listWifiObj.size(); i++) {
            if (ssid.equals(main.listWifiObj.get(i).getName())) {
                index = i;
            }
        }
        // The frequency is stored as text and must be a decimal integer, or parseInt throws.
        int freq = Integer.parseInt(main.listWifiObj.get(index).getFrequence());
        int signal = main.listWifiObj.get(index).getSignal();
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo myNetworkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // If this second connectivity check fails, the method returns an empty string rather than
        // "No information".
        if (myNetworkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                String distance = String.format("%.3f", calculateDistance(signal, freq)) + " meter";
                // Level maps the live RSSI onto 0 to 4 (5 levels), independent of the signal value
                // stored in the list.
                result.append("Distance ~" + distance + "MAC=" + wifiInfo.getMacAddress() + "\nIP="
                        + Formatter.formatIpAddress(wifiInfo.getIpAddress()) + "\nFrequence=" + freq
                        + "\nSignal=" + signal + "\nLevel=" + WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5));
            }
        }
        return result.toString();
    }

    public static int getWifiSpeed(WifiManager wifis) {
        int speed = 0;
        WifiInfo info = wifis.getConnectionInfo();
        if (info != null)
            speed = info.getLinkSpeed();
        return speed;
    }

    public static boolean saveValue(SharedPreferences sharedpreferences, String ssid, String pw) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(ssid, pw);
        // commit writes synchronously, and true is returned whatever commit reports. Keys are
        // SSIDs, so saving again for a network overwrites its password. The CLICKED flag lives in
        // the same file.
        editor.commit();
        return true;
    }

    public static String getValue(SharedPreferences sharedpreferences, String ssid) {
        // An empty string means no saved value, and callers rely on this, for example in the
        // first-tap check.
        return sharedpreferences.getString(ssid, "");
    }

    public static String getFormattedDate(long smsTimeInMilis) {
        // Formats as "yyyy-MM-dd HH:mm" in the device's default time zone.
        SimpleDateFormat smsDateFormat = new SimpleDateFormat(Constant.DATE_TIME);
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);
        return smsDateFormat.format(smsTime.getTime());
    }

    public void connectToWifi(String ssidToConnect, final Context context, String passwordWifi, SharedPreferences sharedpreferences) {
        synchronized (this) {
            // notify wakes only a thread waiting on this same instance.
            notify();

            try {
                // The 1030 ms pause outlasts the loop's 1000 ms wait. This gives an older join
                // loop time to see the flag its caller raised before the reset below clears it.
                Thread.sleep(1030);
            } catch (Exception e) {
            }

            connected = false;
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // Wi-Fi is switched on only when it is off and not already turning on.
            if (!wifi.isWifiEnabled()) {

                if (wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
                    wifi.setWifiEnabled(true);
                }
            }

            WifiConfiguration wifiConfig = new WifiConfiguration();
            // WifiConfiguration expects the SSID in double quotes. A null SSID skips the whole
            // join.
            String quoteSs = "\"" + ssidToConnect + "\"";
            if (ssidToConnect != null) {

                wifiConfig.SSID = quoteSs;

                // An empty password builds an open config with key management NONE. hiddenSSID
                // makes the network get probed by name.
                if ("".equals(passwordWifi)) {
                    wifiConfig.hiddenSSID = true;
                    wifiConfig.priority = 12245933;

                    wifiConfig.status = WifiConfiguration.Status.ENABLED;
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                } else {
                    wifiConfig.preSharedKey = "\"" + passwordWifi + "\""; //password is the pass to connect to the wifi network
                    wifiConfig.status = WifiConfiguration.Status.ENABLED;
                    // Otherwise builds a WPA/WPA2 personal config that allows both TKIP and CCMP.
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);     //for wpa wpa2 security encryption
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                }

                // addNetwork returns -1 on failure. enableNetwork with true disables the other
                // configured networks, so the device tries only this one.
                final int netId = wifi.addNetwork(wifiConfig);
                wifi.disconnect();
                wifi.enableNetwork(netId, true);
                NetworkInfo mWifi = ((ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // Worked example with NUMBER_TRY 10: each unsuccessful round counts one, and the
                // eleventh sends Failed right after its Connecting broadcast. A failure therefore
                // takes about ten 1 s waits.
                int numberTry = 0;
                final Intent intent = new Intent(Constant.BROADCAST_ACTION);
                // Each round re-reads the state. It calls reconnect when the state is neither
                // connected nor connecting, broadcasts progress, then waits up to 1 s. The rounds
                // run even while the old network is still connected, as disconnect is asynchronous;
                // only the breaks below end them.
                while (true) {
                    mWifi = ((ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWifi.getState() != NetworkInfo.State.CONNECTED
                            && mWifi.getState() != NetworkInfo.State.CONNECTING)
                        wifi.reconnect();

                    // Success needs both the CONNECTED state and the target as the current SSID,
                    // so still being on the old network counts as an unsuccessful round. The
                    // password is saved only on success, and only if it is non-empty.
                    if (NetworkInfo.State.CONNECTED == mWifi.getState() && ssidToConnect.equals(Ultil.getCurrentSsid(context))) {
                        if (!"".equals(passwordWifi))
                            Ultil.saveValue(sharedpreferences, ssidToConnect, passwordWifi);
                        // Puts the status into the Intent
                        intent.putExtra("wifiName", ssidToConnect);
                        intent.putExtra("wifiState", "Connected");
                        // Broadcasts the Intent to receivers in this app.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        break;
                    } else {
                        numberTry++;
                        // The same Intent is reused, so each putExtra overwrites the previous name
                        // and state.
                        intent.putExtra("wifiName", ssidToConnect);
                        intent.putExtra("wifiState", "Connecting");
                        // Broadcasts the Intent to receivers in this app.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        if (numberTry > Constant.NUMBER_TRY) {
                            intent.putExtra("wifiName", ssidToConnect);
                            intent.putExtra("wifiState", "Failed");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            break;
                        }
                    }

                    // Raised by a caller starting another join, this ends the loop here without a
                    // Failed broadcast.
                    if (connected) {
                        break;
                    }

                    try {
                        // Object.wait releases this instance's lock for up to 1 s, and a notify on
                        // the same instance would end it early.
                        wait(1000);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Builds a centred, white-on-header-colour title view for dialogs. Padding is in pixels and
     * the text size is 20 sp.
     */
    public static TextView getTitleDialog(String titleText, Context context) {
        TextView myMsg = new TextView(context);
        myMsg.setText(titleText);
        myMsg.setBackgroundColor(context.getResources().getColor(R.color.header));
        myMsg.setPadding(14, 10, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(Color.WHITE);
        myMsg.setTextSize(20);
        return myMsg;
    }

    /**
     * Free-space path loss solved for distance, with freq in MHz and signal in dBm: d = 10^((27.55
     * − 20·log10 f + |s|)/20). For example, s = −60 and f = 2412 give exp ≈ 0.995 and d ≈ 9.888 m.
     */
    public static double calculateDistance(double signal, double freq) {
        double exp = (27.55 - (20 * Math.log10(freq)) + Math.abs(signal)) / 20.0;
        return Math.pow(10.0, exp);
    }

    public static void share(String message, String text, Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        // Opens the system chooser for a plain-text ACTION_SEND, with text as the chooser title.
        context.startActivity(Intent.createChooser(sendIntent, text));
    }

    public static void hiddenKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the window that holds the given view.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
