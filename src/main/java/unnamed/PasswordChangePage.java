/*
 * Builds a form of three masked numeric fields (current, new and confirm password) with submit and
 * back buttons below it, and places them under the title bar height kept in visible. It then lets
 * TradeMenuPage add its bottom button row. On submit it checks the fields in a fixed order and
 * stops at the first problem: it shows a modal dialog with this page as listener and moves focus
 * to the field at fault. The dialog callbacks share the inherited dialog field. Each one closes it
 * and sets it to null, then acts on its state code and repaints. releaseComponents undoes what
 * buildLayout creates, releasing button skins and dropping the references.
 */
package unnamed;

import cn.brilaria.TradeController;

public final class PasswordChangePage extends TradeMenuPage implements ResultListener, TextEditListener
{
    /**
     * The label, field and button references below are null until buildLayout runs and again after
     * releaseComponents.
     */
    private Label2 currentPasswordLabel = null;
    private Label2 newPasswordLabel = null;
    private Label2 confirmPasswordLabel = null;
    
    private NumericInputField currentPasswordField = null;
    private NumericInputField newPasswordField = null;
    private NumericInputField confirmPasswordField = null;
    
    private ButtonItem submitButton = null;
    private ButtonItem backButton = null;
    
    /**
     * Lays out the rows from top to bottom, each rowHeight + 10 below the previous one. All labels
     * share one width, measured from the longest label text plus 10, so every field starts at the
     * same x. For example, font height 12 gives rowHeight 17, with rows at rowY, rowY + 27 and
     * rowY + 54.
     */
    protected final void buildLayout()
    {
        setTitle("\u4fee\u6539\u4ea4\u6613\u5bc6\u7801");
        setHint("\u4e3a\u4e86\u60a8\u7684\u8d44\u91d1\u5b89\u5168\uff0c\u8bf7\u4fdd\u62a4\u597d\u60a8\u7684\u5bc6\u7801\u3002");
        
        // The first row starts 20 px below the reserved title bar height.
        final int rowY = this.metrics.top + this.visible + 20;
        final int labelWidth = this.font.stringWidth("\u65b0\u5bc6\u7801\u786e\u8ba4") + 10;
        final int labelX = this.metrics.left + 10;
        final int rowHeight = this.font.getHeight() + 5;
        // Subtracting 20 covers the 10 px left margin, the 5 px label gap and a 5 px right margin,
        // so each field ends at metrics.left + width - 5.
        final int fieldWidth = this.metrics.getWidth() - labelWidth - 20;
        
        this.currentPasswordLabel = new Label2("\u5f53\u524d\u5bc6\u7801");
        this.currentPasswordLabel.setBounds(labelX, rowY, labelWidth, rowHeight);
        this.addComponent((UiComponent)this.currentPasswordLabel);
        
        this.currentPasswordField = new NumericInputField((TextEditListener)this);
        this.currentPasswordField.setBounds(this.currentPasswordLabel.getBounds().right + 5, rowY, fieldWidth, rowHeight);
        // Each field accepts at most 10 characters and masks its input.
        this.currentPasswordField.setMaxLength(10);
        this.currentPasswordField.setPasswordMode(true);
        // Only the first field is asked to take selection, so input starts on the current
        // password.
        this.currentPasswordField.trySetSelected(true);
        this.addComponent((UiComponent)this.currentPasswordField);
        
        final int secondRowY = rowY + rowHeight + 10;
        this.newPasswordLabel = new Label2("\u65b0\u5bc6\u7801");
        this.newPasswordLabel.setBounds(labelX, secondRowY, labelWidth, rowHeight);
        this.addComponent((UiComponent)this.newPasswordLabel);
        
        this.newPasswordField = new NumericInputField((TextEditListener)this);
        this.newPasswordField.setBounds(this.newPasswordLabel.getBounds().right + 5, secondRowY, fieldWidth, rowHeight);
        this.newPasswordField.setPasswordMode(true);
        this.newPasswordField.setMaxLength(10);
        this.addComponent((UiComponent)this.newPasswordField);
        
        final int thirdRowY = secondRowY + rowHeight + 10;
        this.confirmPasswordLabel = new Label2("\u65b0\u5bc6\u7801\u786e\u8ba4");
        this.confirmPasswordLabel.setBounds(labelX, thirdRowY, labelWidth, rowHeight);
        this.addComponent((UiComponent)this.confirmPasswordLabel);
        
        this.confirmPasswordField = new NumericInputField((TextEditListener)this);
        this.confirmPasswordField.setBounds(this.confirmPasswordLabel.getBounds().right + 5, thirdRowY, fieldWidth, rowHeight);
        this.confirmPasswordField.setMaxLength(10);
        this.confirmPasswordField.setPasswordMode(true);
        this.addComponent((UiComponent)this.confirmPasswordField);
        
        // The buttons sit 20 px below the bottom of the last field.
        final int buttonY = this.confirmPasswordField.getBounds().bottom + 20;
        final int buttonMinWidth = this.font.stringWidth("\u65b0\u5bc6\u7801");
        // Takes the larger of 100 and the measured text width, so a text width of 48 still gives
        // 100 px buttons.
        final int buttonWidth = (100 > buttonMinWidth) ? 100 : buttonMinWidth;
        
        this.submitButton = new ButtonItem("\u63d0\u4ea4", (ClickListener)this);
        this.submitButton.setBounds(this.metrics.left + 10, buttonY, buttonWidth, rowHeight);
        // 16777215 is 0xFFFFFF, white in RGB.
        this.submitButton.setNormalColor(16777215);
        this.addComponent((UiComponent)this.submitButton);
        
        this.backButton = new ButtonItem("\u8fd4\u56de", (ClickListener)this);
        this.backButton.setBounds(this.submitButton.getBounds().right + 20, buttonY, buttonWidth, rowHeight);
        this.backButton.setNormalColor(16777215);
        this.addComponent((UiComponent)this.backButton);
        
        // The superclass adds its bottom button row after this form's components.
        super.buildLayout();
    }
    
