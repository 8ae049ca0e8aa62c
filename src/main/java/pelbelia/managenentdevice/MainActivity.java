/*
 * Shows nearby wifi networks in a list rebuilt from each scan, and lets the user switch wifi on or
 * off, filter the list by name and schedule a one-time switch. onCreate wires the views, registers
 * three receivers through register() and starts ScanLoop, which keeps asking for scans on a worker
 * thread. WifiReceiver turns each batch of results into WifiObject rows with group header rows,
 * and binds them through a new CustomAdapter. Connection progress arrives as local broadcasts
 * carrying wifiName and wifiState extras, and updateListView paints it onto the matching visible
 * row. The schedule lives in time (minutes) and timeSetting (ms when set), is saved across
 * recreation, and is read by quit(), onBackPressed and showDialog.
 */
package pelbelia.managenentdevice;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    /**
     * Window in ms in which a second back press counts as an exit. back_pressed is static, so the
     * last press time is shared by every instance of this activity.
     */
    private static final int TIME_DELAY = 1200;
    private static long back_pressed;

    /**
     * Sets and cancels the one-time switch timer. It is created in onCreate and cancelled in
     * onDestroy, except on a configuration change.
     */
    private AlarmManagerBroadcastReceiver alarm;
    WifiManager wifiManager;
    SearchView searchView;
    CustomAdapter adapter;

    /**
     * Points to the newest instance, set in onCreate. ScanLoop compares itself against it to stop,
     * and showDialog uses it as the Toast context.
     */
    static MainActivity THIS;
    NaviAdapter naviAdapter;

    SharedPreferences sharedpreferences;
    /**
     * Text of the row last matched in updateListView, read there to avoid adding the connecting
     * suffix twice.
     */
    String currentLabel = "";
    /**
     * Formatted due time of the pending schedule, shown by showDialog and kept in the saved
     * instance state.
     */
    String currentText = "";

    /**
     * Listens for local broadcasts on Constant.BROADCAST_ACTION and forwards their name and state
     * to updateListView, which ignores a null name.
     */
    private BroadcastReceiver broadcastReceiver_updateConnection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String wifiName = intent.getStringExtra("wifiName");
            String wifiState = intent.getStringExtra("wifiState");
            updateListView(wifiName, wifiState);
        }
    };

    /**
     * Registered for WIFI_STATE_CHANGED_ACTION so that the toggle label follows the real wifi
     * state, including changes made outside this screen.
     */
    public class WifiState extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so this runs once right after
            // register() and again on every wifi state change. A run after the schedule's due time
            // clears time, so quit() and showDialog() then treat no schedule as pending.
            if (System.currentTimeMillis() >= timeSetting + time * 60000L) time = 0;
            setupWifiState();
        }
    }

    public TextView txtEnable;

    /**
     * The label names the action the next tap performs: "Disable wifi" while wifi is on, "Enable
     * wifi" while it is off. The keyboard is hidden here too because this runs on every wifi state
     * broadcast.
     */
    void setupWifiState() {
        hiddenKeyboard();
        if(wifiManager.isWifiEnabled()) {
            txtEnable.setText("Disable wifi");
            txtEnable.setBackgroundColor(getResources().getColor(R.color.header));
        }
        else {
            txtEnable.setText("Enable wifi");
            txtEnable.setBackgroundColor(getResources().getColor(R.color.bgwhile1));
        }
    }

    /**
     * Minutes of the pending schedule. Zero means no schedule, and showDialog, quit() and
     * onBackPressed all branch on that.
     */
    long time = 0;
    String data;
    /**
     * Index of the row matched by the last updateListView call. It is kept between calls, so a
     * call that finds no match reuses the previous index.
     */
    int count = 0;
    /**
     * Wall-clock ms at which the schedule was set. Together with time it gives the due moment
     * timeSetting + time * 60000.
     */
    long timeSetting = 0;

    List<ScanResult> results = new ArrayList<>();
    /**
     * Backing list of the adapter: header rows and network rows. The search filter removes rows
     * from it in place, and only the next scan rebuilds them.
     */
    List<WifiObject> listWifiObj = new ArrayList<>();
    WifiReceiver wifiReciever = new WifiReceiver();
    ListView listWifi;

    /**
     * Walks the rows from the top. It resets each visible non-header row to the default background
     * and plain name until it reaches the row whose name equals wifiName, and records that index
     * in count. Rows after the match keep their look. That row then gets the ":Connecting" suffix
     * and color, or on "Connected" its plain name and the connected color. Any other state value
     * only does the reset. Example: with first visible position 3 and a match at 5, child 2 is
     * painted.
     */
    void updateListView(final String wifiName, final String state) {
        if(listWifiObj == null || listWifiObj.isEmpty() || wifiName == null) return;
        // Child views are counted from the first visible row, list positions from the top.
        int first = listWifi.getFirstVisiblePosition();
        for(int i = 0; i < listWifiObj.size(); i++) {
            if(i > listWifiObj.size()) return;
            // rows outside the visible part of the list have no child view
            txt = listWifi.getChildAt(i - first) != null ? listWifi.getChildAt(i - first).findViewById(R.id.wifiName) : null;
            view = listWifi.getChildAt(i - first);
            if(view != null && !listWifiObj.get(i).isHeader())
                view.setBackgroundColor(getResources().getColor(R.color.bgwhile));
            if(txt != null && !listWifiObj.get(i).isHeader())
                txt.setText(listWifiObj.get(i).getName());
            // The match is exact and case-sensitive against the SSID that WifiReceiver stored in
            // the row.
            if(wifiName.equals(listWifiObj.get(i).getName())) {
                count = i;
                break;
            }
        }

        // getChildAt returns null when count - first falls outside the visible children, so a
        // matched row that is scrolled away is left untouched.
        txt = listWifi.getChildAt(count - first) != null ? listWifi.getChildAt(count - first).findViewById(R.id.wifiName) : null;
        view = listWifi.getChildAt(count - first);
        if(txt != null) {
            currentLabel = txt.getText().toString();
            // The contains check keeps repeated Connecting broadcasts from stacking the suffix. A
            // Connected broadcast replaces the whole text with the bare name.
            if(!currentLabel.contains(":Connecting") && "Connecting".equals(state)){
                txt.setText(txt.getText().toString() + ":Connecting");
                view.setBackgroundColor(getResources().getColor(R.color.mycolorbg));
            }
            if("Connected".equals(state)) {
                txt.setText(wifiName);
                view.setBackgroundColor(getResources().getColor(R.color.mycolor));
            }
        }
    }

    /**
     * Scratch views reused by updateListView for the row being painted.
     */
    TextView txt;
    View view;

    /**
     * Only doInBackground does work. The other callbacks do nothing, and the returned string is
     * ignored.
     */
    class ScanLoop extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread and requests a scan every Constant.REFRESH_LISTVIEW ms while
            // wifi is on. Results arrive through WifiReceiver. The loop ends when quit is set or a
            // newer MainActivity has started its own.
            // Exceptions, including an interrupted sleep, are swallowed and the loop goes on.
            while (!quit && THIS == MainActivity.this)
                try {
                    if (wifiManager.isWifiEnabled()) wifiManager.startScan();
                    Thread.sleep(Constant.REFRESH_LISTVIEW);
                } catch (Exception e) { }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPostExecute(String o) {
        }
    }

    /**
     * Called once from onCreate, after the static quit flag has been cleared, so the new loop does
     * not exit at once.
     */
    void startScanLoop() {
        ScanLoop loop = new ScanLoop();
        // Off the serial executor: this loop never ends while the app runs, and would hold back
        // every other AsyncTask (the ping screen's) behind it.
        loop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    DrawerLayout drawerLayout;
    ListView naviListView;
    /**
     * Filled once from listItems in setAdapterListItems, in array order, so a drawer position
     * matches the index in R.array.listItems.
     */
    List<NaviModel> listNavi = new ArrayList<>();
    /**
     * SSIDs already added during the current WifiReceiver rebuild. It is cleared at the start of
     * each rebuild.
     */
    List<String> listNames = new ArrayList<>();
    String [] listItems = new String[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is set up with its splash screen turned off before the layout is set, and an
        // ad is requested once the layout exists.
        StartAppSDK.init(this, Constant.APP_ID, false);
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_main);
        StartAppAd.showAd(this);

        THIS = this;
        // Restores the schedule after recreation. If the restored due time has already passed, the
        // sticky wifi state broadcast received after register() clears time.
        if (savedInstanceState != null) {
            time = savedInstanceState.getLong("time");
            timeSetting = savedInstanceState.getLong("timeSetting");
            currentText = savedInstanceState.getString("currentText");
        }
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        sharedpreferences = getSharedPreferences(Constant.MyPREFERENCES, Context.MODE_PRIVATE);

        txtEnable = findViewById(R.id.txtEnable);


        listItems = getResources().getStringArray(R.array.listItems);

        // Wifi is switched on at every start so that scans can return results. The resulting state
        // broadcast updates the label again through WifiState.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        setupWifiState();
        listWifi = findViewById(R.id.listView);
        naviListView = findViewById(R.id.navList);
        wifiManager.startScan();

        setAdapterListItems(this);

        searchView = findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                hiddenKeyboard();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive filter. Non-header rows whose name lacks the query are removed
                // from listWifiObj itself, while header rows always stay. Example: query "ho"
                // keeps "HomeNet" and drops "Cafe". Because removed rows are gone, clearing the
                // query requests a fresh scan to bring them back.
                for(Iterator<WifiObject> itr=listWifiObj.listIterator(); itr.hasNext(); ) {
                    WifiObject x = itr.next();
                    String name = x.getName();
                    if (name != null && newText != null && !x.isHeader() && !name.toUpperCase().contains(newText.toUpperCase())) {
                        itr.remove();
                    }
                }
                if ("".equals(newText)) wifiManager.startScan();
                if (adapter != null)  adapter.notifyDataSetChanged();
                return false;
            }
        });

        // Runtime permission requests only exist from API 23 on.
        if (Build.VERSION.SDK_INT >=23 ){
            checkAndRequestPermissions();
        }

        // alarm and wifiState must exist before register() below, which registers wifiState.
        // drawerView is the same navigation list view as naviListView.
        alarm = new AlarmManagerBroadcastReceiver();
        wifiState = new WifiState();
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.navList);
        naviListView.setOnItemClickListener(new DrawerItemClickListener());
        register();
        // quit was set when an earlier MainActivity of this process was destroyed.
        quit = false;
        startScanLoop();

        if (Build.VERSION.SDK_INT >= 23){
            statusCheck();
        }
    }

    /**
     * Paired with unRegister, and each is called once per instance, from onCreate and onDestroy.
     * The first two receivers are system broadcasts, while the third uses the app-local broadcast
     * manager.
     */
    public void register() {
        registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        registerReceiver(wifiState, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver_updateConnection,
                new IntentFilter(Constant.BROADCAST_ACTION));
    }

    public void unRegister() {
        unregisterReceiver(wifiReciever);
        unregisterReceiver(wifiState);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver_updateConnection);
    }

    View drawerView;

    /**
     * Opens the navigation drawer and hides the keyboard.
     */
    public void settings(View view){
        drawerLayout.openDrawer(drawerView);
        hiddenKeyboard();
    }

    /**
     * Sets the label to the text for the current state, then flips wifi. The state broadcast that
     * follows makes WifiState call setupWifiState for the new state. Example: with wifi on, a tap
     * toasts "Disable wifi", switches wifi off, and the broadcast then turns the label into
     * "Enable wifi".
     */
    public void EnableDisable(View view) {
        if (wifiManager.isWifiEnabled()) {
            Toast.makeText(getBaseContext(), "Disable wifi", Toast.LENGTH_SHORT).show();
            txtEnable.setText("Disable wifi");
            txtEnable.setBackgroundColor(getResources().getColor(R.color.header));
            wifiManager.setWifiEnabled(false);
        }
        else {
            wifiManager.setWifiEnabled(true);
            txtEnable.setText("Enable wifi");
            txtEnable.setBackgroundColor(getResources().getColor(R.color.bgwhile1));
            Toast.makeText(getBaseContext(), "Enable wifi", Toast.LENGTH_SHORT).show();
        }
    }

    WifiState wifiState;

    /**
     * Asks for location settings only when the GPS provider is off. The check is delegated to
     * displayLocationSettingsRequest.
     */
    void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            displayLocationSettingsRequest(this);
        }
    }

    /**
     * Modal prompt that cannot be dismissed with back. "Yes" opens the system location source
     * settings, and "No" just closes it.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to enable GPS?")
                .setCancelable(false)
                .setPositiveButton("Yes", new  DialogInterface.OnClickListener(){
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Static, so it is shared by every instance and by ScanLoop. It is set in onDestroy and by the
     * quit dialog, and cleared in onCreate.
     */
    public static boolean quit = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("time", time);
        outState.putLong("timeSetting", timeSetting);
        outState.putString("currentText", currentText);
    }

    @Override
    public void onDestroy() {
        hiddenKeyboard();
        // On a configuration change the schedule stays pending for the new MainActivity.
        if (!isChangingConfigurations()) alarm.CancelAlarm(this);
        // Setting quit ends ScanLoop. The next onCreate clears it.
        quit = true;
        // Receivers are removed before super.onDestroy. Each unregister needs a matching earlier
        // register(), which onCreate made.
        unRegister();
        super.onDestroy();
    }

    /**
     * Coarse location is checked first. If it is granted a scan starts at once, otherwise
     * onRequestPermissionsResult starts the scan once it is granted. Each other missing permission
     * is requested on its own under the same request code. The method always returns true, and
     * onCreate ignores the value.
     */
    private boolean checkAndRequestPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, Constant.ACCESS_COARSE_LOCATION);
        } else{
            wifiManager.startScan();
        }

        int changeWifiPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE);
        int vibratePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
        int stateWifiPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        int stateNetworkPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int changeNetworkPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE);

        if (!(stateNetworkPermission == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, Constant.ACCESS_COARSE_LOCATION);
        }
        if (!(stateWifiPermission == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, Constant.ACCESS_COARSE_LOCATION);
        }
        if (!(changeWifiPermission == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_WIFI_STATE}, Constant.ACCESS_COARSE_LOCATION);
        }
        if (!(changeNetworkPermission == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_NETWORK_STATE}, Constant.ACCESS_COARSE_LOCATION);
        }
        if (!(vibratePermission == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.VIBRATE}, Constant.ACCESS_COARSE_LOCATION);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every request here shares this code and holds one permission. So grantResults[0] is the
        // answer to whichever one came back: a grant starts a scan and a denial shows the toast.
        if (requestCode == Constant.ACCESS_COARSE_LOCATION) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                wifiManager.startScan();
            } else {
                Toast.makeText(this, "You don't give full permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registered for SCAN_RESULTS_AVAILABLE_ACTION, and runs on the main thread like the other
     * receivers here.
     */
    class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the whole list from the latest scan. Networks that pass Ultil.isOpen
            // come first under one header row, then the rest under a second header row. listNames
            // is shared by both passes, so an SSID appears once in total and keeps the first
            // BSSID, level and frequency seen for it.
            results.clear();
            listWifiObj.clear();
            listNames.clear();
            boolean header = false;

            // Binding a new adapter over the just emptied list means that if the scan brings
            // nothing and the method returns early below, the view no longer shows the previous
            // rows.
            if(adapter != null) {
                adapter = new CustomAdapter(MainActivity.this,
                        listWifiObj, sharedpreferences, Ultil.getCurrentSsid(MainActivity.this));
                listWifi.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            results = wifiManager.getScanResults();
            for(int i = 0; i < results.size(); i++) {
                if(Ultil.isOpen(results.get(i))) {
                    if(!header) {
                        WifiObject item = new WifiObject();
                        item.setHeader(true);
                        item.setSignal(0);
                        item.setName("");
                        item.setSecurity(false);
                        listWifiObj.add(item);
                        header = true;
                    }
                    WifiObject item = new WifiObject();
                    item.setHeader(false);
                    // Maps the dBm level to a bar count from 0 to 4. The raw dBm value is kept
                    // separately in level for the distance estimate.
                    item.setSignal(WifiManager.calculateSignalLevel(results.get(i).level, 5));
                    String name = results.get(i).SSID;
                    item.setFrequence(results.get(i).frequency + "");
                    item.setLevel(results.get(i).level);
                    item.setName(name);
                    item.setMac(results.get(i).BSSID);
                    item.setSecurity(false);

                    if(!listNames.contains(name)) {
                        listWifiObj.add(item);
                        listNames.add(name);
                    }
                }
            }

            // Add secured networks
            header = false;
            // Second pass over the same results. Its header row is added only when at least one
            // secured network is seen, just as the first pass adds its header only for an open
            // one.
            for(int i = 0; i < results.size(); i++) {
                if (!Ultil.isOpen(results.get(i))) {
                    if(!header) {
                        WifiObject item = new WifiObject();
                        item.setHeader(true);
                        item.setSignal(0);
                        item.setName("");
                        item.setSecurity(true);
                        listWifiObj.add(item);
                        header = true;
                    }
                    WifiObject item = new WifiObject();
                    item.setHeader(false);
                    item.setSignal(WifiManager.calculateSignalLevel(results.get(i).level, 5));
                    String name = results.get(i).SSID;
                    item.setLevel(results.get(i).level);
                    item.setName(name);
                    item.setMac(results.get(i).BSSID);
                    item.setFrequence(results.get(i).frequency + "");
                    item.setSecurity(true);
                    if (!listNames.contains(name)) {
                        listWifiObj.add(item);
                        listNames.add(name);
                    }
                }
            }
            // Header rows are added whenever any network is present, so an empty list here means
            // the scan returned no results at all.
            if (listWifiObj == null || listWifiObj.isEmpty()) return;

            adapter = new CustomAdapter(MainActivity.this,
                    listWifiObj, sharedpreferences, Ultil.getCurrentSsid(MainActivity.this));
            listWifi.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The message mentions the schedule when time is nonzero. "yes" sets the static flag so
     * ScanLoop stops, finishes the activity and ends the process with System.exit.
     */
    void quit() {
        String info = time == 0 ? "Are you want to quit app?" : "You had a schedule. Are you want to quit app?";
        AlertDialog.Builder quit = new AlertDialog.Builder(this);
        quit.setMessage(info);
        quit.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.quit = true;
                finish();
                System.exit(0);
                currentText = "";
            }
        });

        quit.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        quit.create().show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else{
            if (back_pressed + TIME_DELAY > System.currentTimeMillis()){
                if (time == 0)
                    finish();
                else
                    quit();
            }
            else {
                back_pressed = System.currentTimeMillis();
            }
        }
    }

    /**
     * This only checks the location settings for a high-accuracy request. No location updates are
     * asked for here. setAlwaysShow requests the dialog variant without a "never" choice. Request
     * code 1239 reaches onActivityResult, which does nothing, and a failure to show the dialog is
     * ignored. The client is disconnected once the answer arrives.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                googleApiClient.disconnect();
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(MainActivity.this, 1239);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // A scan is requested each time the activity comes back to the front, for example on
        // return from the settings screen, and the rows are redrawn.
        wifiManager.startScan();
        if(adapter != null) adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Fully qualified because android.provider.Settings is imported under the same simple
            // name.
            startActivity(new Intent(this, pelbelia.managenentdevice.Settings.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the result of the location settings dialog, request code 1239, and does nothing
     * with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void setTurnOffScreen() {
        finish();
    }

    public void updateTheTextView() {
        // Reapplies the toggle label from the current wifi state.
        setupWifiState();
    }

    /**
     * Has two modes chosen by time. With no schedule, the field takes minutes and shows a live
     * preview of the due time, and "Schedule" stores it. With a schedule pending, the field is
     * hidden but filled with the minutes left, and "Delete" cancels it. Example: entering 15 at
     * 14:00 sets time to 15, timeSetting to now, and currentText to 14:15 formatted.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_dialog, null);

        final TextView timeTxt = dialogLayout.findViewById(R.id.enable_disable_at);
        builder.setView(dialogLayout);

        final EditText edt = dialogLayout.findViewById(R.id.edit1);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() < 1) {
                    timeTxt.setVisibility(View.GONE);
                } else {
                    long now = System.currentTimeMillis();
                    timeTxt.setVisibility(View.VISIBLE);
                    // Typed minutes become ms: "5" previews now + 300000. The preview says
                    // "enable" while wifi is off, since the schedule flips the current state.
                    long setting = Long.parseLong(charSequence.toString());
                    String state = !wifiManager.isWifiEnabled() ? "Wifi is enable at" : "Wifi is disable at";
                    timeTxt.setText(state + " " + Ultil.getFormattedDate(now + setting * 60000L));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if (wifiManager.isWifiEnabled()) {
            builder.setCustomTitle(Ultil.getTitleDialog("Disable wifi", this));
            builder.setMessage("Disable wifi after some minutes");
            edt.setHint("Disable wifi after some minutes");
        } else {
            builder.setCustomTitle(Ultil.getTitleDialog("Enable wifi", this));
            builder.setMessage("Enable wifi after some minutes");
            edt.setHint("Enable wifi after some minutes");
        }

        if (time != 0) {
            builder.setMessage("");
            edt.setVisibility(View.GONE);
            long now = System.currentTimeMillis();
            // Converts the stored schedule into the minutes still left: time minutes after
            // timeSetting, minus now. Example: 10 minutes scheduled, 3.5 minutes ago, gives 600000
            // - 210000 = 390000 ms, which toMinutes floors to 6. time keeps the scheduled minutes.
            edt.setText("" + TimeUnit.MILLISECONDS.toMinutes(time * 60000L - now + timeSetting));
            timeTxt.setVisibility(View.VISIBLE);
            String state = !wifiManager.isWifiEnabled() ? "Wifi is enable at" : "Wifi is disable at";
            timeTxt.setText(state + " " + currentText);
        } else  {
            timeTxt.setVisibility(View.GONE);
            edt.setVisibility(View.VISIBLE);
            Ultil.showKeyBoard(this);
        }

        String txt = "Schedule";
        if(time != 0) {
            txt = "Delete";
            edt.setSelection(edt.getText().toString().length());
        }

        builder.setPositiveButton(txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hiddenKeyboard();
                data = edt.getText().toString();
                // An empty field closes the dialog with nothing changed.
                if("".equals(data)) return;

                if(time == 0){
                    // The old alarm is cancelled before the new one is set, so only one switch
                    // timer is pending. setOnetimeTimer receives the minutes as an int.
                    time = Integer.parseInt(data);
                    timeSetting = System.currentTimeMillis();

                    alarm.CancelAlarm(MainActivity.this);
                    alarm.setOnetimeTimer(MainActivity.this, (int)time);
                    Toast.makeText(MainActivity.THIS, "Schedule successfully", Toast.LENGTH_LONG).show();
                    currentText = Ultil.getFormattedDate(timeSetting + time * 60000L);
                } else {
                    alarm.CancelAlarm(MainActivity.this);
                    // Clears all three schedule fields, so quit(), onBackPressed and the next
                    // showDialog see no schedule.
                    time = 0;
                    timeSetting = 0;
                    currentText = "";
                    Toast.makeText(MainActivity.THIS, "The schedule deleted successfully", Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                hiddenKeyboard();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds one text block from the current SSID, the link speed, and the scanned row with the
     * same name. The frequency string that WifiReceiver stored is parsed back into a number for
     * the distance estimate, together with the raw dBm level.
     */
    public void showDialogInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(Ultil.getTitleDialog("Current Info", this));

        TextView txt = new TextView(this);
        txt.setTextSize(18f);
        String name = Ultil.getCurrentSsid(this);

        String Frequence = "";
        String mac = "";
        String distance = "";
        int level = 0;

        if (listWifiObj != null) {
            // Rows are matched by SSID against Ultil.getCurrentSsid. Frequence stays empty when
            // nothing matches, and the distance then stays empty.
            for (int i = 0; i < listWifiObj.size(); i++) {
                if (listWifiObj.get(i).getName().equals(name)) {
                    Frequence = listWifiObj.get(i).getFrequence();
                    level = listWifiObj.get(i).getLevel();
                    mac = listWifiObj.get(i).getMac() + "\n\n  IP: " + Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
                    break;
                }
            }
        }

        // The distance needs both an active connection and a scanned row for its SSID. Otherwise
        // the field is left blank.
        if (Ultil.getWifiCurrentConnection(this) != null && !Frequence.isEmpty()) {
            // Three decimals, for example 4.2157 becomes "4.216 meters".
            distance = String.format("%.3f", Ultil.calculateDistance(level, Double.parseDouble(Frequence))) + " meters";
        }

        txt.setText("  Wifi Name: " + name +
                "\n\n  Speed: " + Ultil.getWifiSpeed(wifiManager) + " Mbps"  +
                "\n\n  Frequence: " + Frequence + " MHZ" +
                "\n\n  MAC: " + mac +
                "\n\n  Distance: " + distance);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(txt);
        builder.setView(layout);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * Compares the clicked item's name against fixed labels from R.array.listItems. A name not
     * listed only closes the drawer. Tethering opens the system settings screen by explicit
     * component name. After any click the drawer closes and the keyboard is hidden.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if ("Timer".equals(listNavi.get(position).getItemName())) {
                showDialog();

            } else if ("Rate".equals(listNavi.get(position).getItemName())) {
                Uri uri = Uri.parse(Constant.URL);
                Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browser);
            } else if ("Privacy Policy".equals(listNavi.get(position).getItemName())) {
                Uri uri = Uri.parse("https://privacy.example/privacy-policy/");
                Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browser);
            } else if ("Tethering".equals(listNavi.get(position).getItemName())) {
                Intent tetherSettings = new Intent();
                tetherSettings.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                startActivity(tetherSettings);
            } else if ("Share link".equals(listNavi.get(position).getItemName())) {
                Ultil.share(Constant.URL, "Share Link", MainActivity.this);
            } else if ("Connection Info".equals(listNavi.get(position).getItemName())) {
                showDialogInfo();
            } else if ("Exit".equals(listNavi.get(position).getItemName())) {
                quit();
            }
            drawerLayout.closeDrawer(drawerView);
            hiddenKeyboard();
        }
    }

    /**
     * Creates one NaviModel per string in listItems, keeping the array order that
     * DrawerItemClickListener relies on through its position lookup. Called once from onCreate.
     */
    void setAdapterListItems(Context context) {
        for (int i = 0; i < listItems.length; i++) {
            NaviModel naviModel = new NaviModel();
            naviModel.setItemName(listItems[i]);
            listNavi.add(naviModel);
        }
        naviAdapter = new NaviAdapter(listNavi, context);
        naviListView.setAdapter(naviAdapter);
        naviAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the window's soft input mode to always hidden, rather than asking the input method
     * service to close the keyboard.
     */
    private void hiddenKeyboard() {
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
