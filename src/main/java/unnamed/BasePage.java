/*
 * Adds a row of three equal-width buttons under the title bar of a trade menu page and opens
 * another page when one is pressed. setData keeps the text of a TextHolder as pageKind and ignores
 * any other object. createButtons fills the button fields that onButtonClick compares against, and
 * onButtonClick skips any field still null. The first two buttons both open page 11, with a holder
 * of "stock" or "bank", and the third opens page 12 with no data.
 */
package unnamed;

import cn.brilaria.TradeController;
import cn.taltaro.TextHolder;

public class BasePage extends TradeMenuPage {
    protected FormComponent securityTransferButton = null;
    protected FormComponent bankTransferButton2 = null;
    protected FormComponent recordButton2 = null;
    protected String pageKind = "";

    public final void setData(Object object) {
        if (object instanceof TextHolder) {
            pageKind = ((TextHolder) object).text;
        }
    }

    public final void createButtons() {
        // Each button gets a third of the width, with a 1-pixel gap between them. On a 240-pixel
        // screen the buttons span 0–80, 81–161 and 162–242.
        int width = bounds.getWidth() / 3;
        int rowHeight = FormComponent.getRowHeight();
        int top = titleBarHeight + 2;
        securityTransferButton = new FormComponent("转证券",
                    this);
        securityTransferButton.setBounds(bounds.left,
                    top, width, rowHeight);
        securityTransferButton.setNormalColor(0xFFFFFF);
        addControl(securityTransferButton);
        bankTransferButton2 = new FormComponent("转银行", this);
        bankTransferButton2.setBounds(
                    securityTransferButton.getBounds().right + 1, top,
                    width, rowHeight);
        bankTransferButton2.setNormalColor(0xFFFFFF);
        addControl(bankTransferButton2);
        recordButton2 = new FormComponent("转帐记录", this);
        recordButton2.setBounds(bankTransferButton2.getBounds().right + 1, top,
                    width, rowHeight);
        recordButton2.setNormalColor(0xFFFFFF);
        addControl(recordButton2);
    }

    public void release() {
        // The inherited state is released first, then each button's skin. The fields are then
        // cleared so later clicks match nothing.
        super.release();
        disposeButton(securityTransferButton);
        disposeButton(bankTransferButton2);
        disposeButton(recordButton2);
        securityTransferButton = null;
        bankTransferButton2 = null;
        recordButton2 = null;
    }

    public void disposeButton(FormComponent kButton) {
        if (kButton != null) {
            kButton.releaseSkin();
        }
    }

    public void onButtonClick(ButtonItem button) {
        super.onButtonClick(button);
        if (securityTransferButton != null
                    && securityTransferButton.equals(button)) {
            TextHolder stringHolder = new TextHolder(
                        "stock");
            TradeController.getCanvas().showPage((short) 11, false, stringHolder);
        } else if (bankTransferButton2 != null
                    && bankTransferButton2.equals(button)) {
            TextHolder stringHolder2 = new TextHolder(
                        "bank");
            TradeController.getCanvas().showPage((short) 11, false, stringHolder2);
        } else if (recordButton2 != null
                    && recordButton2.equals(button)) {
            TradeController.getCanvas().showPage((short) 12, false, null);
        }
    }
}
