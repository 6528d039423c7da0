/*
 * Stand-in for JSR-75's javax.microedition.pim.Contact: one entry of the contact list.
 */
package javax.microedition.pim;

public interface Contact {
    int FORMATTED_NAME = 105;
    int TEL = 115;

    int countValues(int field);

    String getString(int field, int index);
}
