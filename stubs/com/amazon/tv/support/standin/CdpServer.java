/*
 * Stand-in for the web services under the uri_aiv_cdp base URL (payments, offers, subscribe,
 * clickstream), which can't be had here: one small HTTP server on this machine's loopback
 * address, at the host and port that the string resource uri_aiv_cdp names. Each service is a
 * handler of its own in this package; the server keeps a log of the requests it was asked.
 */
package com.amazon.tv.support.standin;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CdpServer {
    private static final String TAG = "CdpStandIn";
    private static HttpServer sServer;
    /** "METHOD path?query" of every request, in order. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    private CdpServer() {
    }

    /** Starts the server at uri_aiv_cdp's loopback address, once per process. */
    public static synchronized void start(Context context) throws IOException {
        if (sServer != null) {
            return;
        }
        int id = context.getResources().getIdentifier("uri_aiv_cdp", "string", context.getPackageName());
        Uri base = Uri.parse(context.getString(id));
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.start();
        sServer = server;
        // Each service registers its paths here.
        register("/cdp/payments/", new PaymentsHandler());
        register("/cdp/usage/Clickstream", new ClickstreamHandler());
        register("/cdp/acquisition/planOffers/v1/PresentableGetEligibleOffers", new EligibleOffersHandler());
        register("/images/", EligibleOffersHandler::image);
        register("/cdp/acquisition/planOffers/v1/PresentableSubscribeForOffers", new SubscribeForOffersHandler());
        Log.i(TAG, "listening at " + base);
    }

    /** Serves requests under {@code path} (such as "/cdp/payments/") with {@code handler}. */
    public static synchronized void register(String path, HttpHandler handler) {
        sServer.createContext(path, exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            REQUESTS.add(request);
            Log.i(TAG, "asked: " + request);
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                Log.e(TAG, "failed: " + request, e);
                reply(exchange, 500, "{}");
            }
        });
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
