/*
 * Edits the network settings of a controller whose address arrives in the starting intent.
 * onCreate fills the text fields and the router-priority checkbox from the intent extras. Each
 * button handler then builds an HTTP GET URL from ip and the current field values and loads it in
 * the embedded WebView, which sends the request and shows the reply. The save handlers show a
 * toast saying a restart is needed, and ResetDevice sends the restart request itself.
 */
package com.example.mycoop_7;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SetNet extends AppCompatActivity {

    /**
     * These hold the values received from the intent and are used only to prefill the views; the
     * handlers read the current text of the EditText fields instead.
     */
    private String nameSSDP;
    private String nameSSID;
    private String passwordSSID;
    private String nameAP;
    private String passwordAP;
    private boolean Router_priority;

    private String ip;

    private EditText sNameSSDP;
    private EditText sNameSSID;
    private EditText sPasswordSSID;
    private EditText sNameAP;
    private EditText sPasswordAP;
    /**
     * Every request goes through this WebView's loadUrl, so it must be present in the set_net
     * layout.
     */
    private WebView Tduet_net;
    private Button btn_save_ssdp;
    private Button btn_save_ssid;
    private Button btn_save_ap;
    private Button btn_reset_device;
    private CheckBox Check_Set_Router_priority;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_net);

        sNameSSDP = findViewById(R.id.nameSSDP);
        sNameSSID = findViewById(R.id.nameSSID);
        sPasswordSSID = findViewById(R.id.passwordSSID);
        sNameAP = findViewById(R.id.nameAP);
        sPasswordAP = findViewById(R.id.passwordAP);
        Tduet_net = findViewById(R.id.tduet_net);
        btn_save_ssdp = findViewById(R.id.btn_save_ssdp);
        btn_save_ssid = findViewById(R.id.btn_save_ssid);
        btn_save_ap = findViewById(R.id.btn_save_ap);
        btn_reset_device = findViewById(R.id.btn_reset_device);
        Check_Set_Router_priority = findViewById (R.id.check_Set_Router_priority);

        Intent intent = getIntent();
        // Note the key mapping: namessid and password fill the Wi-Fi fields, and namessidAP and
        // passwordAP fill the access-point fields. Router_priority falls back to false when the
        // extra is absent.
        nameSSDP  = intent.getStringExtra("nameSSDP");
        nameSSID = intent.getStringExtra("namessid");
        passwordSSID = intent.getStringExtra("password");
        nameAP = intent.getStringExtra("namessidAP");
        passwordAP = intent.getStringExtra("passwordAP");
        ip = intent.getStringExtra("ip");
        Router_priority = intent.getBooleanExtra("Router_priority", false);

        sNameSSDP.setText(nameSSDP);
        sNameSSID.setText(nameSSID);
        sPasswordSSID.setText(passwordSSID);
        sNameAP.setText(nameAP);
        sPasswordAP.setText(passwordAP);
        Check_Set_Router_priority.setChecked(Router_priority);
    }

    public void save_NameSSDP(View view){
        String temp = "http://";
        temp += ip;
        temp += "/ssdp?ssdp=";
        // Uri.encode percent-encodes the typed name, so a space, & or = cannot split the query;
        // for example, "My Coop" becomes "My%20Coop".
        temp += Uri.encode(sNameSSDP.getText().toString());
        Tduet_net.loadUrl(temp);
        Toast.makeText(getApplicationContext(), "Изменение вступят после перезагрузки контроллера. (нажмите кнопку Перезагрузить)", Toast.LENGTH_SHORT).show();
    }

    public void save_setWIFI (View view){
        String temp = "http://";
        temp += ip;
        temp += "/ssid?ssid=";
        temp += Uri.encode(sNameSSID.getText().toString());
        temp += "&password=";
        temp += Uri.encode(sPasswordSSID.getText().toString());
        temp += "&rp=";
        // The boolean is appended as "true" or "false". This sends the router priority along with
        // the Wi-Fi credentials, as well as on its own in save_Router_priority.
        temp += Check_Set_Router_priority.isChecked();
        Tduet_net.loadUrl(temp);
        Toast.makeText(getApplicationContext(), "Изменение вступят после перезагрузки контроллера. (нажмите кнопку Перезагрузить)", Toast.LENGTH_SHORT).show();
    }

    /**
     * Works like save_setWIFI, but sets the controller's own access point and sends no priority
     * flag.
     */
    public void save_setAP (View view){
        String temp = "http://";
        temp += ip;
        temp += "/ssidap?ssidAP=";
        temp += Uri.encode(sNameAP.getText().toString());
        temp += "&passwordAP=";
        temp += Uri.encode(sPasswordAP.getText().toString());
        Tduet_net.loadUrl(temp);
        Toast.makeText(getApplicationContext(), "Изменение вступят после перезагрузки контроллера. (нажмите кнопку Перезагрузить)", Toast.LENGTH_SHORT).show();
    }

    public void ResetDevice(View view){
        String temp = "http://";
        temp += ip;
        // A fixed query that uses none of the fields.
        temp += "/restart?device=ok";
        Tduet_net.loadUrl(temp);
        Toast.makeText(getApplicationContext(), "Контроллер перезагружается, перезагрузите приложение.", Toast.LENGTH_SHORT).show();
    }

    public void eye_wifi_password(View view){
        // Replacing the input type with a plain text variation removes the password masking, so
        // the typed password becomes visible.
        sPasswordSSID.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI); }

    public void eye_AP_password(View view){
        sPasswordAP.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI); }

    public void save_Router_priority (View view){
        String temp = "http://";
        temp += ip;
        temp += "/RoutPrio?RoutPrio=";
        // The checkbox is read again after the request is queued to choose which of the two toasts
        // to show.
        temp += Check_Set_Router_priority.isChecked();
        Tduet_net.loadUrl(temp);
        if (Check_Set_Router_priority.isChecked()){
            Toast.makeText(getApplicationContext(), "Установлен приоритет загрузки с домашней сети", Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(getApplicationContext(), "Приоритет загрузки с домашней сети снят", Toast.LENGTH_SHORT).show();
        }
    }
}
