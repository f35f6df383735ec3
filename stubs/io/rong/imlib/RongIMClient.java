// Stand-in for the RongCloud IM SDK (io.rong, not served by any registry): there is no IM server;
// a caller hands messages to receive(), which passes them to the registered listener while connected.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
    private static RongIMClient instance;
    private static OnReceiveMessageListener listener;
    /**
     * Starts connected with no connect call; the SDK's client must connect with a token first.
     */
    private boolean connected = true;

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    // A connected client; a new one once the last was disconnected.
    public static synchronized RongIMClient getInstance() {
        if (instance == null || !instance.connected) {
            instance = new RongIMClient();
        }
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener l) {
        listener = l;
    }

    // Delivers a message with `left` more to come; false when disconnected or nobody listens.
    public boolean receive(Message message, int left) {
        OnReceiveMessageListener l = listener;
        return connected && l != null && l.onReceived(message, left);
    }

    public void disconnect() {
        connected = false;
    }
}
