/*
 * Resolves which saved ZoneMinder server is active. From it, this class derives the API base URL
 * and a key that changes whenever the selected server or its address changes. base and
 * selectionKey both call get, and the two motion pollers use them to build requests and to reset
 * their baselines.
 */
package com.quanetro.vortex.Classes;

import android.content.Context;

import java.util.List;

public final class SelectedZoneMinderServer {

    private SelectedZoneMinderServer() {
    }

    /**
     * A stored id that matches no saved server gives null rather than a fallback. With no stored
     * id, the first auto-connect server wins, else the first server in the list.
     */
    public static ServerStorage.Server get(
            Context context
    ) {

        String id =
                context
                        .getSharedPreferences(
                                "vortex_selected_server",
                                Context.MODE_PRIVATE
                        )
                        .getString(
                                "server_id",
                                null
                        );

        List<ServerStorage.Server> servers =
                ServerStorage
                        .getServers(
                                context
                        );

        if (servers == null
                || servers.isEmpty()) {

            return null;
        }

        if (id != null) {

            for (ServerStorage.Server server : servers) {

                if (id.equals(
                        server.id
                )) {

                    return server;
                }
            }

            return null;
        }

        for (ServerStorage.Server server : servers) {

            if (server.autoConnect) {

                return server;
            }
        }

        return servers.get(0);
    }

    public static String base(
            Context context
    ) {

        ServerStorage.Server server =
                get(context);

        if (server == null
                || server.ip == null
                || server.ip.trim()
                .isEmpty()) {

            return null;
        }

        return "http://"
                + server.ip.trim()
                + ":8081/zm";
    }

    public static String selectionKey(
            Context context
    ) {

        ServerStorage.Server server =
                get(context);

        // The address is used untrimmed, so any edit, even whitespace, yields a new key; a null id
        // or ip appears as "null" in the key.
        return server == null
                ? null
                : server.id
                + "|"
                + server.ip;
    }
}
