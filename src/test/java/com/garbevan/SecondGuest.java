package com.garbevan;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** A second guest installation, playing its side straight against the stand-in server over HTTP. */
public class SecondGuest {
    public final String session;
    public final String id;

    public SecondGuest() throws Exception {
        JSONObject created = get("api/session/create?game_key=YOUR_GAME_KEY&game_secret=YOUR_GAME_SECRET"
                + "&installation_id=other").getJSONObject("session");
        session = created.getString("id");
        id = created.getJSONObject("user").getString("id");
    }

    /** A server command as this guest; the query is appended to with the session. */
    public JSONObject api(String command) throws Exception {
        return get("api/" + command + (command.contains("?") ? "&" : "?") + "session=" + session);
    }

    /** GET of a path on the server the app is pointed at, answered as JSON. */
    public static JSONObject get(String path) throws Exception {
        URL url = new URL(GarbevanController.getInstance().getInternalSettings().getServerUrl() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