    /**
     * Accepts null, so it can run on buttons that were never built or were already cleared.
     */
    public final void disposeButton(final ButtonItem button)
    {
        if (button != null) {
            button.releaseSkin();
        }
    }
    
    public final void releaseComponents()
    {
        // The superclass releases the skins of the bottom row buttons first, and then this page's
        // own references are dropped.
        super.releaseComponents();
        this.currentPasswordLabel = null;
        this.newPasswordLabel = null;
        this.confirmPasswordLabel = null;
        this.currentPasswordField = null;
        this.newPasswordField = null;
        this.confirmPasswordField = null;
        // Skins are released before the references are set to null, because afterwards the buttons
        // can no longer be reached.
        this.disposeButton(this.submitButton);
        this.disposeButton(this.backButton);
        this.submitButton = null;
        this.backButton = null;
    }
    
    /**
     * Ignores the data that setData forwards.
     */
    public final void handleEvent(final Object o) {
    }
    
    /**
     * The superclass handles the shared bottom-row and home buttons; this page then checks its own
     * back and submit buttons. Back calls goBack(true).
     */
    public final void onButtonClick(final ButtonItem buttonItem) {
        super.onButtonClick(buttonItem);
        if (buttonItem.equals(this.backButton)) {
            TradeController.getCanvas().goBack(true);
        }
        else if (buttonItem.equals(this.submitButton)) {
            // Checks in this order: current empty, new empty, confirm empty, new differs from
            // confirm, new equals current. Null and empty text count the same. Example: current
            // "1234", new "5678", confirm "5679" fails at the mismatch check, so the mismatch
            // dialog shows and focus goes to the confirm field.
            String text = currentPasswordField.getText();
            if ((text == null || text.length() == 0)) {
                TextUtil.showDialog(0, "错误提示", "请输入当前密码。", (ResultListener)this);
                this.focus(currentPasswordField);
            }
            else {
                String newPassword = newPasswordField.getText();
                if ((newPassword == null || newPassword.length() == 0)) {
                    TextUtil.showDialog(0, "错误提示", "请输入新密码。", (ResultListener)this);
                    this.focus(newPasswordField);
                }
                else {
                    String reConfirm = confirmPasswordField.getText();
                    if ((reConfirm == null || reConfirm.length() == 0)) {
                        TextUtil.showDialog(0, "错误提示", "请输入新密码确认。", (ResultListener)this);
                        this.focus(confirmPasswordField);
                    }
                    else if (!newPassword.equals(reConfirm)) {
                        TextUtil.showDialog(0, "错误提示", "新密码两次输入不一致，请重新输入。", (ResultListener)this);
                        this.focus(confirmPasswordField);
                    }
                    else if (newPassword.equals(text)) {
                        TextUtil.showDialog(0, "错误提示", "当前密码与新密码一样。", (ResultListener)this);
                        this.focus(confirmPasswordField);
                    }
                }
            }
            // Repaints after every submit outcome so the dialog and the focus change become
            // visible.
            this.refresh();
        }
    }
    
