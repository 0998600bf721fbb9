package com.pelnonix.schoolinfocore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the backend stand-in on a free loopback port, resetting the app's
 * AndroidAnnotations singletons and event bus between tests, waiting on the paused main looper,
 * MainActivity_ for an organization of the stand-in, its shown screen and the texts of a view.
 */
public final class TestSupport {

    private static BackendServer backend;

    private TestSupport() {
    }

    /**
     * Starts a fresh backend stand-in (fresh data) on a free port, makes it the deployment's base
     * URL (system property deployment.baseUrl) and the REST client's, and returns its URL.
     */
    public static String startBackend() {
        stopBackend();
        backend = BackendServer.start(0);
        String url = backend.baseUrl();
        System.setProperty("deployment.baseUrl", url);
        Application app = RuntimeEnvironment.getApplication();
        DeploymentConfiguration_.getInstance_(app).setupDeploymentConfiguration(app, true);
        RestService_.getInstance_(app).setupInstance(url);
        return url;
    }

    public static BackendServer backend() {
        return backend;
    }

    /** Stops the stand-in, if running; its port then refuses connections. */
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
        System.clearProperty("deployment.baseUrl");
    }

    /** Clears every generated singleton bean ({@code X_.instance_}) and the event bus. */
    public static void resetSingletons() {
        try {
            for (String name : generatedClassNames()) {
                Class<?> type = Class.forName(name, false, TestSupport.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals("instance_") && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field bus = Bus.class.getDeclaredField("eventBus");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException | java.io.IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot reset singletons", e);
        }
    }

    /**
     * Runs the main looper (advancing its paused clock 50 ms a round, so delayed posts run too) and
     * sleeps briefly until the condition holds or the real time is up.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }

    /** {@link #waitFor} with the 10 s the screen tests allow. */
    public static boolean await(BooleanSupplier condition) {
        return waitFor(condition, 10000);
    }

    /**
     * Resets the singletons, starts a fresh stand-in and sets the organization up the way
     * StartupService leaves it (current organization, its settings loaded, StarterActivity run).
     */
    public static Application startOrg(int orgId) {
        resetSingletons();
        startBackend();
        Application app = RuntimeEnvironment.getApplication();
        OrganizationManager_.getInstance_(app).setCurrentOrgId(orgId);
        AppSettingsService_.getInstance_(app).loadAppSettings(orgId);
        StarterActivity.initialized = true;
        return app;
    }

    /** Launches MainActivity_ for the organization (after {@link #startOrg}) and lets it start up for 300 ms. */
    public static ActivityController<MainActivity_> launchMain(int orgId) {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(RuntimeEnvironment.getApplication()).orgId(orgId).get()).setup();
        waitFor(() -> false, 300);
        return controller;
    }

    /** The screen in the activity's container, after pending transactions ran. */
    public static Fragment shown(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Class name of the last activity the activity started, or null. */
    public static String lastStarted(Activity activity) {
        Intent started;
        String last = null;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            last = started.getComponent().getClassName();
        }
        return last;
    }

    /** Visible, non-empty texts under the view, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Names of the generated top-level {@code X_} classes next to RestService_ on the class path. */
    private static List<String> generatedClassNames() throws java.io.IOException, URISyntaxException {
        String marker = RestService_.class.getName().replace('.', '/') + ".class";
        Path found = Paths.get(TestSupport.class.getClassLoader().getResource(marker).toURI());
        Path root = found.getRoot().resolve(found.subpath(0, found.getNameCount() - marker.split("/").length));
        try (Stream<Path> files = Files.walk(root)) {
            return files
                    .map(path -> root.relativize(path).toString())
                    .filter(name -> name.endsWith("_.class") && !name.contains("$"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
        }
    }
}
