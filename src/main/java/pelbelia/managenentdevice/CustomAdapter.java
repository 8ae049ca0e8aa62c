/*
 * Feeds the Wi-Fi list view. Each WifiObject becomes either a section header row or a network row
 * showing its name, a signal icon for levels 1 to 4, and a highlight colour when it is the
 * currently joined SSID. Tapping a network row starts a join: secured networks first open a
 * password dialog prefilled from shared preferences, while open networks join at once. The join
 * runs Ultil.connectToWifi on a new background thread, and the static Ultil.connected flag is
 * raised first so that any older join loop stops.
 */
package pelbelia.managenentdevice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    List<WifiObject> list;
    Context context;
    /**
     * Static, so creating a new adapter replaces the inflater used by every instance.
     */
    private static LayoutInflater inflater = null;
    WifiManager wifi;
    /**
     * Holds the last password typed in the dialog. It is written on Connect and handed straight to
     * the join thread.
     */
    String passWordWifi = "";
    SharedPreferences sharedpreferences;
    boolean headerPass = false;
    boolean headerUnPass = false;
    String currentWifi;

    public CustomAdapter(Context context, List<WifiObject> list, SharedPreferences sharedpreferences, String currentWifi) {
        this.currentWifi = currentWifi;
        this.list = list;
        this.sharedpreferences = sharedpreferences;
        this.context = context;
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerPass = false;
        headerUnPass = false;
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns the boxed position, not the list entry.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv;
        ImageView img;
    }

    /**
     * Runs the join off the UI thread, since connectToWifi sleeps and waits about a second per
     * round. Each call uses a fresh Ultil instance, so its synchronized block and wait lock only
     * that instance. Two joins therefore share nothing but the static connected flag.
     */
    void connectionThread(final String name, Context context, String passWordWifi, SharedPreferences sharedpreferences){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Ultil u = new Ultil();
                u.connectToWifi(name, context, passWordWifi, sharedpreferences);
            }
        });
        thread.start();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();

        // A new row is inflated on every call and convertView is never reused. Header rows swap in
        // a different layout below.
        View listItemView = inflater.inflate(R.layout.listwifi, null);

        // For header rows, isSecurity false gives the "No password list" title and true gives
        // "Password list". Header rows return early and get no click listener.
        if (true == list.get(position).isHeader() && !list.get(position).isSecurity()) {
            headerPass = true;
            listItemView = inflater.inflate(R.layout.section_header, null);
            TextView sectionHeader = listItemView.findViewById(R.id.section_header1);
            try {
                sectionHeader.setText("No password list");
            } catch (Exception e) {
            }
            return listItemView;
        } else if (true == list.get(position).isHeader() && list.get(position).isSecurity()) {
            headerUnPass = true;
            listItemView = inflater.inflate(R.layout.section_header, null);
            TextView sectionHeader = listItemView.findViewById(R.id.section_header1);
            sectionHeader.setText("Password list");
            return listItemView;
        }

        holder.tv = listItemView.findViewById(R.id.wifiName);
        holder.img = listItemView.findViewById(R.id.imageView);
        holder.tv.setText(list.get(position).getName());
        // getCurrentSsid returns null when Wi-Fi is not connected, and equals(null) is false, so
        // in that case every row stays white.
        if (!list.get(position).getName().equals(Ultil.getCurrentSsid(context)))
            listItemView.setBackgroundColor(Color.WHITE);
        else {
            listItemView.setBackgroundColor(context.getResources().getColor(R.color.mycolor));
        }
        // Signal values outside 1 to 4 leave the layout's default image.
        if (1 == list.get(position).getSignal()) {
            holder.img.setImageResource(R.drawable.onestart);
        } else if (2 == list.get(position).getSignal()) {
            holder.img.setImageResource(R.drawable.towstart);
        } else if (3 == list.get(position).getSignal()) {
            holder.img.setImageResource(R.drawable.three_starts);
        } else if (4 == list.get(position).getSignal()) {
            holder.img.setImageResource(R.drawable.fourstart);
        }
        listItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The CLICKED key reads empty only before the very first tap. That tap stores the
                // key and then goes on to join, even on the current network. After that, inside
                // MainActivity, tapping the joined network opens its info dialog and returns
                // without joining.
                if("".equals(Ultil.getValue(sharedpreferences, Constant.CLICKED))) {
                    Ultil.saveValue(sharedpreferences, Constant.CLICKED, Constant.CLICKED);
                } else if(context instanceof MainActivity){
                    if(list.get(position).getName().equals(Ultil.getCurrentSsid(context))){
                        ((MainActivity)context).showDialogInfo();
                        return;
                    }
                }
                // Wi-Fi is switched on before any join attempt so the config can be added.
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                }
                if (list.get(position).isSecurity()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_pass, null);
                    builder.setView(dialogView);
                    Ultil.showKeyBoard(context);
                    final EditText edt = dialogView.findViewById(R.id.edit1);
                    // Prefills the password saved under this SSID, or an empty string if none is
                    // saved, and puts the cursor at the end.
                    edt.setText(Ultil.getValue(sharedpreferences, list.get(position).getName()));
                    edt.setSelection(edt.getText().toString().length());
                    final CheckBox cb = dialogView.findViewById(R.id.checkBox);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checked sets the bare password variation with no input class.
                            // Unchecked sets the text class combined with the password variation.
                            // Both branches then move the cursor back to the end.
                            if (isChecked) {
                                edt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                edt.setSelection(edt.getText().toString().length());
                            } else {
                                edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                edt.setSelection(edt.getText().toString().length());
                            }
                        }
                    });
                    builder.setCustomTitle(Ultil.getTitleDialog("Input PassWord", context));
                    builder.setMessage("Wifi Name: " + list.get(position).getName());
                    // Real button handlers are attached in onShow, because getButton returns the
                    // buttons only once the dialog is shown.
                    builder.setPositiveButton("Connect", null);
                    builder.setNegativeButton("Cancel", null);
                    final AlertDialog b = builder.create();
                    b.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = b.getButton(AlertDialog.BUTTON_POSITIVE);
                            b.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    b.dismiss();
                                    Ultil.hiddenKeyboard(edt);
                                }
                            });
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // An empty password here reaches connectToWifi, which then
                                    // builds an open-network config instead of a WPA one.
                                    passWordWifi = edt.getText().toString();

                                    Ultil.hiddenKeyboard(edt);
                                    b.dismiss();
                                    // The flag is raised before the new thread starts, so an older
                                    // join loop sees it at its next check and stops. The new loop
                                    // clears the flag only after its 1030 ms opening sleep, which
                                    // is longer than the old loop's 1000 ms wait.
                                    Ultil.connected = true;
                                    connectionThread(list.get(position).getName(), context, passWordWifi, sharedpreferences);

                                }
                            });
                        }
                    });
                    b.show();
                } else {
                    // Open networks pass an empty password, which selects the open config in
                    // connectToWifi and means nothing is saved afterwards.
                    Ultil.connected = true;
                    connectionThread(list.get(position).getName(), context, "", sharedpreferences);

                }
            }
        });
        return listItemView;
    }
}
