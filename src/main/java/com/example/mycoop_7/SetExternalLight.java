/*
 * Edits two on/off schedules for the external light and hands them back to the caller. onCreate
 * fills four time fields and two checkboxes from the launching intent, reading the times as
 * strings and the flags as booleans that default to false. Tapping a time field creates a
 * TimeSetter, which opens a 24-hour picker and writes the chosen time back as "HH:mm". save_sol
 * converts each field to minutes since midnight with Conversion_time and returns all six values as
 * string extras with RESULT_OK.
 */
package com.example.mycoop_7;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SetExternalLight extends AppCompatActivity {

    private TextView ext_on_1;
    private TextView ext_off_1;
    private TextView ext_on_2;
    private TextView ext_off_2;

    private CheckBox ext_1_OnOff;
    private CheckBox ext_2_OnOff;

    private Button save_btn_sol;

    private String sol_on1;
    private String sol_off1;
    /**
     * Read from the "sol_1_OnOff" boolean extra; it is false when the extra is absent.
     */
    public boolean sol_1_OnOff;

    private String sol_on2;
    private String sol_off2;
    public boolean sol_2_OnOff;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_external_light);


        ext_on_1 = findViewById(R.id.ext_on_1);
        ext_off_1 = findViewById(R.id.ext_off_1);
        ext_on_2 = findViewById(R.id.ext_on_2);
        ext_off_2 = findViewById(R.id.ext_off_2);

        ext_1_OnOff = findViewById(R.id.ext_1_OnOff);
        ext_2_OnOff = findViewById(R.id.ext_2_OnOff);

        save_btn_sol = findViewById(R.id.save_btn_sol);

        // A missing extra gives null, and setText(null) leaves the field empty, so that field must
        // be picked before saving.
        sol_on1 = getIntent().getStringExtra("sol_on1");
        sol_off1 = getIntent().getStringExtra("sol_off1");
        sol_1_OnOff = getIntent().getBooleanExtra("sol_1_OnOff",false);

        sol_on2 = getIntent().getStringExtra("sol_on2");
        sol_off2 = getIntent().getStringExtra("sol_off2");
        sol_2_OnOff = getIntent().getBooleanExtra("sol_2_OnOff",false);

        ext_on_1.setText(sol_on1);
        ext_off_1.setText(sol_off1);
        ext_1_OnOff.setChecked(sol_1_OnOff);


        ext_on_2.setText(sol_on2);
        ext_off_2.setText(sol_off2);
        ext_2_OnOff.setChecked(sol_2_OnOff);
    }


    /**
     * Every time field must hold text with a colon between the hour and minute numbers. An empty
     * field, or one without a colon, makes Conversion_time throw before any result is set.
     */
    public void save_sol(View view) {

        // Times leave this activity as strings holding minutes since midnight, not as the "HH:mm"
        // text shown in the fields.
        Intent  intent_sol = new Intent();
        // Сохранение настроек внешней подсветки
        intent_sol.putExtra("sol_on1",(Conversion_time(ext_on_1.getText().toString())));
        intent_sol.putExtra("sol_off1",(Conversion_time(ext_off_1.getText().toString())));
        // Flags are returned as the strings "true" or "false", whereas onCreate reads them as
        // boolean extras.
        intent_sol.putExtra("sol_1_OnOff",Boolean.toString(ext_1_OnOff.isChecked()));
        intent_sol.putExtra("sol_on2",(Conversion_time(ext_on_2.getText().toString())));
        intent_sol.putExtra("sol_off2",(Conversion_time(ext_off_2.getText().toString())));
        intent_sol.putExtra("sol_2_OnOff",Boolean.toString(ext_2_OnOff.isChecked()));

        setResult(RESULT_OK, intent_sol);
        finish();
    }

    // Обработчики нажатий на кнопки для выбора времени
    public void input_on_1(View v) {  new TimeSetter(ext_on_1); }
    /**
     * Each tap builds a new TimeSetter, so the picker opens at the current clock time rather than
     * at the time already shown in the field.
     */
    public void input_off_1(View v) {  new TimeSetter(ext_off_1); }
    public void input_on_2(View v) {  new TimeSetter(ext_on_2); }
    public void input_off_2(View v) {  new TimeSetter(ext_off_2); }


    // Преобразование времени в минуты
    String Conversion_time(String time) {
        // The hours are the digits before the first colon and the minutes are those after it. For
        // example, "07:30" gives 7*60+30 = 450. Text without a colon makes substring throw, and
        // non-numeric parts throw NumberFormatException.
        int hr = Integer.parseInt(time.substring(0, time.indexOf(":")));
        int minet = Integer.parseInt(time.substring(time.indexOf(":") + 1, time.length()));
        int con_time = hr * 60 + minet;

        return Integer.toString(con_time);
    }

    // Настройка времени в таймпикере
    private class TimeSetter implements TextView.OnFocusChangeListener,
            TimePickerDialog.OnTimeSetListener, TextView.OnClickListener {

        /**
         * Set to the current time on the first showPicker and updated by each pick, so reopening
         * the picker through the same instance starts at the last chosen time.
         */
        private Calendar mCalendar;
        private SimpleDateFormat mFormat;
        private TextView mEditText;

        /**
         * Shows the picker at once and registers listeners, so a later tap or focus of the field
         * shows it again. Each new instance replaces the field's earlier listeners.
         */
        public TimeSetter(TextView editText) {
            mEditText = editText;
            // Registering both the focus and the click listener lets either event reopen the
            // picker; each call replaces the field's earlier listener.
            editText.setOnFocusChangeListener(this);
            mEditText.setOnClickListener(this);
            showPicker(editText);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showPicker(v);
            }
        }

        @Override
        public void onClick(View v) {
            showPicker(v);
        }

        private void showPicker(View v) {
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = mCalendar.get(Calendar.MINUTE);
            // The final true selects 24-hour mode, matching the "HH:mm" text written back in
            // onTimeSet.
            TimePickerDialog dialog = new TimePickerDialog(v.getContext(), this, hour, minute, true);
            dialog.show();
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendar.set(Calendar.MINUTE, minute);
            if (mFormat == null) {
                // Built once per instance. HH gives zero-padded hours 00 to 23, which
                // Conversion_time parses back into minutes.
                mFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }
            // This text is what save_sol later converts to minutes.
            mEditText.setText(mFormat.format(mCalendar.getTime()));
        }
    }
}
