/*
 * Shows the controller's time zone from the starting intent on a seek bar. The user can send a new
 * zone or restart the controller, both as HTTP GETs loaded in the embedded WebView. A third action
 * skips the controller and returns the phone's current clock to the starting activity. The bar
 * listener keeps timezone, which SetTimeZone sends, in step with the bar.
 */
package com.example.mycoop_7;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SetTime extends AppCompatActivity {

    private boolean tmp_auto_zone;
    private boolean tmp_set_time_pc;

    /**
     * This is the hour offset from UTC; the seek bar holds it plus one.
     */
    private int timezone;

    private String ip;

    private Button Auto_zone;
    private Button Set_time_pc;
    private TextView Timezone;
    private SeekBar SeekBarTime;

    private WebView Tduet_time;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_time);

        Set_time_pc = findViewById(R.id.btn_set_time_pc);
        Timezone = findViewById(R.id.set_view_timezone);
        SeekBarTime = findViewById(R.id.seekBarTime);
        Tduet_time = findViewById(R.id.tduet_time);

        //Забираем часовой пояс и адрес из главного окна
        Intent intent = getIntent();
        timezone = intent.getIntExtra("timezone", 0);
        ip = intent.getStringExtra("ip");
        // сдвигаем все на 1 в большую сторону
        SeekBarTime.setProgress(timezone+1);
        Timezone.setText(timezone + " UTC");

        SeekBarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rerunning onProgressChanged on touch start and stop refreshes timezone and its
                // label even when the bar does not move.
                onProgressChanged(SeekBarTime, seekBar.getProgress(), true);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onProgressChanged(SeekBarTime, seekBar.getProgress(), true);
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // вычитаем 1, который установлен для смещения
                timezone = progress - 1;
                Timezone.setText(Integer.toString(timezone) + " UTC");
            }
        });
    }

    public void SetTimeZone(View view){
        String temp = "http://";
        temp += ip;
        temp += "/timeZone?timezone=";
        // The offset is appended as a signed integer, so UTC-1 is sent as "timezone=-1".
        temp += timezone;
        Tduet_time.loadUrl(temp);
        Toast.makeText(getApplicationContext(), "Изменение вступят после перезагрузки контроллера. (нажмите кнопку Перезагрузить)", Toast.LENGTH_SHORT).show();
    }

    public void ResetDevice(View view){
        String temp = "http://";
        temp += ip;
        // This is the same restart request that the network screen sends.
        temp += "/restart?device=ok";
        Tduet_time.loadUrl(temp);
        Toast.makeText(getApplicationContext(), "Контроллер перезагружается, перезагрузите приложение.", Toast.LENGTH_SHORT).show();
    }

    public void SettimePC(View view){
        //текущее время в миллисекундах
        long time_in_ms = System.currentTimeMillis();
        //передаем время
        Intent intent = new Intent();
        intent.putExtra("timeinsec", Long.toString(time_in_ms));
        setResult(RESULT_OK, intent);
        finish();
    }
}
