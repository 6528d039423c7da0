/*
 * Drives a single stock order screen. It lays out an account list, code, price, quantity and quote
 * rows, fetches a quote and an available quantity whenever a six-character code is known, checks
 * the typed values and sends the order after a confirmation dialog. The side of the order is held
 * in orderType: the values 66 and 83 pick between two label sets, two available-quantity queries
 * and the opType of the final request. Data moves as a chain: a code change calls
 * refreshAccountIndex and then queryStockPrice; the QuoteResult reply fills the price and calls
 * submitOrder, whose reply fills availableField. The shared StockDatabase singleton supplies the
 * account lists, the selected account index and the exchange that every request goes through.
 */
package unnamed;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;
import cn.taltaro.TradeSession;
import java.util.Vector;

/**
 * Replies arrive in onResponse, dialog outcomes in onItemLoaded, onItemUpdated and onLoadFailed,
 * and field edits in onValueChanged and onEditCancelled. Every widget field stays null until
 * buildLayout runs, which is why handleEvent checks each one before use.
 */
public final class StockOrderForm extends FormBase implements ResultListener, TextEditListener, DataCallback {
    private Label2 codeLabel = null;
    private Label2 priceLabel = null;
    private Label2 availableLabel = null;
    private Label2 quantityLabel = null;
    private Label2 currentPriceLabel = null;
    private Label2 sellOneLabel = null;
    private Label2 sellOneVolumeLabel = null;
    private Label2 buyOneLabel = null;
    private Label2 buyOneVolumeLabel = null;

    private NumericInputField codeField = null;
    private NumericInputField nameField = null;
    private NumericInputField priceField = null;
    private NumericInputField currentPriceField = null;
    private NumericInputField quantityField = null;
    private NumericInputField availableField = null;
    private ButtonItem submitButton = null;
    private ButtonItem refreshButton = null;
    private ButtonItem backButton = null;
    private ListBox quoteList = null;
    private BaseScreen activeDialog = null;
    /**
     * Starts as 83, so the form shows the second label set until handleEvent supplies a kind. Only
     * 66 and 83 are tested anywhere here, and buildLayout treats every other value like 83.
     */
    private byte orderType = 83;
    /**
     * Six-character code used by submitOrder and by the confirmation text. handleEvent fills it by
     * left-padding a numeric index with zeros, and onValueChanged copies it from codeField once
     * six characters are typed.
     */
    private String stockCode = "";
    /**
     * These four texts hold the prefix-only defaults that resetFields restores; onResponse
     * replaces them with quote text before copying them into the four quote labels.
     */
    private String buyOneText = "\u4e70\u4e00:";
    private String buyOneVolumeText = "";
    private String sellOneText = "\u5356\u4e00:";
    private String sellOneVolumeText = "";
    /**
     * Position in the account list and in the pairs of StockDatabase.typeNames, where entry
     * accountIndex*2 is the market type byte. It defaults to 0 and is taken from
     * StockDatabase.selectedIndex in buildLayout when that value is not negative.
     */
    private int accountIndex;
    /**
     * Set to true by queryStockPrice and submitOrder and never reset in this class. As a result,
     * the else branches in onResponse apply only to replies that arrive before this form sends its
     * first request.
     */
    private boolean queryPending = false;

    /**
     * A null button is skipped, so releaseComponents can call this whether or not buildLayout has
     * created the buttons.
     */
    public final void releaseButton(ButtonItem button) {
        if (button != null) {
            button.releaseSkin();
        }
    }

    /**
     * Drops the widget references and releases the button skins. The null checks in handleEvent
     * and onButtonClick still hold afterwards, but methods that use the fields without checks,
     * such as resetFields, must not run once this has been called.
     */
    public final synchronized void releaseComponents() {
        this.codeLabel = null;
        this.priceLabel = null;
        this.availableLabel = null;
        this.quantityLabel = null;
        this.currentPriceLabel = null;
        this.sellOneLabel = null;
        this.sellOneLabel = null;
        this.sellOneVolumeLabel = null;
        this.sellOneVolumeLabel = null;

        this.codeField = null;
        this.nameField = null;
        this.availableField = null;
        this.quantityField = null;
        this.priceField = null;
        this.currentPriceField = null;

        this.releaseButton(this.submitButton);
        this.releaseButton(this.backButton);
        this.releaseButton(this.refreshButton);

        this.submitButton = null;
        this.backButton = null;
        this.refreshButton = null;
        this.activeDialog = null;
    }

    /**
     * Takes the TradeSession that describes what to open. A null argument does nothing, and any
     * other type throws ClassCastException at the cast.
     */
    public final void handleEvent(Object o) {
        TradeSession rInit = null;
        if ((rInit = (TradeSession) o) != null) {
            new StringBuffer("rInit.m_nStockID:").append(rInit.getIndex()).toString();
            // Only a positive index replaces stockCode. For example, index 1234 becomes "1234" and
            // the loop below pads it to "001234"; an index of 0 or less keeps the previous code.
            if (rInit.getIndex() > 0) {
                this.stockCode = "";
                this.stockCode = new StringBuffer(String.valueOf(this.stockCode)).append(rInit.getIndex()).toString();
                int nLen;
                // Prepends one zero per pass until the length reaches six; a string that is
                // already six or more characters is left as it is.
                for (nLen = this.stockCode.length(); nLen < 6; ++nLen) {
                    this.stockCode = new StringBuffer("0").append(this.stockCode).toString();
                }
            }
            // The stored kind picks the side. Only 66 and 83 change buttons and texts; any other
            // kind is stored but leaves the current texts untouched.
            this.orderType = rInit.getKind();
            if (this.orderType == 66) {
                if (this.buyButton != null) {
                    this.buyButton.setDirty(true);
                }
            } else if (this.orderType == 83) {
                if (this.sellButton != null) {
                    this.sellButton.setDirty(true);
                }
            }

            // The widgets exist only after buildLayout. Before layout, only orderType is kept
            // here, and buildLayout applies the matching texts itself. For the same reason, the
            // title is set only once the submit button exists.
            if (this.orderType == 66) {
                if (this.submitButton != null) {
                    this.setTitle("\u4e70\u5165\u59d4\u6258");
                }
                if (this.priceLabel != null) {
                    this.priceLabel.setText("\u4ef7\u683c");
                }
                if (this.availableLabel != null) {
                    this.availableLabel.setText("\u53ef\u4e70");
                }
                if (this.quantityLabel != null) {
                    this.quantityLabel.setText("\u6570\u91cf");
                }
                if (this.submitButton != null) {
                    this.submitButton.setText("\u4e70\u5165");
                }
            } else if (this.orderType == 83) {
                if (this.submitButton != null) {
                    this.setTitle("\u5356\u51fa\u59d4\u6258");
                }
                if (this.priceLabel != null) {
                    this.priceLabel.setText("\u4ef7\u683c");
                }
                if (this.availableLabel != null) {
                    this.availableLabel.setText("\u53ef\u5356");
                }
                if (this.quantityLabel != null) {
                    this.quantityLabel.setText("\u6570\u91cf");
                }
                if (this.submitButton != null) {
                    this.submitButton.setText("\u5356\u51fa");
                }
            }
            this.refreshView();
        }
    }

