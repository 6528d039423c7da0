/*
 * Stand-in for JSR-75's javax.microedition.pim.PIMList: a list opened by PIM.openPIMList.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;
}
