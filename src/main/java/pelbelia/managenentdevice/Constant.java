/*
 * Holds values shared across the app: the join retry cap, ping history size, list refresh period,
 * date pattern, local broadcast action and the preferences file name.
 */
package pelbelia.managenentdevice;

public class Constant {
    public static int NUMBER_TRY = 10;
    public static final int ACCESS_COARSE_LOCATION = 1001;
    public static final String URL = "https://play.google.com/store/apps/details?id=pelbelia.managenentdevice";
    public static final String PRIVACEPOLYCY = "https://privacy-policy.example/2017/02/15/privacy-policy-3/";
    /**
     * A scan result whose capabilities contain none of these tokens counts as an open network.
     */
    public static final String[] SECURITY_MODE = {"WEP", "PSK", "EAP"};
    public static final String CLICKED = "CLICKED";
    public static String APP_ID = "YOUR_APP_ID";
    public static int REFRESH_LISTVIEW = 5000;
    public static int LENGTH_PING = 2000;
    public static String DATE_TIME = "yyyy-MM-dd HH:mm";

    public static final String BROADCAST_ACTION = "Planyourlife";

    /** Name of the shared preferences file. */
    public static final String MyPREFERENCES = "PASSFILE" ;

}
