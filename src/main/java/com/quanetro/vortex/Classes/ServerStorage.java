package com.quanetro.vortex.Classes;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the servers that the servers screen saves: a JSON array of objects with the fields of
 * Server, under the key "servers" of the preferences file "vortex_servers".
 */
public final class ServerStorage {
    private static final String PREFS = "vortex_servers";
    private static final String KEY_SERVERS = "servers";

    private ServerStorage() {}

    public static final class Server {
        public String id;
        public String name;
        public String ip;
        public int port;
        public String username;
        public String tailscaleIp;
        public boolean autoConnect;
    }

    /** The saved servers in their saved order; empty, never null, when none are saved. */
    public static List<Server> getServers(Context context) {
        List<Server> servers = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVERS, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject entry = saved.getJSONObject(i);
                Server server = new Server();
                server.id = entry.getString("id");
                server.name = entry.optString("name", server.id);
                server.ip = entry.optString("ip", null);
                server.port = entry.optInt("port", 22);
                server.username = entry.optString("username", null);
                server.tailscaleIp = entry.optString("tailscaleIp", null);
                server.autoConnect = entry.optBoolean("autoConnect", false);
                servers.add(server);
            }
        } catch (JSONException e) {
            android.util.Log.w("VORTEX_SERVERS", "Saved server list unreadable", e);
        }
        return servers;
    }
}
