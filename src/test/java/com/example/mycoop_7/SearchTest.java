/*
 * Opens the search screen from the main menu with request code 7. It points the discovery stub at
 * one loopback address through the upnpdiscovery.address system property, which is cleared after
 * each test so later searches use the multicast group again.
 */
package com.example.mycoop_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    @After
    public void searchTheMulticastGroupAgain() {
        System.clearProperty("upnpdiscovery.address");
    }

    private Search_SSDP search(MainActivity main, String address) {
        System.setProperty("upnpdiscovery.address", address);
        shadowOf(main).clickMenuItem(R.id.action_search_obj);
        return started(main, Search_SSDP.class, 7);
    }

    @Test
    public void foundControllerIsStoredAndConnected() throws Exception {
        controller("127.0.0.2", "tech", "\"21.5\"", "\"30.1\"");
        MainActivity main = startMain();
        Search_SSDP screen = search(main, "127.0.0.2");
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates no row views until it is measured and laid out, so getChildAt(0)
        // would be null without these calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView row = (TextView) list.getChildAt(0);
        assertEquals("Name Coop-1 IP:127.0.0.2", row.getText().toString());

        row.performClick();
        returnResult(main, screen);
        // Choosing a row keeps IP_1 and stores the found address as IP_2. The main screen then
        // shows that controller's edited 30.1°C and sends switch URLs to 127.0.0.2.
        assertEquals("127.0.0.1", prefs().getString("IP_1", null));
        assertEquals("127.0.0.2", prefs().getString("IP_2", null));
        await(() -> ((TextView) main.findViewById(R.id.temp)).getText().toString().equals("30.1°C"));
        assertFalse(main.isFinishing());
        main.findViewById(R.id.switch1).performClick();
        assertEquals("http://127.0.0.2/handle_set_Hl", lastUrl(main, R.id.tduet));
    }

    @Test
    public void devicesOfAnotherModelAreNotListed() throws Exception {
        // A model name other than "tech" is left out, so the search ends with the finish toast and
        // an empty list.
        controller("127.0.0.3", "other");
        Search_SSDP screen = search(startMain(), "127.0.0.3");
        await(() -> "Поиск устройств закончен".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
