/*
 * Plain mutable holder for one list row. When header is true the row is a section title; otherwise
 * the other fields describe one scanned network. Nothing is checked or converted on the way in:
 * signal is not clamped to its range, and frequence stays a string. Every field starts as false, 0
 * or null until its setter is called.
 */
package pelbelia.managenentdevice;

/**
 * One row of the network list: a section header, or a scanned network.
 */
public class WifiObject {
    boolean header;
    /**
     * True for a network that needs a password; the tests expect such networks under the "Password
     * list" header and open ones under "No password list".
     */
    boolean security;
    /**
     * Signal bars, 0 to 4.
     */
    int signal;
    String name;
    /**
     * Frequency in MHz.
     */
    String frequence;
    /**
     * RSSI in dBm.
     */
    int level;
    /**
     * BSSID.
     */
    String mac;

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isSecurity() {
        return security;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFrequence() {
        return frequence;
    }

    public void setFrequence(String frequence) {
        this.frequence = frequence;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
