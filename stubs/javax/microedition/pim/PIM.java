/*
 * Stand-in for JSR-75's javax.microedition.pim.PIM: the phone's contact list, read from a text
 * file, -Dstandin.contacts, else contacts.txt in the stand-ins' data folder (-Dstandin.data, else
 * stubs/data). Each line holds a name and a phone number, the number last; # starts a comment.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import server.StandIn;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("no list of type " + pimListType);
        }
        File file = new File(System.getProperty("standin.contacts",
                new File(StandIn.dataDir(), "contacts.txt").getPath()));
        final Vector contacts = new Vector();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int cut = Math.max(line.lastIndexOf(' '), line.lastIndexOf('\t'));
                contacts.addElement(new Card(line.substring(0, cut + 1).trim(), line.substring(cut + 1)));
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
        return new ContactList() {
            public Enumeration items() {
                return contacts.elements();
            }
        };
    }

    /** One contact of the file. */
    private static final class Card implements Contact {
        private final String name, tel;

        Card(String name, String tel) {
            this.name = name;
            this.tel = tel;
        }

        public int countValues(int field) {
            return field == FORMATTED_NAME || field == TEL ? 1 : 0;
        }

        public String getString(int field, int index) {
            if (field == FORMATTED_NAME) {
                return name;
            }
            if (field == TEL) {
                return tel;
            }
            throw new IllegalArgumentException("no field " + field);
        }
    }
}
