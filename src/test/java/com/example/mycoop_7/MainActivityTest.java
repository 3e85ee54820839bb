package com.example.mycoop_7;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTabsAndMenu() throws Exception {
        MainActivity main = startMain();
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertEquals("Курятник 1", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getText());
        assertEquals(4, ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void liveState() throws Exception {
        controller("127.0.0.1", "tech");
        MainActivity main = startMain();
        TextView temperature = main.findViewById(R.id.temp);
        await(() -> temperature.getText().length() > 0);
        assertEquals("21.5°C", temperature.getText().toString());
        assertEquals("17 Декабря 2026", ((TextView) main.findViewById(R.id.date_device)).getText().toString());
    }
}
