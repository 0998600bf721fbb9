package com.pelnonix.schoolinfocore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: starts the backend stand-in on the port of the deployment's base URL,
 * launches StarterActivity_ under Robolectric, follows the activities it starts, then prints the
 * screen it lands on (activity, toolbar title, visible texts) and writes it to target/start-screen.png.
 */
public final class StartApp {

    /**
     * Relative path, so it resolves against the working directory; the target directory must
     * already exist or FileOutputStream throws.
     */
    static final String PNG = "target/start-screen.png";

    public static void main(String[] args) throws Exception {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/res/raw/deployment_settings.json")),
                StandardCharsets.UTF_8);
        JsonObject deployment = new JsonParser().parse(settings).getAsJsonObject();
        // The base URL needs an explicit port, because URI.getPort returns -1 when the URL has
        // none.
        BackendServer server = BackendServer.start(new URI(deployment.get("baseUrl").getAsString()).getPort());
        // The Android environment exists only inside this run, so all app work happens in Launch,
        // not in main.
        Result result = JUnitCore.runClasses(Launch.class);
        // Stopped before the failures are printed and before exit, whatever the result.
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the app inside Robolectric's Android environment, with native graphics for the PNG. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        @Test
        public void start() throws Exception {
            // setup() drives the activity through create, start, resume and visible, so its
            // startup work is queued on the main looper.
            Activity current = Robolectric.buildActivity(StarterActivity_.class).setup().get();
            // Background work and the activities it starts are followed until nothing happens for 5 s.
            for (int quietRounds = 0; quietRounds < 50; quietRounds++) {
                // Each round advances the paused looper clock by 100 ms, so 50 quiet rounds make 5
                // s of looper time. The 50 ms real sleep lets background threads finish, so the
                // wait lasts at least 2.5 s of real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                // Takes one started intent off the application's queue per round; if more are
                // queued, the next rounds handle them.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // The target comes from the intent's component name; asSubclass throws
                    // ClassCastException if that class is not an Activity.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    // Builds with the started intent so its extras reach the new activity; the
                    // quiet count restarts so the new activity gets another full 5 s.
                    current = Robolectric.buildActivity(type, next).setup().get();
                    quietRounds = 0;
                }
            }
            View root = current.getWindow().getDecorView();
            // Uses the support action bar's title when the activity is an AppCompatActivity with
            // one, and the activity title otherwise.
            CharSequence title = current instanceof AppCompatActivity
                    && ((AppCompatActivity) current).getSupportActionBar() != null
                    ? ((AppCompatActivity) current).getSupportActionBar().getTitle() : current.getTitle();
            System.out.println("Activity: " + current.getClass().getName());
            System.out.println("Toolbar title: " + title);
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("Visible texts: " + texts);

            // Sized to the laid-out decor view; a zero width or height makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(PNG)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + PNG);
        }

        /**
         * isShown is false if this view or any ancestor is not visible, so a hidden subtree is
         * skipped as a whole; texts are collected depth first and empty ones are left out.
         */
        private static void collectTexts(View view, List<String> texts) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
