package com.example.mycoop_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsScreensTest extends AppTest {
    private MainActivity main;

    @Before
    public void startWithState() throws Exception {
        controller("127.0.0.1", "tech");
        main = startMain();
        // Waiting for the first frame makes the intents below carry the controller's values rather
        // than empty defaults.
        await(() -> ((TextView) main.findViewById(R.id.temp)).length() > 0);
    }

    /** The view after the given one in its layout (the buttons that the code does not look up). */
    private static View next(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        // The given view must not be last in its parent, or getChildAt returns null and the click
        // throws.
        return parent.getChildAt(parent.indexOfChild(view) + 1);
    }

    private static void setProgress(Activity screen, int seekBar, int progress) {
        ((SeekBar) screen.findViewById(seekBar)).setProgress(progress);
    }

    @Test
    public void heating() {
        main.findViewById(R.id.temp).performClick();
        Intent extras = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(18f, extras.getFloatExtra("Set_hl", 0), 0);
        assertEquals(1.5f, extras.getFloatExtra("hesterezis_hl", 0), 0);
        assertEquals(-2f, extras.getFloatExtra("TempCor", 0), 0);
        SetTemp screen = started(main, SetTemp.class, 1);
        // Hysteresis uses ten steps per degree, so 1.5 gives progress 15. seekCorTemp is the
        // correction plus 20, so -2 gives 18, and later 21 is sent as TempCor=1.0.
        assertEquals(15, ((SeekBar) screen.findViewById(R.id.seek_hesterezis_hl)).getProgress());
        assertEquals(18, ((SeekBar) screen.findViewById(R.id.seekCorTemp)).getProgress());

        // seekBarTemp progress is whole degrees, so 22 is sent as Set_hl=22.0. Hysteresis stays 15
        // and goes out as Hez_hl=1.5.
        setProgress(screen, R.id.seekBarTemp, 22);
        setProgress(screen, R.id.seekCorTemp, 21);
        // The URL's Hl_auto=true is expected after this one click on hl_auto.
        screen.findViewById(R.id.hl_auto).performClick();
        screen.findViewById(R.id.SaveBTN).performClick();
        returnResult(main, screen);
        assertEquals("http://127.0.0.1/Set_hl_all?Set_hl=22.0&Hl_auto=true&Hez_hl=1.5&TempCor=1.0",
                lastUrl(main, R.id.tduet));
    }

    @Test
    public void ventilation() {
        main.findViewById(R.id.him).performClick();
        SetVent screen = started(main, SetVent.class, 2);
        // Period and duration are sent as their shown labels, with units, in the query without
        // percent-encoding.
        assertEquals("30 мин.", ((TextView) screen.findViewById(R.id.periodicity_vent)).getText().toString());
        // seekBar_vent 60 is sent as Set_vent=60%, and seek_hesterezis_vent 3 as Hez_vent=3.0, one
        // step per percent, unlike heating's ten per degree.
        setProgress(screen, R.id.seekBar_vent, 60);
        setProgress(screen, R.id.seek_hesterezis_vent, 3);
        screen.findViewById(R.id.save_btn_vent).performClick();
        returnResult(main, screen);
        assertEquals("http://127.0.0.1/Set_vent_all?Set_vent=60%&Vent_auto=true&periodicity=30 мин."
                + "&duration=5 мин.&chek1=true&Hez_vent=3.0", lastUrl(main, R.id.tduet));
    }

    @Test
    public void ventilationRefusesAZeroPeriodOrDuration() {
        main.findViewById(R.id.him).performClick();
        SetVent screen = started(main, SetVent.class, 2);
        CheckBox schedule = screen.findViewById(R.id.vent_on_per);
        String refusal = "Периодичность или длительность не могут равнятся 0 (нулю)";

        // With a zero period, Save refuses: the screen stays open, the schedule box is cleared and
        // the refusal toast shows.
        setProgress(screen, R.id.seekBar_per, 0);
        screen.findViewById(R.id.save_btn_vent).performClick();
        assertFalse(screen.isFinishing());
        assertFalse(schedule.isChecked());
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        setProgress(screen, R.id.seekBar_per, 30);
        setProgress(screen, R.id.seekBar_dur, 0);
        // Ticking the schedule box is refused in the same way when the duration is zero.
        schedule.performClick();
        assertFalse(schedule.isChecked());
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outsideLightTimesComeFromThePicker() {
        main.findViewById(R.id.SOL).performClick();
        SetExternalLight screen = started(main, SetExternalLight.class, 3);
        TextView on1 = screen.findViewById(R.id.ext_on_1);
        // Times from the state show unpadded hours, while the picker writes zero-padded ones such
        // as "07:30".
        assertEquals("7:00", on1.getText().toString());
        assertEquals("9:05", ((TextView) screen.findViewById(R.id.ext_off_1)).getText().toString());

        next(on1).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:30", on1.getText().toString());

        screen.findViewById(R.id.save_btn_sol).performClick();
        returnResult(main, screen);
        // Times are sent as minutes after midnight: 07:30 is 7*60+30=450 and 9:05 is 545, so 1080
        // and 1260 are 18:00 and 21:00.
        assertEquals("http://127.0.0.1/SOL?sol_on1=450&sol_on2=1080&sol_off1=545&sol_off2=1260&chek2=true&chek3=false",
                lastUrl(main, R.id.tduet));
    }

    @Test
    public void insideLight() {
        main.findViewById(R.id.SIL).performClick();
        SetInternalLight screen = started(main, SetInternalLight.class, 4);
        screen.findViewById(R.id.int_2_OnOff).performClick();
        screen.findViewById(R.id.save_btn_internal).performClick();
        returnResult(main, screen);
        // sil_on1=365 is 6:05 in minutes after midnight. chek5=true is expected after the single
        // click on int_2_OnOff.
        assertEquals("http://127.0.0.1/SIL?sil_on1=365&sil_on2=0&sil_off1=1320&sil_off2=0&chek4=true&chek5=true",
                lastUrl(main, R.id.tduet));
    }

    @Test
    public void time() {
        main.findViewById(R.id.rtime).performClick();
        SetTime screen = started(main, SetTime.class, 5);
        SeekBar zone = screen.findViewById(R.id.seekBarTime);
        // Progress 4 comes from the state's time zone. The test then expects progress 6 to show
        // and send time zone 5.
        assertEquals(4, zone.getProgress());

        zone.setProgress(6);
        assertEquals("5 UTC", ((TextView) screen.findViewById(R.id.set_view_timezone)).getText().toString());
        // The two buttons after the seek bar send at once through the screen's own tduet_time web
        // view, without finishing the screen.
        next(zone).performClick();
        assertEquals("http://127.0.0.1/timeZone?timezone=5", lastUrl(screen, R.id.tduet_time));
        next(next(zone)).performClick();
        assertEquals("http://127.0.0.1/restart?device=ok", lastUrl(screen, R.id.tduet_time));

        screen.findViewById(R.id.btn_set_time_pc).performClick();
        // The phone time travels in the timeinsec extra, and only its first ten characters reach
        // the URL.
        String phoneTime = shadowOf(screen).getResultIntent().getStringExtra("timeinsec");
        returnResult(main, screen);
        assertEquals("http://127.0.0.1/SetTimePC?timepc=" + phoneTime.substring(0, 10), lastUrl(main, R.id.tduet));
    }

    @Test
    public void network() {
        shadowOf(main).clickMenuItem(R.id.network_settings);
        SetNet screen = started(main, SetNet.class, 6);
        EditText password = screen.findViewById(R.id.passwordSSID);
        assertEquals("home-password", password.getText().toString());

        ((EditText) screen.findViewById(R.id.nameSSDP)).setText("Coop 2");
        screen.findViewById(R.id.btn_save_ssdp).performClick();
        // Values are percent-encoded: a space becomes %20 and & becomes %26, so a password cannot
        // split the query.
        assertEquals("http://127.0.0.1/ssdp?ssdp=Coop%202", lastUrl(screen, R.id.tduet_net));
        password.setText("a&b");
        screen.findViewById(R.id.btn_save_ssid).performClick();
        assertEquals("http://127.0.0.1/ssid?ssid=home&password=a%26b&rp=true", lastUrl(screen, R.id.tduet_net));
        screen.findViewById(R.id.btn_save_ap).performClick();
        assertEquals("http://127.0.0.1/ssidap?ssidAP=coop&passwordAP=coop-password", lastUrl(screen, R.id.tduet_net));
        // Clicking the router-priority box flips it, and the button after btn_save_ssid then sends
        // RoutPrio=false.
        screen.findViewById(R.id.check_Set_Router_priority).performClick();
        next(screen.findViewById(R.id.btn_save_ssid)).performClick();
        assertEquals("http://127.0.0.1/RoutPrio?RoutPrio=false", lastUrl(screen, R.id.tduet_net));
        screen.findViewById(R.id.btn_reset_device).performClick();
        assertEquals("http://127.0.0.1/restart?device=ok", lastUrl(screen, R.id.tduet_net));

        screen.findViewById(R.id.eye_wifi_password).performClick();
        // Each eye button turns its password field into visible URI text.
        int shown = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        assertEquals(shown, password.getInputType());
        screen.findViewById(R.id.eye_AP_password).performClick();
        assertEquals(shown, ((EditText) screen.findViewById(R.id.passwordAP)).getInputType());

        // the same screen from its button on the main screen, beside close_window
        ((ViewGroup) main.findViewById(R.id.close_window).getParent()).getChildAt(0).performClick();
        // The main screen passes the controller's SSDP name in the nameSSDP extra, and this path
        // uses the same request code 6 as the menu.
        assertEquals("Coop-1", started(main, SetNet.class, 6).getIntent().getStringExtra("nameSSDP"));
    }
}
