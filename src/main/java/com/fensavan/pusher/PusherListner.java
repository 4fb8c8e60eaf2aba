package com.fensavan.pusher;

/**
 * Receives the private-channel callbacks that PrivateChannelListner fans out.
 */
public interface PusherListner {
    void channelConnected(String channelName);

    /**
     * The message is the event's data string.
     */
    void messageRecieved(String channelName, String eventName, Object message);

    void pusherError(String message, Exception e);
}
