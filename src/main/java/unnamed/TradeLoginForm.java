/*
 * Builds and drives the trading login screen. buildButtons lays out a column of label and input
 * rows, with the row count set by the login mode passed to the constructor, and fills defaults
 * from the StockDatabase singleton. doLogin checks the inputs in a fixed order and copies them
 * into the private string fields. It then builds a LoginRequest with command 104 or 114, depending
 * on tradeMode, and passes it to the primary ExchMediator with this page as the listener.
 * onResponse handles the reply: on success it stores credentials, function tables and the two
 * checkbox preferences, clears the password inputs and moves to another page. The pointer and key
 * handlers re-apply masking after each event, and the dialog callbacks close the current popup and
 * act on its state code.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;
import cn.taltaro.TradeSession;

/**
 * The page is its own listener for its list boxes, numeric fields, dialogs and trade results, so
 * every callback below runs against the same set of fields built in buildButtons.
 */
public final class TradeLoginForm extends MenuPage
        implements DataCallback, ResultListener, EventListener, TextEditListener {

    /**
     * The broker row shows either the saved nickname or a placeholder; a click on it is routed to
     * TradeCanvas.handleCode(0) in onFieldClicked.
     */
    private ListBox shopField = null;

    private ListBox deptField = null;

    /**
     * Created only when StockDatabase.address is non-empty; otherwise it stays null and no
     * account-type row is laid out.
     */
    private ListBox accountTypeField = null;

    private NumericInputField accountField = null;

    private NumericInputField tradePwdField = null;

    private NumericInputField commPwdField = null;

    private NumericInputField dynPwdField = null;

    /**
     * Used only in login mode 5; its index chooses whether choicePwdField feeds commPassword (0)
     * or dynPassword (1).
     */
    private ListBox pwdModeChoice = null;

    private NumericInputField choicePwdField = null;

    private CheckBox showPwdCheck = null;

    private CheckBox hideAccountCheck = null;

    /**
     * doLogin copies the field texts into these four strings before building the request;
     * onResponse resets them to "" after a successful login.
     */
    private String accountNo = "";

    private String tradePassword = "";

    private String commPassword = "";

    private String dynPassword = "";

    /**
     * Set in doLogin from the first byte of the third colon-separated field of currentAccountType;
     * for the fallback "资金帐户:资金:Z:1:2" this is 'Z', i.e. 90.
     */
    private byte authType;

    /**
     * Values 2 to 5 add extra password rows and change the password format; any other value shows
     * only account and trade password.
     */
    private int loginMode;

    /**
     * Holds the full raw entries kept from StockDatabase.address, in the same order as
     * accountNames, so the account-type list index can be used directly to pick the entry in
     * doLogin.
     */
    private Vector accountEntries = new Vector();

    private String[] accountNames = null;

    private String[] accountTypes;

    private Label2 formLabel;
    /**
     * rowHeight is the font height plus 5 pixels; rowGap is the vertical space left over, shared
     * equally between rows.
     */
    private int rowHeight;
    private int rowGap;

    /**
     * Running top coordinate for the next row; each row advances it by rowHeight + rowGap.
     */
    private int yPos;

    private int labelWidth;
    private int labelX;

    /**
     * Assigned each time buildButtons runs, so it points at the form that was laid out most
     * recently.
     */
    public static TradeLoginForm instance;

    /**
     * The mode is only stored here; no layout happens until buildButtons is called.
     */
    public TradeLoginForm(int initialLoginMode) {
        loginMode = initialLoginMode;
    }

    /**
     * Lays out all rows top to bottom. It must run before any handler, because the handlers and
     * doLogin read the fields it creates. The tip text and title are set first.
     */
    protected final void buildButtons() {
        instance = this;
        authType = 0;

        // 设置状态栏
        setTip("方向键移焦点,左右键选列表,左键删除,确定键清除");
        setTitle("用户委托登录");

        rowHeight = font.getHeight() + 5;

        // 按行数平均分配行间距
        rowGap = (bounds.getHeight() - HEADER_HEIGHT - FOOTER_HEIGHT - BUTTON_BAR_HEIGHT - rowHeight * 7) / 8;

        // The default case divides the free height into 8 gaps for 7 rows; modes with extra rows
        // recompute with more. Example: if 200 pixels remain after header, footer and button bar
        // and rowHeight is 17, the default gives (200-119)/8 = 10 and mode 4 gives (200-153)/10 =
        // 4.
        switch (loginMode) {
            case 2: // 用户名＋交易密码＋通信密码 信柜
            case 3: // 用户名＋交易密码＋动态口令 动态口令
            case 5: // 用户名＋交易密码＋选择密码 选择
                rowGap = (bounds.getHeight() - HEADER_HEIGHT - FOOTER_HEIGHT - BUTTON_BAR_HEIGHT - rowHeight * 8) / 9;
                break;
            case 4: // 用户名＋交易密码＋通信密码＋动态口令 复合
                rowGap = (bounds.getHeight() - HEADER_HEIGHT - FOOTER_HEIGHT - BUTTON_BAR_HEIGHT - rowHeight * 9) / 10;
                break;
            default: // 普通模式
                break;
        }
        // On short screens the subtraction can go negative; clamping keeps rows from overlapping
        // upward, although they may then run past the bottom.
        if (rowGap < 0) {
            rowGap = 0;
        }

        StockDatabase.getInstance();
        // The first row starts one gap below the header.
        yPos = bounds.top + HEADER_HEIGHT + rowGap;

        // Every label gets the width of this four-character text plus 5 pixels, so all input
        // fields start at the same x.
        labelWidth = font.stringWidth("登录方式") + 5;
        labelX = bounds.left;

        // "Shop" row
        formLabel = new Label2("券商名称");
        formLabel.setBounds(labelX, yPos, labelWidth, rowHeight);
        addComponent(formLabel);
        shopField = new ListBox();
        // Each input starts 5 pixels right of its label and ends 5 pixels short of the page's
        // right edge. Example: bounds.right 240 and label right 60 give x 65 and width 170, ending
        // at 235.
        shopField.setBounds(formLabel.getBounds().right + 5, formLabel.getBounds().top, bounds.right
                        - formLabel.getBounds().right - 10, rowHeight);
        // Without a stored nickname the list shows a placeholder item; doLogin compares the
        // selected text against that same placeholder to refuse a login.
        if ((StockDatabase.getInstance().nickname == null) || StockDatabase.getInstance().nickname.equals("")) {
            shopField.addItem("下载券商");
            shopField.setSelectedIndex(0);
        } else {
            shopField.addItem(StockDatabase.getInstance().nickname);
            shopField.setSelectedIndex(0);
        }
        shopField.addListener(this);
        shopField.setEnabled(false);
        addComponent(shopField);

        yPos += rowHeight + rowGap;

        // "Dept" row
        formLabel = new Label2("营  业 部");
        formLabel.setBounds(labelX, yPos, labelWidth, rowHeight);
        addComponent(formLabel);
        deptField = new ListBox();
        deptField.setBounds(formLabel.getBounds().right + 5, formLabel.getBounds().top, bounds.right
                        - formLabel.getBounds().right - 10, rowHeight);
        // With no stored department name, the placeholder depends on maxOrders: 1 asks the user to
        // choose one, and any other value shows an item saying no download is needed.
        if ((StockDatabase.getInstance().userName == null) || "".equals(StockDatabase.getInstance().userName)) {
            if (StockDatabase.getInstance().maxOrders == 1) {
                deptField.addItem("请选择营业部");
                deptField.setSelectedIndex(0);
            } else {
                deptField.addItem("无需下载");
                deptField.setSelectedIndex(0);
            }
        } else {
            deptField.addItem(StockDatabase.getInstance().userName);
            deptField.setSelectedIndex(0);
        }
        deptField.addListener(this);
        deptField.setEnabled(false);
        addComponent(deptField);

        yPos += rowHeight + rowGap;

        // StockDatabase.address is a comma-separated list of colon-separated account entries. Only
        // entries whose last character is '1' are kept.
        if (StockDatabase.getInstance().address != null
                && !"".equals(StockDatabase.getInstance().address)) {
            accountEntries.removeAllElements();
            Vector vt = TextUtil.split(StockDatabase.getInstance().address, ',');
            int count = 0;
            // The first pass only counts the kept entries so accountNames can be sized exactly.
            // Example: "AA:x:Y:0:1,BB:x:Y:0:0" gives a count of 1.
            for (int i = 0; i < vt.size(); i++)
            {
                String value = (String) vt.elementAt(i);
                if ("1".equals(value.substring(value.length() - 1)))
                {
                    count++;
                }
            }
            accountNames = new String[count];
            int j = 0;
            for (int i = 0; i < vt.size(); i++) {
                // The second pass trims each entry, takes the text before the first ':' as the
                // display name, and appends the whole entry to accountEntries at the same index.
                String value = ((String) vt.elementAt(i)).trim();
                Vector v = TextUtil.split(value, ':');
                String Actname = (String) v.elementAt(0);
                // 只保留以"1"结尾的帐户项
                if ("1".equals(value.substring(value.length() - 1))) {
                    accountNames[j] = Actname;
                    accountEntries.addElement(value);
                    j++;
                }
            }

            // accountTypes receives each kept name. When nothing was kept, it gets the single
            // default name instead, and currentAccountType is set to the default entry so that
            // doLogin can still split it and read field 2.
            Vector internedAccountNames = new Vector();
            if (accountNames != null && accountNames.length > 0) {
                for (int i = 0; i < accountNames.length; i++) {
                    if ((StockDatabase.getInstance().currentAccountType != null)
                            && !StockDatabase.getInstance().currentAccountType.equals("")) {
                        if (accountNames[i].equals(TextUtil.split(StockDatabase.getInstance().currentAccountType, ':')
                                .elementAt(0))) {
                        }
                    }
                    internedAccountNames.addElement(accountNames[i]);
                }
            } else {
                internedAccountNames.addElement("资金帐户");
                StockDatabase.getInstance().currentAccountType = "资金帐户" + ":资金:Z:1:2";
            }
            this.accountTypes = new String[internedAccountNames.size()];
            for (int i = 0; i < accountTypes.length; i++) {
                accountTypes[i] = (String) internedAccountNames.elementAt(i);
            }

            // "Account type" row
            formLabel = new Label2("帐号类型");
            formLabel.setBounds(labelX, yPos, labelWidth, rowHeight);
            addComponent(formLabel);
            accountTypeField = new ListBox();
            accountTypeField.setBounds(formLabel.getBounds().right + 5,
                    formLabel.getBounds().top, this.bounds.right
                            - formLabel.getBounds().right - 10, rowHeight);
            // Items are added only when the stored accountTypeIndex is within the kept names;
            // otherwise the list stays empty and doLogin's getSelectedIndex check below catches
            // that.
            if (accountNames != null && accountNames.length > 0) {
                for (int i = 0; i < accountNames.length; i++) {
                    if (StockDatabase.getInstance().accountTypeIndex < accountNames.length)
                    {
                        accountTypeField.addItem(accountNames[StockDatabase.getInstance().accountTypeIndex]);
                        accountTypeField.setSelectedIndex(StockDatabase.getInstance().accountTypeIndex);
                    }
                }
            } else {
                accountTypeField.addItem("资金帐户");
                accountTypeField.setSelectedIndex(0);
            }
            accountTypeField.addListener(this);
            accountTypeField.setEnabled(false);
            addComponent(accountTypeField);

            yPos += rowHeight + rowGap;
        }

        // "Acct No." row
        formLabel = new Label2("用户帐号");
        formLabel.setBounds(labelX, yPos, labelWidth, rowHeight);
        addComponent(formLabel);
        // The account field starts with focus and accepts up to 16 characters.
        accountField = new NumericInputField(this);
        accountField.setBounds(formLabel.getBounds().right + 5, formLabel.getBounds().top, bounds.right
                        - formLabel.getBounds().right - 10, rowHeight);
        accountField.setSelected(true);
        accountField.setMaxLength(16);
        // 沪A/沪B帐户在帐号前加前缀
        if ((StockDatabase.getInstance().address != null)
                && !"".equals(StockDatabase.getInstance().address)) {
            // The prefix test uses the selected account-type text, so it runs only when that row
            // was built.
            if (this.accountTypeField.getSelectedText() != null
                    && this.accountTypeField.getSelectedText().indexOf("沪A") != -1) {
                accountField.setText("A" + StockDatabase.getInstance().accountId);
            } else if (this.accountTypeField.getSelectedText() != null
                    && this.accountTypeField.getSelectedText().indexOf("沪B") != -1) {
                accountField.setText("B" + StockDatabase.getInstance().accountId);
            } else {
                accountField.setText(StockDatabase.getInstance().accountId);
            }
        } else {
            accountField.setText(StockDatabase.getInstance().accountId);
        }
        addComponent(accountField);

        yPos += rowHeight + rowGap;

        // "Password" row
        formLabel = new Label2("交易密码");
        formLabel.setBounds(labelX, yPos, labelWidth, rowHeight);
        addComponent(formLabel);
        tradePwdField = new NumericInputField(this);
        tradePwdField.setBounds(formLabel.getBounds().right + 5, formLabel.getBounds().top,
                bounds.right - formLabel.getBounds().right - 10, rowHeight);
        tradePwdField.setPasswordMode(true);
        tradePwdField.setMaxLength(16);
        // At first build tradePassword is "", and it is reset to "" after a successful login, so
        // this field starts empty in those cases.
        tradePwdField.setText(tradePassword);
        addComponent(tradePwdField);

        yPos += rowHeight + rowGap;

        // Extra rows depend on loginMode. After each row, yPos is taken from the field's bottom
        // edge, which equals the previous yPos plus rowHeight, plus one gap.
        switch (loginMode) {
            case 2: // 用户名＋交易密码＋通信密码 信柜
                // 加入通信密码
                formLabel = new Label2("通信密码");
                formLabel.setBounds(labelX, yPos, labelWidth, rowHeight);
                addComponent(formLabel);
                commPwdField = new NumericInputField(this);
                commPwdField.setBounds(formLabel.getBounds().right + 5,
                        formLabel.getBounds().top, bounds.right
                                - formLabel.getBounds().right - 10, rowHeight);
                commPwdField.setPasswordMode(true);
                commPwdField.setMaxLength(16);
                addComponent(commPwdField);

                yPos = commPwdField.getBounds().bottom + rowGap;
                break;
            case 3: // 用户名＋交易密码＋动态口令 动态口令
                // 加入动态口令
                formLabel = new Label2("动态口令");
                formLabel.setBounds(labelX, yPos, labelWidth, rowHeight);
                addComponent(formLabel);
                dynPwdField = new NumericInputField(this);
                dynPwdField.setBounds(formLabel.getBounds().right + 5, formLabel.getBounds().top,
                        bounds.right - formLabel.getBounds().right - 10, rowHeight);
                dynPwdField.setPasswordMode(true);
                dynPwdField.setMaxLength(16);
                addComponent(dynPwdField);

                yPos = dynPwdField.getBounds().bottom + rowGap;
                break;
            case 4: // 用户名＋交易密码＋通信密码＋动态口令 复合
                // 加入通信密码
                formLabel = new Label2("通信密码");
                formLabel.setBounds(labelX, yPos, labelWidth, rowHeight);
                addComponent(formLabel);
                commPwdField = new NumericInputField(this);
                commPwdField.setBounds(formLabel.getBounds().right + 5,
                        formLabel.getBounds().top, bounds.right
                                - formLabel.getBounds().right - 10, rowHeight);
                commPwdField.setPasswordMode(true);
                commPwdField.setMaxLength(16);
                addComponent(commPwdField);

                yPos = commPwdField.getBounds().bottom + rowGap;
                // 加入动态口令
                formLabel = new Label2("动态口令");
                formLabel.setBounds(labelX, yPos, labelWidth, rowHeight);
                addComponent(formLabel);
                dynPwdField = new NumericInputField(this);
                dynPwdField.setBounds(formLabel.getBounds().right + 5, formLabel.getBounds().top,
                        bounds.right - formLabel.getBounds().right - 10, rowHeight);
                dynPwdField.setPasswordMode(true);
                dynPwdField.setMaxLength(16);
                addComponent(dynPwdField);

                yPos = dynPwdField.getBounds().bottom + rowGap;
                break;
            case 5: // 用户名＋交易密码＋选择密码 选择
                // In mode 5 a chooser takes the label's place, 1.5 times the label width (for
                // example 60 becomes 90), and one password field follows it.
                pwdModeChoice = new ListBox();
                pwdModeChoice.setBounds(labelX, yPos, (int) (labelWidth * 1.5), rowHeight);
                pwdModeChoice.addItem("通信密码");
                pwdModeChoice.addItem("动态口令");
                addComponent(pwdModeChoice);
                choicePwdField = new NumericInputField(this);
                choicePwdField.setBounds(pwdModeChoice.getBounds().right + 5, pwdModeChoice.getBounds().top,
                        bounds.right - pwdModeChoice.getBounds().right - 10, rowHeight);
                choicePwdField.setPasswordMode(true);
                choicePwdField.setMaxLength(16);
                addComponent(choicePwdField);

                yPos = choicePwdField.getBounds().bottom + rowGap;
                break;
            default:
                break;
        }
        // The hide-account box and the account masking start from the stored autoRefresh flag;
        // onResponse writes the box state back to that flag after a successful login.
        hideAccountCheck = new CheckBox("隐藏帐号");
        hideAccountCheck.setBounds(bounds.left, yPos, bounds.getWidth() / 2 - 20, rowHeight);
        if (StockDatabase.getInstance().autoRefresh) {
            accountField.setPasswordMode(true);
            hideAccountCheck.setChecked(true);
        } else {
            accountField.setPasswordMode(false);
            hideAccountCheck.setChecked(false);
        }
        addComponent(hideAccountCheck);

        // The show-password box starts from the stored soundOn flag. onResponse stores a checked
        // box as soundOn false, which this branch restores as checked, so the box state is kept
        // across logins.
        showPwdCheck = new CheckBox("显示密码");
        showPwdCheck.setBounds(hideAccountCheck.getBounds().right + 10, yPos, bounds.getWidth() / 2 - 20,
                rowHeight);
        if (StockDatabase.getInstance().soundOn) {
            tradePwdField.setPasswordMode(false);
            if (commPwdField != null) {
                commPwdField.setPasswordMode(false);
            }
            if (dynPwdField != null) {
                dynPwdField.setPasswordMode(false);
            }
            if (choicePwdField != null) {
                choicePwdField.setPasswordMode(false);
            }
            showPwdCheck.setChecked(false);
        } else {
            tradePwdField.setPasswordMode(true);
            if (commPwdField != null) {
                commPwdField.setPasswordMode(true);
            }
            if (dynPwdField != null) {
                dynPwdField.setPasswordMode(true);
            }
            if (choicePwdField != null) {
                choicePwdField.setPasswordMode(true);
            }
            showPwdCheck.setChecked(true);
        }
        addComponent(showPwdCheck);

        // 调用父类方法构造按钮区
        super.buildButtons();

        ((Canvas) TradeController.getCanvas()).repaint();

        // After layout, a pending connected flag with stock slots jumps to page 22. The flag is
        // cleared first so a later rebuild does not jump again.
        if (AppConfig.connected && StockDatabase.getInstance().stockSlots != null
                && StockDatabase.getInstance().stockSlots.size() > 0) {
            AppConfig.connected = false;
            TradeController.getCanvas().showPage((short) 22, false, null);
        } else if (StockDatabase.getInstance().savedBrokerId == null
                || StockDatabase.getInstance().brokerId
                .equals(StockDatabase.getInstance().savedBrokerId)) {
        } else {
            // When a saved broker id exists and differs from the current one, the saved id is
            // updated before handleCode(0) runs, so the same difference does not trigger it twice.
            StockDatabase.getInstance().savedBrokerId = StockDatabase.getInstance().brokerId;
            TradeCanvas.handleCode(0);
        }

        ((Canvas) TradeController.getCanvas()).repaint();
    }

    // 方法功能：用户自定义按钮点击事件
    public final void onButtonClick(ButtonItem item) {
        // The focused component loses its dirty mark and the clicked button gains it, then the
        // canvas is repainted before the base class handles the click.
        UiComponent component = getFocusedComponent();
        if (component != null) {
            component.setDirty(false);
        }

        item.setDirty(true);

        // 重绘画布
        ((Canvas) TradeController.getCanvas()).repaint();

        // 调用父类事件
        super.onButtonClick(item);
    }

    // 方法功能：当用户第一次手指点击屏幕时所反馈的事件
    public final boolean onPointerPressed(int x, int y) {
        // An open popup gets the press first; the page's own components see it only if the popup
        // did not handle it.
        boolean handled = false;
        if (popup != null && popup.isShowing()) {
            handled = popup.onPointerPressed(x, y);
        }
        if (!handled) {
            return super.onPointerPressed(x, y);
        } else {
            return handled;
        }
    }

    // 方法功能：当用户手指离开屏幕时所反馈的事件
    public final boolean onPointerReleased(int x, int y) {
        // The release goes to the popup, then to the base class. Masking is then re-applied from
        // both checkboxes, because a tap may just have toggled one of them.
        boolean handled = false;

        if (popup != null && popup.isShowing()) {
            handled = popup.onPointerReleased(x, y);
        }
        // While textBgColor.open is set, which onEditCancelled does, releases are consumed here
        // before any component or checkbox sync.
        if (textBgColor.open) {
            return true;
        }
        if (!handled) {
            handled = super.onPointerReleased(x, y);
        }

        if (hideAccountCheck != null) {
            if (hideAccountCheck.isChecked()) {
                if (accountField != null) {
                    accountField.setPasswordMode(true);
                }
            } else {
                if (accountField != null) {
                    accountField.setPasswordMode(false);
                }
            }
        }

        if (showPwdCheck != null) {
            if (showPwdCheck.isChecked()) {
                if (tradePwdField != null) {
                    tradePwdField.setPasswordMode(false);// 显示密码
                }
                if (commPwdField != null) {
                    commPwdField.setPasswordMode(false);
                }
                if (dynPwdField != null) {
                    dynPwdField.setPasswordMode(false);
                }
                if (choicePwdField != null) {
                    choicePwdField.setPasswordMode(false);
                }
            } else {
                if (tradePwdField != null) {
                    tradePwdField.setPasswordMode(true);// 隐藏密码
                }
                if (commPwdField != null) {
                    commPwdField.setPasswordMode(true);
                }
                if (dynPwdField != null) {
                    dynPwdField.setPasswordMode(true);
                }
                if (choicePwdField != null) {
                    choicePwdField.setPasswordMode(true);
                }
            }
        }
        return handled;
    }

    // 方法功能：当用户按键盘时所反馈的事件
    public final boolean handleKeyPress(int keyCode) {
        // After the base class handles the key, masking is re-applied from both checkboxes, just
        // as on pointer release. The method returns false whatever the key was.
        super.handleKeyPress(keyCode);
        if (hideAccountCheck != null) {
            if (hideAccountCheck.isChecked()) {
                if (accountField != null) {
                    accountField.setPasswordMode(true);
                }
            } else {
                if (accountField != null) {
                    accountField.setPasswordMode(false);
                }
            }
        }

        if (showPwdCheck != null) {
            if (showPwdCheck.isChecked()) {
                if (tradePwdField != null) {
                    tradePwdField.setPasswordMode(false);// 显示密码
                }
                if (commPwdField != null) {
                    commPwdField.setPasswordMode(false);
                }
                if (dynPwdField != null) {
                    dynPwdField.setPasswordMode(false);
                }
                if (choicePwdField != null) {
                    choicePwdField.setPasswordMode(false);
                }
            } else {
                if (tradePwdField != null) {
                    tradePwdField.setPasswordMode(true);// 隐藏密码
                }
                if (commPwdField != null) {
                    commPwdField.setPasswordMode(true);
                }
                if (dynPwdField != null) {
                    dynPwdField.setPasswordMode(true);
                }
                if (choicePwdField != null) {
                    choicePwdField.setPasswordMode(true);
                }
            }
        }
        return false;
    }

    // 方法功能：登录功能
    protected final void doLogin() {
        String temp;

        // The inputs are validated in this order: phone number text, broker, account type, account
        // number, trade password. The first failure shows a dialog, moves selection to the
        // offending field and leaves validate false.
        boolean validate = true;

        // 手机号不能为空
        if (AppConfig.messageText != null
                && !"".equals(AppConfig.messageText)) {
            // -------------------- 验证用户输入参数 --------------------
            UiComponent uiComponent = getSelectedComponent();

            // The check is a text match against the placeholder item added in buildButtons.
            if (shopField.getSelectedText().equals("下载券商")) {
                TextUtil.showDialog(0, "未选择券商", "请下载券商。", this);

                if (uiComponent != null) {
                    uiComponent.setSelected(false);
                }
                shopField
                        .setSelected(true);

                ((Canvas) TradeController.getCanvas()).repaint();
                validate = false;
            } else if (accountTypeField.getSelectedIndex() < 0) {
                TextUtil.showDialog(0, "输入不合法", "请选择登录方式。", this);

                if (uiComponent != null) {
                    uiComponent.setSelected(false);
                }
                accountTypeField.setSelected(true);

                ((Canvas) TradeController.getCanvas()).repaint();
                validate = false;
            } else {
                // The selected index picks the full raw entry from accountEntries, which lines up
                // with the list items, and that entry becomes currentAccountType. With no entries
                // the fallback or a previously stored value is used.
                if ((accountEntries != null) && (accountEntries.size() > 0)) {
                    String type = (String) accountEntries.elementAt(accountTypeField
                            .getSelectedIndex());
                    StockDatabase.getInstance().currentAccountType = type;
                }
                Vector vect = TextUtil.split(StockDatabase.getInstance().currentAccountType, ':');
                // Field index 2 of the colon-split entry supplies authType; an entry with fewer
                // than three fields would fail here.
                authType = (byte) (((String) vect.elementAt(2)).getBytes()[0]);
                temp = accountField.getText();
                if ((temp == null) || (temp.length() == 0)) {
                    TextUtil.showDialog(0, "输入不合法", "请输入您的用户帐号。", this);

                    if (uiComponent != null) {
                        uiComponent.setSelected(false);
                    }
                    accountField.setSelected(true);

                    ((Canvas) TradeController.getCanvas()).repaint();
                    validate = false;
                } else {
                    accountNo = temp;

                    temp = tradePwdField.getText();
                    if (temp == null || temp.length() == 0) {
                        TextUtil.showDialog(0, "输入不合法", "请输入您的用户密码。", this);

                        if (uiComponent != null) {
                            uiComponent.setSelected(false);
                        }
                        tradePwdField.setSelected(true);

                        ((Canvas) TradeController.getCanvas()).repaint();
                        validate = false;
                    } else {
                        tradePassword = temp;

                        // Extra passwords are optional; empty input becomes "". In mode 3,
                        // commPassword is not filled here and keeps its current value, which is ""
                        // initially and after a successful login.
                        switch (loginMode) {
                            case 2: // 用户名＋交易密码＋通信密码 信柜
                                temp = commPwdField.getText();
                                if ((temp == null) || (temp.length() == 0)) {
                                    commPassword = "";
                                } else {
                                    commPassword = temp;
                                }
                                break;
                            case 3: // 用户名＋交易密码＋动态口令 动态口令
                                temp = dynPwdField.getText();
                                if ((temp == null) || (temp.length() == 0)) {
                                    dynPassword = "";
                                } else {
                                    dynPassword = temp;
                                }
                                break;
                            case 4: // 用户名＋交易密码＋通信密码＋动态口令 复合
                                temp = commPwdField.getText();
                                if ((temp == null) || (temp.length() == 0)) {
                                    commPassword = "";
                                } else {
                                    commPassword = temp;
                                }
                                temp = dynPwdField.getText();
                                if ((temp == null) || (temp.length() == 0)) {
                                    dynPassword = "";
                                } else {
                                    dynPassword = temp;
                                }
                                break;
                            case 5: // 用户名＋交易密码＋选择密码 选择
                                if (pwdModeChoice.getSelectedIndex() == 0) {
                                    temp = choicePwdField.getText();
                                    if ((temp == null) || (temp.length() == 0)) {
                                        commPassword = "";
                                    } else {
                                        commPassword = temp;
                                    }
                                } else if (pwdModeChoice.getSelectedIndex() == 1) {
                                    temp = choicePwdField.getText();
                                    if ((temp == null) || (temp.length() == 0)) {
                                        dynPassword = "";
                                    } else {
                                        dynPassword = temp;
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        // Reaching this point means every required field had text.
                        validate = true;
                    }
                }
            }
        } else {
            TextUtil.showDialog(0, "提示", "手机号为空，不能进行交易!", this);
            ((Canvas) TradeController.getCanvas()).repaint();
            validate = false;
        }

        // 验证通过
        if (!validate) {
            // A failed check stops here, so no timer reset or request happens.
            return;
        }

        // 重置定时器
        StockDatabase.getInstance().primaryTimer.reset();

        // The login button loses selection and focus returns to the account field before the
        // request is sent.
        login.setSelected(false);

        // 焦点回到帐号输入框
        accountField.setSelected(true);

        // 建立功能列表
        StockDatabase.getInstance().functionList = new Vector();
        // Each functionConfig entry has the form name$code1,code2,.... Its name is added to
        // functionList once for every listed code equal to functionCode. Example: "Buy$01,02" with
        // functionCode "02" adds "Buy".
        if ((StockDatabase.getInstance().functionConfig != null)
                && (StockDatabase.getInstance().functionConfig.size() > 0)) {
            Vector vt = StockDatabase.getInstance().functionConfig;
            for (int i = 0; i < vt.size(); i++) {
                String str = (String) vt.elementAt(i);
                // The first entry without '$' ends the loop, so only the entries before it are
                // used.
                if (str.indexOf("$") == -1) {
                    System.out.println("数据传输格式错误");
                    break;
                }
                String[] values = TextUtil.splitByWidth((String) vt.elementAt(i),
                        AppConfig.smallFont, '$');
                if (values.length >= 2) {
                    String[] codes = TextUtil.splitByWidth(values[1],
                            AppConfig.smallFont, ',');
                    for (int j = 0; j < codes.length; j++) {
                        if (codes[j].equals(StockDatabase.getInstance().functionCode)) {
                            StockDatabase.getInstance().functionList.addElement(values[0]);// 功能栏目
                        }
                    }
                }
            }
        }

        try {
            // 向交易服务器发送登录请求
            showMessage("正在连接...");

            // tradeMode 0 sends command 104 and tradeMode 1 sends command 114; for any other value
            // no request is built.
            if (StockDatabase.getInstance().tradeMode == 0) {
                LoginRequest request = new LoginRequest(104);
                request.accountNo = accountNo;
                request.password = tradePassword;
                // Extra passwords are joined with '|'. Example: trade "123" and comm "456" in mode
                // 2 give "123|456"; mode 3 with dynamic "789" and an empty commPassword gives
                // "123||789". Mode 5 uses the three-part form only when the chooser is on index 1.
                if (loginMode >= 2) {
                    switch (loginMode) {
                        case 2: // 用户名＋交易密码＋通信密码 信柜
                            request.password = tradePassword + "|" + commPassword;
                            break;
                        case 3: // 用户名＋交易密码＋动态口令 动态口令
                            request.password = tradePassword + "|" + commPassword + "|" + dynPassword;
                            break;
                        case 4: // 用户名＋交易密码＋通信密码＋动态口令 复合
                            request.password = tradePassword + "|" + commPassword + "|" + dynPassword;
                            break;
                        case 5: // 用户名＋交易密码＋选择密码 选择
                            if (pwdModeChoice.getSelectedIndex() == 1) {
                                request.password = tradePassword + "|" + commPassword + "|" + dynPassword;
                            } else {
                                request.password = tradePassword + "|" + commPassword;
                            }
                            break;
                        default:
                            break;
                    }
                }
                request.authType = authType;
                request.buffer = new byte[10];

                // The account, joined password and auth type are stored in StockDatabase before
                // sending, and onResponse overwrites them with the values echoed in the reply.
                StockDatabase.getInstance().loginAccount = request.accountNo;
                StockDatabase.getInstance().loginPassword = request.password;
                StockDatabase.getInstance().loginAuthType = request.authType;
                try {
                    // Passing this registers the page as the result listener, so the reply arrives
                    // in onResponse.
                    StockDatabase.getInstance().primaryTimer.reopen(request, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(StockDatabase.getInstance().tradeMode == 1){
                // Same construction as the tradeMode 0 branch, differing only in the command code,
                // which onResponse accepts too and uses to store history rows.
                LoginRequest request = new LoginRequest(114);
                request.accountNo = accountNo;
                request.password = tradePassword;

                if (loginMode >= 2) {
                    switch (loginMode) {
                        case 2: // 用户名＋交易密码＋通信密码 信柜
                            request.password = tradePassword + "|" + commPassword;
                            break;
                        case 3: // 用户名＋交易密码＋动态口令 动态口令
                            request.password = tradePassword + "|" + commPassword + "|" + dynPassword;
                            break;
                        case 4: // 用户名＋交易密码＋通信密码＋动态口令 复合
                            request.password = tradePassword + "|" + commPassword + "|" + dynPassword;
                            break;
                        case 5: // 用户名＋交易密码＋选择密码 选择
                            if (pwdModeChoice.getSelectedIndex() == 1) {
                                request.password = tradePassword + "|" + commPassword + "|" + dynPassword;
                            } else {
                                request.password = tradePassword + "|" + commPassword;
                            }
                            break;
                        default:
                            break;
                    }
                }
                request.authType = authType;
                request.buffer = new byte[10];

                StockDatabase.getInstance().loginAccount = request.accountNo;
                StockDatabase.getInstance().loginPassword = request.password;
                StockDatabase.getInstance().loginAuthType = request.authType;
                try {
                    StockDatabase.getInstance().primaryTimer.reopen(request, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            // Any exception from building or sending is printed and swallowed; the canvas is still
            // repainted afterward.
            System.out.println("---TradeLoginAc-ExchLogin_Request-e=" + e1);
        }
        // 重绘画布
        ((Canvas) TradeController.getCanvas()).repaint();
    }

    /**
     * Data callbacks are accepted but ignored.
     */
    public final void onData(Object value) {
    }

    // 方法功能：交易模块事件监听处理
    public final void onResponse(Packet res) {
        // Only replies to commands 104 and 114 are processed; any other result is ignored.
        if (res == null) {
            return;
        }

        LoginRequest gm = (LoginRequest) res;

        // 只处理登录应答
        if (res == null
                || (res.command != 104 && res.command != 114)) {
            return;
        }
        // Error handling: a non-zero result code other than 9777 shows a plain dialog and returns,
        // unless the error text contains one of AppConfig.columnTitles. Code 9777 shows the server
        // error and still falls through to the status check.
        if (res.resultCode != 0) {
            if (res.resultCode != 9777) {
                boolean resultFlag = false;

                // The first column title found in the error text is enough to send the error to
                // the server-error page instead of a dialog.
                for (int k = 0; k < AppConfig.columnTitles.length; k++) {
                    if (res.errorText.indexOf(AppConfig.columnTitles[k]) != -1) {
                        resultFlag = true;
                        break;
                    }
                }

                if (!resultFlag) {
                    TextUtil.showDialog(0, "提示", res.errorText, this);
                    return;
                }

                // The fee data send, headline and page 18 steps here are the same as those in
                // showServerError, which is then called as well.
                try {
                    StockDatabase.getInstance().primaryTimer.sendFeeData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StockDatabase.getInstance().headline = res.errorText + "\r\n";
                TradeController.getCanvas().showPage((short) 18, false, null);
                showServerError(res);
                return;
            }
            showServerError(res);
        }

        // 判断是否登录成功
        if (gm.status != 0) {
            // 登录成功
            // 保存账号
            StockDatabase.getInstance().loginAccount = gm.accountNo;
            // 保存密码
            StockDatabase.getInstance().loginPassword = gm.password;
            // 保存用户帐号
            StockDatabase.getInstance().tradeAccount = accountNo;

            // 保存认证类型
            StockDatabase.getInstance().loginAuthType = authType;

            // 设置登陆成功标志
            StockDatabase.getInstance().dirty = true;

            // 交易功能列表
            StockDatabase.getInstance().functionCount = gm.recordCount;
            // Only replies to command 114 carry history rows into historyList.
            if (gm.command == 114) {
                StockDatabase.getInstance().historyList = gm.rows;
            }

            StockDatabase.getInstance().typeNames = new Vector();
            // Records are grouped four per function; items 1 and 2 of each group are kept.
            // Example: functionCount 2 takes indices 1, 2, 5 and 6.
            for (int i = 0; i < StockDatabase.getInstance().functionCount; i++) {
                StockDatabase.getInstance().typeNames.addElement(gm.records
                        .elementAt((i << 2) + 1));
                StockDatabase.getInstance().typeNames.addElement(gm.records
                        .elementAt((i << 2) + 2));
            }
            // --------------------------------------------------------------
            try {
                // The saved account id is the field's current text, which is then passed to
                // saveBrokerInfo; failures are printed and do not stop the login.
                StockDatabase.getInstance().accountId = accountField.getText();
                StockDatabase.getInstance()
                        .saveBrokerInfo(StockDatabase.getInstance().accountId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The checkbox states are persisted, with the show-password flag stored inverted so
            // that buildButtons restores the same checkbox state.
            if (hideAccountCheck.isChecked()) {
                StockDatabase.getInstance().autoRefresh = true;
            } else {
                StockDatabase.getInstance().autoRefresh = false;
            }

            if (showPwdCheck.isChecked()) {
                StockDatabase.getInstance().soundOn = false;
            } else {
                StockDatabase.getInstance().soundOn = true;
            }
            try {
                StockDatabase.getInstance().saveConfig();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // -------------------------------------------------------------
            // 清空输入数据
            accountNo = "";
            // The cached credential strings and all password inputs are cleared before leaving the
            // page, so a later visit starts with empty passwords.
            tradePassword = "";
            commPassword = "";
            dynPassword = "";
            if (tradePwdField != null) {
                tradePwdField.clearText();
            }
            if (commPwdField != null) {
                commPwdField.clearText();
            }
            if (dynPwdField != null) {
                dynPwdField.clearText();
            }
            if (choicePwdField != null) {
                choicePwdField.clearText();
            }

            // Mode 2 opens page 3 with the pending order if there is one, otherwise with a new
            // session of kind 83. Mode 1 and every other value go through returnToMenu, which uses
            // kind 66.
            switch (StockDatabase.getInstance().mode) {
                case 1:
                    returnToMenu();
                    return;
                case 2: {
                    if (TradeController.getInstance().order != null) {
                        TradeController.getCanvas().showPage(
                                (short) 3, false,
                                TradeController.getInstance().order);
                        return;
                    }
                    TradeSession session = new TradeSession(
                            (byte) 83, 0, 0);
                    TradeController.getCanvas().showPage(
                            (short) 3, false, session);
                    return;
                }
                default:
                    returnToMenu();
                    return;
            }
        }
        // Reached only when the status is 0 (no success); the mediator's channel and listener are
        // cleared so the page gets no further results.
        ExchMediator timer = StockDatabase.getInstance().primaryTimer;
        timer.channel = null;
        timer.listener = null;
    }

    // 方法功能：释放每个按钮对象
    public final void disposeButton(ButtonItem item) {
        // Null items are skipped; others have their skin released.
        if (item != null) {
            item.releaseSkin();
        }
    }

    // 方法功能：释放界面上部分组件
    public final void releaseButtons() {
        // Drops the references to most input fields and cached credentials after the base class
        // releases its buttons; the null checks in the handlers cover these fields.
        super.releaseButtons();
        deptField = null;
        accountTypeField = null;
        accountField = null;
        tradePwdField = null;
        commPwdField = null;
        dynPwdField = null;
        choicePwdField = null;
        accountNo = null;
        tradePassword = null;
        commPassword = null;
    }

    /**
     * Empties whichever password fields exist for the current mode and repaints; the account field
     * is left as it is.
     */
    public final void refreshInputs() {
        if (tradePwdField != null) {
            tradePwdField.clearText();
        }
        if (commPwdField != null) {
            commPwdField.clearText();
        }
        if (dynPwdField != null) {
            dynPwdField.clearText();
        }
        if (choicePwdField != null) {
            choicePwdField.clearText();
        }
        ((Canvas) TradeController.getCanvas()).repaint();
    }

    /**
     * Sends fee data (failures are only printed), stores the error text with a CRLF as the
     * headline, and opens page 18 to show it.
     */
    private static void showServerError(Packet res) {
        try {
            StockDatabase.getInstance().primaryTimer.sendFeeData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StockDatabase.getInstance().headline = res.errorText + "\r\n";

        TradeController.getCanvas().showPage((short) 18, false, null);
    }

    /**
     * Resumes a pending order on page 3 if one exists, otherwise opens page 3 with a new session
     * of kind 66.
     */
    private static void returnToMenu() {
        if (TradeController.getInstance().order != null) {
            TradeController.getCanvas().showPage(
                    (short) 3, false,
                    TradeController.getInstance().order);
            return;
        }
        TradeSession session = new TradeSession(
                (byte) 66, 0, 0);
        TradeController.getCanvas().showPage(
                (short) 3, false, session);
    }

    /**
     * Selecting an item is handled the same way as clicking the list.
     */
    public final void onItemSelected(ListBox field) {
        onFieldClicked(field);
    }

    /**
     * Routing by list identity: broker goes to TradeCanvas.handleCode(0), department opens page 10
     * only when lastOpenY and maxOrders are both 1, and account type opens page 21.
     */
    public final void onFieldClicked(ListBox field) {
        if (field != null && field.equals(shopField)) {
            if (shopField != null) {
                TradeCanvas.handleCode(0);
                return;
            }
        } else if (field != null && field.equals(deptField)) {
            if (deptField != null
                    && StockDatabase.getInstance().lastOpenY == 1
                    && StockDatabase.getInstance().maxOrders == 1) {
                TradeController.getCanvas().showPage((short) 10, false, null);
                return;
            }
        } else if (field != null && field.equals(accountTypeField)
                && accountTypeField != null) {
            TradeController.getCanvas().showPage((short) 21,
                    false, null);
        }
    }

    /**
     * A failed load only triggers a repaint.
     */
    public final void onLoadFailed() {
        ((Canvas) TradeController.getCanvas()).repaint();
    }

    /**
     * The current popup is always closed; state -1 also resets the MenuPage state.
     */
    public final void onItemUpdated(PageDialog control) {
        if (popup == null) {
            return;
        }
        if (((PageDialog) popup).getState() == -1) {
            popup.close();
            popup = null;
            MenuPage.resetState();
        } else {
            popup.close();
            popup = null;
        }

        ((Canvas) TradeController.getCanvas()).repaint();
    }

    /**
     * The action depends on the popup's state: -1 just closes; 0 repeats buildButtons' broker-id
     * comparison; 2 resets state; 4 resets the session; 5 returns to main; 6 and 11 exit; 9 and 12
     * reopen login; 10 goes back. Any other state leaves the popup open.
     */
    public final void onItemLoaded(PageDialog control) {
        if (popup == null) {
            return;
        }
        if (((PageDialog) popup).getState() == -1) {
            popup.close();
            popup = null;
        } else if (((PageDialog) popup).getState() == 0) {
            popup.close();
            popup = null;
            if (StockDatabase.getInstance().savedBrokerId == null
                    || StockDatabase.getInstance().brokerId
                    .equals(StockDatabase.getInstance().savedBrokerId)) {
            } else {
                StockDatabase.getInstance().savedBrokerId = StockDatabase.getInstance().brokerId;
                TradeCanvas.handleCode(0);
            }
        } else if (((PageDialog) popup).getState() == 2) {
            popup.close();
            popup = null;
            MenuPage.resetState();
        } else if (((PageDialog) popup).getState() == 4) {
            popup.close();
            popup = null;
            MenuPage.resetSession();
        } else if (((PageDialog) popup).getState() == 5) {
            popup.close();
            popup = null;
            TradeController.getCanvas().returnToMain();
        } else if (((PageDialog) popup).getState() == 6) {
            popup.close();
            popup = null;
            MenuPage.exit();
        } else if (((PageDialog) popup).getState() == 9) {
            popup.close();
            popup = null;
            // State 9 resets the mediator, advances its counter and clears the login flag before
            // reopening login, so the next login starts from a logged-out state.
            ExchMediator timer = StockDatabase.getInstance().primaryTimer;
            timer.reset();
            timer.incrementCounter();
            StockDatabase.getInstance().dirty = false;
            openLogin();
        } else if (((PageDialog) popup).getState() == 10) {
            popup.close();
            popup = null;
            TradeController.getCanvas().goBack(false);
        } else if (((PageDialog) popup).getState() == 11) {
            popup.close();
            popup = null;
            MenuPage.exit();
        } else if (((PageDialog) popup).getState() == 12) {
            popup.close();
            popup = null;
            openLogin();
        }

        ((Canvas) TradeController.getCanvas()).repaint();
    }

    /**
     * Cancelling closes the open popup, if any, and repaints.
     */
    public final void onCancel() {
        if (popup == null) {
            return;
        }
        popup.close();
        popup = null;

        ((Canvas) TradeController.getCanvas()).repaint();
    }

    /**
     * An editable field is handed to the controller's showScreen. For a field that is not
     * editable, textBgColor is opened and attached to it, and onPointerReleased then consumes
     * releases while it stays open.
     */
    public final void onEditCancelled(NumericInputField field) {
        if (field.isEditable()) {
            TradeController.instance.showScreen(field);
            return;
        }
        textBgColor.open = true;
        textBgColor.attach(field);
    }

    /**
     * Edits are not acted on here; doLogin reads the field texts directly.
     */
    public final void onValueChanged(NumericInputField field, String text,
                               boolean fromCommand) {
    }
}
