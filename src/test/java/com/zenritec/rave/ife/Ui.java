/*
 * Static helpers for the Robolectric tests. launch starts the onboard HTTP server once per JVM and
 * resets it, builds MainActivity through a controller kept in a static field, and waits until the
 * app holds the flight time. until drives the main looper against a real-time deadline, and texts
 * and find walk only visible views. click, open and the other helpers build on those three.
 */
package com.zenritec.rave.ife;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.control.PairingFragment;
import com.zenritec.rave.ife.manager.ThemeColors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import onboard.OnboardServer;

public final class Ui {

    public static ActivityController<MainActivity> controller;

    public static MainActivity launch() {
        // start() hands back the instance already running, so reset() is what clears pairing and
        // seat state and restores the flight time between tests.
        OnboardServer.start().reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // The flight info is read again a minute after the start, now from the running stand-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        until(() -> App.getInstance().getFlightInfo().getTimeToDestination() == 185);
        return activity;
    }

    /**
     * An HTTP error status makes openStream throw, so a 400 or 404 from the server fails the test
     * here.
     */
    public static String server(String path) {
        try (InputStream in = new URL("http://127.0.0.1:18080/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Idles at least once before the first check and sleeps 10 ms between passes in real time,
     * which lets background threads post their results; past 10 s it fails. With a condition of
     * true it is a single idle pass.
     */
    public static void until(BooleanSupplier condition) {
        final long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean());
    }

    /**
     * Depth-first, parent before children; a view that is not VISIBLE hides its whole subtree, and
     * empty texts are skipped.
     */
    public static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(index)));
                }
            }
        }
        return texts;
    }

    /**
     * Children are searched from last to first, so of two visible views with the same exact text,
     * the later one, which is drawn on top, is returned.
     */
    public static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int index = ((ViewGroup) view).getChildCount() - 1; index >= 0; index--) {
                    final View found = find(((ViewGroup) view).getChildAt(index), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs from the label to the nearest ancestor with a click listener, such as the row
        // holding it; if none has one, the climb leaves the view tree and throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        until(() -> true);
    }

    public static void click(MainActivity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static boolean selected(MainActivity activity, String item) {
        // A label that is not visible in the bottom bar makes find return null, and this call then
        // throws.
        return ((TextView) find(activity.findViewById(R.id.ra_bottom_bar), item)).getCurrentTextColor()
                == ThemeColors.getColor(activity, ColorKey.ACTIVE_TEXT);
    }

    public static void pair(MainActivity activity, String pin) {
        until(() -> activity.getCurrentFragment() instanceof PairingFragment);
        ((EditText) activity.findViewById(R.id.ra_pairing_pin)).setText(pin);
        activity.findViewById(R.id.ra_pairing_button).performClick();
    }

    public static void showsIcon(MainActivity activity, int id, int drawable) {
        until(() -> shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == drawable);
    }

    public static List<String> open(MainActivity activity, Class<?> screen, String... path) {
        for (String text : path) {
            // Each label must already be visible when its turn comes, since click looks it up at
            // once and only idles afterwards.
            click(activity, text);
        }
        until(() -> screen.isInstance(activity.getCurrentFragment()));
        return texts(activity.findViewById(R.id.ra_fragment_holder));
    }
}
