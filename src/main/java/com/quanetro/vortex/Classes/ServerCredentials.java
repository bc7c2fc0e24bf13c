package com.quanetro.vortex.Classes;

import android.content.Context;
import android.content.SharedPreferences;

/** The SSH passwords that the servers screen saves, one per server id, in "vortex_server_credentials". */
public final class ServerCredentials {
    private static final String PREFS = "vortex_server_credentials";

    private final SharedPreferences prefs;

    public ServerCredentials(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getPassword(String serverId) {
        return prefs.getString(serverId, null);
    }
}
