/*
 * Stand-in for JSR-120's javax.wireless.messaging.Message: a message and its address.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
