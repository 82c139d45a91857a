/*
 * Stand-in for MicroEmulator's "sms" protocol (microemu-jsr-120 is not served by any registry).
 * The emulator looks a protocol up as org.microemu.cldc.<protocol>.Connection, so with this class
 * Connector.open("sms://...") hands the game a MessageConnection. It only builds messages:
 * sending is the carrier's part (com.SmsConnector).
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection conn = new Connection();
        conn.address = name;
        return conn;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text msg = new Text();
        msg.setAddress(address);
        return msg;
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        private String address;
        private String text;

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