    /**
     * Runs after the base class has handled the click. Submit validates code, price and quantity
     * in that order and opens a confirmation dialog; back leaves the screen; refresh repeats the
     * account and quote lookups for a six-character code.
     */
    public final void onButtonClick(ButtonItem button) {
        super.onButtonClick(button);
        String priceText = null;
        if (this.submitButton != null && button.equals(this.submitButton)) {
            boolean validated = true;

            String tempStr = null;
            // codeField is limited to six characters in buildLayout, so this check passes only for
            // exactly six.
            String codeText = this.codeField.getText();
            // \u6821\u9a8c\u80a1\u7968\u4ee3\u7801
            if ((codeText == null) || codeText.length() < 6) {
                // Each failed check shows a dialog, moves focus to the field at fault and clears
                // validated. Later checks sit inside else branches, so only the first failure is
                // reported.
                TextUtil.showDialog(0, "\u8f93\u5165\u4e0d\u6b63\u786e", "\u8bf7\u6b63\u786e\u8f93\u5165\u80a1\u7968\u4ee3\u7801\u3002", this);
                this.setFocus(this.codeField);
                this.refreshView();
                validated = false;
            } else {
                // \u6821\u9a8c\u59d4\u6258\u4ef7\u683c
                priceText = this.priceField.getText();
                int priceShifted;
                // The price is turned into an integer count of thousandths so it can be compared
                // without floating point. An empty price counts as 0 and is rejected below.
                if (priceText == null || priceText.trim().length() == 0) {
                    priceShifted = 0;
                } else {
                    // the price is converted to thousandths of a unit
                    priceText = priceText.trim();
                    int firstDotPos = priceText.indexOf('.');
                    int lastDotPos = priceText.lastIndexOf('.');
                    int wholePart = 0;
                    int fracPart = 0;
                    // Without a dot, the whole text is a number of units: "12" gives 12000. Text
                    // that is not a number makes Integer.parseInt throw NumberFormatException,
                    // which is not caught in this method.
                    if ((firstDotPos == -1) && (lastDotPos == -1)) {
                        wholePart = Integer.parseInt(priceText) * 1000;
                        priceShifted = wholePart;
                    } else if (firstDotPos < 0 || firstDotPos != lastDotPos) {
                        priceShifted = 0;
                    } else {
                        // Splits at the single dot, and an empty side counts as 0. So ".5" gives
                        // 500 and "12." gives 12000.
                        tempStr = priceText.substring(0, firstDotPos);
                        String fracStr = priceText.substring(firstDotPos + 1);
                        if (tempStr.length() > 0) {
                            wholePart = Integer.parseInt(tempStr);
                        }
                        if (fracStr.length() > 0) {
                            fracPart = Integer.parseInt(fracStr);
                        }
                        priceShifted = wholePart * 1000;
                        if (fracStr != null) {
                            // The fraction is scaled by its digit count. "12.5" gives 12000 +
                            // 5*100 = 12500, and "12.05" gives 12000 + 5*10 = 12050. With four or
                            // more digits no case matches, so "0.1234" keeps only the whole part 0
                            // and is rejected.
                            switch (fracStr.length()) {
                                case 1:
                                    priceShifted += fracPart * 100;
                                    break;
                                case 2:
                                    priceShifted += fracPart * 10;
                                    break;
                                case 3:
                                    priceShifted += fracPart;
                                    break;
                            }
                        }
                    }
                }

                // Zero or a negative amount stops the order, and this includes every input above
                // that produces 0. The dialog text reuses the price label's current text.
                if (priceShifted <= 0) {
                    TextUtil.showDialog(0, "\u8f93\u5165\u4e0d\u6b63\u786e", new StringBuffer("\u8bf7\u8f93\u5165").append(this.priceLabel.getText()).append("\u3002").toString(), this);
                    this.setFocus(this.priceField);
                    this.refreshView();
                    validated = false;
                } else {
                    // \u6821\u9a8c\u59d4\u6258\u6570\u91cf
                    String qtyText = this.quantityField.getText();
                    // The quantity must parse to a positive integer. Order type 66 also requires a
                    // multiple of 100, so 150 is refused and 200 passes; type 83 accepts any
                    // positive count, such as 37.
                    if ((qtyText != null) && qtyText.length() > 0 && (Integer.parseInt(qtyText) > 0)) {
                        if (this.orderType == 66 && Integer.parseInt(qtyText) % 100 != 0) {
                            TextUtil.showDialog(0, "\u8f93\u5165\u4e0d\u6b63\u786e", "\u4e70\u5165\u8bf7\u8f93\u5165100\u7684\u6574\u6570\u500d\u3002", this);
                            this.setFocus(this.quantityField);
                            this.refreshView();
                            validated = false;
                        } else {
                            Integer.parseInt(qtyText);
                        }
                    } else {
                        TextUtil.showDialog(0, "\u8f93\u5165\u4e0d\u6b63\u786e", new StringBuffer("\u8bf7\u8f93\u5165").append(this.quantityLabel.getText()).append("\u3002").toString(), this);
                        this.setFocus(this.quantityField);
                        this.refreshView();
                        validated = false;
                    }
                }
            }

            // Only the confirmation dialog is built here; the order request itself is sent from
            // onItemLoaded when this dialog reports state 3.
            if (validated) {
                this.setFocus(this.quantityField);
                this.dialog = null;
                this.dialog = new PageDialog(this);
                this.dialog.setTitle("\u59d4\u6258\u786e\u8ba4");
                ((PageDialog) this.dialog).setOkCancelVisible(true);
                ((PageDialog) this.dialog).setButtonsEnabled(false, true);
                // Places the dialog over the middle half of the screen height with 10-pixel side
                // margins. For example, a 240x320 canvas gives x 10, y 80, width 220 and height
                // 160.
                this.dialog.layout(10, TradeCanvas.screenHeight / 4, TradeCanvas.screenWidth - 20, TradeCanvas.screenHeight / 2);

                tempStr = "";
                // The confirmation shows the price exactly as typed, not the thousandths used for
                // validation, and shows "0" if the field returns null.
                priceText = new StringBuffer(String.valueOf(tempStr)).append(this.priceField.getText() == null ? "0" : this.priceField.getText()).toString();

                String message;
                // Each line of the message is appended in turn: the side, the code with the name
                // in brackets when one is known, the price, the quantity and a closing question.
                message = " \u59d4\u6258\u7c7b\u578b: ";
                message = new StringBuffer(String.valueOf(message)).append(this.orderType == 66 ? "\u4e70\u5165" : this.orderType == 83 ? "\u5356\u51fa" : "").toString();
                message = new StringBuffer(String.valueOf(message)).append("\n").toString();
                message = new StringBuffer(String.valueOf(message)).append(" \u80a1\u7968\u4ee3\u7801: ").append(this.stockCode).append(this.nameField.getText() == null ? "" : new StringBuffer("[").append(this.nameField.getText()).append("]").toString()).toString();
                message = new StringBuffer(String.valueOf(message)).append("\n").toString();
                message = new StringBuffer(String.valueOf(message)).append(" \u59d4\u6258\u4ef7\u683c: ").append(priceText).append("\u5143").toString();
                message = new StringBuffer(String.valueOf(message)).append("\n").toString();
                message = new StringBuffer(String.valueOf(message)).append(" \u59d4\u6258\u6570\u91cf: ").append(this.quantityField.getText()).append("\u80a1").toString();
                message = new StringBuffer(String.valueOf(message)).append("\n\n").toString();
                message = new StringBuffer(String.valueOf(message)).append(" \u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u53d1\u9001\u672c\u6b21\u59d4\u6258\u8bf7\u6c42\uff1f").toString();

                ((PageDialog) this.dialog).setOkLabel(this.orderType == 66 ? "\u4e70\u5165" : "\u5356\u51fa");
                ((PageDialog) this.dialog).paintBackground();
                ((PageDialog) this.dialog).setText(message);
                ((PageDialog) this.dialog).setState(3);
                // Keeping the dialog in activeDialog lets onItemLoaded and onItemUpdated tell this
                // confirmation apart from other dialogs. parent is pointed at it as well.
                this.activeDialog = this.dialog;
                this.parent = this.dialog;
                this.refreshView();
            }
        } else if (this.backButton != null && button.equals(this.backButton)) {
            // Leaves this screen through the canvas's back navigation.
            TradeController.getCanvas().goBack(true);
        } else if (this.refreshButton != null && button.equals(this.refreshButton)
                && this.codeField.getText() != null
                && this.codeField.getText().length() == 6) {
            // Refresh runs only for exactly six characters in the code field, and it repeats the
            // lookups without clearing the current fields first.
            this.refreshAccountIndex(this.codeField.getText());
            this.queryStockPrice(this.codeField.getText());
        }
    }

