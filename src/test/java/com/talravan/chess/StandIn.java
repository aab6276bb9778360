package com.talravan.chess;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stub.GameServer;

/** Runs the stand-in game server for one test and points the client's URLs at it. */
public class StandIn extends ExternalResource {
    final String versions;
    GameServer server;

    StandIn(String versions) {
        this.versions = versions;
    }

    @Override
    protected void before() throws Exception {
        server = GameServer.start(versions);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** What the server answers to an endpoint and query, as another player's client would ask. */
    String call(String endpointAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://game-server.example/chess/" + endpointAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** Runs the main looper, and the app's delayed posts, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the app did not get there in time");
    }
}
