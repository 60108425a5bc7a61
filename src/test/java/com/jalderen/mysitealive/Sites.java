package com.jalderen.mysitealive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Sites on 127.0.0.1 for the app to check, and a wait for the answers it gets from them. */
final class Sites {

    /** Requests the last started server has answered. */
    static final AtomicInteger requests = new AtomicInteger();
    /** Path and query of the last request answered. */
    static volatile String lastRequest;

    private Sites() {
    }

    /** Serves body with status 200 on a free port; returns its URL. */
    static String serve(String body) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The count restarts with each new server.
        requests.set(0);
        server.createContext("/", exchange -> {
            lastRequest = exchange.getRequestURI().toString();
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the client knows where the body ends.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A URL where nothing listens. */
    static String dead() throws IOException {
        // The port is bound only to learn a free number and is released on return, leaving nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The condition is tested before each pass, then the looper runs its due tasks. The
            // short sleep lets server and request threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
