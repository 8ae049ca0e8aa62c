/*
 * Fills Robolectric's WifiManager shadow with the parsed results before the activity is built, so
 * the scan MainActivity makes during setup already sees them. It then drains the main looper so
 * posted list updates land, prints the enable label and visible rows using MainActivityTest's
 * helpers, and renders the laid-out decor view into a PNG.
 */
package pelbelia.managenentdevice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, with Robolectric as the host: `mvn -q test -Dtest=Launch`
 * (optionally -Dnetworks=FILE). The scan results come from a networks file (a line a network:
 * SSID,BSSID,capabilities,level dBm,frequency MHz); it prints what the main screen shows and
 * writes it to target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        List<ScanResult> results = new ArrayList<>();
        // The path is taken relative to the working directory, and blank lines are skipped. Fields
        // are split on every comma, so an SSID holding a comma would shift the later fields.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("networks", "stubs/networks.txt")))) {
            if (line.trim().isEmpty()) continue;
            String[] field = line.split(",");
            ScanResult result = new ScanResult();
            result.SSID = field[0];
            result.BSSID = field[1];
            result.capabilities = field[2];
            // Level and frequency are trimmed so " -50" parses; a line with fewer than five fields
            // throws and ends the run.
            result.level = Integer.parseInt(field[3].trim());
            result.frequency = Integer.parseInt(field[4].trim());
            results.add(result);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);

        // setup() runs create, start, resume and the first layout, which gives the decor view the
        // size used for the bitmap below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs the work the activity posted while starting, so the list is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("[" + activity.txtEnable.getText() + "]");
        // Only rows that are laid out are printed, headers included.
        for (String row : MainActivityTest.rows(activity.listWifi)) System.out.println(row);

        View screen = activity.getWindow().getDecorView();
        // A zero width or height from a view that was never laid out would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, as it does after a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/screen-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen-main.png");
        controller.destroy();
    }
}
