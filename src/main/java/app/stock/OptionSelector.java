/*
 * A one-line picker that shows the selected option's label between two arrow triangles. Two keys
 * step through a copied list of int values, wrapping at both ends. setBounds must run before
 * paint, which derives arrow size and triangle positions from bounds. getSelectedValue returns the
 * value paired with the shown label.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

final class OptionSelector extends Widget {
	private int[] optionValues;
	private String[] optionLabels;
	private int selectedIndex;
	private int lastIndex;
	private Rect leftArrowBox = new Rect();
	private Rect rightArrowBox = new Rect();

	OptionSelector(int[] values, String[] labels) {
		optionValues = new int[values.length];
		optionLabels = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			optionValues[i] = values[i];
			optionLabels[i] = labels[i];
		}
		lastIndex = (selectedIndex = 0);
	}

	public final void setBounds(int left, int top, int right, int bottom) {
		// Arrow size equals the given height. The label box is inset by that size plus 2 on each
		// side and loses 2 at the bottom.
		int arrowSize = bottom - top;
		bounds.setBounds(left + arrowSize + 2, top, right - arrowSize - 2,
				bottom - 2);
		leftArrowBox.setBounds(2, top, 2 + arrowSize, top + arrowSize + 1);
		rightArrowBox.setBounds(right - 2 - arrowSize, top, right - 2, top
				+ arrowSize + 1);
	}

	public final boolean onKey(int key) {
		if ((key == Strings.codeMinus3) || (key == Strings.codeMinus4)) {
			// codeMinus3 steps back and codeMinus4 forward, wrapping: back from 0 goes to the last
			// index, and forward from the last goes to 0.
			if (key == Strings.codeMinus3) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = optionValues.length - 1;
				}
			} else {
				selectedIndex++;
				if (selectedIndex >= optionValues.length) {
					selectedIndex = 0;
				}
			}
			return true;
		}
		return false;
	}

	public final void paint(Graphics g) {
		super.paint(g);
		Strings.fillRectBox(g, bounds, lastIndex);
		int arrowSize = bounds.bottom - bounds.top - 1;
		int cy = bounds.top + 1;
		g.setColor(0);
		// Both triangles point outward, sitting 4 pixels outside the label box and half the box
		// height deep.
		g.fillTriangle(bounds.left - arrowSize / 2 - 4, cy + arrowSize / 2,
				bounds.left - 4, cy + 2, bounds.left - 4, cy + arrowSize - 2);
		g.fillTriangle(bounds.right + arrowSize / 2 + 4, cy + arrowSize / 2,
				bounds.right + 4, cy + 2, bounds.right + 4, cy + arrowSize - 2);
		if (!focused) {
			g.setColor(13948116);
			g.fillRect(bounds.left, bounds.top, bounds.right - bounds.left,
					bounds.bottom - bounds.top);
			Strings.drawRectOutlineRect(g, bounds, Strings.whiteColor);
		} else {
			g.setColor(Strings.whiteColor);
			g.fillRect(bounds.left, bounds.top, bounds.right - bounds.left,
					bounds.bottom - bounds.top);
			Strings.drawRectOutlineRect(g, bounds, 1170943);
		}
		// Anchor 17 (TOP|HCENTER) centres the label over the box's midpoint.
		Strings.drawText(g, optionLabels[selectedIndex], bounds.left
				+ (bounds.right - bounds.left) / 2, bounds.top + Strings.scaleB,
				17, 255, 0);
	}

	public final void setSelectedIndex(int index) {
		if ((index >= 0) && (index < optionValues.length)) {
			selectedIndex = index;
		}
	}

	public final int getSelectedValue() {
		// An out-of-range index, as with an empty list, yields 0.
		if ((selectedIndex >= 0) && (selectedIndex < optionValues.length)) {
			return optionValues[selectedIndex];
		}
		return 0;
	}
}
