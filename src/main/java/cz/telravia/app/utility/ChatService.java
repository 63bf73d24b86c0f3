/*
 * Keeps two Socket.IO connections to a push server for the lifetime of a foreground service: one
 * on the notification namespace and one on the chat namespace, held in static fields.
 * onStartCommand takes a "profile_login" parcelable, opens whichever socket is missing, or rejoins
 * the chat room when the stored room hash has changed. Notification-socket messages are dispatched
 * by name into local broadcasts, activity launches, a call notification, or starting and stopping
 * AudioService. Chat-socket messages become MessageDetailModel objects that are broadcast locally
 * and may open ChatActivity. A screen-state receiver drops both sockets when the screen turns off
 * and reopens them when it turns on, using the profile kept from onStartCommand.
 */
package cz.telravia.app.utility;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.telravia.app.R;
import cz.telravia.app.activity.ChatActivity;
import cz.telravia.app.activity.IncomingCallActivity;
import cz.telravia.app.activity.IncomingCallOldActivity;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.activity.VedioCallActivity;
import cz.telravia.app.models.modelsFromApi.MessageDetailModel;
import cz.telravia.app.models.modelsFromApi.ProfileInMainScreen;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatService extends Service {
    /**
     * Used both to create the channel on Android O and later and to build every notification
     * posted by this service.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "telravia";
    private static final String NOTIFICATION_CHANNEL_NAME = "Tich\u00e1 Linka";
    /**
     * Socket for the notification namespace; null means closed. It is set in initSocket and nulled
     * in disconnectSocket, and being static it can be read from anywhere in the app.
     */
    public static Socket socket;
    /**
     * Socket for the chat namespace, with the same null-means-closed rule as socket.
     */
    public static Socket chatSocket;
    /**
     * Room hash that was last sent in an on_join on the chat socket; onStartCommand compares it
     * with the stored preference to decide whether to join again.
     */
    private String joinedChatHash;
    /**
     * Kept so the screen-on handler can reopen the sockets without a new start intent.
     */
    private ProfileInMainScreen mProfileInService;
    /**
     * Wall-clock milliseconds of the latest chat-socket connect, updated on every connect and
     * reconnect.
     */
    public static long lastChatSocketReconnect;
    public static Intent serviceIntent;

    /**
     * Read only by video_start: 0 sends a video_start broadcast, 2 shows the call notification,
     * and any other value does nothing.
     */
    public int mState = 0;



    @Override
    public void onCreate() {
        super.onCreate();

        // Tapping the notification opens MainActivity; SINGLE_TOP reuses it when it is already on
        // top instead of stacking a copy.
        Intent intentClick = new Intent(getApplicationContext(), MainActivity.class);
        intentClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentClick.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

        // Both PendingIntents use request code 0, but the "dismiss" action makes this intent
        // unequal to intentClick, so they stay separate and FLAG_UPDATE_CURRENT does not merge
        // them.
        Intent closeIntent = new Intent(getApplicationContext(), MainActivity.class);
        closeIntent.setAction("dismiss");
        PendingIntent closepi = PendingIntent.getActivity(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later require the channel before a notification can be posted on it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Notification.Builder.setColor exists only from Lollipop on, so the older branch builds
        // the same notification without a color.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            startForeground(Constants.NOTIFICATION_SERVICE_NO_ACTIVE,
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.ticha_linka))
                            .setContentText(getString(R.string.services_connected, getString(R.string.ticha_linka)))
                            .setContentIntent(pi)
                            .addAction(R.mipmap.ic_close_white_24dp, getString(R.string.close_service, getString(R.string.ticha_linka)), closepi)
                            .build());
        } else {
            startForeground(Constants.NOTIFICATION_SERVICE_NO_ACTIVE,
                    builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.ticha_linka))
                            .setContentText(getString(R.string.services_connected, getString(R.string.ticha_linka)))
                            .setContentIntent(pi)
                            .addAction(R.mipmap.ic_close_white_24dp, getString(R.string.close_service, getString(R.string.ticha_linka)), closepi)
                            .build());
        }


        // Screen on and off are delivered only to receivers registered at runtime, so the receiver
        // is registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStateReceiver, filter);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, so nothing happens unless the extras
        // carry a "profile_login" profile.
        if(intent != null && intent.getExtras() != null) {
            if(intent.getExtras().getParcelable("profile_login") != null) {
                mProfileInService = intent.getExtras().getParcelable("profile_login");
                if (mProfileInService != null) {
                    // Sockets are created only when null, so repeated start commands do not open
                    // duplicate connections.
                    if (socket == null) {
                        initSocket(mProfileInService);
                    }
                    if (chatSocket == null) {
                        initChatSocket();
                    } else {
                        // For an existing chat socket, a join is sent only when the stored hash
                        // changed, e.g. joined "A" with the preference now "B" sends on_join for
                        // "B". A newly created socket joins from its connect handler instead.
                        if (joinedChatHash == null || !joinedChatHash.equals(Preferences.getStringValue("chat_room_hash"))) {
                            joinChatSocket();
                        }
                    }
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The notification is removed and the sockets are closed before the receiver is
        // unregistered, since the receiver could otherwise reopen them.
        stopForeground(true);
        disconnectSocket();
        unregisterReceiver(mScreenStateReceiver);
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    /**
     * Both sockets are disconnected and then nulled, so that onStartCommand and the screen-on
     * handler will build fresh ones.
     */
    private void disconnectSocket() {
        try {
            socket.disconnect();
            chatSocket.disconnect();
            socket = null;
            chatSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Join payload for the notification socket: the profile's user id and the fixed room "client".
     * Any failure is printed and null is returned.
     */
    JSONObject getJSON(ProfileInMainScreen profile) {
        try {
            JSONObject json = new JSONObject();
            json.put("user", profile.getUser().getId());
            json.put("room_id", "client");
            return json;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the socket on the "/notification" namespace, attaches the listeners, then connects.
     * The listeners run off the main thread.
     */
    void initSocket(final ProfileInMainScreen profile) {
        try {
            // -Dtelravia.push=http://host:port points both sockets at another push server (e.g. stubs/server)
            socket = IO.socket(System.getProperty("telravia.push", "https://push.service.example") + "/notification");
            // Connect fires on every reconnect too, so the join is re-sent after each dropped
            // connection.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("on connect", "event");
                    socket.emit("on_join", getJSON(profile));
                }
            }).on("event", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("events", "event " + args);
                }
            }).on("message",new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Each message is a JSONObject with a "name" and usually a "data" object. A
                    // missing field throws JSONException, which abandons only that one message.
                    JSONObject jMessage = (JSONObject) args[0];

                    try {
                        String messageName = jMessage.getString("name");
                        Log.e("events", "message " + messageName);
                        Intent intent;
                        switch (messageName) {
                            case "request_close":
                                JSONObject requestCloseData = jMessage.getJSONObject("data");
                                int requestCloseId = requestCloseData.getInt("request_id");
                                // setAction replaces the action given to the constructor, so
                                // receivers see "request_close", not "my-event".
                                intent = new Intent("my-event");
                                intent.setAction("request_close");
                                intent.putExtra("request_id", requestCloseId);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                break;

                            // CHAT START
                            case "chat_start":
                                // chat_start is ignored while the stored profile id is 0.
                                int profileId = Preferences.getPrefInstance(getApplicationContext()).getProfileId();
                                if (profileId != 0) {
                                    final JSONObject dataMessage = jMessage.getJSONObject("data");
                                    Intent intentChatStart = new Intent(getApplicationContext(), ChatActivity.class);
                                    int request_id = dataMessage.getInt("request_id");
                                    Log.e("request_id", "request_id " + request_id);

                                    // room_id is optional; without it, the ChatActivity extra is
                                    // null and no room join is sent.
                                    String room_id = null;
                                    if (dataMessage.has("room_id")) {
                                        room_id = dataMessage.getString("room_id");
                                        Log.e("room_id", "room_id " + room_id);
                                        intentChatStart.putExtra("room_id", room_id);
                                        try {
                                            JSONObject msgObj = new JSONObject();
                                            msgObj.put("user", profileId);
                                            msgObj.put("room_id", room_id);
                                            // Joins the announced room on the chat socket using
                                            // the same on_join event the notification socket uses.
                                            // The field is read once: the screen turning off on the
                                            // main thread may null it meanwhile.
                                            Socket chat = ChatService.chatSocket;
                                            if (chat != null) chat.emit("on_join", msgObj);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    ActivityManager manager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                                    // The top activity of the front task decides how the chat is
                                    // opened. With no task of the app open, none of its screens is
                                    // on top.
                                    List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
                                    // An empty class name matches none of the activity names
                                    // below, so the chat opens as if some other screen were on
                                    // top.
                                    ComponentName componentInfo = runningTaskInfo.isEmpty() ? new ComponentName(getApplication(), "") : runningTaskInfo.get(0).topActivity;

                                    // When ChatActivity is not on top, the chat opens in a new
                                    // task. with_video is true only when VedioCallActivity is on
                                    // top, and MainActivity on top sets its static sVideoChatStart
                                    // flag.
                                    if (!componentInfo.getClassName().equals(ChatActivity.class.getName())) {
                                        if (componentInfo.getClassName().equals(MainActivity.class.getName())) {
                                            MainActivity.sVideoChatStart = true;
                                        }
                                        intentChatStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intentChatStart.putExtra("request_id", request_id);
                                        intentChatStart.putExtra("room_id", room_id);
                                        intentChatStart.putExtra("with_video", componentInfo.getClassName().equals(VedioCallActivity.class.getName()));
                                        intentChatStart.setAction("chat_start");
                                        getApplication().startActivity(intentChatStart);
                                    } else {
                                        // Here ChatActivity is already on top; CLEAR_TOP is added
                                        // and no with_video extra is sent.
                                        intentChatStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                                        intentChatStart.putExtra("request_id", request_id);
                                        intentChatStart.putExtra("room_id", room_id);
                                        intentChatStart.setAction("chat_start");
                                        getApplication().startActivity(intentChatStart);
                                    }
                                }
                                break;


                            // VIDEO START
                            case "video_start":
                                JSONObject video = jMessage.getJSONObject("data");

                                // The request id is stored as "video_client_id"; video_stop clears
                                // it again.
                                String request_id = video.getString("request_id");
                                Preferences.getPrefInstance(getApplicationContext()).setclientId("video_client_id", request_id);

                                if (mState == 0) {
                                    intent = new Intent();
                                    intent.setAction("video_start");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                } else if (mState == 2) {
                                    intent = new Intent(getApplicationContext(), IncomingCallOldActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    showVedioNotification(intent);
                                }
                                break;


                            // VIDEO STOP
                            case "video_stop":
                                // Cancels id 0, the id that showVedioNotification posts under, so
                                // a pending call notification disappears.
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel(0);
                                Preferences.getPrefInstance(getApplicationContext()).setclientId("video_client_id", null);
                                intent = new Intent();
                                intent.setAction("video_stop");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                break;


                            //INCOMING / CALL_COMPLETED
                            case "call_incoming":
                            case "call_completed":
                                // Both names need twilio_address and twilio_hash; if either is
                                // missing the message is dropped, even for call_completed, which
                                // uses only the hash.
                                JSONObject dataCall = jMessage.getJSONObject("data");
                                String twilioAddress = dataCall.getString("twilio_address");
                                String twilioHash = dataCall.getString("twilio_hash");
                                // call_incoming opens the incoming-call screen, while
                                // call_completed only broadcasts the hash to whichever screen is
                                // listening.
                                if ("call_incoming".equals(messageName)) {
                                    Intent incomingCallIntent = IncomingCallActivity.newIntent(getApplicationContext(), twilioAddress, twilioHash);
                                    incomingCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(incomingCallIntent);
                                } else if ("call_completed".equals(messageName)) {
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("call_completed").putExtra("twilio_hash", twilioHash));
                                }

                                break;
                            case "audio_start":
                                JSONObject audioData = jMessage.getJSONObject("data");
                                String hash = audioData.getString("hash");
                                String token = audioData.getString("token");
                                String iceServers = audioData.getString("ice_servers");
                                // AudioService takes over from here and asks the user to accept
                                // the call.
                                Intent audioIntent = AudioService.newIntent(getApplicationContext(), hash, token, iceServers);
                                startService(audioIntent);
                                break;
                            case "audio_stop":
                                intent = AudioService.newIntent(getApplicationContext());
                                // Stopping the service runs AudioService.onDestroy, which hangs up
                                // and restores the audio settings.
                                stopService(intent);
                                break;
                            case "file_upload":
                                JSONObject fileUploadData = jMessage.getJSONObject("data");
                                // Only the request id is forwarded, so listeners can react to the
                                // upload for that request.
                                LocalBroadcastManager.getInstance(ChatService.this.getApplicationContext()).sendBroadcast(new Intent("file_upload").putExtra("request_id", fileUploadData.getInt("request_id")));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            socket.connect();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Zobrazeni Notifikace na Vedio Call
     * @param intent Intent
     */
    private void showVedioNotification(Intent intent){
        // Request code 0 with FLAG_ONE_SHOT lets the tap fire once. Posting under id 0 replaces
        // any earlier call notification, and auto-cancel removes it on tap.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            builder = new Notification.Builder(this,NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.ticha_linka))
                .setContentText(getString(R.string.operator_calling))
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pIntent);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());
    }

    /**
     * Only screen on and off are registered, so any action other than off is treated as screen on.
     * Sockets are reopened only once a profile has arrived through onStartCommand.
     */
    private BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                disconnectSocket();
            } else {
                if (mProfileInService != null){
                    if(ChatService.socket == null){
                        initSocket(mProfileInService);
                    }
                    if(ChatService.chatSocket == null){
                        initChatSocket();
                    }
                }
            }
        }
    };

    /**
     * Builds the socket on the "/chat" namespace. Only URISyntaxException is caught here.
     */
    public void initChatSocket() {
        try {
            chatSocket = IO.socket(System.getProperty("telravia.push", "https://push.service.example") + "/chat");
            chatSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("on connect", "chat event");
                    // Each connect, including reconnects, records the time and re-sends the join
                    // for the stored room.
                    lastChatSocketReconnect = System.currentTimeMillis();
                    joinChatSocket();
                }
            }).on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject jMessage = (JSONObject) args[0];
                    try {
                        String messageName = jMessage.getString("name");
                        Log.e("chat events", messageName);

                        Intent intent;
                        switch (messageName) {
                            // These replies are received but need no handling.
                            case "join":
                            case "get_users":
                                break;
                            // A live chat message: id is optional, while room_id, user, message,
                            // confirmed and created are all required.
                            case "message":
                                ActivityManager manager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
                                // With no task of the app open, none of its screens is on top.
                                ComponentName componentInfo = runningTaskInfo.isEmpty() ? new ComponentName(getApplication(), "") : runningTaskInfo.get(0).topActivity;

                                final JSONObject dataMessage = jMessage.getJSONObject("data");

                                MessageDetailModel messageDetailModel = new MessageDetailModel();
                                if (dataMessage.has("id")) {
                                    messageDetailModel.setId(dataMessage.getInt("id"));
                                }
                                String room_id = dataMessage.getString("room_id");
                                messageDetailModel.setRoomId(room_id);
                                int userId = dataMessage.getInt("user");
                                Log.e("server user is", String.valueOf(userId));
                                messageDetailModel.setUserId(userId);
                                messageDetailModel.setMessage(dataMessage.getString("message"));
                                messageDetailModel.setConfirmed(dataMessage.getBoolean("confirmed"));
                                messageDetailModel.setCreated(dataMessage.getLong("created"));


                                // ChatActivity is opened only when it is not already on top. The
                                // broadcast below is sent in every case, so an open chat screen
                                // can show the message.
                                if (!componentInfo.getClassName().equals(ChatActivity.class.getName())) {
                                    if (componentInfo.getClassName().equals(MainActivity.class.getName())) {
                                        MainActivity.sVideoChatStart = true;
                                    }
                                    Intent intentChatStart = new Intent(getApplicationContext(), ChatActivity.class);
                                    intentChatStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intentChatStart.putExtra("room_id", dataMessage.getString("room_id"));
                                    intentChatStart.putExtra("message", messageDetailModel);
                                    intentChatStart.putExtra("with_video", componentInfo.getClassName().equals(VedioCallActivity.class.getName()));
                                    intentChatStart.setAction("chat_start");
                                    getApplication().startActivity(intentChatStart);
                                }
                                intent = new Intent();
                                intent.setAction("message");
                                intent.putExtra("message", messageDetailModel);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                break;
                            case "get_messages_history":
                                JSONObject messageHistory = jMessage.getJSONObject("data");
                                JSONArray messagesList = messageHistory.getJSONArray("messages_list");
                                ArrayList<MessageDetailModel> messageDetailModels = new ArrayList<>();
                                // Walks the list from the last element to the first, reversing it:
                                // [m1, m2, m3] is broadcast as [m3, m2, m1].
                                for (int i = messagesList.length() - 1; i >= 0; i--) {
                                    JSONObject messageDetail = messagesList.getJSONObject(i);
                                    MessageDetailModel item = new MessageDetailModel();
                                    item.setId(messageDetail.getInt("id"));
                                    item.setRoomId(messageDetail.getString("room_id"));
                                    int uId = messageDetail.getInt("user");
                                    Log.e("server user is", String.valueOf(uId));
                                    item.setUserId(uId);
                                    item.setMessage(messageDetail.getString("message"));
                                    item.setConfirmed(messageDetail.getBoolean("confirmed"));
                                    item.setCreated(messageDetail.getLong("created"));
                                    messageDetailModels.add(item);
                                }
                                intent = new Intent();
                                intent.setAction("get_messages_history");
                                intent.putExtra("get_messages_history", messageDetailModels);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            chatSocket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the room whose hash is stored under "chat_room_hash". It needs mProfileInService to be
     * set, and it records joinedChatHash before emitting so the comparison in onStartCommand sees
     * the new room.
     */
    private void joinChatSocket() {
        try {
            JSONObject msgObj = new JSONObject();
            msgObj.put("user", mProfileInService.getUser().getId());
            msgObj.put("room_id", Preferences.getStringValue("chat_room_hash"));
            joinedChatHash = Preferences.getStringValue("chat_room_hash");
            chatSocket.emit("on_join", msgObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
