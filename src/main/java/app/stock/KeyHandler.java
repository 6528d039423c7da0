/*
 * Declares a key callback that reports whether it handled the code, plus a refresh hook.
 */
package app.stock;

interface KeyHandler {
    boolean handleKey(int code);
    void refresh();
}
