package pelbelia.managenentdevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ActivityController<MainActivity> main;

    @Before
    public void startMain() {
        // The main screen's re-scan loop runs while the ping screen is open.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void closeMain() {
        main.destroy();
    }

    Intent openedByMenu() {
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // Takes the started Intent off the shadow's queue, so each call needs its own menu click,
        // which openedByMenu provides.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    Settings pingScreen() {
        return Robolectric.buildActivity(Settings.class, openedByMenu()).setup().get();
    }

    static int outputs(Settings settings) {
        return settings.txtResult.getText().toString().split("PING 127.0.0.1", -1).length - 1;
    }

    @Test
    public void menuItemOpensPingScreen() {
        assertEquals(Settings.class.getName(), openedByMenu().getComponent().getClassName());
    }

    @Test
    public void pingShowsEachOutputOnceUntilStopped() throws Exception {
        Settings settings = pingScreen();
        settings.editIP.setText("127.0.0.1");
        settings.txtPing.performClick();
        assertEquals("Stop", settings.txtPing.getText().toString());
        MainActivityTest.waitFor(() -> outputs(settings) >= 2);
        // Exactly two once at least two arrived shows that no output was appended twice.
        assertEquals(2, outputs(settings));

        settings.txtPing.performClick();
        assertEquals("Ping", settings.txtPing.getText().toString());
        // editIP is enabled again only once the loop has really ended, which can come after the
        // label has already changed.
        MainActivityTest.waitFor(() -> settings.editIP.isEnabled());
        String shown = settings.txtResult.getText().toString();
        // 1.5 s later nothing new may have been added.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, settings.txtResult.getText().toString());
    }

    @Test
    public void leavingThePingScreenEndsItsLoop() throws Exception {
        ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class, openedByMenu()).setup();
        Settings settings = screen.get();
        settings.editIP.setText("127.0.0.1");
        settings.txtPing.performClick();
        MainActivityTest.waitFor(() -> outputs(settings) >= 1);
        // Destroying the screen alone must end the loop, seen when editIP becomes enabled.
        screen.destroy();
        MainActivityTest.waitFor(() -> settings.editIP.isEnabled());
    }

    @Test
    public void hostWithoutOutputShowsFailedPinging() throws Exception {
        Settings settings = pingScreen();
        // The empty label between the dots makes the host name invalid, so ping gives no output.
        settings.editIP.setText("nohost..invalid");
        settings.txtPing.performClick();
        MainActivityTest.waitFor(() -> "Failed Pinging".equals(settings.txtResult.getText().toString())
                && "Ping".equals(settings.txtPing.getText().toString()));
    }

    @Test
    public void shareSendsTheShownResult() throws Exception {
        Settings settings = pingScreen();
        settings.editIP.setText("nohost..invalid");
        settings.txtPing.performClick();
        MainActivityTest.waitFor(() -> "Failed Pinging".equals(settings.txtResult.getText().toString()));
        ((ViewGroup) settings.txtPing.getParent()).getChildAt(1).performClick();
        // The share control, the second child of the ping control's parent, starts a chooser
        // wrapping a SEND intent.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is a "Ping Result" title line followed by the result shown on screen.
        assertEquals("Ping Result\nFailed Pinging", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
