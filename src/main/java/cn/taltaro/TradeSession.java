/*
 * Holds a byte kind and an int index, fixed at construction and exposed through getters.
 */
package cn.taltaro;

public final class TradeSession {
    private byte kind = 66;
    private int index = 0;

    public TradeSession(byte kind, int index, int extra) {
        this.kind = kind;
        this.index = index;
    }

    public final byte getKind() {
        return this.kind;
    }

    public final int getIndex() {
        return this.index;
    }
}
