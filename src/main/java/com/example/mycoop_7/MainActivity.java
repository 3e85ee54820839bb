/*
 * Shows one networked device's readings and settings, and sends it commands. onCreate reads up to
 * seven stored addresses (IP_1..IP_7) into ip_all and adds one tab per counted address. It then
 * opens a WebSocket on port 81 of the first address. Each incoming text is written into the output
 * TextView, whose watcher parses it as JSON and fills the labels, switches and cached settings.
 * Commands are GET URLs built from the current ip and loaded into a WebView. Settings screens
 * start for a result with the cached values, and onActivityResult turns what they return into
 * command URLs.
 */
package com.example.mycoop_7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to default SharedPreferences so that a change of IP_1 made elsewhere, such as from
 * SettingsActivity, moves later commands to the new address.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * output is not a display label but the channel for socket text: output() writes each message
     * into it and its TextWatcher does all parsing. The other TextViews are labels that watcher
     * fills.
     */
    private TextView DateDevice, Time, Baner_per, Baner_set_hl, Baner_set_vent, Version, Baner_ext_light_1, Baner_auto_hl, Baner_auto_Vent, Baner_int_light_1,
             Baner_ext_light_2, Baner_int_light_2, Baner_hesterezis_hl, Baner_hesterezis_vent, Baner_temperature, Baner_humidity, Baner_model_dht,
            Baner_rssi, Baner_error_dht, output;
    /**
     * Network names and passwords here are only cached from messages so SetNet can be started with
     * them. temp holds the raw text being parsed. ip is the current target for both commands and
     * settings screens.
     */
    private String date_temp, Error_dht,  ip, name_SSDP, name_ssidAP, name_ssid,  passwordAP, password, temp, flashChip, login;
    private ImageView Status_link, Manual_ExtLight, Manual_IntLight, Eye_WIFI_Password, Eye_AP_Password;
    private Switch switch1, switch2, switch3, switch4;
    private WebView tduets;
    private AdView mAdView;
    private Toolbar toolbar;
    private ImageButton SOL, SIL;
    private Button Close_window;
    private TabLayout tabLayout;
    private long rssi;
    /**
     * Filled from the newest message that carries each key. They keep their last value when a
     * later message lacks the key, and they are sent as extras to SetTemp and SetVent.
     */
    private float Temperature, Humidity, Set_hl, Set_vent, Hesterezis_hl, Hesterezis_vent, TempCor;
    /**
     * status_link flips on every text change to blink the link indicator. The sol/sil flags mirror
     * chek2..chek5. Hl_auto, Vent_per, Vent_auto and the sil flags stay null until a message
     * carries their keys.
     */
    public Boolean status_link=false, sol_1_OnOff=false,  Hl_auto,sol_2_OnOff=false, sil_1_OnOff, sil_2_OnOff,Vent_per,Vent_auto;
    private int timezone, Periodicity, Duration, mSelectedPosition,mSelectCount,Model_dht;
    /**
     * StatWS is true while this screen should stay open. onDestroy and CloseActWin clear it, and
     * the socket listener checks it on each message.
     */
    private boolean Router_priority,StatWS;
    private String sol_on1, sol_on2, sol_off1, sol_off2, sil_on1, sil_on2, sil_off1, sil_off2;
    /**
     * The one connection whose messages should reach the screen; startWebSocket closes it before
     * replacing it.
     */
    public WebSocket webSocket;
    public String TAG="SSDP";
    public Boolean websocet_close;
    /**
     * Seven address slots in preference order IP_1..IP_7. The text "false" or an empty string
     * marks a slot as empty.
     */
    ArrayList<String> ip_all;
    /**
     * Number of non-empty slots. It is raised to at least 1 in onCreate and equals the number of
     * tabs added there.
     */
    private int ip_count=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
// РЕКЛАМА
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Loads a banner ad into the adView1 view with a default request.
        mAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);


         // Slot 1 defaults to the built-in device address when IP_1 was never saved. The other six
         // default to "false", which the loop below counts as empty.
         ip_all= new ArrayList<>();
        ip_all.add(prefs.getString("IP_1", "192.168.4.1"));
        ip_all.add(prefs.getString("IP_2", "false"));
        ip_all.add(prefs.getString("IP_3", "false"));
        ip_all.add(prefs.getString("IP_4", "false"));
        ip_all.add(prefs.getString("IP_5", "false"));
        ip_all.add(prefs.getString("IP_6", "false"));
        ip_all.add(prefs.getString("IP_7", "false"));

        // Counts slots that are neither "false" nor empty. For example, stored IP_1 and IP_2 with
        // the rest unset give ip_count 2.
        for (int x = 0;x<7;x++){
            if (!ip_all.get(x).equals("false") && !ip_all.get(x).equals("")){
                ip_count++;
            }
        }

        tabLayout = findViewById(R.id.tabs);

        // Guarantees at least one tab. The first tab connects to IP_1, which falls back to the
        // default address when it is stored as "false" or an empty string.
        if(ip_count<1) {
            ip_count = 1;
        }
        if (ip_all.get(0).equals("false") || ip_all.get(0).equals("")) {
            ip_all.set(0, "192.168.4.1");
        }
        // Tabs are numbered from 1 in their labels, while tab position p selects ip_all slot p in
        // onTabSelected.
        for (int i =1; i<=ip_count;i++){
            tabLayout.addTab(tabLayout.newTab().setText("Курятник "+i)); // добавляем названи вкладок
        }


