/*
 * Stand-in for the payments service's one-click preference methods under uri_aiv_cdp, which
 * can't be had here (it is no billing service: nothing is charged). It keeps the customer's
 * payment instruments and the chosen one-click preference in memory, loaded from payments.json
 * beside it, and answers in the service's JSON {"message":{"statusCode":..,"body":{..}}}:
 * - GET cdp/payments/GetOneClickPreferences: the instruments, without the preferred one when
 *   showInstrumentsMinusPreference=true;
 * - POST cdp/payments/SetOneClickPreferences (form oneClickInstrumentId, oneClickAddressId):
 *   makes that instrument the preference ("Success"), or "InvalidInstrument" when the customer
 *   has no such instrument at that address.
 * For tests only: reset() reloads the data file, load(json) puts other data in its place and
 * setFailing(true) makes every request fail (HTTP 500).
 */
package com.amazon.tv.support.standin;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class PaymentsHandler implements HttpHandler {
    private static JSONArray sInstruments;
    private static JSONObject sPreference;
    private static boolean sFailing;

    static {
        reset();
    }

    /** The shipped data again, and requests answered. */
    public static synchronized void reset() {
        try (InputStream in = PaymentsHandler.class.getResourceAsStream("payments.json")) {
            load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sFailing = false;
    }

    /** Data of the form of payments.json: {"preference":{..},"instruments":[..]}. */
    public static synchronized void load(String json) {
        try {
            JSONObject data = new JSONObject(json);
            sInstruments = data.getJSONArray("instruments");
            sPreference = data.optJSONObject("preference");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void setFailing(boolean failing) {
        sFailing = failing;
    }

    /** The instrument id of the one-click preference, or null. */
    public static synchronized String preferredInstrumentId() {
        return sPreference == null ? null : sPreference.optString("instrumentId");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = CdpServer.body(exchange);
        int status = 200;
        String reply;
        try {
            synchronized (PaymentsHandler.class) {
                if (sFailing) {
                    status = 500;
                    reply = "{}";
                } else if (path.endsWith("/GetOneClickPreferences")) {
                    boolean minusPreference = Uri.parse(exchange.getRequestURI().toString())
                            .getBooleanQueryParameter("showInstrumentsMinusPreference", false);
                    reply = instruments(minusPreference);
                } else if (path.endsWith("/SetOneClickPreferences") && "POST".equals(exchange.getRequestMethod())) {
                    reply = setPreference(Uri.parse("/?" + form));
                } else {
                    status = 404;
                    reply = "{}";
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        CdpServer.reply(exchange, status, reply);
    }

    private static String instruments(boolean minusPreference) throws JSONException {
        JSONArray shown = new JSONArray();
        for (int i = 0; i < sInstruments.length(); i++) {
            JSONObject instrument = sInstruments.getJSONObject(i);
            if (!minusPreference || !isPreference(instrument.getString("instrumentId"), instrument.getString("addressId"))) {
                shown.put(instrument);
            }
        }
        return answer("Success", new JSONObject().put("instruments", shown));
    }

    private static String setPreference(Uri form) throws JSONException {
        String instrumentId = form.getQueryParameter("oneClickInstrumentId");
        String addressId = form.getQueryParameter("oneClickAddressId");
        for (int i = 0; i < sInstruments.length(); i++) {
            JSONObject instrument = sInstruments.getJSONObject(i);
            if (instrument.getString("instrumentId").equals(instrumentId)
                    && instrument.getString("addressId").equals(addressId)) {
                sPreference = new JSONObject().put("instrumentId", instrumentId).put("addressId", addressId);
                return answer("Success", new JSONObject());
            }
        }
        return answer("InvalidInstrument", null);
    }

    private static boolean isPreference(String instrumentId, String addressId) {
        return sPreference != null && instrumentId.equals(sPreference.optString("instrumentId"))
                && addressId.equals(sPreference.optString("addressId"));
    }

    private static String answer(String statusCode, JSONObject body) throws JSONException {
        return new JSONObject().put("message", new JSONObject().put("statusCode", statusCode).putOpt("body", body)).toString();
    }
}
