/*
 * Stand-in for the data collection (clickstream) service at cdp/usage/Clickstream under
 * uri_aiv_cdp, which can't be had here. It records the entries of each POSTed
 * {"entryList":[..]} in memory and answers {"signature":"success"}, the field its callers read
 * (the offer screen checks it; the one-click screen ignores the answer); a request without
 * entries gets {"signature":"invalid"}.
 */
package com.amazon.tv.support.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClickstreamHandler implements HttpHandler {
    /** The recorded entries, in order. */
    public static final List<JSONObject> ENTRIES = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONArray entries;
        try {
            entries = new JSONObject(CdpServer.body(exchange)).optJSONArray("entryList");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                ENTRIES.add(entries.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        boolean recorded = entries != null && entries.length() > 0;
        CdpServer.reply(exchange, 200, "{\"signature\":\"" + (recorded ? "success" : "invalid") + "\"}");
    }
}