    /**
     * Builds every widget row by row, each row lineH + 2 pixels below the previous one. It then
     * applies the side-specific texts and, if stockCode has six characters, starts the account and
     * quote lookups before handing over to the base layout.
     */
    protected final void buildLayout() {
        this.setHint("\u65b9\u5411\u952e\u79fb\u52a8\u7126\u70b9,\u5de6\u952e\u5220\u9664\u8f93\u5165,\u786e\u5b9a\u952e\u6e05\u9664\u8f93\u5165\u3002");

        this.createButtons();
        if (this.orderType == 66) {
            if (this.buyButton != null) {
                this.buyButton.setDirty(true);
            }
        } else if (this.orderType == 83) {
            if (this.sellButton != null) {
                this.sellButton.setDirty(true);
            }
        }

        // The first row starts below the title bar and one button height, plus a 5-pixel gap.
        int y = this.bounds.top + this.titleHeight + ButtonItem.preferredHeight() + 5;
        int labelW = this.font.stringWidth("\u80a1\u7968\u4ee3\u7801") + 10;
        int x0 = this.bounds.left;
        int lineH = this.font.getHeight() + 3;
        // This width comes from an eight-digit sample string. The code field uses it directly, and
        // the price and quantity fields copy the code field's width.
        int fieldW = this.font.stringWidth("60000000");

        Label2 quoteComboLabel = new Label2("\u80a1\u4e1c\u5e10\u53f7");
        quoteComboLabel.setBounds(x0, y, labelW, lineH);
        this.addComponent(quoteComboLabel);

        this.quoteList = new ListBox();
        this.quoteList.setBounds(quoteComboLabel.getBounds().right + 5, quoteComboLabel.getBounds().top, this.bounds.right - quoteComboLabel.getBounds().right - 10, lineH);

        String rawAddresses = StockDatabase.getInstance().address;
        Vector typeNames = StockDatabase.getInstance().typeNames;

        // typeNames holds pairs: even positions are a Byte market type and odd positions hold its
        // label. A size of 4 therefore yields two list rows, and an empty vector yields a single
        // blank row.
        if (typeNames.size() > 0) {
            for (int idx = 0; idx < typeNames.size() / 2; ++idx) {
                byte marketChar = (Byte) typeNames.elementAt(idx << 1);
                String addressValue = rawAddresses;
                String accountCode = "";
                // The address string is split again for every market type because entries are
                // removed from this copy below. An empty string gives no entries, so the account
                // code stays empty.
                Vector accountEntries = "".equals(addressValue) ? new Vector() : TextUtil.split(addressValue, ',');

                // keep only the entries whose last character is "2"
                for (int j = 0; j < accountEntries.size(); ++j) {
                    String entry = (String) accountEntries.elementAt(j);
                    String flagChar = entry.substring(entry.length() - 1);
                    String expectedFlag = new StringBuffer(String.valueOf(2)).toString();

                    // Removing the element at j shifts the next entry into position j, so j is
                    // stepped back to test that entry too. An empty entry would make substring
                    // throw StringIndexOutOfBoundsException.
                    if (!expectedFlag.equals(flagChar)) {
                        accountEntries.removeElementAt(j);
                        j--;
                    }
                }

                // Each remaining entry is split at ':' and must have at least three parts. When
                // the first character of the third part equals the market byte, the second part
                // becomes the account code. For an entry like a:123:X2, X is compared and 123 is
                // taken, and a later match overwrites an earlier one.
                for (int j = 0; j < accountEntries.size(); ++j) {
                    String entry = ((String) accountEntries.elementAt(j)).trim();
                    Vector entryParts = TextUtil.split(entry, ':');
                    char typeMatch = ((String) entryParts.elementAt(2)).charAt(0);
                    if (typeMatch == marketChar) {
                        accountCode = (String) entryParts.elementAt(1);
                    }
                }

                String typeLabel = (String) typeNames.elementAt((idx << 1) + 1);
                // The row text is the label followed directly by the matched account code, or the
                // label alone when no entry matched.
                this.quoteList.addItem(new StringBuffer(String.valueOf(typeLabel)).append(accountCode).toString());
            }

            // Restores the stored account. A negative stored value keeps the current accountIndex.
            if (StockDatabase.getInstance().selectedIndex >= 0) {
                this.accountIndex = StockDatabase.getInstance().selectedIndex;
            }
        } else {
            this.quoteList.addItem("      ");
        }

        this.addComponent(this.quoteList);

        int rowY1 = y + (lineH + 2);
        int codeW = this.font.stringWidth("\u4ee3\u7801") + 5;
        this.codeLabel = new Label2("\u4ee3\u7801");
        this.codeLabel.setBounds(x0, rowY1, codeW, lineH);
        this.addComponent(this.codeLabel);

        // A preset stockCode is shown in the field; otherwise the field is made editable.
        this.codeField = new NumericInputField(this);
        this.codeField.setBounds(this.codeLabel.getBounds().right + 1, rowY1, fieldW, lineH);
        this.codeField.setMaxLength(6);
        this.codeField.alignRight();
        if (this.stockCode != null && this.stockCode.length() > 0) {
            this.codeField.setText(this.stockCode);
        } else {
            this.codeField.setEditable(true);
        }
        this.addComponent(this.codeField);

        Label2 nameLabel = new Label2("\u540d\u79f0");
        nameLabel.setBounds(this.codeField.getBounds().right + 2, rowY1, codeW, lineH);
        this.addComponent(nameLabel);

        // Read-only field that is filled only from the name in a QuoteResult reply.
        this.nameField = new NumericInputField(this);
        this.nameField.setBounds(nameLabel.getBounds().right + 1, rowY1, this.quoteList.getBounds().right - nameLabel.getBounds().right - 1, lineH);
        this.nameField.alignRight();
        this.nameField.setReadOnly();
        this.nameField.setNormalColor(0xFFFF00);
        this.nameField.setText("");
        this.addComponent(this.nameField);

        int rowY2 = rowY1 + (lineH + 2);
        // The label texts start as null here and are filled in by the side-specific block near the
        // end of this method.
        this.priceLabel = new Label2(null);
        this.priceLabel.setBounds(x0, rowY2, codeW, lineH);
        this.addComponent(this.priceLabel);

        this.priceField = new NumericInputField(this);
        // The price field accepts up to ten characters, which onButtonClick parses into
        // thousandths.
        this.priceField.setBounds(this.priceLabel.getBounds().right + 1, rowY2, this.codeField.getBounds().getWidth(), lineH);
        this.priceField.enableDecimalMode();
        this.priceField.setMaxLength(10);
        this.priceField.alignRight();
        this.addComponent(this.priceField);

        this.currentPriceLabel = new Label2("\u73b0\u4ef7");
        this.currentPriceLabel.setBounds(this.priceField.getBounds().right + 2, rowY2, codeW, lineH);
        this.currentPriceLabel.setAlignment((short) 4);
        this.addComponent(this.currentPriceLabel);

        // Read-only field; onResponse writes the quote's values[0] into both this field and
        // priceField.
        this.currentPriceField = new NumericInputField(this);
        this.currentPriceField.setBounds(this.currentPriceLabel.getBounds().right + 1, rowY2, nameField.getBounds().getWidth(), lineH);
        this.currentPriceField.setMaxLength(10);
        this.currentPriceField.alignRight();
        this.currentPriceField.setReadOnly();
        this.addComponent(this.currentPriceField);

        int rowY3 = rowY2 + (lineH + 2);
        this.quantityLabel = new Label2(null);
        this.quantityLabel.setBounds(x0, rowY3, codeW, lineH);
        this.addComponent(this.quantityLabel);

        this.quantityField = new NumericInputField(this);
        this.quantityField.setBounds(this.quantityLabel.getBounds().right + 1, rowY3, this.codeField.getBounds().getWidth(), lineH);
        // A limit of nine digits keeps the largest quantity, 999999999, below the int maximum of
        // 2147483647, so Integer.parseInt in onButtonClick cannot overflow on length alone.
        this.quantityField.setMaxLength(9);
        this.quantityField.alignRight();
        this.quantityField.enableNumericMode();
        this.addComponent(this.quantityField);

        this.availableLabel = new Label2(null);
        this.availableLabel.setBounds(this.quantityField.getBounds().right + 2, rowY3, codeW, lineH);
        this.addComponent(this.availableLabel);

        // Read-only field that is filled from the AccountQueryPacket or TransferQueryPacket reply
        // in onResponse.
        this.availableField = new NumericInputField(this);
        this.availableField.setBounds(this.availableLabel.getBounds().right + 1, rowY3, this.nameField.getBounds().getWidth(), lineH);
        this.availableField.setReadOnly();
        this.availableField.alignRight();
        this.availableField.enableNumericMode();
        this.addComponent(this.availableField);

        int rowY4 = rowY3 + (lineH + 2);
        // Each of the four quote rows is sized from its initial prefix text; the longer text that
        // onResponse sets later keeps these same bounds.
        this.sellOneLabel = new Label2(this.sellOneText);
        this.sellOneLabel.setBounds(x0, rowY4, this.font.stringWidth(this.sellOneText), lineH);
        this.sellOneLabel.setAlignment((short) 1);
        this.addComponent(this.sellOneLabel);

        int rowY5 = rowY4 + (lineH + 2);
        this.sellOneVolumeLabel = new Label2(this.sellOneVolumeText);
        this.sellOneVolumeLabel.setBounds(x0, rowY5, this.font.stringWidth(this.sellOneText), lineH);
        this.sellOneVolumeLabel.setAlignment((short) 1);
        this.addComponent(this.sellOneVolumeLabel);

        int rowY6 = rowY5 + (lineH + 2);
        this.buyOneLabel = new Label2(this.buyOneText);
        this.buyOneLabel.setBounds(x0, rowY6, this.font.stringWidth(this.buyOneText), lineH);
        this.buyOneLabel.setAlignment((short) 1);
        this.addComponent(this.buyOneLabel);

        int rowY7 = rowY6 + (lineH + 2);
        this.buyOneVolumeLabel = new Label2(this.buyOneVolumeText);
        this.buyOneVolumeLabel.setBounds(x0, rowY7, this.font.stringWidth(this.buyOneText), lineH);
        this.buyOneVolumeLabel.setAlignment((short) 1);
        this.addComponent(this.buyOneVolumeLabel);

        // The button row sits above the soft-key and hint areas, with a 5-pixel gap.
        int buttonY = this.bounds.bottom - this.softKeyHeight - this.hintHeight - ButtonItem.preferredHeight() - 5;
        // Each button takes about a quarter of the width, but never less than the width of a
        // two-character label. On a 240-pixel form, buttonW is 237/4 = 59 and buttonX0 is (240 -
        // 177 - 2)/4 = 15, which places the buttons at x 15, 91 and 167.
        int buttonW = (this.bounds.getWidth() - 3) / 4;
        int buttonPadding = this.font.stringWidth("\u4e70\u5165");
        int buttonH = ButtonItem.preferredHeight();
        if (buttonW < buttonPadding) {
            buttonW = buttonPadding;
        }
        int buttonX0 = this.bounds.left + (this.bounds.getWidth() - buttonW * 3 - 2) / 4;

        this.submitButton = new ButtonItem(null, this);
        this.submitButton.setBounds(buttonX0, buttonY, buttonW, buttonH);
        this.submitButton.setNormalColor(0xFFFFFF);
        this.addComponent(this.submitButton);

        this.refreshButton = new ButtonItem("\u5237\u65b0", this);
        this.refreshButton.setBounds(this.submitButton.getBounds().right + 2 + buttonX0, buttonY, buttonW, buttonH);
        this.refreshButton.setNormalColor(0xFFFFFF);
        this.addComponent(this.refreshButton);

        this.backButton = new ButtonItem("\u8fd4\u56de", this);
        this.backButton.setNormalColor(0xFFFFFF);
        this.backButton.setBounds(this.refreshButton.getBounds().right + 2 + buttonX0, buttonY, buttonW, buttonH);
        this.addComponent(this.backButton);

        // Type 66 gets the first set of texts, and every other type gets the second set.
        if (this.orderType == 66) {
            this.setTitle("\u4e70\u5165\u59d4\u6258");
            this.priceLabel.setText("\u4ef7\u683c");
            this.availableLabel.setText("\u53ef\u4e70");
            this.quantityLabel.setText("\u6570\u91cf");
            this.submitButton.setText("\u4e70\u5165");
        } else {
            this.setTitle("\u5356\u51fa\u59d4\u6258");
            this.priceLabel.setText("\u4ef7\u683c");
            this.availableLabel.setText("\u53ef\u5356");
            this.quantityLabel.setText("\u6570\u91cf");
            this.submitButton.setText("\u5356\u51fa");
        }

        // A code passed in through handleEvent before layout triggers the lookups here, because
        // handleEvent only stores it when the widgets do not yet exist.
        if ((this.stockCode != null) && (this.stockCode.length() > 0) && this.stockCode.length() == 6) {
            this.refreshAccountIndex(this.stockCode);
            this.queryStockPrice(this.stockCode);
        }

        // The base layout runs after this form's own widgets exist, and entrustButton is marked
        // dirty only after that call.
        super.buildLayout();
        if (this.entrustButton != null) {
            this.entrustButton.setDirty(true);
        }
    }

