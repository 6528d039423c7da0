/*
 * Sends one text message on its own thread through the Wireless Messaging API, so the caller does
 * not wait for the send.
 */
package app.stock;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
    private String phone;
    private String text;

    /**
     * The prompt argument is not kept; only the number and body are stored.
     */
    public SmsSender(PromptScreen parent, String number, String body) {
        this.phone = number;
        this.text = body;
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            String url;
            connection = (MessageConnection) Connector.open(url = new StringBuffer().append("sms://").
                    append(this.phone).toString());
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setAddress(url);
            message.setPayloadText(this.text);
            connection.send(message);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
