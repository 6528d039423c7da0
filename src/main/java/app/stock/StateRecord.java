/*
 * Plain holder of timing and position fields; the owner argument is unused.
 */
package app.stock;

final class StateRecord {
   long lastTime;
   long timeStamp;
   int start;
   byte flags;
   int index;
   int count;

   StateRecord(TickHistoryPage owner) {
   }
}