    /**
     * For side 66, moving focus from the price field to the quantity field with a six-character
     * code asks again for the buyable quantity at the typed price, so the available field tracks
     * price edits.
     */
    protected final void onFocusChanged(UiComponent blurredComponent, UiComponent focusedComponent) {
        if (blurredComponent != null && blurredComponent.equals(this.priceField)
                && focusedComponent != null && focusedComponent.equals(this.quantityField)) {
            if (this.priceField.getText() != null
                    && this.codeField.getText() != null
                    && this.codeField.getText().length() == 6
                    && this.orderType == 66) {
                this.submitOrder(this.codeField.getText());
            }
        }
    }

    public final void onEditCancelled(NumericInputField inputField) {
        // An editable field is handed to the controller as a screen; otherwise the shared
        // textBgColor is opened and attached to the field.
        if (inputField.isEditable()) {
            TradeController.getInstance().showScreen(inputField);
            return;
        }
        textBgColor.open = true;
        textBgColor.attach(inputField);
    }

    public final void onValueChanged(NumericInputField inputField, String text, boolean confirmed) {
        if (inputField.equals(this.codeField)) {
            // The fields are cleared first so values from the previous code do not stay visible
            // while the quote is pending. The account index is refreshed before the query because
            // queryStockPrice passes accountIndex to fillOrderItem.
            if (text != null && text.length() == 6) {
                this.resetFields();
                this.refreshAccountIndex(text);
                this.stockCode = this.codeField.getText();
                this.queryStockPrice(text);
            } else if (text == null || text.equals("")) {
                this.resetFields();
                this.refreshView();
            }
        } else if (inputField.equals(this.priceField)) {
            // Only confirmed price edits on side 66 repeat the available-quantity query; edits to
            // other fields trigger nothing.
            if (this.priceField.getText() != null && this.codeField.getText() != null
                    && this.codeField.getText().length() == 6
                    && confirmed
                    && this.orderType == 66) {
                this.submitOrder(this.codeField.getText());
            }
        } else {
            inputField.equals(this.quantityField);
        }
    }

