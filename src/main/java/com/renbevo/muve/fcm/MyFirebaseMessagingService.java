/*
 * Receives Firebase Cloud Messaging callbacks. A new token is stored in preferences and passed to
 * the application's token-refresh listener. A data message carries a JSON string that is parsed
 * into NotificationModal, and its notification type decides how the local booking database or the
 * preferences change. Then, if the "useronapp" preference is set, the detail is posted through a
 * main-looper Handler to the activity listener held by MyApplication. Otherwise a system
 * notification is shown, and accept and reject types are also posted. The myApplication field is
 * set in onMessageReceived before anything is posted, which the handler relies on.
 */
package com.renbevo.muve.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.database.DatabaseHandler;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.utilities.LogFileHandler;
import com.renbevo.muve.utilities.Utils;

import java.util.Stack;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private Stack<Integer> mNotificationIdStackManager = new Stack<>();
    private LogFileHandler logFileHandler;
    /**
     * Assigned on each data message and read later by the handler when it delivers to the activity
     * listener.
     */
    private MyApplication myApplication;

    @Override
    public void onNewToken(String refreshedToken) {
        // The token is saved to preferences before the application's listener is told, and the
        // listener returned by MyApplication must be non-null here.
        printLog("Refreshed token received");
        saveTokentoPrefs(refreshedToken);
        ((MyApplication)getApplication()).getFirebaseTokenRefreshListner().onFirebaseTokenRefresh(refreshedToken);
        super.onNewToken(refreshedToken);
    }

    /**
     * Stores the token through AppPrefs as the device token, so it outlives this service instance.
     */
    public void saveTokentoPrefs(String refreshedToken) {
        AppPrefs.saveDeviceToken(MyFirebaseMessagingService.this, refreshedToken);
        printLog("Save token in prefs");
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        printLog("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The whole payload is a single JSON string under the "message" key, and no other data
            // key is read.
            String message=(String) remoteMessage.getData().get("message");
            NotificationModal notificationModal=null;
            logFileHandler=LogFileHandler.getInstance();
            myApplication = (MyApplication) getApplication();
            if(Utils.checkValidString(message)) {
                printLog("Message: " + message);
                if(logFileHandler!=null){
                    // The raw JSON is appended to the log file before parsing, so even malformed
                    // payloads are recorded.
                    logFileHandler.WriteDatainFile(myApplication,message);
                }
                // Malformed JSON only prints a stack trace, which leaves notificationModal null so
                // the method returns at the next check.
                try {
                    notificationModal = new Gson().fromJson(message, NotificationModal.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (notificationModal == null) {
                    return;
                }
                NotificationModal.NotificationModalDetail notificationModalDetail = notificationModal.getDetails();
                if (notificationModalDetail != null) {
                    DatabaseHandler databaseHandler = myApplication.getDatabaseHandler();
                    // Admin and ongoing types are matched ignoring case, the rest exactly; for
                    // example "Accept" passes the ongoing check but matches no booking branch.
                    String notification_type = notificationModalDetail.getNotification_type();
                    if(notification_type.equalsIgnoreCase(NotificationTypes.TYPE_ADMIN_ALERT)){
                        // An admin alert changes no booking; the detail is stored as JSON under
                        // the "adminalert" preference and still goes on to delivery below.
                        String adminalertDetail=new Gson().toJson(notificationModalDetail);
                        AppPrefs.setStringKeyvaluePrefs(this,"adminalert",adminalertDetail);
                    }
                    else if(!notification_type.equalsIgnoreCase(NotificationTypes.TYPE_ONGOING_ALERT)) {
                        if (notification_type.equals(NotificationTypes.TYPE_ACCPECT)) {
                            databaseHandler.updateBooking(notificationModalDetail);
                        } else if (notification_type.equals(NotificationTypes.TYPE_REJECT)) {
                            //delete from db
                            databaseHandler.deleteBooking(notificationModalDetail.getBooking_id());
                        } else if(notification_type.equals(NotificationTypes.TYPE_ACCEPT_CANCEL)){
                            // For a driver-accepted cancel, "Y" keeps the booking and updates it,
                            // and any other value deletes it.
                            if(notificationModalDetail.getCancellation_charges_applied().equals("Y")){
                                databaseHandler.updateBooking(notificationModalDetail);
                            }
                            else{
                                //delete from db
                                databaseHandler.deleteBooking(notificationModalDetail.getBooking_id());
                            }
                        } else if (notification_type.equals(NotificationTypes.TYPE_PAYMENT_FAILED)) {
                            //delete from db
                            databaseHandler.deleteBooking(notificationModalDetail.getBooking_id());
                        } else if(notification_type.equals(NotificationTypes.TYPE_STARTRIDE)){
                            databaseHandler.updateBooking(notificationModalDetail);
                        } else if(notification_type.equals(NotificationTypes.TYPE_ENDRIDE)){
                           //update the detail, stop if the booking was not updated
                           int isupdated= databaseHandler.updateBooking(notificationModalDetail);
                           if(isupdated<=0){
                               return;
                           }
                        }
                        else if(notification_type.equals(NotificationTypes.TYPE_STOP_REACHED)){
                            //update the detail
                            NotificationModal.NotificationModalDetail notificationModalDetailfromdb=myApplication.getDatabaseHandler().getsingleBooking(notificationModalDetail.getBooking_id());
                            notificationModalDetailfromdb.setStops(notificationModalDetail.getStops());
                            notificationModalDetailfromdb.setTo_latitude(notificationModalDetail.getTo_latitude());
                            notificationModalDetailfromdb.setTo_longitude(notificationModalDetail.getTo_longitude());
                            notificationModalDetailfromdb.setDropaddress(notificationModalDetail.getDropaddress());
                            myApplication.getDatabaseHandler().updateBooking(notificationModalDetailfromdb);
                        }
                    }
                    // This preference flag chooses between in-app delivery through the handler and
                    // a system notification.
                    boolean isAppOnForeground=AppPrefs.getBooleanKeyvaluePrefs(this, "useronapp");
                    if(isAppOnForeground){
                        Bundle bundle=new Bundle();
                        // The detail travels as JSON in the Bundle because Message data holds a
                        // Bundle, and handleMessage parses it back; the handler ignores the what
                        // value.
                        bundle.putString("message",new Gson().toJson(notificationModalDetail));
                        android.os.Message message1 = handler.obtainMessage();
                        message1.setData(bundle);
                        message1.what=1;
                        handler.sendMessage(message1);//Add a message to the message queue
                    }
                    else{
                        // In the background, accept and reject details are also posted to the
                        // listener before the notification is shown, while other types only get
                        // the notification.
                        if(notification_type.equals(NotificationTypes.TYPE_ACCPECT)){
                            databaseHandler.updateBooking(notificationModalDetail);
                            Bundle bundle=new Bundle();
                            bundle.putString("message",new Gson().toJson(notificationModalDetail));
                            android.os.Message message1 = handler.obtainMessage();
                            message1.setData(bundle);
                            message1.what=1;
                            handler.sendMessage(message1);//Add a message to the message queue
                        }
                        else if(notification_type.equals(NotificationTypes.TYPE_REJECT)){
                            Bundle bundle=new Bundle();
                            bundle.putString("message",new Gson().toJson(notificationModalDetail));
                            android.os.Message message1 = handler.obtainMessage();
                            message1.setData(bundle);
                            message1.what=1;
                            handler.sendMessage(message1);//Add a message to the message queue
                        }
                        // Every type that reaches this point gets a notification, including admin
                        // and ongoing alerts.
                        sendNotification(notificationModalDetail);
                    }
                }
            }
        }
    }

    /**
     * Bound to the main looper, so the listener runs on the UI thread whatever thread queued the
     * message.
     */
    Handler handler = new Handler((Looper.getMainLooper())) {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle bundle;
            bundle = msg.getData();
            String message = bundle.getString("message"); // save the message
            NotificationModal.NotificationModalDetail notificationModalDetail=new Gson().fromJson(message, NotificationModal.NotificationModalDetail.class);
            // If no activity listener is registered, the message is dropped after parsing.
            if(myApplication.getNotificationListnerforActivity()!=null){
                myApplication.getNotificationListnerforActivity().notificationReceive(notificationModalDetail);
            }
        }
    };

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notificationModalDetail message received from Firebase Cloud Messaging.
     */
    private void sendNotification(NotificationModal.NotificationModalDetail notificationModalDetail) {
        // Tapping the notification opens MainActivity in a fresh task with the old task cleared;
        // the PendingIntent uses request code 0 and can fire only once.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent , PendingIntent.FLAG_ONE_SHOT);

        // The booking id doubles as the notification id: booking "42" gives id 42, so a later
        // message for that booking replaces the earlier one, while empty or non-numeric ids all
        // share id 0.
        int bookingId=0;
        if(Utils.checkValidString(notificationModalDetail.getBooking_id())){
            try{
                bookingId = Integer.parseInt(notificationModalDetail.getBooking_id());
            }catch(NumberFormatException nfe){
                // keep 0 as notification id
            }
        }
        String msg=notificationModalDetail.getNotificationAlertMessage();
        String title=notificationModalDetail.getTitle();
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id set in this chain is overwritten with "1" on Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setChannelId(""+bookingId)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setNumber(1)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentIntent(pendingIntent);

        // Every notification uses the one channel "1"; creating it again each time keeps user
        // changes, because the platform only updates name and description of an existing channel.
        String channel_id = "1";
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, "Muve Notification Channel" , importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(getResources().getColor(R.color.color_default_light_purple));
            notificationChannel.setShowBadge(true);
            notificationBuilder.setChannelId(channel_id);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(bookingId, notificationBuilder.build());
    }

    /**
     * Every log line is written at error level under the class tag.
     */
    public void printLog(String line) {
        Log.e(TAG, line);
    }

    /**
     * MyApplication supplies the implementation that onNewToken calls with each refreshed token.
     */
    public interface FirebaseTokenRefreshListner {
        void onFirebaseTokenRefresh(String token);
    }
}
