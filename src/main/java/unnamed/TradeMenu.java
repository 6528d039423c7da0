/*
 * Adds three equal-width buttons in a row below the page's inherited visible value, and opens
 * pages 4, 6 or 7 when one is clicked. createButtons must run before clicks can match a button.
 * releaseComponents frees their skins and clears them, after which only the superclass handles
 * clicks.
 */
package unnamed;

import cn.brilaria.TradeController;

public class TradeMenu extends TradeMenuPage {
	protected ButtonItem fundsButton = null;
	protected ButtonItem holdingsButton = null;
	protected ButtonItem dealButton = null;

	public final void createButtons() {
		// Each button gets a third of the width, with integer division, so a width of 241 gives
		// 80. Each next button starts one pixel past the previous one's right edge.
		int i = Bounds.getWidth() / 3;
		int rowHeight = ButtonItem.getRowHeight();
		int top = visible + 2;

		this.fundsButton = new ButtonItem("资金", this);
		this.fundsButton.setBounds(Bounds.left, top, i, rowHeight);
		this.fundsButton.setNormalColor(0xffffff);
		addComponent(this.fundsButton);

		this.holdingsButton = new ButtonItem("持仓", this);
		this.holdingsButton.setBounds(this.fundsButton.getBounds().right + 1,
				top, i, rowHeight);
		this.holdingsButton.setNormalColor(0xffffff);
		addComponent(this.holdingsButton);

		this.dealButton = new ButtonItem("成交", this);
		this.dealButton.setBounds(this.holdingsButton.getBounds().right + 1,
				top, i, rowHeight);
		this.dealButton.setNormalColor(0xffffff);
		addComponent(this.dealButton);
	}

	public void releaseComponents() {
		super.releaseComponents();
		disposeButton(this.fundsButton);
		disposeButton(this.holdingsButton);
		disposeButton(this.dealButton);
		this.fundsButton = null;
		this.holdingsButton = null;
		this.dealButton = null;
	}

	/**
	 * Null is allowed, so releaseComponents can run even if createButtons never did.
	 */
	public void disposeButton(ButtonItem button) {
		if (button != null) {
			button.releaseSkin();
		}
	}

	public void onButtonClick(ButtonItem button) {
		// The superclass handles every click first, including clicks on these three buttons.
		super.onButtonClick(button);
		// The null checks avoid a NullPointerException after releaseComponents has cleared the
		// buttons.
		if ((this.fundsButton != null) && (this.fundsButton.equals(button))) {
			TradeController.getCanvas()
					.showPage((short) 4, false, null);
		} else if ((this.holdingsButton != null)
				&& (this.holdingsButton.equals(button))) {
			TradeController.getCanvas()
					.showPage((short) 6, false, null);
		} else if ((this.dealButton != null)
				&& (this.dealButton.equals(button)))
			TradeController.getCanvas()
					.showPage((short) 7, false, null);
	}
}
