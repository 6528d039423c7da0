package app.stock;

import java.util.Vector;

class ListItem {
	short price;
	int quantity;
	long time;
	int side;
	String remark;

	public Vector fills = null;
	public Vector notes = null;

	ListItem(short price, int quantity, long time, int side, String remark) {
		this.price = price;
		this.quantity = quantity;
		this.time = time;
		this.side = side;
		this.remark = remark;
	}
}
