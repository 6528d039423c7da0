/*
 * Holds an id with a name and code.
 */
package app.stock;

final class Record {
    protected int id = 0;
    protected java.lang.String name;
    protected java.lang.String code;

    Record() {
    }
}
