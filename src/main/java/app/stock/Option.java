/*
 * Pairs an integer code with a label; neither constructor sets them.
 */
package app.stock;

class Option {
   int code;
   String label;

   Option(MenuScreen2 owner) {
   }

   Option() {
   }
}
