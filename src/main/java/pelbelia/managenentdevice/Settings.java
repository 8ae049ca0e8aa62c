/*
 * Screen for a repeated ping, where one button toggles between starting and stopping. The shared
 * ping field is the stop signal for the background loop. Each start runs a Ping task that calls
 * Ultil.executeCommand about once a second and puts each output at the top of the result view. The
 * task stops when ping becomes true, when a ping yields no output, or when the screen is
 * destroyed. The accumulated result text can be sent through the system share sheet.
 */
package pelbelia.managenentdevice;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class Settings extends AppCompatActivity {
    private AlarmManagerBroadcastReceiver alarm;

    private static Settings ins;
    SharedPreferences pre;
    TextView txtPing, txtResult;
    /**
     * True means stop: the Ping loop runs only while this is false.
     */
    boolean ping = false;
    EditText editIP;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        ins = this;
        txtResult = findViewById(R.id.txtPingResult);
        txtResult.setMovementMethod(new ScrollingMovementMethod());
        editIP = findViewById(R.id.URL);
        txtPing = findViewById(R.id.txtPing);
        alarm = new AlarmManagerBroadcastReceiver();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }

    @Override
    protected void onDestroy() {
        // A running Ping loop ends with the screen.
        ping = true;
        super.onDestroy();
    }

    public void ping(View view) {
        TextView view1 = (TextView) view;
        // The tapped view's current label decides the action. If it shows the stop label, the flag
        // is raised and the label reverts. Otherwise a new run is armed and the address field is
        // locked.
        if (this.getString(R.string.lblStopPing).equals(view1.getText().toString())) {
            ping = true;
            txtPing.setText(this.getString(R.string.lblPing));
            editIP.setEnabled(true);
        } else {
            ping = false;
            editIP.setEnabled(false);
            txtPing.setText(this.getString(R.string.lblStopPing));
        }
        // A task is started in both branches. After a stop, the new task finds ping true, skips
        // its loop, and its onPostExecute restores the label and re-enables the field.
        new Ping(editIP.getText().toString().trim()).execute("");
        hiddenKeyboard();
    }

    public void shareResult(View view) {
        Ultil.share("Ping Result\n" + txtResult.getText().toString(), "Result Ping", this);
    }

    private void hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editIP
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    class Ping extends AsyncTask<String, String, String> {
        private String resp;
        StringBuffer data = new StringBuffer();
        String ip;

        public Ping(String ip) {
            this.ip = ip;
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the ping flag or an empty result ends the loop. An interrupt is ignored, and
            // any other exception stores its message while the loop goes on.
            while (!ping) {
                try {
                    String res = Ultil.executeCommand(ip);
                    publishProgress(res);
                    // An empty result is published first so the view shows "Failed Pinging", and
                    // then the task ends.
                    if ("".equals(res))
                        return "";
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                } catch (Exception e) {
                    resp = e.getMessage();
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            txtPing.setText(getString(R.string.lblPing));
            editIP.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            editIP.setEnabled(false);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if ("".equals(values[0])) {
                txtResult.setText("Failed Pinging");
            } else {
                // The newest output goes on top. Once the buffer passes LENGTH_PING (2000)
                // characters it is emptied, so the next output starts a new history.
                data.insert(0, values[0] + "\n");
                txtResult.setText(data);
                if(data.toString().length() > Constant.LENGTH_PING){
                    data.delete(0, data.toString().length());
                }
            }
        }
    }
}
