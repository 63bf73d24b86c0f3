package cz.telravia.app;

import android.app.Application;

import cz.telravia.app.activity.ChatActivity;
import cz.telravia.app.activity.VedioCallActivity;

/**
 * The application: whether MainActivity is in the foreground, and the chat and video screens
 * that are open, so the push events can close them.
 */
public class AppTelraVia extends Application {

    private static boolean sActivityVisible;
    private VedioCallActivity mVideoActivity;
    private ChatActivity mChatActivity;

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    public static void activityResumed() {
        sActivityVisible = true;
    }

    public static void activityPaused() {
        sActivityVisible = false;
    }

    public VedioCallActivity getmVideoActivity() {
        return mVideoActivity;
    }

    /**
     * The current activity tracked here is the video call screen (null when none is open).
     */
    public void setmVideoActivity(VedioCallActivity videoActivity) {
        mVideoActivity = videoActivity;
    }

    public ChatActivity getmChatActivity() {
        return mChatActivity;
    }

    public void setmChatActivity(ChatActivity chatActivity) {
        mChatActivity = chatActivity;
    }
}
