/*
 * Stand-in for JSR-75's javax.microedition.pim.ContactList: the phone's contact list.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