///ЗдЕСЬ СОЗДАНО ПОДКЛЮЧЕНИЕ К ВЕБ СОКЕТУ
                ip=ip_all.get(0);
            ip=ip.replaceAll(" ","");
        // Opening the socket before the views are looked up still works: output() posts its update
        // through runOnUiThread. That posted work cannot run on the UI thread until onCreate has
        // returned, by which point output and its watcher are in place.
        startWebSocket(ip);
        StatWS=true;
/////////////////////////////////////////
        tduets = findViewById(R.id.tduet);
        DateDevice = findViewById(R.id.date_device);
        Time = findViewById(R.id.rtime);
        Baner_temperature = findViewById(R.id.temp);
        Baner_humidity  = findViewById(R.id.him);
        output =  findViewById(R.id.output);
        switch1 = findViewById(R.id.switch1);
        switch2 = findViewById(R.id.switch2);
        switch3 = findViewById(R.id.switch3);
        switch4 = findViewById(R.id.switch4);
        Status_link = findViewById(R.id.status_link);
        Manual_ExtLight = findViewById(R.id.manual_ExtLight);
        Manual_IntLight = findViewById(R.id.manual_IntLight);
        Eye_WIFI_Password = findViewById(R.id.eye_wifi_password);
        Eye_AP_Password = findViewById(R.id.eye_AP_password);
        SOL = findViewById(R.id.SOL);
        SIL = findViewById(R.id.SIL);
        Baner_auto_hl = findViewById(R.id.baner_auto_hl);
        Baner_auto_Vent = findViewById(R.id.baner_auto_vent);
        Baner_per = findViewById(R.id.baner_per);
        Baner_set_hl = findViewById(R.id.baner_set_hl);
        Baner_set_vent = findViewById(R.id.baner_set_vent);
        Baner_ext_light_1 = findViewById(R.id.baner_ext_light_1);
        Baner_ext_light_2 = findViewById(R.id.baner_ext_light_2);
        Baner_int_light_1 = findViewById(R.id.baner_int_light_1);
        Baner_int_light_2 = findViewById(R.id.baner_int_light_2);
        Baner_hesterezis_hl = findViewById(R.id.baner_hesterezis_hl);
        Baner_hesterezis_vent = findViewById(R.id.baner_hesterezis_vent);
        Baner_model_dht=findViewById(R.id.model_dht);
        Baner_error_dht=findViewById(R.id.error_dht);
        Baner_rssi=findViewById(R.id.banner_rssi);
        Version=findViewById(R.id.version);
        toolbar =  findViewById(R.id.toolbar);
        Close_window=findViewById(R.id.close_window);


