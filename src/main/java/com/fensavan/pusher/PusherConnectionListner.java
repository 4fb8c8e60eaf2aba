package com.fensavan.pusher;

/**
 * Told by PusherHandler when the Pusher connection goes up or down.
 */
public interface PusherConnectionListner {
    void pusherConnected();

    void pusherDisconnected();
}
