/*
 * Stand-in for JSR-120 javax.wireless.messaging.MessageConnection (not served by any registry).
 * Only the members the game calls.
 */
package javax.wireless.messaging;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);
}
