package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * A background thread polls every 100 ms for a queued message. Callers set address and text, then
 * set pending to true.
 */
public final class SmsSender implements Runnable, MessageListener {

    // Connection to phone
    public MessageConnection connection;
    // Recipient and message
    public String address = "", text = "";
    // Update thread
    public boolean running = true;
    public Thread worker = null;
    public boolean pending = false;
    
    public SmsSender() {
        // Start update thread
        worker = new Thread(this);
        worker.start();
    }

    // Main thread loop
    public final void run() {
        // Clearing running stops the thread within about one sleep period. A message still pending
        // at that point is never sent.
        while (running) {
            // Check for messages
            synchronized (this) {
                // The send runs while holding this object's lock. A caller that synchronizes on
                // the sender to queue the next message waits until the current send ends.
                if (pending) {
                    // Open connection
                    openConnection();
                    // Send message
                    sendText(address, text);
                    // Done
                    pending = false;
                }
            }
            // Sleep
            try { Thread.sleep(100); } catch (InterruptedException e) {}
        }
    }

    // Open connection with listener
    private void openConnection() {
        try {
            // A new listening connection on port 7500 is opened for every message.
            connection = (MessageConnection) Connector.open("sms://:7500");
            connection.setMessageListener(this);
        } catch (Exception e) {}
    }
    
    // Send text message to the specified recipient
    private void sendText(String recipient, String msg) {
        // Failures while opening or sending are swallowed. pending is still cleared, so a failed
        // message is dropped without a retry.
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE, "sms://" + recipient + ":7500");
            message.setPayloadText(msg);
            connection.send(message);
        } catch (Exception e) {}
    }

    // Incoming message handler
    public final void notifyIncomingMessage(MessageConnection comore) { }
}
