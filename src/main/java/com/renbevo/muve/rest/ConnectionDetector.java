/*
 * Checks whether any network is connected and keeps the network it found so it can be written to a
 * log file afterward. isConnectingToInternet must run before writeNetworkinfo, because the log
 * reads the list the check filled.
 */
package com.renbevo.muve.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renbevo.muve.utilities.LogFileHandler;

import java.util.ArrayList;

public class ConnectionDetector {

    private Context _context;

    /**
     * Refilled on each check, and it holds at most one entry because the scan stops at the first
     * connected network.
     */
    private ArrayList<NetworkInfo> connectedNetworks = new ArrayList<NetworkInfo>();

    public ConnectionDetector(Context context) {

        this._context = context;
    }

    /**
     * Returns true at the first network in CONNECTED state, and false if the service or its
     * network list is null.
     */
    public boolean isConnectingToInternet() {

        connectedNetworks.clear();

        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {

            NetworkInfo[] allnetworkinfos = connectivity.getAllNetworkInfo();

            if (allnetworkinfos != null) {

                for (int i = 0; i < allnetworkinfos.length; i++) {
                    if (allnetworkinfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        connectedNetworks.add(allnetworkinfos[i]);

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Writes nothing when the last check found no connected network.
     */
    public synchronized void writeNetworkinfo(LogFileHandler logFileHandler) {

        if (connectedNetworks.size() > 0) {

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < connectedNetworks.size(); i++) {

                builder.append("\r\nNETWORK INFO=" + connectedNetworks.get(i).toString());
            }
            logFileHandler.WriteDatainFile(_context, builder.toString());
        }
    }
}
