/*
 * Billing stand-in for the carrier's SMS payment library com.SmsConnector (not served by any
 * registry). It answers unpaid: every send is refused with an IOException, and nothing can
 * switch that.
 */
package com;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsConnector {
    private static MIDlet midlet;

    public static void setMidlet(MIDlet m) {
        midlet = m;
    }

    public static void send(MessageConnection conn, TextMessage msg) throws IOException {
        System.out.println("SmsConnector: SMS \"" + msg.getPayloadText() + "\" to " + msg.getAddress()
                + " refused: unpaid (billing stand-in)");
        throw new IOException("SMS billing refused: unpaid");
    }
}
