// Stand-in for the Twilio Client voice SDK (not served): a voice device needs Twilio's cloud, which
// can't be had here, so this plain stand-in lets the app's connect / disconnect path run locally.
package com.twilio.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Twilio {

    private static boolean sInitialized;

    private Twilio() {
    }

    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    /** Reports back on the main thread, as the real SDK initializes asynchronously. */
    public static void initialize(Context context, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sInitialized = true;
                listener.onInitialized();
            }
        });
    }

    public static Device createDevice(String capabilityToken, DeviceListener listener) {
        if (!sInitialized) {
            throw new IllegalStateException("Twilio.initialize has not completed");
        }
        return new Device(listener);
    }

    public static void shutdown() {
        sInitialized = false;
    }
}
