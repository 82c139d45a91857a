/*
 * Stand-in for JSR-120 javax.wireless.messaging.Message, which no registry serves
 * (MicroEmulator's jar lacks it). Only the members the game calls.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);

    String getAddress();
}
