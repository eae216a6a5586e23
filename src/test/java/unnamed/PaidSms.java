package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Test-only billing: answers the game's Connector.open("sms://...") with a connection that accepts
 * every message, so a purchase is paid. Without it MicroEmulator has no sms and every purchase is unpaid.
 */
final class PaidSms extends ConnectorAdapter {

    /** Texts of the messages sent while paid. */
    static final List<String> sent = new ArrayList<String>();

    static void on() {
        sent.clear();
        GameHarness.setConnectionHandler("sms", new PaidSms());
    }

    static void off() {
        GameHarness.setConnectionHandler("sms", null);
    }

    public Connection open(String name, int mode, boolean timeouts) {
        return new MessageConnection() {
            public Message newMessage(String type) {
                return new TextMessage() {
                    String text;

                    public void setPayloadText(String data) {
                        text = data;
                    }

                    public String toString() {
                        return text;
                    }
                };
            }

            public void send(Message msg) {
                sent.add(msg.toString());
            }

            public void close() {
            }
        };
    }
}
