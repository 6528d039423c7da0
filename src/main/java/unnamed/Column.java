/*
 * Holds one table column's title, alignment code and width; minWidth keeps the constructor width
 * so widths can be reset.
 */
package unnamed;

final class Column {
    public int alignment;
    public int minWidth;
    public String title;
    public int width;
    public Column( String title, int alignment, int width ) {
        this.title = title;
        this.alignment = alignment;
        this.width = width;
        this.minWidth = width;
    }
}
