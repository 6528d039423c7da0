/*
 * Walks the user through assigning eight device keys one at a time. Each press stores its code in
 * the current slot, then a wrapped prompt for the next slot is shown. '2' steps back and '8'
 * records 0 for a missing key. '*' copies all eight codes into the shared ChartUtils key fields
 * and switches on custom key mode. Both '*' and '#' then leave, to the main screen or to the name
 * dialog depending on the constructor flag.
 */
package app.stock;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class KeySetupScreen extends Screen {

    private boolean fromMain;
    /**
     * Slot being captured, from 0 to 8; 8 means every slot has been visited and only save or
     * cancel remain.
     */
    private int keyIndex = 0;
    private String title = "设置功能键";
    private Vector items = new Vector();
    private int cursor = 0;
    private String[] keyLabels = new String[]{ "左软(确定)", "右软(取消)", "上(方向)", "下(方向)", "左(方向)", "右(方向)", "中(选择)", "Clear(清除)" };
    /**
     * Seeded with the current shared codes, so slots the user never reaches keep their existing
     * mapping when '*' saves early.
     */
    private int[] keyCodes = new int[]{ ChartUtils.codeMinus6, ChartUtils.codeMinus7, ChartUtils.codeMinus1, ChartUtils.codeMinus2, ChartUtils.codeMinus3, ChartUtils.codeMinus4, ChartUtils.codeMinus5, ChartUtils.codeMinus8 };

    public KeySetupScreen(BasePage parent, boolean fromMainMenu) {
        super(parent);
        fromMain = fromMainMenu;
        showPrompt(false);
        // The prompt is built before onTick so the items list already holds text when the list
        // view is set up.
        onTick();
    }

    protected final void onTick() {
        listView.showing = true;
        listView.title = "";

        listView.highlighted = false;
        initMenu();

        okKey.label = "保存";
        setMenuItem(0, okKey);
        setMenuItem(5, backKey);
    }

    protected final void paintContent(Graphics g) {
        int count = items.size();

        if(count > pageSize) {
            // Page numbers for the corner indicator, e.g. pageSize 5, cursor 0 and 12 items give
            // "1/3" (12 / 5 + 1).
            int currentPage = (cursor + pageSize - 1) / pageSize + 1;
            int totalPages = count / pageSize + 1;
            g.drawString(String.valueOf(currentPage) + '/' + String.valueOf(totalPages),
                         screenWidth, ChartUtils.scaleB, 24);
        }

        g.setColor(ChartUtils.yellowColor);
        g.drawString(title, itemHeight, ChartUtils.scaleB, 20);
        g.setColor(ChartUtils.whiteColor);

        for(int i = 0; i < pageSize; ++i) {
            int itemIndex = cursor + i;

            if(itemIndex >= count) break;

            int y = barHeight * (i + 1) + ChartUtils.scaleB;
            g.drawString((String)items.elementAt(itemIndex), 0, y, 20);
        }
    }

    public final void onKey(int key) {
        if(inputLocked) {
            super.onKey(key);
            return;
        }

        // Once both soft keys are captured, pressing the code stored in slot 0 or 1 acts as '*' or
        // '#'. Because this check runs before capture, those two codes cannot also be assigned to
        // a later slot.
        if(keyIndex >= 2) {
            if(key == keyCodes[0]) {
                key = '*';
            } else if(key == keyCodes[1]) {
                key = '#';
            }
        }

        if(key == '*' || key == '#') {
            if(key == '*') {
                // Save key assignments and enable custom key mode
                ChartUtils.noneCode = 1;
                ChartUtils.selectMode = true;
                ChartUtils.codeMinus6 = keyCodes[0];
                ChartUtils.codeMinus7 = keyCodes[1];
                ChartUtils.codeMinus1 = keyCodes[2];
                ChartUtils.codeMinus2 = keyCodes[3];
                ChartUtils.codeMinus3 = keyCodes[4];
                ChartUtils.codeMinus4 = keyCodes[5];
                ChartUtils.codeMinus5 = keyCodes[6];
                ChartUtils.codeMinus8 = keyCodes[7];
            }

            // Save and cancel leave the screen the same way; only '*' has written the codes first.
            if(fromMain) {
                MainCanvas.instance.resetScreen();
                MainCanvas.instance.repaintList();
            } else {
                MainCanvas.instance.openNameDialog();
            }
        } else if(key == '2') {
            // Stepping back does not clear the stored code; it only re-prompts for the earlier
            // slot. Since '2', '*' and '#' are tested first, none of them can be captured as a
            // key.
            if(keyIndex > 0) {
                keyIndex--;
                showPrompt(true);
            }
        } else if(keyIndex < 8) {
            // '8' is stored as 0 to mean the device has no such key. After slot 7 is filled,
            // keyIndex is 8 and any further keys other than '*', '#' and '2' are ignored.
            keyCodes[keyIndex] = (key == '8')? 0 : key;
            keyIndex++;
            showPrompt(true);
        }
    }

    private void showPrompt(boolean repaint) {
        String message;

        if(keyIndex < 8) {
            // From slot 2 on, the text also offers the soft keys just captured for saving and
            // cancelling.
            if(keyIndex >= 2) {
                message = "请按 '" + keyLabels[keyIndex] + "键'\r\n"
                        + "左软键或'*'保存\r\n"
                        + "右软键或'#'取消\r\n"
                        + "'8'表示没有 '" + keyLabels[keyIndex] + "键'\r\n";
            } else {
                message = "请按 '" + keyLabels[keyIndex] + "键'\r\n"
                        + "'*'保存, '#'取消\r\n"
                        + "'8'表示没有 '" + keyLabels[keyIndex] + "键'\r\n";
            }

            if(keyIndex != 0) {
                message += "'2'上一步";
            }
        } else {
            message = "设置完毕\r\n"
                    + "左软键或'*'保存\r\n"
                    + "右软键或'#'取消";
        }

        // The message is wrapped into items, which paintContent draws from cursor onward.
        wrapText(message, items);

        if(repaint) MainCanvas.instance.repaintList();
    }
}
