/*
 * Lets the user adjust the heating settings passed in by the starting activity and returns them as
 * string extras. onCreate copies the target temperature, hysteresis, temperature correction and
 * auto flag from the intent into fields, labels and seek bars. It then attaches listeners that
 * keep each field and label in step with its bar. save_btn packs the current fields into a result
 * intent with RESULT_OK and closes the activity, and no other path sets a result.
 */
package com.example.mycoop_7;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SetTemp extends AppCompatActivity {

    /**
     * These three floats are what save_btn returns; each one starts as the intent value and is
     * overwritten only when its bar reports progress.
     */
    private float set_hl;
    private float hesterezis_hl;
    private float TempCorrector;

    private SeekBar seekBarTemp;
    private SeekBar SeekBar_hesthl;
    private TextView Set_hl;
    private TextView Baner_hesterezis_hl;
    private CheckBox Hl_auto;
    private Button SaveBTN;
    private SeekBar SeekCorTemp;
    private TextView Baner_temp_cor;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_temp);

        seekBarTemp = findViewById(R.id.seekBarTemp);
        SeekBar_hesthl = findViewById(R.id.seek_hesterezis_hl);
        Set_hl = findViewById(R.id.setTemp);
        Baner_hesterezis_hl = findViewById(R.id.baner_hesterezis_hl);
        Hl_auto = findViewById(R.id.hl_auto);
        SaveBTN = findViewById(R.id.SaveBTN);
        SeekCorTemp = findViewById(R.id.seekCorTemp);
        Baner_temp_cor = findViewById(R.id.banner_TempCor);

        //Забираем настройки температуры из главного окна
        Intent intent = getIntent();
        Hl_auto.setChecked(intent.getBooleanExtra("Hl_auto", false));
        set_hl = intent.getFloatExtra("Set_hl", 0);
        // The bar holds whole degrees, and the cast truncates: 22.5 gives progress 22, while the
        // label keeps showing 22.5ºC until the bar is touched.
        seekBarTemp.setProgress((int)set_hl);
        Set_hl.setText(Float.toString(set_hl)+ "\u00BA" + "C");
        hesterezis_hl = intent.getFloatExtra("hesterezis_hl", 0);
        // The hysteresis bar counts tenths of a degree; for example, 0.5 becomes round(5.0) =
        // progress 5.
        SeekBar_hesthl.setProgress((int)Math.round(hesterezis_hl*10.0));
        Baner_hesterezis_hl.setText(Float.toString(hesterezis_hl)+" \u00BA" + "C");
        TempCorrector = intent.getFloatExtra("TempCor", 0);
        Baner_temp_cor.setText(Float.toString(TempCorrector)+" \u00BA" + "C");
        // The bar is offset by 20 so that -20 sits at progress 0; for example, -3 becomes 17. The
        // cast truncates toward zero, so -2.5 becomes -2 and then 18.
        SeekCorTemp.setProgress((int)TempCorrector + 20);

        // The listeners are attached after the initial setProgress calls, so those calls do not
        // overwrite the intent values with rounded ones.
        seekBarTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rerunning onProgressChanged on touch start and stop refreshes the label and
                // set_hl. Merely touching the bar turns a target of 22.5 into 22.
                onProgressChanged(seekBarTemp, seekBar.getProgress(), true);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onProgressChanged(seekBarTemp, seekBar.getProgress(), true);
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Set_hl.setText(Integer.toString(progress) + "\u00BA" + "C");
                set_hl = progress;
            }
        });

        SeekBar_hesthl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is scaled back to degrees; for example, 7 becomes 0.7.
                hesterezis_hl = (float)progress/10;
                Baner_hesterezis_hl.setText(hesterezis_hl + " \u00BA" + "C");
            }
        });

        SeekCorTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 0 gives -20 and progress 25 gives 5.
                TempCorrector = progress - 20; //сдвигаем диапазон на -20, т.к минимум на регуляторе отсчет с нуля
                Baner_temp_cor.setText(TempCorrector + " \u00BA" + "C");
            }
        });
    }

    public void save_btn(View view){
        //передаем настройки
        Intent intent = new Intent();
        // Every value goes back as a string under keys that differ from the incoming ones (Set_hl
        // becomes sethl, Hl_auto becomes autohl), so the receiver must parse them.
        intent.putExtra("sethl", Float.toString(set_hl));
        intent.putExtra("autohl", Boolean.toString(Hl_auto.isChecked()));
        intent.putExtra("hesterezis_hl", String.valueOf(hesterezis_hl));
        intent.putExtra("TempCor", Float.toString(TempCorrector));
        setResult(RESULT_OK, intent);
        finish();
    }
}