    /**
     * A dialog in state -1 leads to restartSession, which clears the login state; in any other
     * state the dialog is only closed.
     */
    public final void onItemUpdated(final PageDialog dialogItem) {
        // Returns without repainting when no dialog is open.
        if (this.dialog == null) {
            return;
        }
        if (((DialogItem)this.dialog).getState() == -1) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.restartSession();
        }
        else {
            this.dialog.close();
            this.dialog = null;
        }
        this.refresh();
    }
    
    /**
     * Maps the dialog state to an action. States -1 and 0 only close the dialog. State 2 restarts
     * the session, 4 clears the login state, 5 returns to the main screen, 6 and 11 leave for the
     * stock screen, 10 calls goBack(false) and 12 goes home. Any other state leaves the dialog
     * open but still repaints.
     */
    public final void onItemLoaded(final PageDialog dialogItem) {
        if (this.dialog == null) {
            return;
        }
        // Each branch closes and clears the dialog before acting, so the field no longer points at
        // the closed dialog while the action runs.
        if (((DialogItem)this.dialog).getState() == -1) {
            this.dialog.close();
            this.dialog = null;
        }
        else if (((DialogItem)this.dialog).getState() == 0) {
            this.dialog.close();
            this.dialog = null;
        }
        else if (((DialogItem)this.dialog).getState() == 2) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.restartSession();
        }
        else if (((DialogItem)this.dialog).getState() == 4) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.clearLoginState();
        }
        else if (((DialogItem)this.dialog).getState() == 5) {
            this.dialog.close();
            this.dialog = null;
            TradeController.getCanvas().returnToMain();
        }
        else if (((DialogItem)this.dialog).getState() == 6) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.exitToStock();
        }
        else if (((DialogItem)this.dialog).getState() == 9) {
            this.dialog.close();
            this.dialog = null;
            // Stops the primary timer, bumps its counter and clears dirty before going home. With
            // dirty false, TradeMenuPage's gated buttons show a prompt instead of opening pages.
            StockDatabase.getInstance().primaryTimer.stop();
            StockDatabase.getInstance().primaryTimer.incrementCounter();
            StockDatabase.getInstance().dirty = false;
            TradeMenuPage.navigateHome();
        }
        else if (((DialogItem)this.dialog).getState() == 10) {
            this.dialog.close();
            this.dialog = null;
            TradeController.getCanvas().goBack(false);
        }
        else if (((DialogItem)this.dialog).getState() == 11) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.exitToStock();
        }
        else if (((DialogItem)this.dialog).getState() == 12) {
            this.dialog.close();
            this.dialog = null;
            TradeMenuPage.navigateHome();
        }
        this.refresh();
    }
    
    /**
     * Closes any open dialog whatever its state.
     */
    public final void onLoadFailed() {
        if (this.dialog == null) {
            return;
        }
        this.dialog.close();
        this.dialog = null;
        this.refresh();
    }
    
    /**
     * Edits are not acted on as they happen; submit reads the field text instead.
     */
    public final void onValueChanged(final NumericInputField numericInputField, final String s, final boolean b) {
    }
    
    /**
     * Hands the field whose edit was cancelled to showScreen.
     */
    public final void onEditCancelled(final NumericInputField numericInputField) {
        TradeController.instance.showScreen(numericInputField);
    }
}
