/*
 * Holds one process-wide Pusher client and lets the app subscribe to private channels, publish
 * client events and follow connection changes. getInstance creates the client on its first call
 * from the PusherConstant settings and connects it. State changes arrive in
 * connectionEventListener, which notifies PusherConnectionListner objects and empties both
 * listener lists on a disconnect. Channel events pass through the shared PrivateChannelListner,
 * which reads the same list that addPubnubListner fills. Subscribing and unsubscribing only act
 * while the connection is CONNECTED, so callers normally wait for pusherConnected first.
 */
package com.fensavan.pusher;

import android.util.Log;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;

import java.util.ArrayList;

import org.json.JSONObject;

public class PusherHandler {
    public static final String TAG = "PusherHandler";
    static PusherHandler pusherHandler;
    Pusher mPusher;
    /**
     * Set by each connect request and cleared by the CONNECTED or disconnect callbacks;
     * ispusherConnected reports false while it is set.
     */
    boolean pusherinconnecting = false;
    /**
     * The same list object is handed to pusherCallback, so it must be cleared in place rather than
     * replaced, or channel events would stop reaching listeners added afterwards.
     */
    ArrayList<PusherListner> pusherListnerArrayList;
    ArrayList<PusherConnectionListner> pusherconnectionListnerArrayList = new ArrayList<>();
    PrivateChannelListner pusherCallback;
    /**
     * DISCONNECTED and DISCONNECTING both tell the connection listeners, then call destroyPusher,
     * which empties both listener lists. Callers must register again after a reconnect.
     */
    ConnectionEventListener connectionEventListener = new ConnectionEventListener() {
        @Override
        public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
            printLog(connectionStateChange.getCurrentState().toString());
            if (connectionStateChange.getCurrentState() == ConnectionState.CONNECTED) {
                printLog("Pusher connected");
                // Cleared before notifying, so listeners that call ispusherConnected from
                // pusherConnected get true.
                pusherinconnecting = false;
                triggerPusherConnected();
            } else if (connectionStateChange.getCurrentState() == ConnectionState.DISCONNECTED) {
                printLog("Pusher disconnected");
                // Listeners are told before destroyPusher clears their list; reversing the order
                // would notify no one.
                triggerPusherDisconnected();
                // The state here is no longer CONNECTED, so destroyPusher skips disconnect and
                // only empties both listener lists.
                destroyPusher();
                pusherinconnecting = false;
            } else if (connectionStateChange.getCurrentState() == ConnectionState.CONNECTING) {
                printLog("Pusher connecting");
            } else if (connectionStateChange.getCurrentState() == ConnectionState.DISCONNECTING) {
                printLog("Pusher disconnecting");
                triggerPusherDisconnected();
                destroyPusher();
                pusherinconnecting = false;
            }
        }

