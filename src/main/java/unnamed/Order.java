/*
 * A mutable record of an order's type, code, name, side, quantity and selection flag; two orders
 * are equal when their type and code match.
 */
package unnamed;

import java.util.Vector;

public final class Order {
	public byte type;
	public String code;
	public String name;
	public boolean selected;
	public int quantity;
	public byte side;

	public Order() {
		new Vector();
	}

	public final boolean equals(Object e) {
		if (!(e instanceof Order)) {
			return false;
		}
		Order data;
		return ((data = (Order) e).type == this.type)
				&& (data.code.compareTo(this.code) == 0);
	}
}
