/*
 * A mutable pair of integer x, y coordinates.
 */
package app.stock;

//点
final class Point {
    public int x = 0;
    public int y = 0;

    public Point() {
    }

    public Point(int paramInt1, int paramInt2) {
        this.x = paramInt1;
        this.y = paramInt2;
    }

    public final void set(int paramInt1, int paramInt2) {
        this.x = paramInt1;
        this.y = paramInt2;
    }
}
