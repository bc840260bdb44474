/*
 * Stand-in for the offers web service (cdp/acquisition/planOffers/v1/PresentableGetEligibleOffers)
 * under uri_aiv_cdp, which can't be had here: it answers the offers of the benefit that the
 * requiredBenefits parameter names from the data file offers.json beside it; a benefit that is not
 * in the file gets a non-success status, a request without one gets HTTP 400. It also serves the
 * plain placeholder images (images/*.png beside it) that the offers' image URLs name.
 */
package com.amazon.tv.support.standin;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EligibleOffersHandler implements HttpHandler {
    private final JsonNode mOffers;

    EligibleOffersHandler() throws IOException {
        try (InputStream in = EligibleOffersHandler.class.getResourceAsStream("offers.json")) {
            mOffers = new ObjectMapper().readTree(in);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String benefit = Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("requiredBenefits");
        if (benefit == null || benefit.isEmpty()) {
            CdpServer.reply(exchange, 400, "{}");
            return;
        }
        JsonNode offers = mOffers.get(benefit);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        CdpServer.reply(exchange, 200, offers != null ? offers.toString().replace("{base}", base)
                : "{\"status\":{\"status\":\"Failure\",\"errorCode\":\"NoEligibleOffers\"}}");
    }

    /** Serves images/NAME.png, the placeholders that the offers name. */
    static void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (InputStream in = EligibleOffersHandler.class.getResourceAsStream(path.substring(1))) {
            if (in == null) {
                CdpServer.reply(exchange, 404, "{}");
                return;
            }
            byte[] png = in.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        }
    }
}
