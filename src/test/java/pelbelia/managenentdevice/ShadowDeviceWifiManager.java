/*
 * The copy is shallow: the list is new, but its ScanResult objects are the ones the test set, so a
 * change to their fields shows through to the shadow's results.
 */
package pelbelia.managenentdevice;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WifiManager hands out its own scan list, or null before one is set; a device hands
 * each caller a fresh list, which MainActivity clears before the next scan.
 */
@Implements(WifiManager.class)
public class ShadowDeviceWifiManager extends ShadowWifiManager {
    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = super.getScanResults();
        // Null becomes an empty list, so callers can iterate over it or clear it without a null
        // check.
        return results == null ? new ArrayList<>() : new ArrayList<>(results);
    }
}
