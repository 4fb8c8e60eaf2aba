// Stand-in for the Zopim chat SDK's ZopimChatApi data source: connection state and observers, the
// account (online or offline by the accountOnline setting), departments (none), the chat log and the
// offline messages. All in memory; nothing is sent anywhere.
package com.zopim.android.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.zopim.android.sdk.data.observers.ConnectionObserver;
import com.zopim.android.sdk.model.Account;
import com.zopim.android.sdk.model.Connection;
import com.zopim.android.sdk.model.Department;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ZopimChatApi {
    /** The setting: true = an agent is online (the chat log is shown), false = offline (the offline form). */
    public static boolean accountOnline = false;

    private static final DataSource DATA_SOURCE = new DataSource();

    private ZopimChatApi() {
    }

    public static DataSource getDataSource() {
        return DATA_SOURCE;
    }

    public static final class DataSource {
        private final List<ConnectionObserver> connectionObservers = new ArrayList<>();
        private final Map<String, Department> departments = new HashMap<>();
        private final List<String> offlineMessages = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Connection connection;

        DataSource() {
        }

        /** The observer is told the current connection state (if any) on the main looper, then each change. */
        public void addConnectionObserver(final ConnectionObserver observer) {
            connectionObservers.add(observer);
            final Connection current = connection;
            if (current != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionObservers.contains(observer)) {
                            observer.update(current);
                        }
                    }
                });
            }
        }

        public void deleteConnectionObserver(ConnectionObserver observer) {
            connectionObservers.remove(observer);
        }

        public Connection getConnection() {
            return connection;
        }

        void setConnection(final Connection connection) {
            this.connection = connection;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionObserver o : new ArrayList<>(connectionObservers)) {
                        o.update(connection);
                    }
                }
            });
        }

        public Account getAccount() {
            return new Account(accountOnline ? Account.Status.ONLINE : Account.Status.OFFLINE);
        }

        public Map<String, Department> getDepartments() {
            return departments;
        }

        /** The visitor's messages of the current session, oldest first. */
        public List<String> getChatLog() {
            ChatSession session = ZopimChat.current;
            return session != null ? session.log : new ArrayList<String>();
        }

        /** Offline messages left by visitors, as "name <email>: message". */
        public List<String> getOfflineMessages() {
            return offlineMessages;
        }
    }
}