//////////////////// Обновление полисов ////////////////////////
        output.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The indicator alternates blue and black on each received text, including error
                // text, so a steady colour means no new messages.
                status_link=!status_link;
                if (status_link)
                    Status_link.setBackgroundColor(Color.BLUE);
                else Status_link.setBackgroundColor(Color.BLACK);

                temp = output.getText().toString();
                // Each key is parsed from a fresh JSONObject in its own try block, so a missing or
                // mistyped key skips only that field and the rest still update. Non-JSON text,
                // such as the failure message from onFailure, fails every block and leaves all
                // values as they were.
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    Model_dht=jsonResponse.getInt("model_dht");
                    String Model_str;
                    // Sensor codes 1 to 4 map to their model labels. Any other number falls back
                    // to the label for code 1.
                    switch (Model_dht) {
                        case 1:
                            Model_str = "DHT-11";
                                break;
                        case 2:
                            Model_str = "DHT-22";
                                break;
                        case 3:
                            Model_str = "AM2302";
                                break;
                        case 4:
                            Model_str = "RHT03";
                                break;
                        default:
                            Model_str = "DHT-11";
                }
                    Baner_model_dht.setText(Model_str);
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    Error_dht = jsonResponse.getString("error_dht");
                    Baner_error_dht.setText(Error_dht);
                }
                catch (JSONException e) { e.printStackTrace();}
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    Version.setText(jsonResponse.getString("Version"));
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // SSDP, ssid, password, ssidAP and passwordAP are only cached here for the
                    // SetNet screen; nothing on this screen shows them.
                    name_SSDP = jsonResponse.getString("SSDP");
                }
                catch (JSONException e) { e.printStackTrace();}
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    name_ssid = jsonResponse.getString("ssid");
                }
                catch (JSONException e) { e.printStackTrace();}
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    password = jsonResponse.getString("password");
                }
                catch (JSONException e) { e.printStackTrace();}
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    name_ssidAP = jsonResponse.getString("ssidAP");
                }
                catch (JSONException e) { e.printStackTrace();}
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    passwordAP = jsonResponse.getString("passwordAP");
                }
                catch (JSONException e) { e.printStackTrace();}
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    date_temp = jsonResponse.getString("date");
                    // The device sends its date as day.month.year numbers, and Create_day rewrites
                    // it with a month word before it is shown.
                    date_temp = Create_day(date_temp);
                    DateDevice.setText(date_temp);
                }
                catch (JSONException e) { e.printStackTrace();}
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // Periodicity and Duration are not shown here; they are passed unchanged to
                    // SetVent.
                    Periodicity = jsonResponse.getInt("periodicity");
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    Duration = jsonResponse.getInt("duration");
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    Time.setText(jsonResponse.getString("time"));
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // The value arrives as a string. The field holds the parsed float while the
                    // label shows the raw string plus the unit, so the text appears exactly as the
                    // device sent it. Non-numeric text is caught here by NumberFormatException.
                    Temperature = Float.parseFloat(jsonResponse.getString("temperature"));
                    Baner_temperature.setText(jsonResponse.getString("temperature") + "°C");
                }
                catch (JSONException | NumberFormatException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    Humidity = Float.parseFloat(jsonResponse.getString("humidity"));
                    Baner_humidity.setText(jsonResponse.getString("humidity") + "%");
                }
                catch (JSONException | NumberFormatException e) { e.printStackTrace(); }

                try {
                JSONObject jsonResponse = new JSONObject(temp);
                // chek1 drives the periodic-ventilation banner and is also the Vent_per value
                // handed to SetVent.
                Vent_per = jsonResponse.getBoolean("chek1");
                if (Vent_per) {
                    Baner_per.setVisibility(View.VISIBLE);
                } else
                    Baner_per.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
                try
                {
                JSONObject jsonResponse = new JSONObject(temp);
                // While the device reports automatic ventilation, switch2 is made non-clickable
                // and the auto banner shown. When vent_auto turns false, manual clicks are allowed
                // again.
                Vent_auto = jsonResponse.getBoolean("vent_auto");
                if (Vent_auto) {
                    switch2.setClickable(false);
                    Baner_auto_Vent.setVisibility(View.VISIBLE);
                } else {
                    switch2.setClickable(true);
                    Baner_auto_Vent.setVisibility(View.INVISIBLE);
                }}
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // Same pattern as vent_auto: automatic heating locks switch1 against clicks
                    // and shows its banner.
                    Hl_auto = jsonResponse.getBoolean("hl_auto");
                    if (Hl_auto) {
                        switch1.setClickable(false);
                        Baner_auto_hl.setVisibility(View.VISIBLE);
                    } else {
                        switch1.setClickable(true);
                        Baner_auto_hl.setVisibility(View.INVISIBLE);
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // Float.toString always adds a decimal part, so 25 from the device is shown as
                    // "25.0ºC". Set_vent and TempCor are read the same way.
                    Set_hl = (float) jsonResponse.getDouble("Set_hl");
                    Baner_set_hl.setText(Float.toString(Set_hl)+"ºC");
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    Set_vent = (float) jsonResponse.getDouble("Set_vent");
                    Baner_set_vent.setText(Float.toString(Set_vent)+"%");
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // Read as a string and converted to float, so the label uses float formatting:
                    // a sent "2" is shown as "2.0ºC". Hesterezis_vent below works the same way
                    // with a percent sign.
                    Hesterezis_hl = Float.parseFloat(jsonResponse.getString("hesterezis_hl"));
                    Baner_hesterezis_hl.setText(Hesterezis_hl+"ºC");
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    Hesterezis_vent = Float.parseFloat(jsonResponse.getString("hesterezis_vent"));
                    Baner_hesterezis_vent.setText(Hesterezis_vent+"%");
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // Signal strength is shown as received with a dBm suffix and is not kept in a
                    // field.
                    Baner_rssi.setText(jsonResponse.getInt("rssi")+" dBm");
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // The device sends schedule times as minutes since midnight, and they are
                    // turned into H:MM text for the light screens. For example, 75 gives hour 1
                    // and minute 15, which becomes "1:15". 65 gives minute 5, whose single digit
                    // gets a leading zero, which becomes "1:05". The hour is never padded, so 5
                    // becomes "0:05".
                    int sol_on1_temp = jsonResponse.getInt("sol_on1");

                    int temp_hr=sol_on1_temp/60;
                    int temp_minet=sol_on1_temp-temp_hr*60;
                    if (Integer.toString(temp_minet).length()<2){
                        sol_on1 = Integer.toString(temp_hr)+":0"+Integer.toString(temp_minet);
                    }else sol_on1 = Integer.toString(temp_hr)+":"+Integer.toString(temp_minet);
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // Same minutes-to-H:MM conversion as above, for the first external-light off
                    // time.
                    int sol_off1_temp = jsonResponse.getInt("sol_off1");

                    int temp_hr=sol_off1_temp/60;
                    int temp_minet=sol_off1_temp-temp_hr*60;
                    if (Integer.toString(temp_minet).length()<2){
                        sol_off1 = Integer.toString(temp_hr)+":0"+Integer.toString(temp_minet);
                    }else sol_off1 = Integer.toString(temp_hr)+":"+Integer.toString(temp_minet);
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // chek2 shows or hides the banner for external-light schedule 1 and becomes
                    // the sol_1_OnOff extra for SetExternalLight.
                    sol_1_OnOff = jsonResponse.getBoolean("chek2");
                    if (sol_1_OnOff) {
                        Baner_ext_light_1.setVisibility(View.VISIBLE);
                    }
                    else {
                        Baner_ext_light_1.setVisibility(View.INVISIBLE);
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // Second external-light on time, converted with the same H:MM rule.
                    int sol_on2_temp = jsonResponse.getInt("sol_on2");

                    int temp_hr=sol_on2_temp/60;
                    int temp_minet=sol_on2_temp-temp_hr*60;
                    if (Integer.toString(temp_minet).length()<2){
                        sol_on2 = Integer.toString(temp_hr)+":0"+Integer.toString(temp_minet);
                    }else sol_on2 = Integer.toString(temp_hr)+":"+Integer.toString(temp_minet);
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    int sol_off2_temp = jsonResponse.getInt("sol_off2");

                    int temp_hr=sol_off2_temp/60;
                    int temp_minet=sol_off2_temp-temp_hr*60;
                    if (Integer.toString(temp_minet).length()<2){
                        sol_off2 = Integer.toString(temp_hr)+":0"+Integer.toString(temp_minet);
                    }else sol_off2 = Integer.toString(temp_hr)+":"+Integer.toString(temp_minet);
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // chek3 drives the banner for external-light schedule 2, mirroring chek2.
                    sol_2_OnOff = jsonResponse.getBoolean("chek3");
                    if (sol_2_OnOff) {
                        Baner_ext_light_2.setVisibility(View.VISIBLE);
                    }
                    else {
                        Baner_ext_light_2.setVisibility(View.INVISIBLE);
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // Internal-light times sil_on1..sil_off2 use the same H:MM conversion as the
                    // external ones.
                    int sil_on1_temp = jsonResponse.getInt("sil_on1");

                    int temp_hr=sil_on1_temp/60;
                    int temp_minet=sil_on1_temp-temp_hr*60;
                    if (Integer.toString(temp_minet).length()<2){
                        sil_on1 = Integer.toString(temp_hr)+":0"+Integer.toString(temp_minet);
                    }else sil_on1 = Integer.toString(temp_hr)+":"+Integer.toString(temp_minet);
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    int sil_off1_temp = jsonResponse.getInt("sil_off1");

                    int temp_hr=sil_off1_temp/60;
                    int temp_minet=sil_off1_temp-temp_hr*60;
                    if (Integer.toString(temp_minet).length()<2){
                        sil_off1 = Integer.toString(temp_hr)+":0"+Integer.toString(temp_minet);
                    }else sil_off1 = Integer.toString(temp_hr)+":"+Integer.toString(temp_minet);
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // chek4 and, below, chek5 do for the internal-light banners what chek2 and
                    // chek3 do for the external ones.
                    sil_1_OnOff = jsonResponse.getBoolean("chek4");
                    if (sil_1_OnOff) {
                        Baner_int_light_1.setVisibility(View.VISIBLE);
                    }
                    else {
                        Baner_int_light_1.setVisibility(View.INVISIBLE);
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    int sil_on2_temp = jsonResponse.getInt("sil_on2");

                    int temp_hr=sil_on2_temp/60;
                    int temp_minet=sil_on2_temp-temp_hr*60;
                    if (Integer.toString(temp_minet).length()<2){
                        sil_on2 = Integer.toString(temp_hr)+":0"+Integer.toString(temp_minet);
                    }else sil_on2 = Integer.toString(temp_hr)+":"+Integer.toString(temp_minet);
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    int sil_off2_temp = jsonResponse.getInt("sil_off2");

                    int temp_hr=sil_off2_temp/60;
                    int temp_minet=sil_off2_temp-temp_hr*60;
                    if (Integer.toString(temp_minet).length()<2){
                        sil_off2 = Integer.toString(temp_hr)+":0"+Integer.toString(temp_minet);
                    }else sil_off2 = Integer.toString(temp_hr)+":"+Integer.toString(temp_minet);
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    sil_2_OnOff = jsonResponse.getBoolean("chek5");
                    if (sil_2_OnOff) {
                        Baner_int_light_2.setVisibility(View.VISIBLE);
                    }
                    else {
                        Baner_int_light_2.setVisibility(View.INVISIBLE);
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
//////////// Ручной режим освещения
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // The manual-mode marker is hidden when the flag is true and shown when it is
                    // false. manual_IntLight below follows the same inverted mapping.
                    boolean Manual_ExtLight_switch = jsonResponse.getBoolean("manual_ExtLight");
                    if (Manual_ExtLight_switch) {
                        Manual_ExtLight.setVisibility(View.INVISIBLE);
                    }
                    else {
                        Manual_ExtLight.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    boolean Manual_IntLight_switch = jsonResponse.getBoolean("manual_IntLight");
                    if (Manual_IntLight_switch) {
                        Manual_IntLight.setVisibility(View.INVISIBLE);
                    }
                    else Manual_IntLight.setVisibility(View.VISIBLE);
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    boolean switch_temp_3 = jsonResponse.getBoolean("ExtLight");
                    // The switch is toggled only when its checked state equals the received flag.
                    // After this block it is therefore checked exactly when ExtLight is false.
                    // IntLight and Vent_on below use the same test.
                    if (switch3.isChecked()==switch_temp_3){
                        switch3.toggle();
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    boolean switch_temp_4 = jsonResponse.getBoolean("IntLight");
                    if (switch4.isChecked()==switch_temp_4){
                        switch4.toggle();
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    boolean switch_temp_1 = jsonResponse.getBoolean("Hl_on");
                    // Unlike the other three switches, switch1 is toggled when it differs from
                    // Hl_on, so it ends up checked exactly when Hl_on is true.
                    if (switch1.isChecked()!=switch_temp_1){
                        switch1.toggle();
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    boolean switch_temp_2 = jsonResponse.getBoolean("Vent_on");
                    if (switch2.isChecked()==switch_temp_2){
                        switch2.toggle();
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    // TempCor, timezone and Router_priority are only cached here, for SetTemp,
                    // SetTime and SetNet respectively.
                    TempCor = (float) jsonResponse.getDouble("TempCor");
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    timezone = jsonResponse.getInt("timezone");
                }
                catch (JSONException e) { e.printStackTrace(); }
                try
                {
                    JSONObject jsonResponse = new JSONObject(temp);
                    Router_priority = jsonResponse.getBoolean("Router_priority");
                }
                catch (JSONException e) { e.printStackTrace(); }
            }
        });
        // Installing the toolbar as the action bar is what lets onCreateOptionsMenu place the menu
        // in it.
        setSupportActionBar(toolbar); // Настройка панели инструментов
        // From here on, edits to IP_1 in preferences update ip through onSharedPreferenceChanged.
        setupSharedPreferences();
        ///ВКЛАДКИ
        mSelectCount = tabLayout.getTabCount();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The position is read from the layout, so tab p selects slot p of ip_all. The
                // address is used as stored, without the space stripping applied to the first slot
                // in onCreate.
                mSelectedPosition=tabLayout.getSelectedTabPosition();
                switch (mSelectedPosition){
                    case 0: ip = ip_all.get(0);break;
                    case 1: ip = ip_all.get(1);break;
                    case 2: ip = ip_all.get(2);break;
                    case 3: ip = ip_all.get(3);break;
                    case 4: ip = ip_all.get(4);break;
                    case 5: ip = ip_all.get(5);break;
                    case 6: ip = ip_all.get(6);break;
                    // Covers a position outside 0 to 6, which the at most seven tabs added in
                    // onCreate do not produce.
                    default:  ip = "192.168.4.1";break;
                }
                // Each tab switch opens a further connection with its own client and listener;
                // startWebSocket closes the one opened before it.
                startWebSocket(ip);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

    }
    protected void onDestroy() {
        super.onDestroy();
        // The open socket is closed at once, and a message still arriving on it sees StatWS
        // cleared.
        StatWS=false;
        // Status 1000 is the WebSocket normal-closure code.
        if (webSocket != null) webSocket.close(WebSocketClass.CLOSURE_STATUS, null);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A settings screen closed without a result gives null data, and then no command is sent.
        if (data == null) {return;}

        // Code 1 comes from SetTemp. Its four string extras go into the heating URL exactly as
        // returned.
        if (requestCode==1){
            String temp1,temp2,temp3,temp4;
            temp1 = data.getStringExtra("sethl");
            temp2 = data.getStringExtra("autohl");
            temp3=data.getStringExtra("hesterezis_hl");
            temp4=data.getStringExtra("TempCor");
            save_hl(temp1,temp2,temp3,temp4);
        }
        // Code 2 comes from SetHim's ventilation screen. Its six extras are passed in order to
        // save_vent, whose parameter names start at temp3.
        if (requestCode==2){
            String temp3,temp4,temp5,temp6,temp7,temp8;
            temp3 = data.getStringExtra("setvent");
            temp4 = data.getStringExtra("autovent");
            temp5=data.getStringExtra("periodicity");
            temp6=data.getStringExtra("duration");
            temp7=data.getStringExtra("ventonper");
            temp8=data.getStringExtra("hesterezis_vent");
            save_vent(temp3,temp4,temp5,temp6,temp7,temp8);
        }
        // Codes 3 and 4 come from the external- and internal-light screens. Each returns two times
        // and an enable flag per schedule.
        if (requestCode==3){
            String temp1,temp2,temp3,temp4,temp5,temp6;
            temp1 = data.getStringExtra("sol_on1");
            temp2 = data.getStringExtra("sol_off1");
            temp3 = data.getStringExtra("sol_1_OnOff");
            temp4 = data.getStringExtra("sol_on2");
            temp5 = data.getStringExtra("sol_off2");
            temp6 = data.getStringExtra("sol_2_OnOff");
            save_sol(temp1,temp2,temp3,temp4,temp5,temp6);
        }
        if (requestCode==4){
            String temp1,temp2,temp3,temp4,temp5,temp6;
            temp1 = data.getStringExtra("sil_on1");
            temp2 = data.getStringExtra("sil_off1");
            temp3 = data.getStringExtra("sil_1_OnOff");
            temp4 = data.getStringExtra("sil_on2");
            temp5 = data.getStringExtra("sil_off2");
            temp6 = data.getStringExtra("sil_2_OnOff");
            save_sil(temp1,temp2,temp3,temp4,temp5,temp6);
        }
        // Code 5 comes from SetTime, and its timeinsec extra is cut to ten characters in
        // save_time_PC.
        if (requestCode==5){
            String temp1;
            temp1 = data.getStringExtra("timeinsec");
            save_time_PC(temp1);
        }
        // The found address always replaces the first in-memory slot, so the first tab now points
        // to it. The tabs are not rebuilt; commands go to the found address.
        if (requestCode==7){
            // This local ip hides the field until this.ip is assigned below, so the commands sent
            // meanwhile would still use the old target.
            String  ip = data.getStringExtra("ip");
            ip_all.set(0,ip);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor ed = prefs.edit();
            // The stored values are re-read with "false" as every default, unlike onCreate, where
            // slot 1 falls back to the built-in address.
            ArrayList<String> temp_key = new ArrayList<>();
            temp_key.add(prefs.getString("IP_1", "false"));
            temp_key.add(prefs.getString("IP_2", "false"));
            temp_key.add(prefs.getString("IP_3", "false"));
            temp_key.add(prefs.getString("IP_4", "false"));
            temp_key.add(prefs.getString("IP_5", "false"));
            temp_key.add(prefs.getString("IP_6", "false"));
            temp_key.add(prefs.getString("IP_7", "false"));

            // The found address goes into the first free slot. IP_1 also counts as free when it
            // still holds the built-in default address. If all seven slots are taken, nothing is
            // stored.
            if (temp_key.get(0).equals("false") ||temp_key.get(0).equals("")||temp_key.get(0).equals("192.168.4.1")){
                ed.putString("IP_1",ip);

            } else {
                if(temp_key.get(1).equals("false") || temp_key.get(1).equals("")) ed.putString("IP_2",ip);
                else {
                    if(temp_key.get(2).equals("false") || temp_key.get(2).equals("")) ed.putString("IP_3",ip);
                    else {
                        if(temp_key.get(3).equals("false") || temp_key.get(3).equals("")) ed.putString("IP_4",ip);
                        else {
                            if(temp_key.get(4).equals("false") || temp_key.get(4).equals("")) ed.putString("IP_5",ip);
                            else {
                                if(temp_key.get(5).equals("false") || temp_key.get(5).equals("")) ed.putString("IP_6",ip);
                                else {
                                    if(temp_key.get(6).equals("false") || temp_key.get(6).equals("")) ed.putString("IP_7",ip);
                                }
                            }
                        }
                    }
                }
            }
            // commit writes synchronously. When IP_1 is the slot written, the listener fires and
            // sets ip to the stored value.
            ed.commit();

            Toast.makeText(this,"Text saved "+ip, Toast.LENGTH_SHORT).show();
            // startWebSocket closes the socket open so far, and the screen stays open for the new
            // one.
            this.ip = ip;
            startWebSocket(ip_all.get(0));
        }
    }
    /**
     * Heating settings go in one request with four query parameters, sent to whichever address ip
     * holds at the time.
     */
    public void save_hl(String temp1,String temp2,String temp3,String temp4){
        String temp="http://"+ ip +"/Set_hl_all?Set_hl="+temp1+"&Hl_auto="+temp2+"&Hez_hl="+temp3+"&TempCor="+temp4;
        SendURL(temp);
    }
    /**
     * The values go into the URL in argument order: set point, auto flag, periodicity, duration,
     * chek1 and hysteresis.
     */
    public void save_vent(String temp3,String temp4,String temp5,String temp6,String temp7,String temp8){
        String temp="http://"+ ip +"/Set_vent_all?Set_vent="+temp3+"&Vent_auto="+temp4+"&periodicity="+temp5+"&duration="+ temp6+"&chek1="+temp7+"&Hez_vent="+temp8;
        SendURL(temp);
    }
    /**
     * The URL order differs from the argument order: on times (1, 4), then off times (2, 5), then
     * the two flags (3, 6). save_sil builds its URL the same way.
     */
    public void save_sol(String temp1,String temp2,String temp3,String temp4,String temp5,String temp6){
        String temp="http://"+ ip +"/SOL?sol_on1="+temp1+"&sol_on2="+temp4+"&sol_off1="+temp2+"&sol_off2="+temp5+"&chek2="+temp3+"&chek3="+temp6;
        SendURL(temp); }
    public void save_sil(String temp1,String temp2,String temp3,String temp4,String temp5,String temp6){
        String temp="http://"+ ip +"/SIL?sil_on1="+temp1+"&sil_on2="+temp4+"&sil_off1="+temp2+"&sil_off2="+temp5+"&chek4="+temp3+"&chek5="+temp6;
        SendURL(temp);
    }
    public void save_time_PC(String temp){
        // Only the first ten characters of the returned value are sent; a shorter string makes
        // substring throw StringIndexOutOfBoundsException.
        String temp_url="http://"+ ip +"/SetTimePC?timepc="+temp.substring(0,10);
        SendURL(temp_url);
    }

    /**
     * These four handlers ignore their View and each request a fixed path, with no parameters, on
     * the current device.
     */
    public void Handlesethl(View v) {
        String temp = "http://" + ip + "/handle_set_Hl";
        SendURL(temp);
    }

    public void Handlesetvent(View v) {
        String temp = "http://" + ip + "/handle_set_Vent";
        SendURL(temp);
    }

    public void Outlighting(View v) {
        String temp = "http://" + ip + "/relay_1_switch";
        SendURL(temp);
    }

    public void Inlighting(View v) {
        String temp = "http://" + ip + "/relay_2_switch";
        SendURL(temp);
    }

    /**
     * Opens the external-light screen with the last H:MM strings and flags. Before any message has
     * set them, the strings are null; the flags start false.
     */
    public void SOL(View v) {
        Intent Sol_intent = new Intent(this, SetExternalLight.class);
        Sol_intent.putExtra("sol_on1", sol_on1);
        Sol_intent.putExtra("sol_off1", sol_off1);
        Sol_intent.putExtra("sol_1_OnOff", sol_1_OnOff);
        Sol_intent.putExtra("sol_on2", sol_on2);
        Sol_intent.putExtra("sol_off2", sol_off2);
        Sol_intent.putExtra("sol_2_OnOff", sol_2_OnOff);
        startActivityForResult(Sol_intent,3);
    }

    public void SIL(View v) {
        Intent Sil_intent = new Intent(this, SetInternalLight.class);
        Sil_intent.putExtra("sil_on1", sil_on1);
        Sil_intent.putExtra("sil_off1", sil_off1);
        Sil_intent.putExtra("sil_1_OnOff", sil_1_OnOff);
        Sil_intent.putExtra("sil_on2", sil_on2);
        Sil_intent.putExtra("sil_off2", sil_off2);
        Sil_intent.putExtra("sil_2_OnOff", sil_2_OnOff);
        startActivityForResult(Sil_intent,4);
    }

    /**
     * Opens the heating screen with the cached set point, auto flag, hysteresis and correction.
     * Its result returns as request code 1.
     */
    public void SetTemp(View v) {
        Intent intent_hl = new Intent(this, SetTemp.class);
        intent_hl.putExtra("Set_hl", Set_hl);
        intent_hl.putExtra("Hl_auto", Hl_auto);
        intent_hl.putExtra("hesterezis_hl", Hesterezis_hl);
        intent_hl.putExtra("TempCor",TempCor);
        startActivityForResult(intent_hl, 1);
    }

    /**
     * Opens the ventilation screen with the cached values. Its result returns as request code 2.
     */
    public void SetHim(View v) {
        Intent intent_vent = new Intent(this, SetVent.class);
        intent_vent.putExtra("Set_vent", Set_vent);
        intent_vent.putExtra("Vent_auto", Vent_auto);
        intent_vent.putExtra("Vent_per", Vent_per);
        intent_vent.putExtra("Periodicity", Periodicity);
        intent_vent.putExtra("Duration", Duration);
        intent_vent.putExtra("hesterezis_vent", Hesterezis_vent);
        startActivityForResult(intent_vent, 2);
    }

    /**
     * Passes the cached timezone and the current address. The result returns as code 5 with the
     * time to send.
     */
    public void SetTime(View v) {
        Intent intent_time = new Intent(this, SetTime.class);
        intent_time.putExtra("timezone",timezone);
        intent_time.putExtra("ip",ip);
        startActivityForResult(intent_time, 5);
    }

    /**
     * Same extras and request code 6 as the network-settings menu item.
     */
    public void SetNet(View v) {
        Intent intent_net = new Intent(this, SetNet.class);
        intent_net.putExtra("nameSSDP",name_SSDP);
        intent_net.putExtra("namessid",name_ssid);
        intent_net.putExtra("password",password);
        intent_net.putExtra("namessidAP",name_ssidAP);
        intent_net.putExtra("passwordAP",passwordAP);
        intent_net.putExtra("ip",ip);
        intent_net.putExtra("Router_priority",Router_priority);
        startActivityForResult(intent_net, 6);
    }
    ////////////
    public String Create_day(String dates) {  // день.месяц.год
        String Month_str;
        // indexOf is taken again on the shortened string for the second dot, so x is relative to
        // the rest after the day.
        Integer x = dates.indexOf(".");
        Integer Day = Integer.valueOf(dates.substring(0, x));

        dates = dates.substring((x + 1));
        x = dates.indexOf(".");
        Integer Month = Integer.valueOf(dates.substring(0, x));

        // Months 1 to 12 map to their word; any other number gives a fallback word instead of
        // failing.
        switch (Month) {
            case 1:
                Month_str = "Января";
            break;
            case 2:
                Month_str = "Февраля";
            break;
            case 3:
                Month_str = "Марта";
            break;
            case 4:
                Month_str = "Апреля";
            break;
            case 5:
                Month_str = "Мая";
            break;
            case 6:
                Month_str = "Июня";
            break;
            case 7:
                Month_str = "Июля";
            break;
            case 8:
                Month_str = "Августа";
            break;
            case 9:
                Month_str = "Сентября";
            break;
            case 10:
                Month_str = "Октября";
            break;
            case 11:
                Month_str = "Ноября";
            break;
            case 12:
                Month_str = "Декабря";
                break;
            default:
                Month_str = "Не определен";

        }

        // Parsing the year as Integer drops leading zeros, so a year sent as "024" is shown as 24.
        Integer Year = Integer.valueOf(dates.substring(x + 1));

        return Day + " " + Month_str + " " + Year;
    }

    private void SendURL(String temp) {
        // Loading the URL in the WebView sends the GET request; whatever page comes back is
        // rendered there, and the app does not read it.
        tduets.loadUrl(temp);
    }

    public void CloseActWin(View v) {
        // Clears StatWS as onDestroy does, and finishes right away; onDestroy closes the socket.
        StatWS=false;
        finish();
    }
//////////////////////////
////  ВЕБ СОКЕТ
/////////////////////////
    public void startWebSocket(String ip) {
        // A read timeout of 0 turns read timeouts off, so a quiet device does not drop the
        // long-lived connection.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(0,  TimeUnit.MILLISECONDS).build();

        // The device serves its WebSocket on port 81 of the same host that takes HTTP commands.
        Request request = new Request.Builder()
                .url("ws://"+ip+":81")
                .build();
        // A fresh listener per connection. Being an inner class, it reads StatWS and calls
        // output() and finish() on this activity.
        WebSocketClass listener = new WebSocketClass();

        // Only one connection writes into the screen: the previous one is closed first.
        if (webSocket != null) webSocket.close(WebSocketClass.CLOSURE_STATUS, null);
        webSocket = client.newWebSocket(request, listener);
        // Each call builds its own client, so shutting down this client's dispatcher executor
        // touches no other connection.
        client.dispatcher().executorService().shutdown();
    }

	/**
	 * Socket callbacks arrive off the UI thread, so the text is handed to the UI thread before it
	 * touches the TextView and its watcher.
	 */
	private void output(final String txt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                output.setText(txt);
            }
        });
    }
////////////////////////////
////   Окно Меню
///////////////////////////
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    // Returning true makes the inflated menu appear.
    return true;
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.network_settings) {
            Intent intent_net = new Intent(this, SetNet.class);
            intent_net.putExtra("nameSSDP",name_SSDP);
            intent_net.putExtra("namessid",name_ssid);
            intent_net.putExtra("password",password);
            intent_net.putExtra("namessidAP",name_ssidAP);
            intent_net.putExtra("passwordAP",passwordAP);
            intent_net.putExtra("ip",ip);
            intent_net.putExtra("Router_priority",Router_priority);
            startActivityForResult(intent_net, 6);
            return true;
        }
        // Settings open without a result. An IP_1 change made there reaches this screen only
        // through onSharedPreferenceChanged.
        if (id == R.id.action_settings){
            Intent SettingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(SettingsIntent);
            return true;
        }
        // The search screen returns a found address under request code 7, handled in
        // onActivityResult.
        if (id == R.id.action_search_obj){
            Intent SearchphoneIntent = new Intent(this, Search_SSDP.class);
            startActivityForResult(SearchphoneIntent,7);
            return true;
        }
        if (id == R.id.about){
            Intent aboutIntent = new Intent(this, About.class);
            startActivity(aboutIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
////////////////////////////////////////////////////////////
//// преференции
////////////////////////////////////////////////////////////
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
        // Only a change of IP_1 updates ip; onCreate registers this listener through
        // setupSharedPreferences. The new value applies to the next command URL; the open socket is not
        // restarted.
        if (key.equals("IP_1")) {
            // The fallback is the built-in device address, used when IP_1 has been removed.
            ip = sharedPreferences.getString("IP_1","192.168.4.1");
        }
    }
    private void setupSharedPreferences() {
        // Get a reference to the default SharedPreferences object for this app's package and register
        // OnSharedPreferenceChangeListener

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registers this activity so that IP_1 edits update ip.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

///////////////////////////////////////
    public class WebSocketClass extends WebSocketListener {
        /**
         * 1000 is the normal-closure status defined by the WebSocket protocol (RFC 6455).
         */
        private static final int CLOSURE_STATUS = 1000;
        private WebSocket webSocket = null;

        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            super.onOpen(webSocket, response);

            // Sends a short text greeting as soon as the connection opens.
            webSocket.send("Hello");
        }
        @Override
        public void onMessage( WebSocket webSocket, String text) {
            // The message is shown before StatWS is checked, so even the last message before
            // closing goes through the watcher.
            output(text);
            if(!StatWS){ // Если связь закрыли, закрываем сокет и окно
                webSocket.close(CLOSURE_STATUS, null); // Закрываем веб-сокет
                // finish is called from the socket's thread.
                finish();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason){
            // Answers the peer's close with the normal status, then cancels to drop the connection
            // without waiting.
            webSocket.close(CLOSURE_STATUS, null);
            webSocket.cancel();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // The error text goes through output(), so it blinks the link indicator but fails
            // every JSON parse in the watcher.
            output("Error -" + t.getMessage());
        }
    }
}
