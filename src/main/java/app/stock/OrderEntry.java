/*
 * A final ListItem subtype whose constructor passes all five arguments unchanged to ListItem.
 */
package app.stock;

final class OrderEntry extends ListItem {
	OrderEntry(short price, int quantity, long time, int side, String remark) {
		super(price, quantity, time, side, remark);
	}
}
