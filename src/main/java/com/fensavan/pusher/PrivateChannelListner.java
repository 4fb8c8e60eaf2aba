/*
 * Fans Pusher private-channel callbacks out to a list of PusherListner objects. Authentication
 * failures become pusherError, successful subscriptions become channelConnected, and events become
 * messageRecieved. The list is held by reference, so listeners that its owner adds or removes
 * later are reached without rebuilding this object.
 */
package com.fensavan.pusher;

import com.pusher.client.channel.PrivateChannelEventListener;

import java.util.ArrayList;

public class PrivateChannelListner implements PrivateChannelEventListener {
    ArrayList<PusherListner>pubnubListnerArrayList;

    public PrivateChannelListner(ArrayList<PusherListner> pubnubListnerArrayList) {
        this.pubnubListnerArrayList = pubnubListnerArrayList;
    }

    @Override
    public void onAuthenticationFailure(String s, Exception e) {
        tregirError(s,e);
    }

    @Override
    public void onSubscriptionSucceeded(String s) {
        tregirChannelconnect(s);
    }

    @Override
    public void onEvent(String s, String s1, String s2) {
        // The arguments arrive as channel name, event name and data, and are passed on in that
        // order; the data string is forwarded as an Object.
        trigerMessageReceived(s,s1,s2);
    }
    private void tregirChannelconnect(String channelname) {
        PusherHandler.printLog("tregirChannelconnect " + channelname);
        // Null entries are skipped rather than removed. A listener added twice is called twice,
        // once for each place it holds in the list.
        for (PusherListner pubnubListnerABS : pubnubListnerArrayList) {
            if (pubnubListnerABS != null)
                pubnubListnerABS.channelConnected(channelname);
        }

    }

    private void tregirError(String msg, Exception error) {
        PusherHandler.printLog("tregirError " + msg);

        for (PusherListner pubnubListnerABS : pubnubListnerArrayList) {
            if (pubnubListnerABS != null)
                pubnubListnerABS.pusherError(msg, error);
        }

    }


    private void trigerMessageReceived(String topic, String event, Object message) {
        PusherHandler.printLog("trigerMessageReceived " + topic + "," + event + "," + message);

        for (PusherListner pubnubListnerABS : pubnubListnerArrayList) {
            if (pubnubListnerABS != null)
                pubnubListnerABS.messageRecieved(topic, event, message);
        }

    }
}
