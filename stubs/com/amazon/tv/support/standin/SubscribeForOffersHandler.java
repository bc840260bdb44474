/*
 * Stand-in for the subscribe web service (cdp/acquisition/planOffers/v1/PresentableSubscribeForOffers)
 * under uri_aiv_cdp, which can't be had here. Subscribing is billing: it answers every request
 * unpaid (a non-success status) unless a test's own setPaid(true) sets it to succeed.
 */
package com.amazon.tv.support.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class SubscribeForOffersHandler implements HttpHandler {
    private static volatile boolean sPaid;

    /** Only a test's own call sets subscribing to succeed. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        CdpServer.reply(exchange, 200, sPaid ? "{\"status\":{\"status\":\"Success\"}}"
                : "{\"status\":{\"status\":\"Failure\",\"errorCode\":\"PaymentNotCompleted\"}}");
    }
}
