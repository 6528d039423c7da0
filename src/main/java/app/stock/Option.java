package app.stock;

final class Option {
   int code;
   String label;

   Option(MenuScreen2 owner) {
   }
}