    /**
     * Aligns accountIndex and the list selection with the market of the given code. It returns
     * unchanged for a code shorter than six characters, an empty typeNames or a negative
     * accountIndex. accountIndex must also be below typeNames.size()/2, or elementAt throws.
     */
    private void refreshAccountIndex(String stockCode) {
        byte marketType = 0;
        if (stockCode == null || stockCode.length() < 6) {
            return;
        }

        StockDatabase db = StockDatabase.getInstance();
        marketType = db.getMarketType(stockCode);

        Vector typeNames = StockDatabase.getInstance().typeNames;
        if (typeNames == null || typeNames.size() <= 0) {
            return;
        }
        if (this.accountIndex < 0) {
            return;
        }

        int resolvedIndex;
        // The current account is kept if its type byte matches the code's market; otherwise the
        // database is asked for an index of that type.
        if (marketType == (Byte) typeNames.elementAt(this.accountIndex << 1)) {
            resolvedIndex = this.accountIndex;
        } else {
            resolvedIndex = StockDatabase.getInstance().indexOfType(marketType);
        }

        // There are three outcomes: the current account fits and is re-selected and stored; no
        // account fits; or a different account fits.
        if (this.accountIndex == resolvedIndex) {
            this.quoteList.setSelectedIndex(this.accountIndex);
            StockDatabase.getInstance().selectedIndex = this.accountIndex;
            new StringBuffer("PersistentInfo.getInstance().m_iAcntIndex0:").append(StockDatabase.getInstance().selectedIndex).append("/////").toString();
        } else if (resolvedIndex < 0) {
            // When no account exists for this market, the list's own selection is used if it has
            // one. This choice is not written back to StockDatabase.
            int selectedIndex = this.quoteList.getSelectedIndex();
            if (selectedIndex != -1) {
                this.accountIndex = selectedIndex;
            }
        } else {
            // Switches to the matching account, stores it in StockDatabase.selectedIndex so
            // buildLayout starts from it next time, and selects it in the list.
            this.accountIndex = resolvedIndex;
            StockDatabase.getInstance().selectedIndex = this.accountIndex;
            new StringBuffer("PersistentInfo.getInstance().m_iAcntIndex0:").append(StockDatabase.getInstance().selectedIndex).append("/////").toString();
            this.quoteList.setSelectedIndex(this.accountIndex);
        }
    }

