/*
 * Opens Settings and About from the main screen's menu. Addresses are typed through the real
 * preference dialog. The running main screen must pick up a changed IP_1 without a restart, and a
 * new IP_2 must appear as a second tab on a freshly started main screen. About must show the
 * version text.
 */
package com.example.mycoop_7;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsAndAboutTest extends AppTest {

    /** Types the value into the preference's dialog, as a person does in Settings. */
    private static void type(SettingsActivity settings, String key, String value) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference(key).performClick();
        // The preference click posts the dialog's display, so the looper must run before the
        // dialog fragment can be found by the preference library's tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK click, so the new value is stored before the caller
        // checks the main screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangeTheAddressAndTheTabs() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();

        type(settings, "IP_1", "127.0.0.5");
        // The main screen was started before the edit, so this proves it reads the new IP_1 at
        // click time.
        main.findViewById(R.id.switch1).performClick();
        assertEquals("http://127.0.0.5/handle_set_Hl", lastUrl(main, R.id.tduet));

        type(settings, "IP_2", "127.0.0.6");
        // A newly started main screen counts the filled addresses again: IP_1 and IP_2 give two
        // tabs.
        assertEquals(2, ((TabLayout) startMain().findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.about);
        Intent started = shadowOf(main).getNextStartedActivity();
        About about = Robolectric.buildActivity(About.class, started).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        // The activity's only view is the text view, so it is the content frame's first and only
        // child.
        assertEquals("Версия 2.3.7.1", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
