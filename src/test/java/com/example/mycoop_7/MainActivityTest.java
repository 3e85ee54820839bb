package com.example.mycoop_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import standin.Controller;

public class MainActivityTest extends AppTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    private static boolean checked(MainActivity main, int id) {
        return ((CompoundButton) main.findViewById(id)).isChecked();
    }

    /**
     * The cast needs a ColorDrawable background. Its colour shows the connection: blue once a
     * frame has arrived and black after the controller closes, as the second test checks.
     */
    private static int link(MainActivity main) {
        return ((ColorDrawable) main.findViewById(R.id.status_link).getBackground()).getColor();
    }

    @Test
    public void startShowsTabsAndMenu() {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Only IP_1 is stored by the setup, so there is exactly one tab, named after the first
        // coop.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Курятник 1", tabs.getTabAt(0).getText());
        assertEquals(4, ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void stateFrameReachesTheScreenAndAnErrorChangesOnlyTheLink() throws Exception {
        Controller controller = controller("127.0.0.1", "tech");
        MainActivity main = startMain();
        // Frames arrive on another thread, so the test idles the looper until the temperature
        // field fills before it reads any field.
        await(() -> text(main, R.id.temp).length() > 0);

        assertEquals("21.5°C", text(main, R.id.temp));
        assertTrue("the state shows on the screen", main.findViewById(R.id.temp).getGlobalVisibleRect(new Rect()));
        assertEquals("64.2%", text(main, R.id.him));
        assertEquals("17 Декабря 2026", text(main, R.id.date_device));
        assertEquals("19:45", text(main, R.id.rtime));
        assertEquals("18.0ºC", text(main, R.id.baner_set_hl));
        assertEquals("70.0%", text(main, R.id.baner_set_vent));
        assertEquals("1.5ºC", text(main, R.id.baner_hesterezis_hl));
        assertEquals("5.0%", text(main, R.id.baner_hesterezis_vent));
        assertEquals("DHT-22", text(main, R.id.model_dht));
        assertEquals("0", text(main, R.id.error_dht));
        assertEquals("-61 dBm", text(main, R.id.banner_rssi));
        assertEquals("1.4.2", text(main, R.id.version));
        assertEquals(View.VISIBLE, visibility(main, R.id.baner_per));
        assertEquals(View.VISIBLE, visibility(main, R.id.baner_auto_vent));
        assertEquals(View.INVISIBLE, visibility(main, R.id.baner_auto_hl));
        assertEquals(View.VISIBLE, visibility(main, R.id.baner_ext_light_1));
        assertEquals(View.INVISIBLE, visibility(main, R.id.baner_ext_light_2));
        assertEquals(View.VISIBLE, visibility(main, R.id.baner_int_light_1));
        assertEquals(View.INVISIBLE, visibility(main, R.id.baner_int_light_2));
        assertEquals(View.VISIBLE, visibility(main, R.id.manual_ExtLight));
        assertEquals(View.INVISIBLE, visibility(main, R.id.manual_IntLight));
        // switch1 mirrors Hl_on; switch2 to switch4 are toggled when they match Vent_on,
        // ExtLight and IntLight
        assertTrue(checked(main, R.id.switch1));
        assertTrue(checked(main, R.id.switch2));
        assertFalse(checked(main, R.id.switch3));
        assertTrue(checked(main, R.id.switch4));
        assertFalse(main.findViewById(R.id.switch2).isClickable());
        assertEquals(Color.BLUE, link(main));

        controller.close();
        await(() -> link(main) == Color.BLACK);
        assertEquals("21.5°C", text(main, R.id.temp));
        assertEquals("17 Декабря 2026", text(main, R.id.date_device));
    }

    @Test
    public void aFailedSensorReadingLeavesTheOtherFieldsShown() throws Exception {
        // Replacements are from/to pairs: "21.5" becomes "nan" and "64.2" becomes "nan", so both
        // sensor readings fail while the rest of the sample state is untouched.
        controller("127.0.0.1", "tech", "\"21.5\"", "\"nan\"", "\"64.2\"", "\"nan\"");
        MainActivity main = startMain();
        // Waits on the RSSI field because temp stays empty when its reading is nan.
        await(() -> text(main, R.id.banner_rssi).length() > 0);
        assertEquals("", text(main, R.id.temp));
        assertEquals("", text(main, R.id.him));
        assertEquals("18.0ºC", text(main, R.id.baner_set_hl));
    }

    @Test
    public void eachFilledAddressHasATabThatConnectsInPlaceOfTheLast() throws Exception {
        // A second filled address is expected to give a second tab, named "Курятник 2".
        prefs().edit().putString("IP_2", "127.0.0.2").commit();
        CountDownLatch firstClosed = new CountDownLatch(1);
        // The first controller is a bare MockWebServer so the test can see when the app closes its
        // socket. It answers every message with the unedited sample state, so tab one shows
        // 21.5°C.
        try (MockWebServer first = new MockWebServer()) {
            first.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onMessage(WebSocket socket, String text) {
                    try {
                        socket.send(new String(Files.readAllBytes(STATE), StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }

                @Override
                public void onClosing(WebSocket socket, int code, String reason) {
                    firstClosed.countDown();
                    // Echoing the close code completes the closing handshake from the server side.
                    socket.close(code, null);
                }
            }));
            first.start(InetAddress.getByName("127.0.0.1"), 81);
            // This state turns 21.5 into 30.1, so the two tabs show different temperatures and the
            // switch of connection is visible.
            controller("127.0.0.2", "tech", "\"21.5\"", "\"30.1\"");
            MainActivity main = startMain();
            TabLayout tabs = main.findViewById(R.id.tabs);
            assertEquals(2, tabs.getTabCount());
            assertEquals("Курятник 2", tabs.getTabAt(1).getText());
            await(() -> text(main, R.id.temp).equals("21.5°C"));

            tabs.getTabAt(1).select();
            await(() -> text(main, R.id.temp).equals("30.1°C"));
            assertTrue("the first tab's connection is closed", firstClosed.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void switchesSendTheirUrls() {
        MainActivity main = startMain();
        // The two arrays pair by index. No controller runs here, since only the URL each click
        // loads into tduet on the IP_1 address is checked.
        int[] switches = {R.id.switch1, R.id.switch2, R.id.switch3, R.id.switch4};
        String[] urls = {"/handle_set_Hl", "/handle_set_Vent", "/relay_1_switch", "/relay_2_switch"};
        for (int i = 0; i < switches.length; i++) {
            main.findViewById(switches[i]).performClick();
            assertEquals("http://127.0.0.1" + urls[i], lastUrl(main, R.id.tduet));
        }
    }

    @Test
    public void closeButtonFinishes() {
        MainActivity main = startMain();
        // The close button finishes the main activity rather than moving it to the background.
        main.findViewById(R.id.close_window).performClick();
        assertTrue(main.isFinishing());
    }
}