        @Override
        public void onError(String message, String code, Exception e) {
            printLog("message:" + message + "code:" + code);
        }
    };

    /**
     * Connects using the PusherConstant key, auth URL, host and port, so PusherConfig.setupPusher must already
     * have run.
     */
    private PusherHandler() {
        connectPusher();
        pusherListnerArrayList = new ArrayList<>();
        // pusherCallback wraps the list created just above, which ties channel events to
        // addPubnubListner and removePubnubListner.
        pusherCallback = new PrivateChannelListner(pusherListnerArrayList);
    }

    public void connectPusher() {
        if (mPusher == null) {
            HttpAuthorizer authorizer = new HttpAuthorizer(PusherConstant.PUSHER_AUTH_URL);
            // With encryption off, the client uses the ws port, which is set from PUSHER_PORT.
            // HttpAuthorizer posts to the auth URL when private channels are subscribed.
            PusherOptions options = new PusherOptions().setEncrypted(false).setAuthorizer(authorizer).setHost(PusherConstant.PUSHER_HOST).setWsPort(PusherConstant.PUSHER_PORT);
            mPusher = new Pusher(PusherConstant.PUSHER_KEY, options);

            // ConnectionState.ALL binds the listener to every state change, which the CONNECTING
            // and DISCONNECTING branches depend on.
            mPusher.connect(connectionEventListener, ConnectionState.ALL);
            pusherinconnecting = true;
        } else if (mPusher.getConnection().getState() != ConnectionState.CONNECTED && mPusher.getConnection().getState() != ConnectionState.CONNECTING) {
            mPusher.connect(connectionEventListener, ConnectionState.ALL);
            pusherinconnecting = true;
        }
    }

    public static void printLog(String message) {
        Log.e(TAG, message);
    }

    /**
     * Lazily creates the single instance without locking; the first call also starts the
     * connection.
     */
    public static PusherHandler getInstance() {
        if (pusherHandler == null) {
            pusherHandler = new PusherHandler();
        }
        return pusherHandler;
    }

    public boolean ispusherConnected() {
        return mPusher != null && mPusher.getConnection().getState() == ConnectionState.CONNECTED && !pusherinconnecting;
    }


    public Pusher getPusher() {
        return mPusher;
    }

    public void addPubnubListner(PusherListner pubnubListner) {
        // Duplicates are not checked, so a listener added twice receives each event twice, and
        // each removePubnubListner call removes one occurrence.
        pusherListnerArrayList.add(pubnubListner);
    }

    public void removePubnubListner(PusherListner pubnubListner) {
        if (pusherListnerArrayList.size() > 0) {
            pusherListnerArrayList.remove(pubnubListner);
        }
    }

    public void addPusherConnectionListner(PusherConnectionListner pusherConnectionListner) {
        pusherconnectionListnerArrayList.add(pusherConnectionListner);
    }

    public void removePusherConnectionListner(PusherConnectionListner pusherConnectionListner) {
        if (pusherconnectionListnerArrayList.size() > 0) {
            pusherconnectionListnerArrayList.remove(pusherConnectionListner);
        }
    }

    public void removeAllPubnubListners() {

        pusherListnerArrayList.clear();
    }

    public void removeAllPusherconnectionListners() {

        pusherconnectionListnerArrayList.clear();
    }

    public void subcribeChannelwithEvent( String channelname, String... events) {
        // When the client is not CONNECTED the request is dropped without a log line; nothing is
        // queued for a later connection.
        if (mPusher != null && mPusher.getConnection().getState() == ConnectionState.CONNECTED) {
            Channel channel = mPusher.getPrivateChannel(channelname);
            // An already subscribed channel is only logged and is not subscribed again.
            if (channel != null && channel.isSubscribed()) {
                printLog(channelname + " already sucribed");
            } else {

                try {
                    // The listed event names are bound to pusherCallback; IllegalArgumentException
                    // and IllegalStateException from the library are logged instead of thrown.
                    mPusher.subscribePrivate(channelname, pusherCallback, events);
                } catch (IllegalArgumentException e) {
                    printLog(e.getMessage());
                } catch (IllegalStateException e) {
                    printLog(e.getMessage());
                }
            }
        }
    }

    public void unSubcribeChannel(String channelName) {
        if (mPusher != null && mPusher.getConnection().getState() == ConnectionState.CONNECTED) {
            Channel channel = mPusher.getPrivateChannel(channelName);
            if (channel != null && channel.isSubscribed()) {
                try {
                    mPusher.unsubscribe(channelName);
                } catch (IllegalArgumentException e) {
                    printLog(e.getMessage());
                } catch (IllegalStateException e) {
                    printLog(e.getMessage());
                }
            }
        }
    }

    /**
     * Sends a client event only on a subscribed channel. If no channel object exists yet, it
     * subscribes with this event name and the message is not sent; if the channel exists but is
     * not yet subscribed, nothing happens.
     */
    public void publishMessage(String channel, String event, JSONObject message) {
        PrivateChannel privateChannel = mPusher.getPrivateChannel(channel);
        if (privateChannel != null && privateChannel.isSubscribed()){
            printLog("message publish on "+ channel + " is "+message.toString());
        try {
            // The JSON payload is sent in its string form.
            privateChannel.trigger(event, message.toString());
        } catch (IllegalStateException e) {
            printLog(e.getMessage());
        } catch (IllegalArgumentException e) {
            printLog(e.getMessage());
        }
        }else if(privateChannel==null){
            subcribeChannelwithEvent(channel,event);
        }
    }

    public void destroyPusher() {
        // Disconnect is only requested from CONNECTED, but both lists are cleared in every state.
        if (mPusher != null && mPusher.getConnection().getState() == ConnectionState.CONNECTED) {
            mPusher.disconnect();
        }
        pusherconnectionListnerArrayList.clear();
        pusherListnerArrayList.clear();
    }

    private void triggerPusherConnected() {
        // Calls each non-null connection listener in order of registration.
        if (pusherconnectionListnerArrayList != null && pusherconnectionListnerArrayList.size() > 0) {
            for (int i = 0; i < pusherconnectionListnerArrayList.size(); i++) {
                if (pusherconnectionListnerArrayList.get(i) != null) {
                    pusherconnectionListnerArrayList.get(i).pusherConnected();
                }
            }
        }
    }

    private void triggerPusherDisconnected() {
        if (pusherconnectionListnerArrayList != null && pusherconnectionListnerArrayList.size() > 0) {
            for (int i = 0; i < pusherconnectionListnerArrayList.size(); i++) {
                if (pusherconnectionListnerArrayList.get(i) != null) {
                    pusherconnectionListnerArrayList.get(i).pusherDisconnected();
                }
            }
        }
    }


}
