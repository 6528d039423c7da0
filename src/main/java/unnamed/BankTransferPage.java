/*
 * Builds and runs a bank-securities transfer form. buildLayout reads account rows from
 * StockDatabase.historyList to fill a bank list and a currency list, then lays out two masked
 * password fields, an amount field, and transfer and back buttons. Pressing transfer checks the
 * amount and opens a confirmation dialog. The dialog callbacks act on the shared dialog field's
 * state; on state 1, onItemLoaded builds a pipe-separated request and sends it through the primary
 * timer. onResponse shows a returned table as header:value lines, and accountList and otherParam
 * must be set by buildLayout before a request is built.
 */
package unnamed;

import cn.brilaria.TradeController;
import cn.brilaria.TradeCanvas;
import java.util.Vector;

public final class BankTransferPage extends BasePage implements ResultListener,
		TextEditListener, DataCallback {

	private ButtonItem transferButton = null;

	private ButtonItem backButton = null;

	private ListBox currencyChoice = null;

	private ListBox bankChoice = null;

	private NumericInputField bankPwdField = null;

	private NumericInputField fundPwdField = null;

	private NumericInputField amountField;

	/**
	 * Taken from column 4 of the first account row and sent unchanged as the trailing other=
	 * field; stays empty when there are no rows.
	 */
	private String otherParam = "";

	/**
	 * Same Vector as StockDatabase.historyList; each row is a Vector whose column 0 is sent as
	 * bankcode, 1 is the name shown in bankChoice, 2 the currency code, 3 is sent as bankid and 4
	 * is the other parameter. Items are added to bankChoice in row order, so a selected index
	 * picks the matching row directly.
	 */
	private Vector accountList;

	protected void buildLayout() {

		setHint("方向键移焦点");
		setTitle("银证转帐");
		createButtons();
		// Marks the direction button for this page kind dirty, chosen by whether pageKind ends in
		// "bank" or "stock"; any other suffix marks neither.
		if (pageKind.endsWith("bank")) {
			if (bankTransferButton2 != null)
				bankTransferButton2.setDirty(true);
		} else if (pageKind.endsWith("stock")) {
			if (securityTransferButton != null)
				securityTransferButton.setDirty(true);
		}

		int i = 0;
		Vector bankNames = new Vector();
		Vector currencyNames = new Vector();
		if (StockDatabase.getInstance().historyList != null) {

			int iSize = StockDatabase.getInstance().historyList.size();

			accountList = StockDatabase.getInstance().historyList;

			for (i = 0; i < iSize; i++) {
				Vector vtTemp = (Vector) accountList.elementAt(i);
				bankNames.addElement((String) vtTemp.elementAt(1));
			}

			// Only the first row decides the currency choices: code "0", "1" or "2" offers that
			// single currency, and any other code offers all three.
			if (iSize > 0) {
			Vector bltemp = (Vector) accountList.elementAt(0);
			String bz = (String) bltemp.elementAt(2);
			otherParam = (String) bltemp.elementAt(4);
			if ("0".equals(bz)) {
				currencyNames.addElement("人民币");
			} else if ("1".equals(bz))
				currencyNames.addElement("美元");
			else if ("2".equals(bz))
				currencyNames.addElement("港元");
			else {
				currencyNames.addElement("人民币");
				currencyNames.addElement("美元");
				currencyNames.addElement("港元");
			}
			}

		}

		int nLabelHeight = font.getHeight() + 5;
		// 六行之间及上下的等分间距
		int rowGap = (contentArea.getHeight() - titleHeight
				- (ButtonItem.getRowHeight() << 1) - menuHeight - keyBarHeight
				- nLabelHeight * 6)
				/ 7;
		// rowGap splits the height left after the title, two button rows, menu, key bar and six
		// label rows into seven equal gaps; e.g. height 320 with title 20, button row 30, menu 20,
		// key bar 20 and labels 17 gives (320-20-60-20-20-102)/7 = 14. The first row starts one
		// button row plus one gap below the title.
		int y = contentArea.top + titleHeight + ButtonItem.getRowHeight() + rowGap;
		int x = contentArea.left + 5;

		// Each label is as wide as a four-character caption plus 5, and each control runs from 5
		// px right of its label to 5 px short of the content's right edge.
		int labelWidth = font.stringWidth("银证转帐") + 5;
		// 转帐银行

		Label2 label = new Label2("转帐银行");
		label.setBounds(x, y, labelWidth, nLabelHeight);
		addComponent(label);

		bankChoice = new ListBox();
		bankChoice.setBounds(label.getBounds().right + 5,
				label.getBounds().top, contentArea.right - label.getBounds().right - 10,
				nLabelHeight);
		if (!bankNames.isEmpty()) {
			for (i = 0; i < bankNames.size(); i++) {
				bankChoice.addItem((String) bankNames.elementAt(i));
			}
		}

		addComponent(bankChoice);

		// currencyChoice
		y += nLabelHeight + rowGap;
		Label2 currencyLabel = new Label2("转账币种");
		currencyLabel.setBounds(x, y, labelWidth, nLabelHeight);
		addComponent(currencyLabel);
		currencyChoice = new ListBox();
		currencyChoice.setBounds(currencyLabel.getBounds().right + 5,
				currencyLabel.getBounds().top, contentArea.right
						- currencyLabel.getBounds().right - 10, nLabelHeight);
		if (!currencyNames.isEmpty()) {
			for (i = 0; i < currencyNames.size(); i++) {
				currencyChoice.addItem((String) currencyNames.elementAt(i));
			}
		}
		addComponent(currencyChoice);

		y += nLabelHeight + rowGap;

		Label2 bankPasswordLabel = new Label2("银行密码");
		bankPasswordLabel.setBounds(x, y, labelWidth, nLabelHeight);
		addComponent(bankPasswordLabel);
		bankPwdField = new NumericInputField(this);
		bankPwdField.setBounds(bankPasswordLabel.getBounds().right + 5,
				bankPasswordLabel.getBounds().top, contentArea.right
						- bankPasswordLabel.getBounds().right - 10,
				nLabelHeight);
		bankPwdField.setEditable(true);
		bankPwdField.setPasswordMode(true);
		bankPwdField.setMaxLength(12);
		addComponent(bankPwdField);

		// fundPwdField
		y += nLabelHeight + rowGap;
		Label2 fundPwdLabel = new Label2("资金密码");
		fundPwdLabel.setBounds(x, y, labelWidth, nLabelHeight);
		addComponent(fundPwdLabel);
		fundPwdField = new NumericInputField(this);
		fundPwdField.setBounds(fundPwdLabel.getBounds().right + 5,
				fundPwdLabel.getBounds().top, contentArea.right
						- fundPwdLabel.getBounds().right - 10, nLabelHeight);
		fundPwdField.setPasswordMode(true);
		fundPwdField.setMaxLength(10);
		addComponent(fundPwdField);

		// amountField
		y += nLabelHeight + rowGap;
		Label2 amountLabel = new Label2("转帐金额");
		amountLabel.setBounds(x, y, labelWidth, nLabelHeight);
		addComponent(amountLabel);
		amountField = new NumericInputField(this);
		amountField.setBounds(amountLabel.getBounds().right + 5, amountLabel
				.getBounds().top, contentArea.right - amountLabel.getBounds().right - 10,
				nLabelHeight);
		amountField.setMaxLength(10);
		// Amount takes decimals up to 10 characters; onButtonClick only checks that it is
		// non-empty, so tranamt is sent as typed.
		amountField.enableDecimalMode();
		addComponent(amountField);

		// 2个按钮

		int nButtonHeight = ButtonItem.getRowHeight();
		x = contentArea.left;

		int buttonWidth = font.stringWidth("转帐");
		// Buttons are at least 80 px wide, and buttonSpace splits the leftover width into three
		// gaps; e.g. width 240 and buttonWidth 80 give 26, placing the buttons at left+26 and
		// left+132.
		buttonWidth = 80 > buttonWidth ? 80 : buttonWidth;
		int buttonSpace = (contentArea.getWidth() - (buttonWidth << 1)) / 3;
		x += buttonSpace;
		// Both buttons share one row, 5 px above the menu and key bar.
		y = contentArea.bottom - keyBarHeight - menuHeight - nButtonHeight - 5;

		transferButton = new ButtonItem("转帐", this);
		transferButton.setBounds(x, y, buttonWidth, nButtonHeight);
		transferButton.setNormalColor(0xffffff);
		addComponent(transferButton);
		x = transferButton.getBounds().right + buttonSpace;
		backButton = new ButtonItem("返回", this);
		backButton.setBounds(x, transferButton.getBounds().top, transferButton
				.getBounds().getWidth(), nButtonHeight);
		backButton.setNormalColor(0xffffff);
		addComponent(backButton);

		// 焦点
		transferButton.setTag(Keys.confirmTag);
		backButton.setTag(Keys.backTag);

		// The base layout runs only after every component has been added.
		super.buildLayout();
		if (bankTransferButton != null) {
			bankTransferButton.setDirty(true);
		}

	}

	public void releaseComponents() {
		// Releases both button skins and drops the references; disposeButton skips null, so a
		// repeated call does nothing.
		disposeButton(transferButton);
		disposeButton(backButton);
		transferButton = null;
		backButton = null;
	}

	public void disposeButton(ButtonItem item) {
		if (item != null)
			item.releaseSkin();
	}

	public void onButtonClick(ButtonItem item) {
		super.onButtonClick(item);
		if (item.equals(backButton)) { // backButton
			TradeCanvas c = TradeController.getCanvas();
			c.goBack(true);
			return;
		} else if (item.equals(transferButton)) { // transferButton
			// An empty or null amount shows an information dialog of kind 0 and stops; otherwise a
			// kind 1 dialog asks whether to transfer, with this page as listener for the answer.
			boolean param = true;
			if (amountField.getText() != null
					&& !amountField.getText().equals(""))
				param = true;
			else {
				param = false;
				TextUtil.showDialog(0, "提示", "转账资金不能为空", this);
			}

			if (param)
				TextUtil.showDialog(1, "提示", "是否转账？",
						this);
		}
	}

	// 请求回来的业务数据为自定义类型
	public void onResponse(Packet packet) {
		// Null packets are ignored, and packets that are not TableDataPacket show nothing.
		if (packet == null)
			return;
		try {
			if (packet instanceof TableDataPacket) {
				TableDataPacket tablePacket = (TableDataPacket) packet;

				// Header i is paired with the first cell of rows element i; e.g. headers [A,B] and
				// rows [[1],[2]] give "A:1\nB:2\n". Any exception, such as fewer rows than
				// headers, is caught and no dialog is shown.
				int size = tablePacket.headers.size();
				String strTemp = "";

				for (int i = 0; i < size; i++) {
					Vector rows = (Vector) tablePacket.rows.elementAt(i);
					strTemp = strTemp
							+ ((String) tablePacket.headers.elementAt(i)) + ":"
							+ ((String) rows.elementAt(0)) + "\n";
				}

				TextUtil.showDialog(0, "提示", strTemp, this);

			}

		} catch (Exception e) {
			new StringBuffer("---PageBankExchange-responseExchCallBack-e=")
					.append(e).toString();
		}
	}

	public void onValueChanged(NumericInputField field, String value,
			boolean isDigit) {
	}

	public void onEditCancelled(NumericInputField field) {
		// An editable field is handed to showScreen; otherwise textBgColor is opened and attached
		// to it.
		if (field.isEditable())
			TradeController.instance.showScreen(field);
		else {
			textBgColor.open = true;
			textBgColor.attach(field);
		}
	}

	public void onItemUpdated(PageDialog source) {

		// Returns without refresh when no dialog is open; every other path closes and clears the
		// dialog, state -1 also restarts the session, and refresh runs last.
		if (BankTransferPage.this.dialog == null)
			return;
		if (((PageDialog) BankTransferPage.this.dialog).getState() == 1) {
			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;

		} else if (((PageDialog) BankTransferPage.this.dialog).getState() == -1) {
			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;
			TradeMenuPage.restartSession();

		} else {

			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;
		}
		refresh();
	}

	public void onItemLoaded(PageDialog source) {
		if (BankTransferPage.this.dialog == null)
			return;
		// State 1 sends the transfer; the other listed states close the dialog and then navigate:
		// 2 restarts the session, 4 clears login, 5 returns to main, 6 and 11 exit to stock, 9
		// resets the timer before going home, 10 goes back, 12 goes home. Unlisted states leave
		// the dialog open but still refresh.
		if (((PageDialog) BankTransferPage.this.dialog).getState() == 1) {
			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;

			try {

				TableDataPacket packetData = new TableDataPacket();
				String strTemp = "";

				// ---------trantype添加
				String trantype = "";
				// Builds e.g.
				// "trantype=0|bankpwd=123|fundpwd=456|tranamt=100|moneytype=0|bankcode=C|bankid=I|other=X",
				// where trantype is "0" only when pageKind ends with "stock".
				trantype = pageKind.endsWith("stock") ? "0" : "1";
				strTemp += "trantype=" + trantype + "|";
				// 银行密码
				String bankPwd = bankPwdField.getText();

				// Null passwords are sent as empty values.
				if (bankPwdField.getText() == null)
					bankPwd = "";
				strTemp += "bankpwd=" + bankPwd + "|";
				// 资金密码
				String fundPwd = fundPwdField.getText();

				if (fundPwdField.getText() == null)
					fundPwd = "";
				strTemp += "fundpwd=" + fundPwd + "|";
				// 转帐金额
				String tranAmt = amountField.getText();
				strTemp += "tranamt=" + tranAmt + "|";
				// --bankType:0:人民币1:美元2:港元
				String bankType = "";

				// Maps the selected currency label back to its code; with no selection moneytype
				// is sent empty.
				if (currencyChoice.getSelectedItem() != null) {
					if ("人民币".equals(currencyChoice.getSelectedItem()))
						bankType = "0";
					else if ("美元".equals(currencyChoice.getSelectedItem()))
						bankType = "1";
					else if ("港元".equals(currencyChoice.getSelectedItem()))
						bankType = "2";
				}

				strTemp += "moneytype=" + bankType + "|";
				// ---------bankcode

				Vector vTemp = (Vector) accountList.elementAt(bankChoice
						.getSelectedIndex());
				String bankCode = (String) vTemp.elementAt(0);
				strTemp += "bankcode=" + bankCode + "|";
				// ---------bankid
				String bankId = (String) ((Vector) accountList
						.elementAt(bankChoice.getSelectedIndex())).elementAt(3);
				strTemp += "bankid=" + bankId + "|";
				strTemp += "other=" + otherParam;

				new StringBuffer("-----otherparam---=").append(strTemp).toString();

				packetData.text = strTemp;

				int user = StockDatabase.getInstance().selectedIndex;
				new StringBuffer("PersistentInfo.getInstance().m_iAcntIndex3:")
						.append(StockDatabase.getInstance().selectedIndex)
						.append("/////").toString();

				// Account fields for the selected user index are added before open sends the
				// packet with this page as callback; any exception while building is caught and
				// nothing is sent.
				StockDatabase.getInstance().fillOrderItem(packetData, user);

				StockDatabase.getInstance().primaryTimer.open(packetData, this);

				// 清空上次输入的值，下次进来的时候刷新出空
				bankPwdField.clearText();
				fundPwdField.clearText();
				amountField.clearText();

			} catch (Exception e) {
				new StringBuffer("---TradeTransferAc--requestTransferInOutData-e=")
						.append(e).toString();
			}

		} else if (((PageDialog) BankTransferPage.this.dialog).getState() == -1) {
			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;
		} else if (((PageDialog) BankTransferPage.this.dialog).getState() == 0) {
			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;
		} else if (((PageDialog) BankTransferPage.this.dialog).getState() == 2) {
			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;
			TradeMenuPage.restartSession();
		} else if (((PageDialog) BankTransferPage.this.dialog).getState() == 4) {
			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;
			TradeMenuPage.clearLoginState();
		} else if (((PageDialog) BankTransferPage.this.dialog).getState() == 5) {
			dialog.close();
			dialog = null;
			TradeController.getCanvas().returnToMain();
		}

		else if (((PageDialog) BankTransferPage.this.dialog).getState() == 6) {
			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;

			TradeMenuPage.exitToStock();
		} else if (((PageDialog) BankTransferPage.this.dialog).getState() == 9) {
			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;
			StockDatabase.getInstance().primaryTimer.reset();
			StockDatabase.getInstance().primaryTimer.incrementCounter();
			StockDatabase.getInstance().dirty = false;
			TradeMenuPage.navigateHome();
		}

		else if (((PageDialog) BankTransferPage.this.dialog).getState() == 10) {
			dialog.close();
			dialog = null;
			TradeController.getCanvas().goBack(false);
		}

		else if (((PageDialog) BankTransferPage.this.dialog).getState() == 11) {
			dialog.close();
			dialog = null;
			TradeMenuPage.exitToStock();
		} else if (((PageDialog) BankTransferPage.this.dialog).getState() == 12) {
			BankTransferPage.this.dialog.close();
			BankTransferPage.this.dialog = null;
			TradeMenuPage.navigateHome();
		}

		refresh();
	}

	/**
	 * A failed load closes the open dialog and refreshes; with no dialog it does nothing.
	 */
	public void onLoadFailed() {
		if (BankTransferPage.this.dialog == null)
			return;

		dialog.close();
		dialog = null;
		refresh();
	}

}
