// Stand-in for the Twilio Client voice SDK (not served): one call leg whose state moves from
// connecting to connected to disconnected, reported to its listener.
package com.twilio.client;

import android.os.Handler;
import android.os.Looper;

public class Connection {

    private enum State { CONNECTING, CONNECTED, DISCONNECTED }

    private final ConnectionListener mListener;
    private State mState = State.CONNECTING;

    Connection(ConnectionListener listener) {
        mListener = listener;
    }

    void start() {
        mListener.onConnecting(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A connection hung up while still connecting stays disconnected.
                if (mState == State.CONNECTING) {
                    mState = State.CONNECTED;
                    mListener.onConnected(Connection.this);
                }
            }
        });
    }

    void disconnect() {
        if (mState != State.DISCONNECTED) {
            mState = State.DISCONNECTED;
            mListener.onDisconnected(this);
        }
    }
}
