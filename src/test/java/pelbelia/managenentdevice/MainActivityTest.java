/*
 * Drives MainActivity through Robolectric as a user would. Shadowed WifiManager,
 * ConnectivityManager, AlarmManager and LocationManager are set up first, then start() builds the
 * activity. Each step clicks a view or item and drains the main looper before asserting on visible
 * rows, dialogs and system state. device() makes AsyncTasks never run, so only scans started while
 * a test watches take effect. The re-scan test undoes that with reset() and shortens static
 * Constant values, restoring them in finally so later tests see the defaults. The helpers are
 * static so Launch and SettingsTest can reuse rows, text and waitFor.
 */
package pelbelia.managenentdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Store page the rate and share drawer entries are expected to open; its id matches the
     * package of these classes.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=pelbelia.managenentdevice";

    Context app;
    WifiManager wifi;
    /**
     * Set by start(); close() destroys it so one test's activity does not linger into the next.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void device() {
        // No re-scan loop: every scan in these tests is one that the app asks for while the test looks.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void close() {
        // Null when a test failed before start() ran, or never called it.
        if (controller != null) controller.destroy();
    }

    MainActivity start(ScanResult... networks) {
        // Results must be in place before setup, because the activity scans while it is being
        // created.
        shadowOf(wifi).setScanResults(Arrays.asList(networks));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains what onCreate and onResume posted so the list is drawn before the caller reads
        // it.
        idle();
        return controller.get();
    }

    static ScanResult network(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The BSSID depends only on the SSID length: "Home" has 4 characters, giving
        // 02:00:00:00:00:14, the MAC the info-dialog test expects. SSIDs of equal length share a
        // BSSID.
        result.BSSID = "02:00:00:00:00:" + (ssid.length() + 10);
        result.capabilities = capabilities;
        result.level = level;
        // The same 2437 MHz for every network, shown as "Frequence: 2437 MHZ" in the info dialog.
        result.frequency = 2437;
        return result;
    }

    /**
     * "[ESS]" carries no security tag, so Cafe is listed under "No password list"; HOME's WPA2-PSK
     * puts it under "Password list".
     */
    static final ScanResult CAFE = network("Cafe", "[ESS]", -50);
    static final ScanResult HOME = network("Home", "[WPA2-PSK-CCMP][ESS]", -60);

    /** The access point: the device is now connected to ssid. */
    static void connectTo(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        // Sets both the WifiInfo and the connectivity state, so either check the app makes finds
        // the device on ssid. The link speed of 72 is what the dialog shows as "Speed: 72 Mbps".
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setLinkSpeed(72);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The radio leaves its network a moment after the app's disconnect; the app's next reconnect joins the new one. */
    static void leaveNetwork() {
        // Only the connectivity state changes; the WifiInfo set by connectTo stays as it was.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    static void tap(View view) {
        // The click runs its listener at once; idle() then runs whatever it posted, such as a
        // dialog show or a list update.
        view.performClick();
        idle();
    }

    static void item(MainActivity activity, int position) {
        // Goes straight through the drawer list's item-click path without opening the drawer.
        // Positions as the tests use them: 0 timer, 1 store, 2 privacy page, 3 tethering, 4 share,
        // 5 connection info, 6 quit.
        activity.naviListView.performItemClick(null, position, 0);
        idle();
    }

    static void idle() {
        // Runs only messages due at the current clock; delayed ones stay queued until time moves
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds of real time, draining the looper each
        // round so results posted back from background threads get applied. The final assert fails
        // the test if the condition never became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // Reads only children currently laid out, so rows scrolled off screen are missing, and
        // header rows are included.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list, i));
        return texts;
    }

    static String text(ListView list, int row) {
        View view = list.getChildAt(row);
        // Header rows are bare TextViews; network rows are layouts whose name sits in
        // R.id.wifiName, which can also carry a ":Connecting" suffix. A row of any other shape
        // makes findViewById return null and the cast throw.
        return ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.wifiName))).getText().toString();
    }

    static int background(View view) {
        // Throws ClassCastException unless the background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    int color(int id) {
        // Resolves a colour resource to the ARGB int that background() returns, so the two can be
        // compared.
        return app.getResources().getColor(id);
    }

    static AlertDialog latestDialog() {
        // The AlertDialog shown most recently anywhere in the app. It keeps being returned until
        // another is shown, which is how a test can tell that no new dialog appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String infoShown() {
        // Reads the first child of the dialog's custom view, where the info dialog puts its
        // connection text; a dialog without a custom view would throw here.
        return ((TextView) ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(0)).getText().toString();
    }

    static void settle(DrawerLayout drawer) {
        // Advances the paused clock 16 ms at a time, 40 steps or 640 ms, and calls computeScroll
        // so the drawer's slide animation reaches its end before isDrawerOpen is checked.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    static AlertDialog openTimer(MainActivity activity) {
        // Drawer position 0 shows the timer dialog.
        item(activity, 0);
        return latestDialog();
    }

    static void schedule(MainActivity activity, String minutes) {
        AlertDialog timer = openTimer(activity);
        ((EditText) timer.findViewById(R.id.edit1)).setText(minutes);
        // The positive button schedules; when a schedule already exists it reads "Delete" and
        // removes it instead.
        tap(timer.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void startSwitchesWifiOnAndListsNetworksUnderTheirHeaders() {
        // The radio starts off, so the test proves start() turns it on.
        wifi.setWifiEnabled(false);
        MainActivity activity = start(CAFE, HOME);
        assertTrue(wifi.isWifiEnabled());
        assertEquals("Disable wifi", activity.txtEnable.getText().toString());
        // Seven drawer entries, positions 0 to 6 as item() uses them.
        assertEquals(7, activity.naviListView.getAdapter().getCount());
        // Open networks come first under their header, then secured ones under theirs.
        assertEquals(Arrays.asList("No password list", "Cafe", "Password list", "Home"), rows(activity.listWifi));
    }

    @Test
    public void rescanLoopKeepsTheListFreshAfterARecreateAndAWifiOffAndOn() throws Exception {
        // Brings back a working AsyncTask executor so the app's re-scan loop really runs in the
        // background.
        ShadowPausedAsyncTask.reset();
        // Re-scan period cut to 50 ms; 5000 is restored in finally because the field is static and
        // shared with later tests.
        Constant.REFRESH_LISTVIEW = 50;
        try {
            start(CAFE);
            // Destroying and starting again checks that the loop also runs for a new activity
            // instance.
            controller.destroy();
            MainActivity activity = start(CAFE);
            // Wifi goes off and, 300 ms later, on again; the loop must keep going through both
            // switches.
            tap(activity.txtEnable);
            Thread.sleep(300);
            tap(activity.txtEnable);
            // The added network only shows through a later scan, so Home appearing proves the loop
            // still runs.
            shadowOf(wifi).setScanResults(Arrays.asList(CAFE, HOME));
            waitFor(() -> rows(activity.listWifi).contains("Home"));
        } finally {
            Constant.REFRESH_LISTVIEW = 5000;
        }
    }

    @Test
    public void listShowsEachSsidOnceWithItsSignalAndTheConnectedRowColoured() {
        // Every level is reported as half the range, so every row shows the same bars, here
        // towstart.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        connectTo("Home");
        // The second Home at -90 checks that an SSID is listed once; the WEP and EAP networks
        // check that any security tag files a network under "Password list".
        MainActivity activity = start(CAFE, HOME, network("Old", "[WEP][ESS]", -80),
                network("Corp", "[WPA2-EAP-CCMP][ESS]", -65), network("Home", "[WPA2-PSK-CCMP][ESS]", -90));
        assertEquals(Arrays.asList("No password list", "Cafe", "Password list", "Home", "Old", "Corp"),
                rows(activity.listWifi));
        ImageView signal = activity.listWifi.getChildAt(1).findViewById(R.id.imageView);
        assertEquals(R.drawable.towstart, shadowOf(signal.getDrawable()).getCreatedFromResId());
        // Row 1 (Cafe) is not connected and stays white; row 3 (Home) matches connectTo and gets
        // mycolor.
        assertEquals(Color.WHITE, background(activity.listWifi.getChildAt(1)));
        assertEquals(color(R.color.mycolor), background(activity.listWifi.getChildAt(3)));
    }

    @Test
    public void searchRemovesRowsWithoutTheTextInAnyCaseAndEmptyQueryRescans() {
        MainActivity activity = start(CAFE, HOME, network("my home", "[WPA2-PSK-CCMP][ESS]", -70));
        // Matching ignores case: "HOME" keeps Home and "my home", and both headers stay even when
        // nothing remains under one.
        activity.searchView.setQuery("HOME", false);
        idle();
        assertEquals(Arrays.asList("No password list", "Password list", "Home", "my home"), rows(activity.listWifi));
        // Clearing the query scans again and brings every row back.
        activity.searchView.setQuery("", false);
        idle();
        assertEquals(Arrays.asList("No password list", "Cafe", "Password list", "Home", "my home"),
                rows(activity.listWifi));
    }

    @Test
    public void securedRowAsksForTheSavedPasswordAndSavesTheNewOneOnceConnected() throws Exception {
        // Passwords live in these shared preferences, keyed by SSID through Ultil.
        SharedPreferences saved = app.getSharedPreferences(Constant.MyPREFERENCES, Context.MODE_PRIVATE);
        Ultil.saveValue(saved, "Home", "old secret");
        MainActivity activity = start(HOME);
        // Row 1 is Home, just under the "Password list" header in row 0.
        tap(activity.listWifi.getChildAt(1));
        AlertDialog dialog = latestDialog();
        assertEquals("old secret", ((EditText) dialog.findViewById(R.id.edit1)).getText().toString());
        // Cancel closes the dialog without starting a connection.
        tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());

        tap(activity.listWifi.getChildAt(1));
        ((EditText) latestDialog().findViewById(R.id.edit1)).setText("new secret");
        tap(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // While an attempt runs, ":Connecting" is appended to the row name.
        waitFor(() -> "Home:Connecting".equals(text(activity.listWifi, 1)));
        // Robolectric's radio joins the network that the app enabled at its next reconnect.
        waitFor(() -> background(activity.listWifi.getChildAt(1)) == color(R.color.mycolor));
        assertEquals("Home", text(activity.listWifi, 1));
        // The typed password replaces the old one only once the connection has succeeded.
        assertEquals("new secret", Ultil.getValue(saved, "Home"));
    }

    @Test
    public void attemptStartedWhileStillOnAnotherNetworkGoesOnUntilConnected() throws Exception {
        // The device is on Cafe, so the attempt to join Home begins while another network is still
        // connected.
        connectTo("Cafe");
        MainActivity activity = start(CAFE, HOME);
        tap(activity.listWifi.getChildAt(3));
        ((EditText) latestDialog().findViewById(R.id.edit1)).setText("secret");
        tap(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> "Home:Connecting".equals(text(activity.listWifi, 3)));
        // Leaving Cafe lets the radio join Home; the password then being saved shows the attempt
        // kept going instead of giving up while Cafe was still connected.
        leaveNetwork();
        waitFor(() -> "secret".equals(Ultil.getValue(app.getSharedPreferences(Constant.MyPREFERENCES, 0), "Home")));
    }

    @Test
    public void attemptEndsAfterNumberTryMissesWithoutSaving() throws Exception {
        // One try only; restored to 10 in finally because the constant is static.
        Constant.NUMBER_TRY = 1;
        try {
            MainActivity activity = start(HOME);
            // Every addNetwork fails from here on, so the attempt cannot succeed.
            shadowOf(wifi).setAddNetworkFailure();
            tap(activity.listWifi.getChildAt(1));
            ((EditText) latestDialog().findViewById(R.id.edit1)).setText("wrong");
            tap(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            waitFor(() -> "Home:Connecting".equals(text(activity.listWifi, 1)));
            // The ":Connecting" suffix goes away once the tries are used up.
            waitFor(() -> "Home".equals(text(activity.listWifi, 1)));
            // Nothing was saved; getValue returns "" for an SSID that was never stored, as
            // asserted.
            assertEquals("", Ultil.getValue(app.getSharedPreferences(Constant.MyPREFERENCES, 0), "Home"));
        } finally {
            Constant.NUMBER_TRY = 10;
        }
    }

    @Test
    public void openRowConnectsWithoutDialogOrPasswordEvenAfterASecuredAttempt() throws Exception {
        MainActivity activity = start(CAFE, HOME);
        tap(activity.listWifi.getChildAt(3));
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("secret");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> "Home:Connecting".equals(text(activity.listWifi, 3)));

        // Row 1 is the open Cafe network. No dialog appears, which assertSame proves by the latest
        // dialog still being the one for Home.
        tap(activity.listWifi.getChildAt(1));
        assertSame(dialog, latestDialog());
        // Configuration SSIDs are wrapped in double quotes, as Android expects for plain-text
        // names.
        waitFor(() -> wifi.getConfiguredNetworks().stream().anyMatch(c -> "\"Cafe\"".equals(c.SSID)));
        WifiConfiguration cafe = wifi.getConfiguredNetworks().stream()
                .filter(c -> "\"Cafe\"".equals(c.SSID)).findFirst().get();
        // Open networks are configured with key management NONE, so no password is needed.
        assertTrue(cafe.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // Dropping the current network lets the radio join Cafe, whose row then turns mycolor.
        leaveNetwork();
        waitFor(() -> background(activity.listWifi.getChildAt(1)) == color(R.color.mycolor));
    }

    @Test
    public void connectionMarksTheTappedRowOfAScrolledList() throws Exception {
        ScanResult[] networks = new ScanResult[30];
        // Names Net10 to Net39 all have five characters, so network() gives them one shared BSSID;
        // only the position tells the rows apart.
        for (int i = 0; i < networks.length; i++) networks[i] = network("Net" + (10 + i), "[ESS]", -50);
        MainActivity activity = start(networks);
        // Scrolls so that only part of the list is laid out.
        activity.listWifi.setSelection(20);
        idle();
        // Adapter position 25 holds Net34, because the open header takes position 0 and Net10
        // starts at 1. Subtracting the first visible position turns it into a child index.
        int row = 25 - activity.listWifi.getFirstVisiblePosition();
        assertEquals("Net34", text(activity.listWifi, row));
        tap(activity.listWifi.getChildAt(row));
        // The connected colour must land on the row that was tapped, not on the child at the same
        // index from the top.
        waitFor(() -> background(activity.listWifi.getChildAt(row)) == color(R.color.mycolor));
    }

    @Test
    public void connectedRowAfterTheFirstTapAndDrawerShowConnectionInfo() {
        connectTo("Home");
        MainActivity activity = start(HOME);
        // The first tap on the connected Home row still shows the password dialog. Once that is
        // cancelled, the second tap shows the connection info.
        tap(activity.listWifi.getChildAt(1));
        tap(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        tap(activity.listWifi.getChildAt(1));
        String info = infoShown();
        // The MAC is the BSSID from network(), and only the "IP: " label is checked, not an
        // address.
        for (String shown : new String[] {"Wifi Name: Home", "Speed: 72 Mbps", "Frequence: 2437 MHZ",
                "MAC: 02:00:00:00:00:14", "IP: "}) {
            assertTrue(info, info.contains(shown));
        }
        // Drawer position 5 shows the same connection text.
        item(activity, 5);
        assertEquals(info, infoShown());
    }

    @Test
    public void enableControlSwitchesWifiAndItsLabelFollowsTheState() {
        MainActivity activity = start();
        // Wifi turns off at once, but the label changes only when the WIFI_STATE_CHANGED broadcast
        // arrives, which the test sends itself.
        tap(activity.txtEnable);
        assertFalse(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals("Enable wifi", activity.txtEnable.getText().toString());
        // Off shows the bgwhile1 background; on shows the header colour.
        assertEquals(color(R.color.bgwhile1), background(activity.txtEnable));
        tap(activity.txtEnable);
        assertTrue(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals("Disable wifi", activity.txtEnable.getText().toString());
        assertEquals(color(R.color.header), background(activity.txtEnable));
    }

    @Test
    public void timerSchedulesShowsMinutesLeftDeletesAndFlipsWifiWhenItFires() throws Exception {
        MainActivity activity = start();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Empty minutes schedule nothing.
        schedule(activity, "");
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        AlertDialog timer = openTimer(activity);
        ((EditText) timer.findViewById(R.id.edit1)).setText("15");
        // The dialog previews the switch time as now plus the minutes entered: 15 gives now plus
        // 900000 ms, formatted by Ultil.
        assertEquals("Wifi is disable at " + Ultil.getFormattedDate(System.currentTimeMillis() + 15 * 60000L),
                ((TextView) timer.findViewById(R.id.enable_disable_at)).getText().toString());
        tap(timer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // A few milliseconds pass so the 15 minutes left become 14.99, which the reopened dialog
        // shows rounded down as 14.
        Thread.sleep(5);
        // Reopening twice shows that cancelling the dialog keeps the schedule.
        for (int reopen = 0; reopen < 2; reopen++) {
            timer = openTimer(activity);
            assertEquals("14", ((EditText) timer.findViewById(R.id.edit1)).getText().toString());
            assertEquals("Delete", timer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            tap(timer.getButton(AlertDialog.BUTTON_NEGATIVE));
        }
        // With a schedule pending, the positive button deletes it and cancels the alarm.
        tap(openTimer(activity).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        schedule(activity, "1");
        // Fires the alarm's PendingIntent directly instead of waiting a minute.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        // Wifi was on, so firing switches it off; the activity also finishes, and the device
        // vibrates for 500 ms.
        assertFalse(wifi.isWifiEnabled());
        assertEquals("Enable wifi", activity.txtEnable.getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void pendingScheduleOutlivesAWifiSwitchAndARecreate() {
        MainActivity activity = start();
        schedule(activity, "10");
        // Switching wifi off must not clear a pending schedule.
        tap(activity.txtEnable);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals("Delete", openTimer(activity).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        latestDialog().dismiss();

        // The new activity instance must still find the alarm and offer "Delete", so the schedule
        // is not held only by the old one.
        controller.recreate();
        idle();
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals("Delete", openTimer(controller.get()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void menuControlOpensTheDrawerWhoseItemsOpenTheirPages() {
        MainActivity activity = start();
        // The menu control is the first child of the enable label's parent.
        tap(((ViewGroup) activity.txtEnable.getParent()).getChildAt(0));
        // Lets the opening animation finish before the check.
        settle(activity.drawerLayout);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));

        item(activity, 1);
        // Each started Intent is taken off the shadow's queue as it is read, so items are checked
        // one by one in order.
        assertEquals(Uri.parse(STORE), shadowOf(activity).getNextStartedActivity().getData());
        item(activity, 2);
        assertEquals(Uri.parse("https://privacy.example/privacy-policy/"),
                shadowOf(activity).getNextStartedActivity().getData());
        item(activity, 3);
        // Tethering opens the system settings page by explicit class name.
        assertEquals("com.android.settings.TetherSettings",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        item(activity, 4);
        // Share goes through a chooser; the store link is in the SEND intent wrapped inside it.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE, shared.getStringExtra(Intent.EXTRA_TEXT));
        item(activity, 6);
        // Quit asks for confirmation instead of finishing at once.
        assertEquals("Are you want to quit app?", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void backClosesTheDrawerThenTwoQuickPressesLeaveOrAskWhenATimerIsSet() throws Exception {
        MainActivity activity = start();
        // Opened without animation, so a single back press can start closing it.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        settle(activity.drawerLayout);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));

        // A press with the drawer closed is only the first of two quick presses. The next one,
        // made after a timer is set, asks for confirmation instead of finishing.
        activity.onBackPressed();
        schedule(activity, "5");
        activity.onBackPressed();
        assertEquals("You had a schedule. Are you want to quit app?", shadowOf(latestDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());

        latestDialog().dismiss();
        // Deletes the schedule so the following presses can finish the activity.
        tap(openTimer(activity).getButton(AlertDialog.BUTTON_POSITIVE));
        // After 1.3 s the earlier press no longer counts, so it takes two more presses to leave.
        Thread.sleep(1300);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionStartsAScanAndRefusalSaysSo() {
        MainActivity activity = start();
        shadowOf(wifi).setScanResults(Arrays.asList(CAFE));
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // A denial shows a toast and starts no scan, so the results set above stay unlisted until
        // a grant.
        activity.onRequestPermissionsResult(1001, asked, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("You don't give full permission", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.listWifi.getChildCount());
        activity.onRequestPermissionsResult(1001, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(Arrays.asList("No password list", "Cafe"), rows(activity.listWifi));
    }

    @Test
    public void startGoesOnWithGpsOffWhilePlayServicesChecksLocationSettings() throws Exception {
        // With GPS off the activity must still list networks and stay open.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = start(CAFE);
        // Gives the background location-settings check time to answer before the looper is
        // drained.
        Thread.sleep(500);
        idle();
        assertEquals(Arrays.asList("No password list", "Cafe"), rows(activity.listWifi));
        assertFalse(activity.isFinishing());
    }
}
