package com.fensavan.pusher;

public class PusherConstant {
    /**
     * Empty until PusherConfig.setupPusher sets them (host and port by its four-argument form). They are read when the Pusher client is
     * built.
     */
    public static String PUSHER_KEY = "";
    public static String PUSHER_AUTH_URL = "";
    public static String PUSHER_HOST = "";
    public static int PUSHER_PORT = 0;
    public static final String MY_PRIVATE_CHANNEL = "private-";
    /**
     * Pusher lets clients trigger only events whose names start with "client-".
     */
    public static final String PUSHER_EVENT = "client-driverlocation";
    public static final String PUSHER_EVENT_ARRIVE = "client-driverarrive";
    public static final String PUSHER_EVENT_DROP = "client-driverdrop";
    public static final String driver_suffix = "driver_";



}
