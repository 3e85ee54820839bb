package com.example.mycoop_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Controller;

/** Starts the app as its launcher does, against controller stand-ins on loopback addresses. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final Path STATE = Paths.get("stubs/standin/state.json");
    private final List<Controller> controllers = new ArrayList<>();

    @Before
    public void pointAtThisMachine() {
        prefs().edit().putString("IP_1", "127.0.0.1").commit();
    }

    @After
    public void stopControllers() throws Exception {
        for (Controller controller : controllers) controller.close();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A controller stand-in on the address, answering with the sample state, edited by pairs of from, to. */
    Controller controller(String address, String model, String... replacements) throws Exception {
        Path state = STATE;
        if (replacements.length > 0) {
            String json = new String(Files.readAllBytes(STATE), StandardCharsets.UTF_8);
            for (int i = 0; i < replacements.length; i += 2) json = json.replace(replacements[i], replacements[i + 1]);
            state = Files.createTempFile("state", ".json");
            Files.write(state, json.getBytes(StandardCharsets.UTF_8));
        }
        Controller controller = Controller.start(address, state, model);
        controllers.add(controller);
        return controller;
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, as frames arrive from other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The screen that the main screen's view or menu item started, with its request code. */
    static <T extends Activity> T started(MainActivity main, Class<T> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    /** Hands the screen's result back to the main screen, as the system does. */
    static void returnResult(MainActivity main, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    static String lastUrl(Activity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }
}
