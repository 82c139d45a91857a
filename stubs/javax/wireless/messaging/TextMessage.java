/*
 * Stand-in for JSR-120 javax.wireless.messaging.TextMessage (not served by any registry).
 * Only the members the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
