package com.example.adminschool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Test helper: runs the school-server stand-in (stubs/server.py) once for the whole test run. */
public final class School {
    private static final String BASE = start();

    private static String start() {
        String base = System.getProperty("school.base"); // one stand-in per JVM, whatever loads this class
        if (base != null) {
            return base;
        }
        try {
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Process server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port)).inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException notYet) {
                    if (i == 100 || !server.isAlive()) throw notYet;
                    Thread.sleep(100);
                }
            }
            base = "http://127.0.0.1:" + port + "/schoolplus/";
            System.setProperty("school.base", base);
            return base;
        } catch (Exception e) {
            throw new IllegalStateException("the school-server stand-in did not start", e);
        }
    }

    /** Points the app at the stand-in, as a login does. */
    public static void use() {
        Server.multiuser_server = BASE;
        Server.project_server[0] = BASE;
    }

    /** Runs the main looper until the app's answers arrive and done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Asks the stand-in directly, as the app would, with form fields name, value, ... */
    public static JSONObject post(String route, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + route).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** A context-menu choice on the list row at position, as a long-press makes it. */
    public static MenuItem menuItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
