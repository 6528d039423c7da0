/*
 * Shows a titled, scrollable block of text whose title, soft-key labels and network exchange are
 * all picked by an integer type code given to the constructor. configure sets the title and
 * labels, then either wraps the given text into lines or stores the type as the request state.
 * writeTo, getKind and getState then describe the outgoing request, and readFrom parses the reply
 * and rebuilds the screen by calling configure again. Key handling switches focus between the text
 * (scroll state 0), the menu (1) and the list view (2). Replies can lead on to a PromptScreen
 * dialog, a phone call or a platform download.
 */
package app.stock;

import app.stock.Codec;
import cn.galvizo.StockMlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AccountScreen extends Screen
{
    /**
     * Type code fixed at construction; it picks the title, the labels and which key branches
     * apply.
     */
    private int screenType;
    private String title = "\u64cd \u76d8 \u624b";
    private Vector lines = new Vector();
    private int scrollOffset = 0;
    /**
     * Request code that writeTo sends. configure copies the type here only when it gets no text,
     * so a screen built with text keeps 0 and isEnabled reports true.
     */
    private int state = 0;
    /**
     * Value appended by writeTo after the state for request codes that have no layout of their
     * own.
     */
    private int extraValue = 0;
    /**
     * Action code taken from a notice reply. It stays -1 until setOption runs, and it picks the
     * dialog labels and the branch taken in handleOptionKey.
     */
    private short option = -1;
    /**
     * Holds the title string of a notice reply; options 3 to 5 dial it as a tel: URI.
     */
    private String phoneNumber = "";
    private String notice = "";
    /**
     * The three version parts from the server are combined as major*10000 + minor*100 + patch in
     * both readFrom and startUpdate.
     */
    private short versionMajor;
    private short versionMinor;
    private short versionPatch;
    private String downloadUrl;
    /**
     * Stays true until a version reply arrives; while it is true, an upgrade screen shows a
     * loading line in place of text.
     */
    private boolean needVersionCheck = true;
    /**
     * Focus: 0 scrolls the text, 1 passes keys to the menu, 2 passes keys to the list view.
     */
    private int scrollState = 0;

    public AccountScreen(BasePage parent, int type, String text)
    {
        super(parent);
        this.extraValue = 0;
        this.configure(type, text);
    }

    /**
     * extra is stored for writeTo, which writes it after the state for generic requests.
     */
    public AccountScreen(BasePage parent, int type, int extra, String text)
    {
        super(parent);
        this.extraValue = extra;
        this.configure(type, text);
    }

    protected final void initMenu()
    {
        listView.showing = true;
        listView.title = "";
        super.initMenu();
        // Menu slot 0 gets the ok key and slot 5 the back key; configure later relabels these same
        // key objects.
        this.setMenuItem(0, okKey);
        this.setMenuItem(5, backKey);
    }

    /**
     * Runs from both constructors and again from readFrom once a reply has been parsed, so it has
     * to give the same result for the same type when it is called more than once.
     */
    private void configure(int type, String text)
    {
        this.initMenu();
        this.screenType = type;
        if(this.screenType == 1 || this.screenType == 207)
        {
            this.title = "\u8f6f\u4ef6\u6ce8\u518c";
        }
        else if(this.screenType == 2)
        {
            this.title = "\u7528\u6237\u767b\u5f55";
        }
        else if(this.screenType == 3 || this.screenType == 208)
        {
            this.title = "\u67e5\u8be2\u5bc6\u7801";
        }
        else if(this.screenType == 100)
        {
            this.title = "\u8b66\u544a";
        }
        else if(this.screenType == 101 || this.screenType >= 209 && this.screenType <= 222)
        {
            this.title = "\u6e29\u99a8\u63d0\u793a";
        }
        else if(this.screenType == 102)
        {
            this.title = "\u8f6f\u4ef6\u5347\u7ea7";
        }
        else if(this.screenType == 103)
        {
            this.title = "\u5173\u4e8e";
        }
        else if(this.screenType == 200)
        {
            this.title = "\u7f51\u7edc\u9519\u8bef";
        }
        else if(this.screenType >= 201 && this.screenType <= 205)
        {
            // Maps types 201 to 205 onto payment names in a reordered sequence, so the first two
            // are swapped.
            final String[] types = new String[]
                    {
                            Strings.paymentNames[1],
                            Strings.paymentNames[0],
                            Strings.paymentNames[2],
                            Strings.paymentNames[3],
                            Strings.paymentNames[4],
                            Strings.paymentNames[5]
                    };
            // Example: type 201 gives index 0, which is paymentNames[1]; type 202 gives index 1,
            // which is paymentNames[0].
            this.title = types[this.screenType - 201];
        }
        else if(this.screenType == 206)
        {
            this.title = "\u79ef\u5206\u8bf4\u660e";
        }
        else if(this.screenType == 500 || this.screenType == 501)
        {
            this.title = "\u5145\u503c";
        }
        else if(this.screenType == 502)
        {
            this.title = "\u795e\u5dde\u884c\u5145\u503c";
        }
        else if(this.screenType == 600 || this.screenType == 601)
        {
            this.title = "\u67e5\u8be2\u5230\u671f\u65e5";
        }
        else if(this.screenType == 700)
        {
            this.title = "\u6dfb\u52a0\u5238\u5546";
        }
        if(this.screenType == 200)
        {
            okKey.label = "\u91cd\u8bd5";
        }
        else if(this.screenType == 1 || this.screenType == 2)
        {
            okKey.label = "\u6ce8\u518c";
        }
        else if(this.needVersionCheck && this.screenType == 102)
        {
            this.confirmText = "";
            this.wrapText("\u6b63\u5728\u8bfb\u53d6\u7248\u672c\u4fe1\u606f...", this.lines);
        }
        if(this.screenType == 102 || this.screenType == 200)
        {
            backKey.label = "\u53d6\u6d88";
        }
        else if(this.screenType == 1 || this.screenType == 2)
        {
            backKey.label = "\u767b\u5f55";
        }
        // Non-empty text means the content is already on hand, so pendingLogin makes getKind and
        // getState report 0 (no request). For type 101 the text is kept as the dialog message for
        // reshow and is not drawn.
        if(text != null && text.length() > 0)
        {
            pendingLogin = true;
            if(this.screenType == 101)
            {
                this.notice = text;
            }
            else
            {
                this.wrapText(text, this.lines);
                this.updateSideMenu(0, this.lines.size());
            }
        }
        else
        {
            // With no text the type itself becomes the request that writeTo will send.
            this.state = type;
        }
        // Each rebuild starts at the first line.
        this.scrollOffset = 0;
    }

    protected final void paintContent(Graphics g)
    {
        final int n = this.lines.size();
        g.setFont(Strings.font);
        g.setColor(Strings.yellowColor);
        // The title sits on the first row, and text rows start one barHeight below it.
        g.drawString(this.title, itemHeight, Strings.scaleB, 20);
        if(this.screenType == 502)
        {
            g.setColor(Strings.yellowColor);
        } else {
            g.setColor(Strings.whiteColor);
        }
        int i;
        for (int y = 0; y < pageSize && (i = this.scrollOffset + y) < n; y++) {
            g.drawString((String) this.lines.elementAt(i), 0, Strings.scaleB + barHeight * (y + 1), 20);
        }
    }

    /**
     * The dialog picks up the confirm and cancel labels last set by setOption and becomes the
     * current screen at once, bypassing setScreen.
     */
    private void showDialog(final String message, final int actionCode, final String pendingInput)
    {
        final PromptScreen prompt = new PromptScreen(this.parent);
        prompt.relayout();
        prompt.show(message, confirmText, cancelText, 3);
        prompt.setPendingAction(actionCode, pendingInput);
        MainCanvas.instance.currentScreen = prompt;
        MainCanvas.instance.repaint();
    }

    protected final void reshow()
    {
        this.showDialog(this.notice, this.option, this.phoneNumber);
    }

    protected final void handleKeyAction(final int key)
    {
        // On the upgrade screen the Minus6 key starts the update directly, before any scroll
        // handling.
        if(this.screenType == 102 && key == Strings.codeMinus6)
        {
            this.startUpdate();
        }
        else if(key != Strings.codeMinus6 && key != Strings.codeMinus7 && (this.scrollState != 0 || key != Strings.codeMinus5))
        {
            // Minus1 and Minus2 scroll the text. Scrolling past the top hands focus to the list
            // view, and scrolling past the last full page hands it to the menu.
            if(this.scrollState == 0 && (key == Strings.codeMinus1 || key == Strings.codeMinus2))
            {
                final int n = this.lines.size();
                if (sideOpen) {
                    final int n2 = this.scrollOffset;
                    if (key == Strings.codeMinus1) {
                        if (--this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                            this.scrollState = 2;
                            listView.highlighted = true;
                        }
                    } else if (++this.scrollOffset > n - pageSize) {
                        this.scrollOffset = n - pageSize;
                        this.scrollState = 1;
                        menu.setStatus((short) 1);
                    }
                    // The side panel is moved and the list repainted only when the offset really
                    // changed.
                    if (n2 != this.scrollOffset) {
                        if (sideOpen) {
                            sidePanel.setPosition(this.scrollOffset);
                        }
                        MainCanvas.instance.repaintList();
                    }
                } else if (key == Strings.codeMinus2) {
                    this.scrollState = 1;
                    menu.setStatus((short) 1);
                }
            }
            else if(this.scrollState != 1 || !this.handleCommand(key))
            {
                if(this.scrollState != 2 || !this.handleMenuCommand(key))
                {
                    super.handleKeyAction(key);
                }
            }
        }
        else if(this.screenType != 500)
        {
            if(this.screenType == 502)
            {
                MainCanvas.instance.setScreen(new RechargeScreen(this.parent, 2));
            }
            else if(this.parent != null)
            {
                // Marks the model busy before leaving this screen.
                MainCanvas.instance.model.busy = true;
                if(this.screenType == 200 && key == Strings.codeMinus6)
                {
                    MainCanvas.instance.openNameDialog();
                }
                else if(this.screenType == 501)
                {
                    this.handleOptionKey(key);
                }
                else
                {
                    MainCanvas.instance.goBack();
                }
            }
            else if(this.screenType < 100)
            {
                if(key == Strings.codeMinus7)
                {
                    final LoginScreen loginScreen = new LoginScreen(null, 0);
                    MainCanvas.instance.setScreen(loginScreen);
                }
                else if(key == Strings.codeMinus6 && (this.screenType == 1 || this.screenType == 2))
                {
                    final PromptScreen prompt = new PromptScreen(this);
                    prompt.show((new StringBuffer()).append("注册方法1：\n点击注册按钮，系统将自动发送一条短信注册。\n注册方法2：\n请用手机编辑短信内容A发送到").append(Strings.apiKeyValue).append("注册。\n以上两种注册方式不收取服务费,只收取基本通信费，由移动或联通收取；注册成功后您将收到注册手机号对应密码的短信。").toString(), "注册", "返回", 4);
                    prompt.title = "软件注册";
                    prompt.highlightMatches("注册方法", Strings.yellowColor);
                    MainCanvas.instance.setScreen(prompt);
                }
            }
            else if(this.screenType == 501)
            {
                this.handleOptionKey(key);
            }
            else
            {
                MainCanvas.instance.goBack();
            }
        }
        else
        {
            MainCanvas.instance.goBack();
        }
    }

    protected final void onLeftKey()
    {
        // Returns focus to the text and shows its first page.
        this.scrollState = 0;
        listView.highlighted = false;
        this.scrollOffset = 0;
        if(sideOpen)
        {
            sidePanel.setPosition(this.scrollOffset);
        }
    }

    protected final void onRightKey()
    {
        this.scrollState = 1;
        listView.highlighted = false;
        menu.setStatus((short)1);
    }

    protected final void onBeforeSwitch()
    {
        this.scrollState = 1;
    }

    protected final void onCancel()
    {
        this.scrollState = 0;
        menu.setStatus((short)0);
        // Returns focus to the text and shows its last page, clamped at 0. Example: 2 lines with
        // pageSize 4 gives -2, which becomes 0.
        this.scrollOffset = this.lines.size() - Screen.pageSize;
        if(this.scrollOffset < 0)
        {
            this.scrollOffset = 0;
        }
        if(sideOpen)
        {
            sidePanel.setPosition(this.scrollOffset);
        }
    }

    protected final void resetMenuSelection()
    {
        // Puts focus on the list view and clears the menu status.
        this.scrollState = 2;
        listView.highlighted = true;
        menu.setStatus((short) 0);
    }

    protected final void onSelect(int index)
    {
        // Jumping to a new position puts focus back on the text; choosing the current position
        // does nothing.
        if(this.scrollOffset != index)
        {
            this.scrollState = 0;
            this.scrollOffset = index;
            MainCanvas.instance.repaintList();
        }
    }

    /**
     * True only when no request code is set.
     */
    public final boolean isEnabled()
    {
        if(this.state == 0) return true;
        else return false;
    }


		public final short getSubType()
		{
			// 2 for the register and password request types; every other state gives 0, since both
			// arms of the inner conditional are 0.
			return this.state == 207 || this.state == 208?(short)2:(short)(Strings.enabled?0:0);
		}

    /**
     * Parses the reply to whatever writeTo sent, chosen by state. Any exception is swallowed and
     * the method returns true in every case.
     */
    public final boolean readFrom(final DataInputStream dis, final NetworkThread listener)
    {
        try
        {
            if(this.state == 102)
            {
                final byte flag;
                // A zero flag byte means there is no update. The screen is rebuilt with that
                // message and no version numbers are read.
                if((flag = dis.readByte()) == 0)
                {
                    String msg = "无可更新的版本！";
                    this.waiting = true;
                    this.configure(this.screenType, msg);
                    MainCanvas.instance.repaintList();
                    return true;
                }

                this.versionMajor = dis.readShort();
                this.versionMinor = dis.readShort();
                this.versionPatch = dis.readShort();
                String msg = null;

                // Example: 5.1.2 gives 50102, which is above 50000, so the URL and notes are read;
                // the message shows major minus 2, that is 3.1.2.
                final int serverVersion = this.versionMajor * 10000 + this.versionMinor * 100 + this.versionPatch;
                if(serverVersion > 50000)
                {
                    this.downloadUrl = Strings.readString(dis).trim();
                    final String releaseNotes = Strings.readString(dis).trim();

                    msg = (new StringBuffer()).append("已有最新版本:")
                            .append(this.versionMajor - 2).append('.')
                            .append(this.versionMinor).append('.')
                            .append(this.versionPatch).append("；点击“确定”我们将为您升级到最新版本。").toString();
                }
                else
                {
                    msg = "您的版本已经是最新版本！";
                }

                this.waiting = true;
                pendingLogin = true;
                // Cleared before configure so the rebuild does not append the loading line again.
                this.needVersionCheck = false;
                this.configure(this.screenType, msg);
                MainCanvas.instance.repaintList();
            }

            // ===== 温馨提示数据（209-222）=====
            if(this.state >= 209 && this.state <= 222)
            {
                final short code = dis.readShort();
                final String title = Strings.readString(dis);
                final String content = Strings.readString(dis);
                this.setOption(code);
                this.phoneNumber = title;
                this.showDialog(content, code, title);
                this.connecting = false;
                this.waiting = true;
                pendingLogin = true;
                return true;
            }

            final int expiryType;
            // A generic reply starts by echoing the request code, and the body is read only when
            // the echo matches the current state.
            if((expiryType = dis.readInt()) == this.state)
            {
                if(expiryType == 600 || expiryType == 601)
                {
                    final int status = dis.readInt();
                    final String maskedDate = Strings.readString(dis);
                    System.out.println(new StringBuffer().append("tester---->").append(maskedDate).toString());
                    // Status 0 sets state 600, anything else 601; this changes what the next
                    // writeTo and getKind produce.
                    if (status == 0) {
                        this.state = 600;
                        this.wrapText(maskedDate, this.lines);
                    } else {
                        this.state = 601;
                        this.wrapText(maskedDate, this.lines);
                    }
                    this.updateSideMenu(0, this.lines.size());
                }
                else
                {
                    String content;
                    if (this.screenType == 207 || this.screenType == 208) {
                        // The register and password types store the key id and value in shared
                        // Strings fields, which the registration prompts read later. If either one
                        // is empty, no text is shown.
                        Strings.apiKeyId = Strings.readString(dis);
                        Strings.apiKeyValue = Strings.readString(dis);
                        if (Strings.apiKeyId.length() != 0 && Strings.apiKeyValue.length() != 0) {
                            content = (new StringBuffer())
                                    .append("注册用户请编辑短信内容A发送到")
                                    .append(Strings.apiKeyValue)
                                    .append("（不收取服务费,只收取基本通信费，由移动或联通收取）").toString();
                        } else {
                            content = "";
                        }
                    } else {
                        content = Strings.readString(dis);
                    }
                    this.wrapText(content, this.lines);
                    this.updateSideMenu(0, this.lines.size());
                }
                // Clears the connecting flag that writeTo set for this request.
                this.connecting = false;
                pendingLogin = true;
            }

            this.waiting = true;
            MainCanvas.instance.repaintList();
        }
        catch(Exception ignored)
        {
        }
        return true;
    }

    public final void setOption(short opt)
    {
        this.option = opt;
        // Codes outside 0 to 6 set the option but keep whatever labels were there before.
        if(this.option == 0)
        {
            this.confirmText = "关闭";
            this.cancelText = "";
        }
        else if(this.option == 1)
        {
            this.confirmText = "马上注册";
            this.cancelText = "取消";
        }
        else if(this.option == 2)
        {
            this.confirmText = "推荐";
            this.cancelText = "取消";
        }
        else if(this.option == 3)
        {
            this.confirmText = "马上订购";
            this.cancelText = "跳过";
        }
        else if(this.option == 4)
        {
            this.confirmText = "马上续费";
            this.cancelText = "跳过";
        }
        else if(this.option == 5)
        {
            this.confirmText = "马上开通";
            this.cancelText = "跳过";
        }
        else if(this.option == 6)
        {
            this.confirmText = "马上升级";
            this.cancelText = "跳过";
        }
    }

    private boolean handleOptionKey(final int key)
    {
        // Returns false for screens that are not notice or recharge screens, and for options 3 to
        // 5 when there is no number; otherwise true, even when the key did nothing.
        if(this.screenType != 101 && this.screenType != 501 && (this.state < 209 || this.state > 222)) return false;

        if(this.option == 0)
        {
            // Key code 35 is the MIDP pound key; for each option it acts like Minus7, except for
            // option 0 and unknown codes, which close on any listed key.
            if(key == Strings.codeMinus6 || key == Strings.codeMinus7 || key == 35 || key == Strings.codeMinus5)
            {
                MainCanvas.instance.goBack();
            }
        }
        else if(this.option == 1)
        {
            if(key == Strings.codeMinus6 || key == Strings.codeMinus5)
            {
                final PromptScreen prompt = new PromptScreen(this);
                prompt.show((new StringBuffer()).append("注册方法1：\n点击注册按钮，系统将自动发送一条短信注册。\n注册方法2：\n请用手机编辑短信内容A发送到").append(Strings.apiKeyValue).append("注册。\n以上两种注册方式不收取服务费,只收取基本通信费，由移动或联通收取；注册成功后您将收到注册手机号对应密码的短信。").toString(), "注册", "返回", 4);
                prompt.title = "软件注册";
                prompt.highlightMatches("注册方法", Strings.yellowColor);
                MainCanvas.instance.setScreen(prompt);
            }
            else if(key == Strings.codeMinus7 || key == 35)
            {
                MainCanvas.instance.openNameDialog();
            }
        }
        else if(this.option == 2)
        {
            if(key == Strings.codeMinus6 || key == Strings.codeMinus5)
            {
                MainCanvas.instance.setScreen(new RecommendScreen(this));
            }
            else if(key == Strings.codeMinus7 || key == 35)
            {
                MainCanvas.instance.goBack();
            }
        }
        else if(this.option == 3 || this.option == 4 || this.option == 5)
        {
            if(key == Strings.codeMinus6 || key == Strings.codeMinus5)
            {
                if (this.phoneNumber == null || this.phoneNumber.length() <= 0) return false;
                // The number is dialed through the platform's tel: URI handling. goBack runs only
                // if platformRequest does not throw.
                final String phoneUri = (new StringBuffer()).append("tel:").append(this.phoneNumber).toString();
                try
                {
                    if (StockMlet.instance != null) {
                        StockMlet.instance.platformRequest(phoneUri);
                    }
                    MainCanvas.instance.goBack();
                }
                catch(ConnectionNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            else if(key == Strings.codeMinus7 || key == 35)
            {
                MainCanvas.instance.goBack();
            }
        }
        else if(this.option == 6)
        {
            // Option 6 starts the update whatever key was pressed.
            this.startUpdate();
        }
        else if(key == Strings.codeMinus6 || key == Strings.codeMinus5 || key == Strings.codeMinus7 || key == 35)
        {
            MainCanvas.instance.goBack();
        }
        return true;
    }

    public final void setPhoneNumber(String phone)
    {
        this.phoneNumber = phone;
    }

    /**
     * getKind returns the byte count each branch here writes, so the two must change together. A
     * version request is two shorts (4), a notice request two ints (8), and a generic one the
     * state int plus its payload.
     */
    public final void writeTo(DataOutputStream dos)
    {
        try
        {
            if(this.state == 102)
            {
                // A version request writes the version as a short, while a notice request writes
                // it as an int.
                dos.writeShort(Strings.version);
                dos.writeShort(1);
            }
            else if(this.state >= 209 && this.state <= 222)
            {
                dos.writeInt(Strings.version);
                dos.writeInt(this.state);
                MainCanvas.instance.repaintList();
            }
            else
            {
                dos.writeInt(this.state);
                if(this.state == 600)
                {
                    Strings.writeString(dos, Codec.encode(Strings.hostText, (new StringBuffer()).append("").append(Strings.magicNumber).toString()));
                }
                else if(this.state == 601)
                {
                    Strings.writeString(dos, Strings.emptyText);
                }
                else if(this.state == 207 || this.state == 208)
                {
                    dos.writeInt(0);
                }
                else if(this.state != 0)
                {
                    dos.writeInt(this.extraValue);
                }
                // Generic requests mark the screen as connecting until readFrom sees the matching
                // echo.
                this.connecting = true;
                MainCanvas.instance.repaintList();
            }
        }
        catch(Exception ignored)
        {
        }
    }

    public final int getKind()
    {
        // 0 while pendingLogin is set, since the content is already shown and nothing is sent.
        if(pendingLogin) return 0;
        if(this.state == 600 || this.state == 601)
        {
            // 4 for the state int plus the encoded length of the string that writeTo writes for
            // the same state.
            if(this.state == 600) return 4 + Strings.utfLength(Codec.encode(Strings.hostText, (new StringBuffer()).append("").append(Strings.magicNumber).toString()));
            return 4 + Strings.utfLength(Strings.emptyText);
        }
        if(this.state == 102) return 4;
        else if(this.state != 0)
        {
            return 8;
        }
        return 4;
    }

    public final short getState()
    {
        // Maps the request state to the message code for the outgoing request; 0 means no request.
        if(this.state == 0 || pendingLogin) return 0;
        if(this.state == 600 || this.state == 601) return 1301;
        if(this.state == 207 || this.state == 208) return 3301;
        if(this.state >= 209 && this.state <= 222) return 9901; //温馨提示
        if(this.state == 102) return 24001;
        return 1101;
    }

    private void startUpdate()
    {
        try
        {
            // Uses the same combination and threshold as readFrom. Before any version reply all
            // parts are 0, which gives 0 and takes the go-back path.
            final int serverVersion = this.versionMajor * 10000 + this.versionMinor * 100 + this.versionPatch;
            if(serverVersion > 50000)
            {
                ((MIDlet)StockMlet.instance).platformRequest(this.downloadUrl);
                // After the platform has been asked to open the download URL, the application
                // exits.
                StockMlet.exitApp();
            }
            else
            {
                // Re-arms the check so the next visit to the upgrade screen asks again.
                this.needVersionCheck = true;
                MainCanvas.instance.goBack();
            }
        }
        catch(ConnectionNotFoundException ignored)
        {
        }
    }
}
