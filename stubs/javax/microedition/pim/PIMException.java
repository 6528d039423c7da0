/*
 * Stand-in for JSR-75's javax.microedition.pim.PIMException: a PIM list can't be had.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
