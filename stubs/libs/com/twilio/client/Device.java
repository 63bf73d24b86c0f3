// Stand-in for the Twilio Client voice SDK (not served): a device that opens local connections
// and reports their lifecycle to the listeners, without any Twilio cloud behind it.
package com.twilio.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Device {

    private final DeviceListener mListener;
    private final List<Connection> mConnections = new ArrayList<>();
    private boolean mListening;

    /** No cloud checks the token here, so the device starts listening at once. */
    Device(DeviceListener listener) {
        mListener = listener;
        mListening = true;
        listener.onStartListening(this);
    }

    /**
     * Starts an outgoing connection: onConnecting now, onConnected once it is up. The parameters
     * would go to the Twilio application, which does not exist here.
     */
    public Connection connect(Map<String, String> parameters, ConnectionListener listener) {
        Connection connection = new Connection(listener);
        mConnections.add(connection);
        connection.start();
        return connection;
    }

    public void disconnectAll() {
        for (Connection connection : new ArrayList<>(mConnections)) {
            connection.disconnect();
        }
        mConnections.clear();
    }

    public void release() {
        disconnectAll();
        if (mListening) {
            mListening = false;
            mListener.onStopListening(this);
        }
    }
}
