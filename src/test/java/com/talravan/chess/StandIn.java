package com.talravan.chess;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stub.GameServer;

/** Runs the stand-in game server for one test and points the client's URLs at it. */
public class StandIn extends ExternalResource {
    GameServer server;

    @Override
    protected void before() throws Exception {
        start(",1,");
    }

    /** Starts the server afresh, answering that these version codes are supported. */
    void start(String versions) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = GameServer.start(versions);
        server.pointClientsHere();
    }

    @Override
    protected void after() {
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        if (server != null) {
            server.stop();
        }
    }

    /** What the server answers to an endpoint and query, as another player's client would ask. */
    String call(String endpointAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://game-server.example/chess/" + endpointAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** A JSON reply's field. */
    String field(String endpointAndQuery, String name) throws Exception {
        return new JSONObject(call(endpointAndQuery)).getString(name);
    }

    /** A new guest of the server, saved as this device's player the way Start saves it, grade 1 seen. */
    String guest() throws Exception {
        JSONObject player = new JSONObject(call("version2.php?pid=g_"));
        RuntimeEnvironment.getApplication().getSharedPreferences("SuperChessUserData", 0).edit()
                .putString("KullaniciAdi", player.getString("pid")).putString("Adim", player.getString("pn"))
                .putInt("Seviyem", 1).commit();
        return player.getString("pid");
    }

    /** The shown view, under root, whose text is the given one, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, and the app's delayed posts, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the app did not get there in time");
    }

    /** Runs the main looper, and the app's delayed posts, for this many seconds of the app's time. */
    static void runFor(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The next screen of the app's own that it opens. */
    static Intent nextScreen() throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }
}
