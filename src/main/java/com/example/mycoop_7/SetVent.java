/*
 * Lets the user edit fan settings that arrive as launching Intent extras: a set point and
 * hysteresis in percent, a schedule period and duration in minutes, and scheduled and auto mode
 * checkboxes. onCreate reads the extras, seeds the seek bars and labels from them, and wires
 * listeners that keep each label in step with its seek bar. save_btn takes a View, so it fits an
 * onClick handler. It sends the current values back as string extras through setResult and closes
 * the activity, but only when period and duration are both at least one.
 */
package com.example.mycoop_7;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SetVent extends AppCompatActivity{


    private TextView Set_vent;
    private TextView Baner_hesterezis_vent;
    private SeekBar SeekBar_vent;
    private CheckBox Vent_On_Per;
    private CheckBox Vent_auto;
    private TextView Duration;
    private TextView Period;
    private boolean vent_per;
    private boolean vent_auto;
    private int duration;
    private int periodicity;
    /**
     * Read only once, to seed the set point seek bar and label. Later edits change only the label,
     * and the label is what gets saved.
     */
    private float set_vent;
    /**
     * Unlike the set point, this field is kept current by its seek bar listener, and save_btn
     * sends this field rather than the label text.
     */
    private float hesterezis_vent;
    private Button SaveBTN;
    private SeekBar SeekBar_per,SeekBar_dur,SeekBar_hestvent;
    @Override

    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_vent);
        Set_vent = findViewById(R.id.Set_vent);
        Baner_hesterezis_vent = findViewById(R.id.baner_hesterezis_vent);
        SeekBar_vent = findViewById(R.id.seekBar_vent);
        Vent_On_Per = findViewById(R.id.vent_on_per);
        Vent_auto = findViewById(R.id.Vent_auto);
        Duration = findViewById(R.id.duration_vent);
        Period = findViewById(R.id.periodicity_vent);
        SaveBTN = findViewById(R.id.save_btn_vent);
        SeekBar_per = findViewById(R.id.seekBar_per);
        SeekBar_dur = findViewById(R.id.seekBar_dur);
        SeekBar_hestvent = findViewById(R.id.seek_hesterezis_vent);

        // A missing extra leaves the checkbox unchecked.
        vent_per = getIntent().getBooleanExtra("Vent_per", false);
        vent_auto = getIntent().getBooleanExtra("Vent_auto", false);
        Vent_On_Per.setChecked(vent_per);
        Vent_auto.setChecked(vent_auto);
        // A missing extra gives 0, and save_btn refuses to save until the period and duration seek
        // bars are both moved to at least 1.
        periodicity = getIntent().getIntExtra("Periodicity", 0);
        duration = getIntent().getIntExtra("Duration", 0);

        Duration.setText(Integer.toString(duration)+" мин.");
        Period.setText(Integer.toString(periodicity)+" мин.");


        set_vent = getIntent().getFloatExtra("Set_vent", 0);
        // Defaults to 1 rather than 0 when the extra is absent.
        hesterezis_vent =getIntent().getFloatExtra("hesterezis_vent",1);
        // The cast truncates, so 40.7 sets progress to 40 while the label below still shows
        // "40.7%".
        SeekBar_vent.setProgress((int) set_vent);
        SeekBar_per.setProgress(periodicity);
        SeekBar_dur.setProgress(duration);
        SeekBar_hestvent.setProgress((int) hesterezis_vent);
        // Float.toString gives "40.0%", but the listener later writes "40%". The saved text
        // therefore depends on whether the bar was moved.
        Set_vent.setText(Float.toString(set_vent) + "%");
        Baner_hesterezis_vent.setText(Float.toString(hesterezis_vent) + " %");


        SeekBar_vent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Touch start and stop re-run onProgressChanged with the current progress. The
                // label then shows the final value, and the fromUser flag is ignored.
                onProgressChanged(SeekBar_vent, seekBar.getProgress(), true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                onProgressChanged(SeekBar_vent, seekBar.getProgress(), true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Set_vent.setText(Integer.toString(progress)+"%");

            }
        });
        SeekBar_per.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                onProgressChanged(SeekBar_per, seekBar.getProgress(), true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                onProgressChanged(SeekBar_per, seekBar.getProgress(), true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Period.setText(Integer.toString(progress)+" мин.");

            }
        });
        SeekBar_dur.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // onProgressChanged ignores its SeekBar argument, so passing SeekBar_vent here
                // still updates only the Duration label.
                onProgressChanged(SeekBar_vent, seekBar.getProgress(), true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                onProgressChanged(SeekBar_vent, seekBar.getProgress(), true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Duration.setText(Integer.toString(progress)+" мин.");
            }
        });
        SeekBar_hestvent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The int progress widens to float, so progress 3 shows as "3.0 %".
                hesterezis_vent= progress;
                Baner_hesterezis_vent.setText(hesterezis_vent + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
        //\\Вентилятор по рассписанию\
        Vent_On_Per.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                   @Override
                                                   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                       // Checking the box while the period or the duration
                                                       // is 0 undoes the check. The setChecked(false) call
                                                       // fires this listener again with the box unchecked,
                                                       // so the condition is false and no further change
                                                       // follows.
                                                       if (buttonView.isChecked() && (!(SeekBar_per.getProgress() >= 1 & SeekBar_dur.getProgress() >= 1))) {
                                                           Vent_On_Per.setChecked(false);
                                                           Toast toast = Toast.makeText(getApplicationContext(),
                                                                   "Периодичность или длительность не могут равнятся 0 (нулю)",Toast.LENGTH_SHORT);
                                                           toast.show();
                                                       }
                                                   }
                                               }

        );
    }

    public void save_btn(View view){
        // Both seek bars must be at least 1. For example, period 0 with duration 10 falls through
        // to the else branch, and the activity stays open.
        if ((SeekBar_per.getProgress() >= 1 & SeekBar_dur.getProgress() >= 1)) {
            Intent intent_vent = new Intent();
            // Values are the label texts with their units, such as "55%" or "15 мин.", and the
            // keys are lowercase, unlike the keys read in onCreate.
            intent_vent.putExtra("setvent", Set_vent.getText().toString());
            // Booleans are sent as the strings "true" or "false", not as boolean extras.
            intent_vent.putExtra("autovent", Boolean.toString(Vent_auto.isChecked()));
            intent_vent.putExtra("periodicity", Period.getText().toString());
            intent_vent.putExtra("duration", Duration.getText().toString());
            intent_vent.putExtra("ventonper", Boolean.toString(Vent_On_Per.isChecked()));
            // Sent as a float string, such as "3.0".
            intent_vent.putExtra("hesterezis_vent", String.valueOf(hesterezis_vent));
            // setResult is only called on this path, so a blocked save reports no result.
            setResult(RESULT_OK, intent_vent);
            finish();
        }
        else {
            // Scheduled mode is cleared whenever saving is blocked, even if it was not checked.
            Vent_On_Per.setChecked(false);
            Toast toast = Toast.makeText(getApplicationContext(),
                   "Периодичность или длительность не могут равнятся 0 (нулю)",Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
