/*
 * Gives a trade menu page three equal-width buttons in a row just below the title bar and sends
 * their clicks to other pages. createButtons fills the button fields that onButtonClick compares
 * against, so it has to run before clicks can match. release frees their skins and nulls the
 * fields. The first two buttons both open page 3, each with a TradeSession built from a different
 * byte code, and the third opens page 5 with no data.
 */
package unnamed;

import cn.brilaria.TradeController;
import cn.taltaro.TradeSession;

public class FormBase extends TradeMenuPage {
    protected FormComponent buyButton = null;
    protected FormComponent sellButton = null;
    protected FormComponent cancelButton = null;

    public final void createButtons() {
        int width = bounds.getWidth() / 3;
        int rowHeight = FormComponent.getRowHeight();
        int top = titleBarHeight + 2;
        buyButton = new FormComponent("买入", this);
        buyButton.setBounds(bounds.left,
                    top, width,
                    rowHeight);
        buyButton.setNormalColor(0xFFFFFF);
        addControl(buyButton);
        sellButton = new FormComponent("卖出", this);
        sellButton.setBounds(buyButton.getBounds().right + 1, top, width, rowHeight);
        sellButton.setNormalColor(0xFFFFFF);
        addControl(sellButton);
        cancelButton = new FormComponent("撤单", this);
        cancelButton.setBounds(sellButton.getBounds().right + 1, top, width,
                    rowHeight);
        cancelButton.setNormalColor(0xFFFFFF);
        addControl(cancelButton);
    }

    public void release() {
        // Parent state is released before the button skins; disposeButton skips null fields.
        super.release();
        disposeButton(buyButton);
        disposeButton(sellButton);
        disposeButton(cancelButton);
        buyButton = null;
        sellButton = null;
        cancelButton = null;
    }

    public void disposeButton(FormComponent kButton) {
        if (kButton != null) {
            kButton.releaseSkin();
        }
    }

    public void onButtonClick(ButtonItem button) {
        super.onButtonClick(button);
        if (buyButton != null && buyButton.equals(button)) {
            // The two sessions differ only in their leading byte, and page 3 receives the session
            // as its data.
            TradeSession session = new TradeSession((byte) 66, 0, 0);
            TradeController.getCanvas().showPage((short) 3, false, session);
        } else if (sellButton != null && sellButton.equals(button)) {
            TradeSession session = new TradeSession((byte) 83, 0, 0);
            TradeController.getCanvas().showPage((short) 3, false, session);
        } else if (cancelButton != null
                    && cancelButton.equals(button)) {
            TradeController.getCanvas().showPage((short) 5, false, null);
        }
    }
}