    /**
     * Requests a quote for the code; the reply returns to onResponse as a QuoteResult. When
     * StockDatabase.pendingList holds entries, the request goes through tertiaryTimer; otherwise
     * it goes straight to the exchange with the flag false. An exception is printed and swallowed,
     * so no reply follows.
     */
    private void queryStockPrice(String stockCode) {
        if (stockCode.length() < 6) {
            return;
        }

        // Set before sending so the reply is handled by the branch that fills the four quote
        // labels.
        this.queryPending = true;
        QuoteResult quoteRequest = new QuoteResult();
        quoteRequest.code = stockCode;
        // Uses the current accountIndex, so this call must follow refreshAccountIndex for the
        // request to carry the right account.
        StockDatabase.getInstance().fillOrderItem(quoteRequest, this.accountIndex);
        try {
            if (StockDatabase.getInstance().pendingList.size() > 0) {
                StockDatabase.getInstance().tertiaryTimer.requestQuote(stockCode, quoteRequest, this);
            } else {
                StockDatabase.getInstance().exchange.openWithFlag(quoteRequest, this, false);
            }
        } catch (Exception networkException) {
            networkException.printStackTrace();
        }
    }

    /**
     * Asks for the quantity that can be traded. Side 66 needs a non-empty price and sends an
     * AccountQueryPacket with the code and the typed price text. Side 83 sends a
     * TransferQueryPacket of type 19 with the code. Both replies fill availableField in
     * onResponse, and any other side sends nothing.
     */
    private void submitOrder(String stockCode) {
        if (stockCode.length() < 6) {
            return;
        }

        if (this.orderType == 66) {
            if (this.priceField.getText() == null || this.priceField.getText().equals("")) {
                return;
            }

            this.queryPending = true;
            AccountQueryPacket packet = new AccountQueryPacket();
            packet.accountCode = stockCode;
            packet.accountName = this.priceField.getText();
            StockDatabase.getInstance().fillOrderItem(packet, this.accountIndex);

            try {
                StockDatabase.getInstance().exchange.openWithFlag(packet, this, true);
            } catch (Exception networkException) {
                networkException.printStackTrace();
            }
        } else if (this.orderType == 83) {
            this.queryPending = true;
            TransferQueryPacket transferRequest = new TransferQueryPacket();
            transferRequest.type = 19;
            transferRequest.merchantId = stockCode;
            // The side 83 request takes the database's default options rather than the selected
            // account index.
            StockDatabase.getInstance().fillDefaultOption(transferRequest);
            try {
                StockDatabase.getInstance().exchange.openWithFlag(transferRequest, this, true);
            } catch (Exception networkException) {
                networkException.printStackTrace();
            }
        }
    }

