package app.stock;

import java.util.Vector;

final class ListState {

    int top;
    int level;
    int rowCount;
    int checksum;
    int total;
    byte state;
    Vector items;
    int[] ids = new int[7];
    public long[] timestamps = new long[7];
    long[] previousTimestamps = new long[7];

    public ListState(ChartScreen chart) {
        this.top = 0;
        this.level = 0;
        this.rowCount = 0;
        this.checksum = 0;
        this.total = 0;
        this.state = (byte) 0;
        this.items = new Vector();
        int i = 0;
        while (i < 4) {
            if (i < 3) {
                this.ids[i] = 0;
            }
            this.previousTimestamps[i] = 0;
            i++;
        }
    }
}
