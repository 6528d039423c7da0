/*
 * Stand-in for the phone's SMS sending (JSR-120): MicroEmulator's Connector.open("sms://<number>")
 * makes this class, by the scheme's name. Nothing leaves the machine: each text message sent is
 * recorded with its address and text, in Connection.sent and as one line "address<TAB>text"
 * appended to the file -Dstandin.sms (else target/sms.log).
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    /** The messages sent, oldest first: {address, text} each. */
    public static final Vector<String[]> sent = new Vector<String[]>();

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("no message type " + type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String text = ((TextMessage) message).getPayloadText();
        sent.addElement(new String[] {message.getAddress(), text});
        File log = new File(System.getProperty("standin.sms", "target/sms.log")).getAbsoluteFile();
        log.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(log, true), "UTF-8")) {
            out.write(message.getAddress() + "\t" + text + "\n");
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address, text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
