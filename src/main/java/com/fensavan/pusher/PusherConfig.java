/*
 * Writes connection settings into the static fields of PusherConstant, which PusherHandler reads
 * when it builds its client, so setup must run before PusherHandler.getInstance is first called.
 */
package com.fensavan.pusher;

public class PusherConfig {
    static PusherConfig instance = new PusherConfig();

    public static PusherConfig getInstance() {
        return instance;
    }

    public void setupPusher(String pusher_key, String pusher_auth_url) {
        PusherConstant.PUSHER_KEY=pusher_key;
        PusherConstant.PUSHER_AUTH_URL=pusher_auth_url;
    }

    public void setupPusher(String pusher_key, String pusher_auth_url, String pusher_host, int pusher_port) {
        PusherConstant.PUSHER_HOST=pusher_host;
        PusherConstant.PUSHER_PORT=pusher_port;
        setupPusher(pusher_key, pusher_auth_url);
    }
}
