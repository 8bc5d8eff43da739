package com.velnelio.dawdlermenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jbx.AppConnect;
import com.sun.net.httpserver.HttpServer;
import com.velnelio.dawdlermenu.activity.MainActivity;
import com.velnelio.dawdlermenu.ads.AdManager;
import com.velnelio.dawdlermenu.ads.InstalledApp;
import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.ads.StepPanel;
import com.velnelio.dawdlermenu.net.FetchManager;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: a clean process state before each test, the launcher's start, a loopback
 * server; after each test, no config loader left running.
 */
public abstract class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Clears what the app keeps in statics for the life of its process, as a new process would,
     * and points the remote host c3 at a closed loopback port.
     */
    @Before
    public void resetApp() throws Exception {
        System.clearProperty("Dawdler_AdSets");
        for (Object[] s : new Object[][] {{FetchManager.class, "instance"}, {StepPanel.class, "inflater"},
                {AdManager.class, "inflater"}, {InstalledApp.class, "cache"}, {AppConnect.class, "instance"}}) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        MyApplication.setActivityStarted(false);
        MainActivity.setPopPending(false);
        try (ServerSocket closed = new ServerSocket(0)) {
            Prefs.putString(app(), "c3", "127.0.0.1:" + closed.getLocalPort());
        }
    }

    @After
    public void endLoaders() throws Exception {
        finishLoaders();
    }

    /** The config loaders that the app has started and that are still running. */
    public static List<Thread> runningLoaders() {
        List<Thread> loaders = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getSimpleName().equals("AdConfigLoader") && t.isAlive()) {
                loaders.add(t);
            }
        }
        return loaders;
    }

    /** Lets each running config loader skip its pauses, and waits until it has ended. */
    public static void finishLoaders() throws InterruptedException {
        for (Thread t : runningLoaders()) {
            while (t.isAlive()) {
                t.interrupt();
                t.join(20);
            }
        }
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Starts the activity that the launcher starts, with the launcher's intent. */
    public static MainActivity launch() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(cls, launch).setup().get();
    }

    /** The next activity that the app started, built and shown. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The app's resources with another market pid. */
    public static Resources withPid(Resources base, final String pid) {
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.waps_app_pid ? pid : super.getString(id);
            }
        };
    }

    /** The visible texts ("T:") and drawables ("I:" and resource name) below a view, in order. */
    public static List<String> describe(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add("T:" + ((TextView) v).getText());
        } else if (v instanceof ImageView) {
            out.add("I:" + drawableName(((ImageView) v).getDrawable()));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(describe(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    public static String drawableName(Drawable d) {
        int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        return id <= 0 ? String.valueOf(d) : app().getResources().getResourceEntryName(id);
    }

    /**
     * A server on 127.0.0.1 that answers each path with its bytes, or 404; it keeps each query.
     * It names no image type: for one, the JVM's URLConnection.getContent, unlike Android's, gives
     * a decoded image in place of the stream that ImageLoader reads.
     */
    public static class Server implements AutoCloseable {
        public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
        public final Map<String, String> queries = new ConcurrentHashMap<>();
        private final HttpServer http;

        public Server() throws Exception {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                queries.put(path, String.valueOf(ex.getRequestURI().getRawQuery()));
                byte[] body = answers.get(path);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    ex.getResponseBody().write(body);
                }
                ex.close();
            });
            http.start();
        }

        public String host() {
            return "127.0.0.1:" + http.getAddress().getPort();
        }

        public String url(String path) {
            return "http://" + host() + path;
        }

        @Override
        public void close() {
            http.stop(0);
        }
    }
}
