/*
 * Holds a list's key numbers, a status byte, a Vector of entries and three fixed arrays of seven
 * codes, times and stamps.
 */
package app.stock;

import java.util.Vector;

final class ListState {

    int kind;
    int key;
    int version;
    int size;
    int total;
    byte status;
    Vector entries;
    int[] codes = new int[7];
    public long[] times = new long[7];
    long[] stamps = new long[7];

    public ListState(ChartScreen chart) {
        this.kind = 0;
        this.key = 0;
        this.version = 0;
        this.size = 0;
        this.total = 0;
        this.status = (byte) 0;
        this.entries = new Vector();
        // Zeroes codes 0 to 2 and stamps 0 to 3; other slots keep Java's zero defaults.
        int i = 0;
        while (i < 4) {
            if (i < 3) {
                this.codes[i] = 0;
            }
            this.stamps[i] = 0;
            i++;
        }
    }
}