    /**
     * Clears every value field and restores the quote labels to their prefixes. It uses the
     * widgets without null checks, so it may run only between buildLayout and releaseComponents.
     */
    private void resetFields() {
        this.nameField.setText((String) null);
        this.priceField.setText((String) null);
        this.currentPriceField.setText((String) null);
        this.availableField.setText((String) null);
        this.quantityField.setText((String) null);
        this.buyOneText = "\u4e70\u4e00:";
        this.buyOneVolumeText = "";
        this.sellOneText = "\u5356\u4e00:";
        this.sellOneVolumeText = "";
        this.sellOneLabel.setText(this.sellOneText);
        this.sellOneVolumeLabel.setText(this.sellOneVolumeText);
        this.buyOneLabel.setText(this.buyOneText);
        this.buyOneVolumeLabel.setText(this.buyOneVolumeText);
    }

    /**
     * Closes the current dialog, and state -1 also restarts the session. activeDialog is cleared
     * when it matches, so a later onItemLoaded for that dialog will not send the order.
     */
    public final void onItemUpdated(PageDialog dialogItem) {
        if (this.dialog == null) {
            return;
        }
        if (this.activeDialog != null && this.activeDialog.equals(dialogItem)) {
            this.activeDialog = null;
        }
        if (((PageDialog) this.dialog).getState() == -1) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.restartSession();
        } else {
            this.dialog.close();
            this.dialog = null;
        }
        this.refreshView();
    }

    /**
     * Dispatches on the state of this.dialog rather than of the dialogItem argument. Every branch
     * closes and clears the dialog, and a state not listed here leaves it open; the final repaint
     * runs in every case.
     */
    public final void onItemLoaded(PageDialog dialogItem) {
        if (this.dialog == null) {
            return;
        }

        if (((PageDialog) this.dialog).getState() == -1) {
            this.dialog.close();
            this.dialog = null;
        } else if (((PageDialog) this.dialog).getState() == 0) {
            this.dialog.close();
            this.dialog = null;
        } else if (((PageDialog) this.dialog).getState() == 3) {
            // Only the confirmation opened by onButtonClick sends an order. The request takes the
            // side, the code field, the price text and the quantity text as they stand now, plus
            // the current account.
            if ((this.activeDialog != null) && this.activeDialog.equals(dialogItem)) {
                this.setFocus(this.quantityField);
                TradeRequest orderRequest = new TradeRequest();
                if (this.orderType == 66) {
                    orderRequest.opType = 66;
                } else if (this.orderType == 83) {
                    orderRequest.opType = 83;
                }
                orderRequest.account = this.codeField.getText();
                orderRequest.code = this.priceField.getText();
                orderRequest.quantity = this.quantityField.getText();
                StockDatabase.getInstance().fillOrderItem(orderRequest, this.accountIndex);
                try {
                    // A send exception is only printed; the fields below are cleared whether or
                    // not the request went out.
                    StockDatabase.getInstance().exchange.reopen(orderRequest, this);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Clears all fields and the code so the form starts empty for the next order.
                this.resetFields();
                this.codeField.setText((String) null);
                this.activeDialog = null;
            }
            this.dialog.close();
            this.dialog = null;
        } else if (((PageDialog) this.dialog).getState() == 2) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.restartSession();
        } else if (((PageDialog) this.dialog).getState() == 4) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.clearLoginState();
        } else if (((PageDialog) this.dialog).getState() == 5) {
            this.dialog.close();
            this.dialog = null;
            TradeController.getCanvas().returnToMain();
        } else if (((PageDialog) this.dialog).getState() == 6) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.exitToStock();
        } else if (((PageDialog) this.dialog).getState() == 9) {
            this.dialog.close();
            this.dialog = null;
            // State 9 resets the exchange, bumps its counter and clears the database's dirty flag
            // before going to the home page.
            StockDatabase.getInstance().exchange.reset();
            StockDatabase.getInstance().exchange.incrementCounter();
            StockDatabase.getInstance().dirty = false;
            TradeMenuPage.navigateHome();
        } else if (((PageDialog) this.dialog).getState() == 10) {
            this.dialog.close();
            this.dialog = null;
            TradeController.getCanvas().goBack(false);
        } else if (((PageDialog) this.dialog).getState() == 11) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.exitToStock();
        } else if (((PageDialog) this.dialog).getState() == 12) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.navigateHome();
        }
        this.refreshView();
    }

    /**
     * Closes any open dialog without other action; with no dialog it does nothing.
     */
    public final void onLoadFailed() {
        if (this.dialog == null) {
            return;
        }
        this.dialog.close();
        this.dialog = null;
        this.refreshView();
    }

    /**
     * Handles the four reply types that this form requests, and every path ends with a repaint.
     */
    public final void onResponse(Packet responsePacket) {
        if (responsePacket instanceof AccountQueryPacket) {
            AccountQueryPacket accountResponse = (AccountQueryPacket) responsePacket;
            String responseText = accountResponse.replyText;
            // A blank reply becomes "0" so the field shows zero; a null reply stays null.
            if (responseText != null) {
                responseText = responseText.trim();
                if (responseText.length() == 0) {
                    responseText = "0";
                }
            }
            // Once a request has been sent, a null reply leaves the field as it is; before any
            // request, the reply is written through even when null.
            if (this.queryPending) {
                new StringBuffer("\u8fd4\u56de\u53ef\u4e70\u6570\u91cf\uff1a").append(responseText).toString();
                if ((responseText != null) && !"".equals(responseText)) {
                    this.availableField.setText(responseText);
                }
            } else {
                this.availableField.setText(responseText);
            }
            this.refreshView();
        } else if (responsePacket instanceof TradeRequest) {
            TradeRequest orderResponse = (TradeRequest) responsePacket;
            String orderId = orderResponse.reply;
            // The order reply's text is appended to the success dialog's message.
            TextUtil.showDialog(0, "\u59d4\u6258\u6210\u529f", new StringBuffer("\u59d4\u6258\u53f7:").append(orderId).toString(), this);
        } else if (responsePacket instanceof QuoteResult) {
            QuoteResult quoteResponse = (QuoteResult) responsePacket;
            StringBuffer textBuffer = new StringBuffer();
            // Only values 7, 8, 13 and 14 feed the four quote labels. Each text is built in the
            // shared buffer, which is cleared before the next text is built.
            if (this.queryPending) {
                textBuffer.append("\u5356\u4e00:\u4ef7\u683c:");
                textBuffer.append(quoteResponse.values[7]);
                this.sellOneText = textBuffer.toString();
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(" \u6570\u91cf:");
                textBuffer.append(new StringBuffer(String.valueOf(quoteResponse.values[8])).append("\u80a1").toString());
                this.sellOneVolumeText = textBuffer.toString();
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append("\u4e70\u4e00:\u4ef7\u683c:");
                textBuffer.append(quoteResponse.values[13]);
                this.buyOneText = textBuffer.toString();
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(" \u6570\u91cf:");
                textBuffer.append(new StringBuffer(String.valueOf(quoteResponse.values[14])).append("\u80a1").toString());
                this.buyOneVolumeText = textBuffer.toString();
                textBuffer.delete(0, textBuffer.length());
                this.sellOneLabel.setText(this.sellOneText);
                this.sellOneVolumeLabel.setText(this.sellOneVolumeText);
                this.buyOneLabel.setText(this.buyOneText);
                this.buyOneVolumeLabel.setText(this.buyOneVolumeText);
            } else {
                textBuffer.append("\u5356\u4e94:");
                textBuffer.append(quoteResponse.values[20]);
                textBuffer.append("|    ");
                textBuffer.append(quoteResponse.values[21]);
                textBuffer.append("|\u5356\u56db:");
                textBuffer.append(quoteResponse.values[18]);
                textBuffer.append("|    ");
                textBuffer.append(quoteResponse.values[19]);
                textBuffer.append("|\u5356\u4e09:");
                textBuffer.append(quoteResponse.values[3]);
                textBuffer.append("|    ");
                textBuffer.append(quoteResponse.values[4]);
                textBuffer.append("|\u5356\u4e8c:");
                textBuffer.append(quoteResponse.values[5]);
                textBuffer.append("|    ");
                textBuffer.append(quoteResponse.values[6]);
                textBuffer.append("|\u5356\u4e00:");
                textBuffer.append(quoteResponse.values[7]);
                textBuffer.append("|    ");
                textBuffer.append(quoteResponse.values[8]);
                textBuffer.append("|\u6700\u65b0:");
                textBuffer.append(quoteResponse.values[0]);
                textBuffer.append("|\u4e70\u4e00:");
                textBuffer.append(quoteResponse.values[13]);
                textBuffer.append("|    ");
                textBuffer.append(quoteResponse.values[14]);
                textBuffer.append("|\u4e70\u4e8c:");
                textBuffer.append(quoteResponse.values[11]);
                textBuffer.append("|    ");
                textBuffer.append(quoteResponse.values[12]);
                textBuffer.append("|\u4e70\u4e09:");
                textBuffer.append(quoteResponse.values[9]);
                textBuffer.append("|    ");
                textBuffer.append(quoteResponse.values[10]);
                textBuffer.append("|\u4e70\u56db:");
                textBuffer.append(quoteResponse.values[22]);
                textBuffer.append("|    ");
                textBuffer.append(quoteResponse.values[23]);
                textBuffer.append("|\u4e70\u4e94:");
                textBuffer.append(quoteResponse.values[24]);
                textBuffer.append("|    ");
                textBuffer.append(quoteResponse.values[25]);
                textBuffer.append("|\u6700\u9ad8:");
                textBuffer.append(quoteResponse.values[1]);
                textBuffer.append("|\u6700\u4f4e:");
                textBuffer.append(quoteResponse.values[2]);
            }

            // The name is replaced only when the reply carries a non-empty one.
            if (quoteResponse.name != null && !"".equals(quoteResponse.name)) {
                this.nameField.setText(quoteResponse.name);
            }
            // values[0] fills both the current price and the editable price unless it is null, the
            // text "null" or "0.000", so a zero quote keeps whatever price the user typed.
            if (quoteResponse.values[0] != null && !"null".equals(quoteResponse.values[0]) && !"0.000".equals(quoteResponse.values[0])) {
                this.currentPriceField.setText(quoteResponse.values[0]);
                this.priceField.setText(quoteResponse.values[0]);
            }
            // Chains into the available-quantity query for stockCode, using the price just filled
            // in for side 66. A code shorter than six characters stops the chain here.
            this.submitOrder(this.stockCode);
        } else if (responsePacket instanceof TransferQueryPacket) {
            String availableBalanceText;
            TransferQueryPacket transferResponse = (TransferQueryPacket) responsePacket;
            // Reads row 0 of details at the column index held in limits[2]. A null details vector
            // skips the update, and a blank cell is shown as "0".
            if (transferResponse.details != null
                    && (availableBalanceText = (String) ((Vector) transferResponse.details.elementAt(0)).elementAt(transferResponse.limits[2])) != null) {
                availableBalanceText = availableBalanceText.trim();
                if (availableBalanceText.length() == 0) {
                    availableBalanceText = "0";
                }
                if (availableBalanceText != null && !"".equals(availableBalanceText)) {
                    this.availableField.setText(availableBalanceText);
                }
            }
        }
        // Runs after every reply type, including ones this method does not recognise.
        this.refreshView();
    }
}
