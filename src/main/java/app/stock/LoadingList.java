/*
 * A scrolling text list drawn from the row offset top, showing visibleRows entries of items
 * starting at scrollOffset. onNavigate and onSelect move the offset and keep it inside the list.
 * The rest of the class answers the Screen request protocol: getKind returns a fixed kind,
 * getState returns 0 once pendingLogin is set and a fixed code before that, and writeTo/readFrom
 * exchange a fixed-layout record.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class LoadingList extends Screen {
    private int top;
    /**
     * Number of rows painted at once; also the upper bound used when clamping scrollOffset.
     */
    private int visibleRows = 1;
    protected Vector items = new Vector();
    /**
     * Index of the first painted item; kept between 0 and items.size() - visibleRows by
     * onNavigate.
     */
    protected int scrollOffset = 0;
    protected boolean scrolling = false;

    public LoadingList(int paramInt, int paramInt2, short paramShort, String[] paramArrayOfString) {
        this.top = paramInt;
        this.visibleRows = paramInt2;
    }

    public final void paint(Graphics paramGraphics) {
        paramGraphics.setFont(ChartUtils.font);
        paramGraphics.setColor(ChartUtils.whiteColor);
        // A null list means data has not arrived, so a loading message is drawn instead of rows.
        if (this.items == null) {
            paramGraphics.drawString("下载数据中...", 0, ChartUtils.scaleB + this.top, 20);
            return;
        }
        int i = this.items.size();
        // Stops at whichever comes first, the window height or the end of the list; each row sits
        // barHeight below the one above.
        for (int j = 0; (j < this.visibleRows) && (j + this.scrollOffset < i); j++) {
            int k = Screen.barHeight * j + ChartUtils.scaleB + this.top;
            String str1 = (String) this.items.elementAt(this.scrollOffset + j);
            paramGraphics.drawString(str1, 0, k, 20);
        }
    }

    public final boolean onNavigate(int paramInt) {
        boolean bool = false;
        if (!this.scrolling) {
            bool = false;
        }
        // Scrolling up below 0 pins at 0, and scrolling down past the last full window restores
        // the old offset. Either way the key is reported as handled.
        if (paramInt == ChartUtils.codeMinus1) {
            this.scrollOffset -= 1;
            if (this.scrollOffset < 0) {
                this.scrolling = false;
                this.scrollOffset = 0;
            }
            bool = true;
        } else if (paramInt == ChartUtils.codeMinus2) {
            int i = this.scrollOffset;
            this.scrollOffset += 1;
            if (this.scrollOffset > this.items.size() - this.visibleRows) {
                this.scrollOffset = i;
                this.scrolling = false;
            }
            bool = true;
        }
        return bool;
    }

    /**
     * Jumps straight to a row index, without clamping, and marks the list as scrolling only when
     * the offset actually changes.
     */
    public final void onSelect(int paramInt) {
        if (this.scrollOffset != paramInt) {
            this.scrolling = true;
            this.scrollOffset = paramInt;
        }
    }

    public final void writeTo(DataOutputStream paramDataOutputStream) {
        try {
            this.loading = false;
            OrderEntry localOrderEntry = null;
            paramDataOutputStream.writeShort(localOrderEntry.price);
            paramDataOutputStream.writeInt(localOrderEntry.quantity);
            paramDataOutputStream.writeLong(localOrderEntry.time);
            paramDataOutputStream.writeInt(localOrderEntry.side);
            paramDataOutputStream.writeByte(0);
        } catch (Exception localException) {
        }
    }

    public final int getKind() {
        return 19;
    }

    public final short getState() {
        // A non-zero state means a request is still due; once pendingLogin is set by readFrom the
        // state drops to 0.
        return this.pendingLogin ? (short) 0 : (short) 1005;
    }

    public final boolean readFrom(DataInputStream paramDataInputStream, NetworkThread paramNetworkThread) {
        try {
            short s = paramDataInputStream.readShort();
            int i = paramDataInputStream.readInt();
            long l = paramDataInputStream.readLong();
            int j = paramDataInputStream.readInt();
            OrderEntry localOrderEntry = null;
            if ((localOrderEntry.price != s) || (localOrderEntry.quantity != i) || (localOrderEntry.time != l) || (localOrderEntry.side != j)) {
                return true;
            }
            int k;
            if (((k = paramDataInputStream.readByte()) & 0x80) == 0) {
                if (localOrderEntry.remark.length() == 0) {
                    localOrderEntry.remark = ChartUtils.readString(paramDataInputStream).trim();
                    ChartUtils.readString(paramDataInputStream).trim();
                }
                ChartUtils.readString(paramDataInputStream);
                if (paramDataInputStream.readInt() == 3) {
                    ChartUtils.readString(paramDataInputStream);
                }
                this.pendingLogin = true;
                return true;
            }
            this.loading = true;
            this.hint = ChartUtils.readString(paramDataInputStream);
            this.pendingLogin = true;
            return true;
        } catch (Exception localException) {
        }
        return true;
    }
}
