/*
 * Builds and drives a stock detail screen made of a title slot between two paging arrows, a tab
 * bar under it and a popup menu tree that is rebuilt for each shown contract. Key presses, tab
 * choices, arrow touches and typed codes all end in handleKey(int), which maps a numeric command
 * id to a new page, calls restorePage with the current dataSet and shows it through
 * MainCanvas.instance.setScreen. The fields menuState and menuDepth are shared by the key, touch
 * and paint code and decide which widget gets keys and whether the title is drawn as selected.
 * prevArrow and nextArrow stay null until buildTabs runs, and the touch and title painting code
 * reads them.
 */
package app.stock;

import cn.galvizo.StockMlet;
import cn.taltaro.TradeSession;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stock detail screen with a tab bar, two paging arrows around the stock title
 * and a popup menu tree. Most popup menu commands can also be triggered by hot keys.
 * The popup menu tree is rebuilt whenever the shown contract changes.
 */
public class StockDetailMenu extends Screen {

    /** Left arrow item beside the stock title. */
    protected MenuItem prevArrow = null;

    /** Right arrow item beside the stock title. */
    protected MenuItem nextArrow = null;

    /** Top position of the tab bar. */
    protected int barTop = 0;

    /** Number of rows that fit below the bars. */
    protected int visibleRows = 10;

    /** Current focus state of this screen (0 title, 1 tab bar, 2 idle, 5 popup menu). */
    protected int menuState = 2;

    /** Whether the tab bar shows the information tabs instead of the quote tabs. */
    protected boolean inTradeTabs = false;

    /** 1 while the stock title between the arrows is selected, 0 otherwise. */
    private int menuDepth = 0;

    /** The popup menu's root (the page's menuNode). */
    private final MenuNode rootNode = this.menuNode;

    /**
     * The superclass constructor runs first so that computeLayout can read the inherited barHeight
     * and screenHeight. The title starts unhighlighted because menuState starts at 2 (idle).
     */
    public StockDetailMenu(final BasePage parent) {
        super(parent);
        computeLayout();

        listView.highlighted = false;
    }

    /**
     * Build the root menu for the current contract.
     */
    private void buildMenu() {
        // get the menu set according to the current contract type
        int menuType = getDefaultIndex() % 1000 + 1;

        // buildMenu runs on every setPage and restorePage, so the old children must be cleared and
        // the selection reset, or items from the previous contract would pile up. menuType above
        // is getDefaultIndex() % 1000 + 1, so for example 2004 gives 5 and 20 gives 21.
        rootNode.children.removeAllElements();
        rootNode.selectedIndex = 0;

        // 操盘提示
        MenuNode tradeTips = new MenuNode(0, "操盘提示");

        // contains minute price, k-line, quotes and ticks
        boolean isFreeAdded = false;
        // The free quotes group is always built but is added to the root at most once. isFreeAdded
        // records whether it was added here (flag off) or is still pending for the option branch
        // or the non-option tail.
        MenuNode freeQuotes = new MenuNode(0, "免费行情");
        freeQuotes.addChild(new MenuNode(104, "走势"));
        freeQuotes.addChild(new MenuNode(105, "Ｋ线(05)"));
        freeQuotes.addChild(new MenuNode(103, "盘口"));
        freeQuotes.addChild(new MenuNode(106, "分笔(01)"));

        // 经典指标
        MenuNode groupSysIndica = new MenuNode(0, "经典指标");
        // The classic indicator group is added before anything else, so it is always the first
        // root item.
        groupSysIndica.addChild(new MenuNode(176, "按部就班"));
        groupSysIndica.addChild(new MenuNode(177, "龙腾四海"));
        groupSysIndica.addChild(new MenuNode(178, "趋势顶底"));
        rootNode.addChild(groupSysIndica);

        // With the flag off, free quotes come second, right after the classic indicators.
        // Otherwise they move further down.
        if (!Globals.isFlagEnabled()) {
            rootNode.addChild(freeQuotes);
            isFreeAdded = true;
        }

        // contains MACD, KDJ, RSI, etc.
        MenuNode indicaMenu = new MenuNode(51, "指标(07)");
        // The indicator submenu ids run in the 151xx range. Its display order is the order of the
        // addChild calls, not the id order.
        indicaMenu.addChild(new MenuNode(15101, "成交量均线"));
        indicaMenu.addChild(new MenuNode(15102, "MACD"));
        indicaMenu.addChild(new MenuNode(15103, "KDJ"));
        indicaMenu.addChild(new MenuNode(15104, "RSI"));
        indicaMenu.addChild(new MenuNode(15105, "WR"));
        indicaMenu.addChild(new MenuNode(15106, "VR"));
        indicaMenu.addChild(new MenuNode(15113, "ASI"));
        indicaMenu.addChild(new MenuNode(15119, "BOLL"));
        indicaMenu.addChild(new MenuNode(15110, "BRAR"));
        indicaMenu.addChild(new MenuNode(15116, "CCI"));
        indicaMenu.addChild(new MenuNode(15111, "CR"));
        indicaMenu.addChild(new MenuNode(15108, "DMA"));
        indicaMenu.addChild(new MenuNode(15107, "DMI"));
        indicaMenu.addChild(new MenuNode(15114, "EMV"));
        indicaMenu.addChild(new MenuNode(15121, "FSL"));
        indicaMenu.addChild(new MenuNode(15118, "MTM"));
        indicaMenu.addChild(new MenuNode(15112, "OBV"));
        indicaMenu.addChild(new MenuNode(15120, "PSY"));
        indicaMenu.addChild(new MenuNode(15117, "ROC"));
        indicaMenu.addChild(new MenuNode(15115, "SAR"));
        indicaMenu.addChild(new MenuNode(15109, "TRIX"));

        // chart periods
        final MenuNode periodMenu = new MenuNode(52, "周期(08)");
        // Period ids 15201 to 15203 and 15207 to 15210 are used. There are no ids between 15204
        // and 15206.
        periodMenu.addChild(new MenuNode(15201, "日线"));
        periodMenu.addChild(new MenuNode(15202, "周线"));
        periodMenu.addChild(new MenuNode(15203, "月线"));
        periodMenu.addChild(new MenuNode(15207, "5分钟线"));
        periodMenu.addChild(new MenuNode(15208, "15分钟线"));
        periodMenu.addChild(new MenuNode(15209, "30分钟线"));
        periodMenu.addChild(new MenuNode(15210, "60分钟线"));

        // page down/up through the parent stock list
        MenuNode fpMenu = new MenuNode(12, "翻页");
        // 160 moves to the next row and 161 to the previous row. handleKey maps them to nextRow
        // and previousRow of a StockListScreen parent.
        fpMenu.addChild(new MenuNode(160, "下翻股票"));
        fpMenu.addChild(new MenuNode(161, "上翻股票"));

        // Quick buy (11201) and quick sell (11202) are offered only for contracts that are neither
        // spot type nor early period. Both lead to openTradeOrder.
        if (dataSet != null && !QuoteSnapshot.isSpotType(dataSet.contractId) && !dataSet.isEarlyPeriod()) {
            rootNode.addChild(new MenuNode(11201, "快速买入"));
            rootNode.addChild(new MenuNode(11202, "快速卖出"));
        }

        // Options get a short menu and return early, so trade tips, the sector items, the info
        // group and help are never added for them.
        if (QuoteSnapshot.isOptionType(dataSet.contractId)) {
            rootNode.addChild(new MenuNode(101, "操盘线(05)"));

            if (!isFreeAdded) {
                rootNode.addChild(freeQuotes);
            }

            // Menu types 1, 21, 5, 2 and 61 get chart menus. Type 61 gets only the period menu,
            // without indicators or the parameter settings item (53).
            if (menuType == 1 || menuType == 21 || menuType == 5 || menuType == 2 || menuType == 61) {
                if (menuType != 61) {
                    rootNode.addChild(indicaMenu);
                }
                rootNode.addChild(periodMenu);
                if (menuType != 61) {
                    rootNode.addChild(new MenuNode(53, "设置参数"));
                }
            }

            // The watchlist item is a toggle: 118 removes when the contract is already in
            // primaryHistory, and 108 adds otherwise. refresh() swaps it later without a rebuild.
            if (Globals.indexOfCode(Globals.primaryHistory, dataSet.contractId) >= 0) {
                // this contract is in the watchlist now, we provide a remove command
                rootNode.addChild(new MenuNode(118, "从自选股中删除"));
            } else {
                rootNode.addChild(new MenuNode(108, "加入到自选股"));
            }

            // within the provided screen list
            StockListScreen slb;
            // Paging is offered only inside a list that has something to page to, meaning the
            // parent is a StockListScreen with more than one row.
            if ((parent instanceof StockListScreen) && (slb = (StockListScreen) parent).getRowCount() > 1) {
                rootNode.addChild(fpMenu);
            }
            return;
        } else if (!QuoteSnapshot.isEquityType(dataSet.contractId)) {
            // Contracts that are neither option nor equity get the main-force group. Its ids 168
            // to 175 and 204 open charts or trend views in handleKey.
            MenuNode groupMFT = new MenuNode(0, "主力行情");
            groupMFT.addChild(new MenuNode(169, "资金博弈"));
            groupMFT.addChild(new MenuNode(170, "大单比率"));
            groupMFT.addChild(new MenuNode(168, "资金流变"));
            groupMFT.addChild(new MenuNode(173, "超级资金"));
            groupMFT.addChild(new MenuNode(174, "筹码聚散"));
            groupMFT.addChild(new MenuNode(175, "散户资金"));
            groupMFT.addChild(new MenuNode(204, "分时博弈"));

            // The ten-level quote item (163) is left out for spot-type contracts.
            if (!QuoteSnapshot.isSpotType(dataSet.contractId)) {
                groupMFT.addChild(new MenuNode(163, "买卖十档"));
            }
            groupMFT.addChild(new MenuNode(165, "龙虎看盘"));
            rootNode.addChild(groupMFT);
        }

        // Trade tips hold three entries: 101 opens the chart in view mode 0, 167 opens the
        // short-term variant, and 102 opens the timeline screen.
        tradeTips.addChild(new MenuNode(101, "操盘线(05)"));
        tradeTips.addChild(new MenuNode(167, "短期操盘线"));
        tradeTips.addChild(new MenuNode(102, "明日提示(02)"));
        rootNode.addChild(tradeTips);

        if (!isFreeAdded) {
            rootNode.addChild(freeQuotes);
        }

        // associated sectors, not available for spot types
        if (!QuoteSnapshot.isSpotType(dataSet.contractId)) {
            // The sector association item uses the six-digit id 173003 so that it does not clash
            // with the main-force id 173.
            rootNode.addChild(new MenuNode(173003, "板块联想"));
        }

        if (dataSet.isEarlyPeriod()) {
            // The sector detail item (162) appears only for early-period contracts. handleKey then
            // opens a sector list built from stateCode and text.
            rootNode.addChild(new MenuNode(162, "板块细节"));
        }
        // Unlike the option branch, this tail adds parameter settings separately below and also
        // excludes type 61 there.
        if (menuType == 1 || menuType == 21 || menuType == 5 || menuType == 2 || menuType == 61) {
            if (menuType != 61) {
                rootNode.addChild(indicaMenu);
            }
            rootNode.addChild(periodMenu);
        }

        // F10 (117) uses the same three-way test as tab 1513 in handleTabSelect and the four-tab
        // branch of buildTabs. These three places must stay in step.
        if (!dataSet.isOption() && !dataSet.isEarlyPeriod() && !dataSet.isEquity()) {
            rootNode.addChild(new MenuNode(117, "个股F10"));
        }
        MenuNode groupInfo = new MenuNode(10, "个股资讯");
        groupInfo.addChild(new MenuNode(112, "个股新闻"));
        groupInfo.addChild(new MenuNode(107, "财务"));
        groupInfo.addChild(new MenuNode(111, "道破天机"));
        groupInfo.addChild(new MenuNode(109, "即时信息"));
        groupInfo.addChild(new MenuNode(110, "信息地雷"));
        rootNode.addChild(groupInfo);

        if (Globals.indexOfCode(Globals.primaryHistory, dataSet.contractId) >= 0) {
            // this contract is in the watchlist now, we provide a remove command
            rootNode.addChild(new MenuNode(118, "从自选股中删除"));
        } else {
            rootNode.addChild(new MenuNode(108, "加入到自选股"));
        }

        if (menuType == 1 || menuType == 21 || menuType == 5 || menuType == 2) {
            rootNode.addChild(new MenuNode(53, "设置参数"));
        }
        // within the provided screen list
        StockListScreen slb;
        if ((parent instanceof StockListScreen) && (slb = (StockListScreen) parent).getRowCount() > 1) {
            rootNode.addChild(fpMenu);
        }

        // Help ids fall between 713 and 733, inside the 700 to 734 range that handleKey treats as
        // help. Types 6, 7, 9, 10 and 11 share id 723 with type 2, and any other type gets no help
        // item.
        String subjectMenu = "帮助";
        if (menuType == 4) {
            rootNode.addChild(new MenuNode(717, subjectMenu));
        } else if (menuType == 24) {
            rootNode.addChild(new MenuNode(730, subjectMenu));
        } else if (menuType == 3) {
            if (dataSet.isEarlyPeriod()) {
                rootNode.addChild(new MenuNode(720, subjectMenu));
            } else {
                rootNode.addChild(new MenuNode(713, subjectMenu));
            }
        } else if (menuType == 5) {
            rootNode.addChild(new MenuNode(715, subjectMenu));
        } else if (menuType == 1) {
            rootNode.addChild(new MenuNode(714, subjectMenu));
        } else if (menuType == 21) {
            rootNode.addChild(new MenuNode(731, subjectMenu));
        } else if (menuType == 2) {
            rootNode.addChild(new MenuNode(723, subjectMenu));
        } else if (menuType == 6 || menuType == 7 || menuType == 9 || menuType == 10 || menuType == 11) {
            rootNode.addChild(new MenuNode(723, subjectMenu));
        } else if (menuType == 13) {
            rootNode.addChild(new MenuNode(732, subjectMenu));
        } else if (menuType == 14) {
            rootNode.addChild(new MenuNode(733, subjectMenu));
        }
    }

    /**
     * Refresh the menu tree to reflect the current watchlist.
     */
    public final void refresh() {
        // updateItem(oldId, newId, label) changes the existing watchlist entry in place, so the
        // menu's selection and layout are kept while the contract's membership changes.
        if (Globals.indexOfCode(Globals.primaryHistory, dataSet.contractId) >= 0) {
            rootNode.updateItem(108, 118, "从自选股中删除");
        } else {
            rootNode.updateItem(118, 108, "加入到自选股");
        }
    }

    // commands of the popup menu items and hot keys
    public boolean handleKey(final int commandId) {
        // Branches that set target are finished in the common tail below, which calls restorePage
        // and shows the page. Branches that call setScreen themselves either return early or leave
        // target null, so the tail skips them.
        BasePage target = null;

        if (commandId == 108 || commandId == 118) {
            int idx = Globals.indexOfCode(Globals.primaryHistory, dataSet.contractId);

            // Adding happens only when the contract is absent, and removing only when it is
            // present. A stale command, such as 108 for a contract already saved, does nothing.
            if (idx < 0 && commandId == 108) {
                int size;
                BasePage parentScr = findWatchlistParent(this);
                if (parentScr instanceof StockListScreen) {
                    final StockListScreen slb = (StockListScreen) parentScr;
                    // A custom list (category 12) counts its own customCodes. Every other case
                    // counts the global primaryHistory.
                    size = slb.category == 12 ? slb.customCodes.size() : Globals.primaryHistory.size();
                } else {
                    size = Globals.primaryHistory.size();
                }
                // Because the test is size + 1 >= MAX_ROWS, adding is refused once MAX_ROWS - 1
                // codes are saved. For example, with MAX_ROWS of 10, nine entries already block
                // the tenth.
                if ((size + 1) >= StockListScreen.MAX_ROWS) {
                    String apromptTxt = "手机可保存的自选股数量已满（最多容纳50只）！本次添加不成功，如果继续添加需先删除已有的一些自选股，再添加。";
                    MainCanvas.instance.setScreen(new AccountScreen(this, 4561, apromptTxt));
                    return false;
                }

                // try to add a new contract
                if (!updateFavorite(dataSet.contractId, (short) 1)) {
                    // When updateFavorite returns false, the editor is opened in mode 3 and the
                    // code is also added to a category-12 ancestor list so that the list shows it
                    // at once.
                    MainCanvas.instance.setScreen(new WatchlistEditor(this, 3, dataSet.contractId));
                    if ((parentScr instanceof StockListScreen)) {
                        final StockListScreen slb = (StockListScreen) parentScr;
                        if (slb.category == 12)
                            slb.addCode(dataSet.contractId, dataSet.title);
                    }
                }
            } else if (idx >= 0 && commandId == 118) {
                // try to remove an existing contract
                if (!updateFavorite(dataSet.contractId, (short) 2)) {
                    // Removal mirrors the add path: the editor opens in mode 1, and a category-12
                    // ancestor list drops the code.
                    MainCanvas.instance.setScreen(new WatchlistEditor(this, 1, dataSet.contractId));
                    BasePage parentScr = findWatchlistParent(this);
                    if ((parentScr instanceof StockListScreen)) {
                        final StockListScreen slb = (StockListScreen) parentScr;
                        if (slb.category == 12)
                            slb.removeCode(dataSet.contractId);
                    }
                }
            }
        } else if (commandId == 101 || commandId == 105 || commandId == 167) {
            // One chart class serves all three commands. Only 105 gets viewMode 1. 167 also
            // switches to short-term mode with periodType 102 and rebuilds the period button to
            // match.
            target = new ChartScreen(parent, (byte) 2, 0);
            if (commandId != 101 && commandId != 167) {
                ((ChartScreen) target).viewMode = 1;
            } else {
                ((ChartScreen) target).viewMode = 0;
            }
            // 短期操盘线
            if (commandId == 167) {
                ((ChartScreen) target).shortTerm = true;
                ((ChartScreen) target).periodType = 102;
                ((ChartScreen) target).buildPeriodButton();
            }
        } else if (commandId == 11201) {
            // Buy and sell differ only in the side code passed to openTradeOrder.
            openTradeOrder((byte) 66);
        } else if (commandId == 11202) {
            openTradeOrder((byte) 83);
        } else if (commandId == 103) {
            // 盘口
            target = new QuoteListScreen(this.parent);
        } else if (commandId == 162) {
            // 板块细节
            StockListScreen slb = new StockListScreen(this.parent, (short) -stateCode, text, (short) 42, 1, 3);
            // The sector list is given the negated stateCode as its id and is filled by
            // onDataReady before it is shown. It returns before the common tail, so restorePage is
            // not called on it.
            slb.onDataReady();
            MainCanvas.instance.setScreen(slb);
            return true;
        } else if (commandId == 173003) {
            // 板块联想
            MainCanvas.instance.setScreen(new AssociationScreen(this, dataSet.contractId));
            return true;
        } else if (commandId == 104) {
            target = new TrendChart(this.parent, false);
        } else if (commandId == 112) {
            target = new ItemListScreen(this, "个股新闻", (short) 500);
        } else if (commandId == 117) {
            // 个股F10
            target = new InfoMenuScreen(parent, dataSet);
        } else if (commandId == 106) {
            target = new TickHistoryPage(parent);
        } else if (commandId == 107) {
            target = new QuoteTablePage(parent, dataSet);
        } else if (commandId == 111) {
            target = new StockListPage(parent, dataSet);
        } else if (commandId == 109 || commandId == 110) {
            // 109 maps to kind 101 and 110 to kind 102. When this page was opened from an item
            // list, that list is reused with the new kind instead of stacking another one.
            final int kind = commandId == 109 ? 101 : 102;
            if (parent instanceof ItemListScreen) {
                ItemListScreen ili = (ItemListScreen) parent;
                ili.kind = (short) kind;
                target = ili;
            } else {
                target = new ItemListScreen(this, "", (short) kind);
            }
        } else if (commandId == 102) {
            // 明日提示
            final byte period = (byte) Globals.scaleD;
            // The timeline period comes from Globals.scaleD cast to byte, which differs from
            // handleCode's "02" path that reads a ChartScreen's periodType.
            target = new TimelineScreen(parent, (short) period, dataSet);
        } else if (commandId == 160 || commandId == 161) {
            // Paging works only when the direct parent is a StockListScreen, otherwise nothing
            // happens. target becomes this page, so the tail's restorePage rebuilds the menu for
            // the new row.
            if (this.parent instanceof StockListScreen) {
                StockListScreen list = (StockListScreen) this.parent;
                if (commandId == 160) {
                    dataSet = list.nextRow();
                } else {
                    dataSet = list.previousRow();
                }
                target = this;
            }
        } else if (commandId >= 700 && commandId <= 734) {
            // 帮助
            int instId = getDefaultIndex() % 1000 + 1;
            // The help offset is commandId - 600, so 713 gives 113. Instrument types 1 and 5
            // override this with 114 and 115.
            int offset = commandId - 700 + 100;
            if (instId == 1) {
                offset = 114;
            } else if (instId == 5) {
                offset = 115;
            }
            MainCanvas.instance.setScreen(new AccountScreen(this, 105, offset, ""));
        } else if (commandId == 163) {
            target = new TradeScreen(parent);
        } else if (commandId == 165) {
            target = new StatsScreen(parent);
        } else if ((commandId >= 168 && commandId <= 170) || commandId == 173 || commandId == 174
                || commandId == 175 || commandId == 176 || commandId == 177 || commandId == 178) {
            // directly go to a particular indicator page
            final int period = Globals.isFlagEnabled() ? 0 : 5;
            // The chart period is 0 with the flag on and 5 with it off.
            ChartScreen cs = new ChartScreen(this.parent, (byte) 2, period);
            // The default typeId is commandId - 160, so 168 gives 8, 169 gives 9 and 170 gives 10.
            // Ids 173 to 178 are then given fixed values below.
            byte typeId = (byte) (commandId - 169 + 9);
            if (commandId == 173) {
                typeId = 12;
            } else if (commandId == 174) {
                typeId = 11;
            } else if (commandId == 175) {
                typeId = 32;
            } else if (commandId == 176) {
                typeId = 29;
            } else if (commandId == 177) {
                typeId = 30;
            } else if (commandId == 178) {
                typeId = 31;
            }
            // The indicator is switched and its data reset only when the new chart is not already
            // showing that type, which avoids a needless reload.
            if (cs.indicatorType2 != typeId) {
                cs.openTradeOrder(typeId);
                cs.resetIndicatorData();
            }
            target = cs;
        } else if (commandId == 204) {
            boolean isTimeline = true;
            // 204 opens the timeline variant unless the contract is equity or option.
            if (dataSet.isEquity() || dataSet.isOption()) {
                isTimeline = false;
            }
            target = new TrendChart(this.parent, isTimeline);
        }

        if (target != null) {
            // restorePage loads the current contract into the new page. For early-period
            // contracts, shortValue and title are also copied into stateCode and text, which the
            // sector detail command (162) reads on that page.
            target.restorePage(dataSet);
            if (dataSet.isEarlyPeriod()) {
                target.stateCode = dataSet.shortValue;
                target.text = dataSet.title;
            }

            MainCanvas.instance.setScreen(target);
        }

        // Every path returns true except the full-watchlist refusal.
        return true;
    }

    /**
     * Open the page for a typed two-digit shortcut code.
     */
    protected void handleCode(final String text) {
        // The two-digit codes match the "(01)", "(02)" and "(05)" suffixes in the menu labels.
        // Unknown codes go to the superclass.
        if (text.equals("01")) { // 分笔
            TickHistoryPage thp = new TickHistoryPage(parent);
            thp.restorePage(dataSet);
            MainCanvas.instance.setScreen(thp);
        } else if (text.equals("02")) { // 明日提示
            byte per = 0;
            // The period is taken from the chart only when this object is itself a ChartScreen
            // subclass. Otherwise it is 0.
            if (this instanceof ChartScreen) {
                per = ((ChartScreen) this).periodType;
            }
            TimelineScreen tls = new TimelineScreen(parent, (short) per, dataSet);
            tls.restorePage(dataSet);
            MainCanvas.instance.setScreen(tls);
        } else if (text.equals("05")) { // 操盘线
            ChartScreen csc = new ChartScreen(parent, (byte) 2, 0);
            csc.restorePage(dataSet);
            MainCanvas.instance.setScreen(csc);
        } else {
            super.handleCode(text);
        }
    }

    /**
     * Key handling works as a small state machine: 0 means title focus, with menuDepth 1 when the
     * title itself is selected; 1 means tab bar focus; 5 means popup focus. Keys not consumed here
     * fall through to the chain at the end.
     */
    protected void handleKeyAction(int keyCode) {
        boolean done = false;
        switch (menuState) {
            case 0:
                // While the title is selected, codeMinus3 goes to the previous stock and
                // codeMinus4 to the next, just like the two arrows.
                if (menuDepth == 1 && (keyCode == Globals.codeMinus3 || keyCode == Globals.codeMinus4)) {
                    // the selected title pages through the stock list
                    if (keyCode == Globals.codeMinus3) {
                        handleKey(161);
                    } else {
                        handleKey(160);
                    }
                    done = true;
                } else if (keyCode == Globals.codeMinus2) {
                    // codeMinus2 steps back one level. A selected title returns to plain title
                    // focus with the list highlighted, and plain title focus moves to the tab bar.
                    if (menuDepth == 1) {
                        menuDepth = 0;
                        listView.highlighted = true;
                    } else {
                        menuState = 1;
                        listView.highlighted = false;
                        topBar.setStatus((short) 1);
                    }
                    done = true;
                } else if (keyCode == Globals.codeMinus1) {
                    // codeMinus1 steps deeper. Plain title focus selects the title, and a selected
                    // title opens the popup menu.
                    if (menuDepth == 1) {
                        menuState = 5;
                        menu.setStatus((short) 1);
                    } else {
                        listView.highlighted = false;
                        menuDepth = 1;
                    }
                    done = true;
                } else if (keyCode == Globals.codeMinus5 && menuDepth == 0) {
                    // done stays false here, so after handleMenuCommand the key also passes
                    // through the fallback chain below.
                    handleMenuCommand(keyCode);
                }
                break;
            case 1:
                // The tab bar gets the key first. codeMinus5 then activates the focused tab
                // through handleTabSelect.
                if (topBar.handleKey(keyCode)) {
                    if (keyCode == Globals.codeMinus5) {
                        selectedIndex = topBar.findFocusedSize();
                        handleTabSelect(selectedIndex);
                    }
                    done = true;
                } else if (keyCode == Globals.codeMinus2) {
                    backToIdle();
                    done = true;
                } else if (keyCode == Globals.codeMinus1) {
                    menuState = 0;
                    menuDepth = 0;
                    listView.highlighted = true;
                    done = true;
                }

                // State 1 repaints after every key, whether or not the key was consumed.
                MainCanvas.instance.repaintList();
                break;
            default:
                break;
        }

        if (done) {
            return;
        } else if (handleNavKey(keyCode)) {
            return;
        } else if (menuState == 5 && handleCommand(keyCode)) {
            return;
        } else {
            super.handleKeyAction(keyCode);
        }
    }

    /**
     * Return to the idle state.
     */
    protected void onCancel() {
        menuState = 2;
    }

    /**
     * Give the focus to the popup menu.
     */
    protected final void onBeforeSwitch() {
        menuState = 5;
    }

    /**
     * Closing the popup returns focus to the selected title (state 0, depth 1), which is the same
     * place codeMinus1 opened it from.
     */
    protected final void resetMenuSelection() {
        menuState = 0;
        menu.setStatus((short) 0);
        menuDepth = 1;
    }

    /**
     * Return to the idle state.
     */
    protected void backToIdle() {
        menuState = 2;
    }

    /**
     * Handle basic navigation keys.
     */
    protected boolean handleNavKey(final int key) {
        // In idle and popup states this gives the direct shortcuts: codeMinus1 focuses the tab
        // bar, codeMinus2 opens the popup, and codeMinus3 and codeMinus4 page through the list.
        boolean done = false;
        if (key == Globals.codeMinus1) {
            menuState = 1;
            topBar.setStatus((short) 1);
            done = true;
        } else if (key == Globals.codeMinus2) {
            menuState = 5;
            menu.setStatus((short) 1);
            done = true;
        } else if (key == Globals.codeMinus3) {
            handleKey(161);
            done = true;
        } else if (key == Globals.codeMinus4) {
            handleKey(160);
            done = true;
        }
        return done;
    }

    private void handleTabSelect(final int index) {
        // Quote tabs 1320 to 1326 are handled by offset, and 1327 to 1329 do nothing. Afterwards
        // menuState is set to 1 so that focus stays on the tab bar.
        if (index >= 1320 && index <= 1329) {
            switch (index - 1320) {
                case 0: // 主力
                    handleKey(169);
                    break;

                case 1: // 分时
                    // The timeline tab opens the main-force variant (204) with the flag on and the
                    // plain trend chart (104) otherwise.
                    handleKey(Globals.isFlagEnabled() ? 204 : 104);
                    break;

                case 2: // 十档
                    handleKey(163);
                    break;

                case 3: // 龙虎
                    handleKey(165);
                    break;

                case 4: // 分笔
                    handleKey(106);
                    break;

                case 5: // 盘口
                    handleKey(103);
                    break;

                case 6: // K线
                    handleKey(105);
                    break;

                default:
                    break;
            }

            menuState = 1;
        } else if (index >= 1310 && index <= 1311) {
            // paging arrows
            if (index == 1310) {
                handleKey(161);
            } else if (index == 1311) {
                handleKey(160);
            }
            menuState = 0;
        } else if (index >= 1510 && index <= 1512) {
            // Information tabs 1510 to 1512 map to commands 111, 102 and 107.
            switch (index - 1510) {
                case 0: // 道破天机
                    handleKey(111);
                    break;

                case 1: // 明日提示
                    handleKey(102);
                    break;

                case 2: // 财务
                    handleKey(107);
                    break;

                default:
                    break;
            }
        } else if (index == 1513 && !dataSet.isOption() && !dataSet.isEarlyPeriod() && !dataSet.isEquity()) { // F10
            handleKey(117);
        }
    }

    /**
     * Highlight a paging arrow or a tab as pressed.
     */
    protected boolean onTouchDown(final int x, final int y) {
        // Superclass widgets get the first chance at a touch.
        if (super.onTouchDown(x, y)) {
            return true;
        }

        if (prevArrow.containsPoint(x, y)) {
            // status 1 marks the arrow as pressed for painting. The page change waits for the
            // release in onTouchUp.
            prevArrow.status = 1;
            prevArrow.type = 0;
            MainCanvas.instance.repaintList();
            return true;
        } else if (nextArrow.containsPoint(x, y)) {
            nextArrow.status = 1;
            nextArrow.type = 0;
            MainCanvas.instance.repaintList();
            return true;
        }

        if (topBar.handlePress(x, y)) {
            MainCanvas.instance.repaintList();
            return true;
        }

        return false;
    }

    /**
     * Activate a paging arrow or a tab as released.
     */
    protected boolean onTouchUp(final int x, final int y) {
        // A release inside an arrow resets its status and then goes through handleTabSelect with
        // the arrow's code, the same way a tab release does.
        if (super.onTouchUp(x, y)) {
            return true;
        }

        if (prevArrow.containsPoint(x, y)) {
            prevArrow.status = 0;
            prevArrow.type = 0;
            selectedIndex = prevArrow.code;
            handleTabSelect(selectedIndex);
            return true;
        } else if (nextArrow.containsPoint(x, y)) {
            nextArrow.status = 0;
            nextArrow.type = 0;
            selectedIndex = nextArrow.code;
            handleTabSelect(selectedIndex);
            return true;
        }

        if (topBar.handleRelease(x, y)) {
            selectedIndex = topBar.findFocusedSize();
            handleTabSelect(selectedIndex);
            return true;
        }

        return false;
    }

    /**
     * Build the root menu to reflect the target contract.
     */
    public void setPage(final int contractId) {
        // The menu depends on the loaded dataSet, so it is rebuilt only after the superclass has
        // set the page.
        super.setPage(contractId);

        buildMenu();
    }

    protected void restorePage(final QuoteSnapshot info) {
        // Restoring a snapshot changes the contract, so the menu is rebuilt here too.
        super.restorePage(info);

        buildMenu();
    }

    /** Locate the containing watchlist screen for update. */
    private BasePage findWatchlistParent(BasePage cp) {
        // This walks up the parent chain and returns the first parent that is a StockListScreen.
        // The starting page itself is never returned, and the result is null when no ancestor
        // matches.
        while (cp != null) {
            if (cp.parent instanceof StockListScreen) {
                return cp.parent;
            }
            cp = cp.parent;
        }
        return null;
    }

    /**
     * Create the paging arrows and the tab bar.
     */
    protected final void buildTabs() {
        Image img0 = null;
        Image img0h = null;
        Image img1 = null;
        Image img1h = null;
        int w0 = 0, h0 = 0;

        // The hover images are the arrow icons drawn over a filled rectangle of the same size. If
        // loading fails, the images stay null and w0 and h0 stay 0.
        try {
            img0 = Image.createImage("/icons/leftarrow.png");
            img1 = Image.createImage("/icons/rightarrow.png");
            w0 = img0.getWidth();
            h0 = img0.getHeight();

            Image tmp = Image.createImage(w0, h0);
            Graphics tmpg = tmp.getGraphics();

            tmpg.setColor(15016744);
            tmpg.fillRect(0, 0, w0, h0);
            tmpg.drawImage(img0, 0, 0, Graphics.TOP | Graphics.LEFT);

            img0h = tmp;

            tmp = Image.createImage(w0, h0);
            tmpg = tmp.getGraphics();

            tmpg.setColor(15016744);
            tmpg.fillRect(0, 0, w0, h0);
            tmpg.drawImage(img1, 0, 0, Graphics.TOP | Graphics.LEFT);

            img1h = tmp;
        } catch (IOException e) {
            // ignore this error
        }

        // width of the title slot between the arrows
        final int slotWidth = Globals.font.stringWidth("上证指数") + listView.bounds.width() / 12 + Globals.textWidth("888888", 1);
        int bufferWidth = listView.logo.getWidth();
        // Subtraction binds tighter than the shift, so the arrow is centred in the band above the
        // tab bar. For example, barTop 30 and h0 16 give y = 7.
        int y = barTop - h0 >> 1;
        // x offset
        int x = bufferWidth + ((listView.bounds.width() / 2) - w0 - (slotWidth / 2));
        prevArrow = new MenuItem(null, img0, 1310);
        prevArrow.setBounds(x, y, w0, h0);
        prevArrow.hoverImage = img0h;
        prevArrow.pressedImage = img0;

        nextArrow = new MenuItem(null, img1, 1311);
        nextArrow.setBounds(x + (w0 + slotWidth + 2), y, w0, h0);
        nextArrow.hoverImage = img1h;
        nextArrow.pressedImage = img1;

        StockDetailMenu mnu = this;

        int tabHeight = barHeight;

        MenuItem[] menus;

        // Quote tabs always number six. Their set depends on the flag, and Globals.offset only
        // swaps which of the first two comes first.
        if (!mnu.inTradeTabs) {
            menus = new MenuItem[6];
            if (Globals.isFlagEnabled()) {
                if (Globals.offset == 0) {
                    menus[0] = new MenuItem(null, "分时", 1321, 13, 1);
                    menus[1] = new MenuItem(null, "主力", 1320, 13, 1);
                } else {
                    menus[0] = new MenuItem(null, "主力", 1320, 13, 1);
                    menus[1] = new MenuItem(null, "分时", 1321, 13, 1);
                }
                menus[2] = new MenuItem(null, "十档", 1322, 13, 1);
                menus[3] = new MenuItem(null, "龙虎", 1323, 13, 1);
                menus[4] = new MenuItem(null, "分笔", 1324, 13, 1);
                menus[5] = new MenuItem(null, "盘口", 1325, 13, 1);
            } else {
                if (Globals.offset == 0) {
                    menus[0] = new MenuItem(null, "分时", 1321, 13, 1);
                    menus[1] = new MenuItem(null, "K线", 1326, 13, 1);
                } else {
                    menus[0] = new MenuItem(null, "K线", 1326, 13, 1);
                    menus[1] = new MenuItem(null, "分时", 1321, 13, 1);
                }
                menus[2] = new MenuItem(null, "龙虎", 1323, 13, 1);
                menus[3] = new MenuItem(null, "盘口", 1325, 13, 1);
                menus[4] = new MenuItem(null, "分笔", 1324, 13, 1);
                menus[5] = new MenuItem(null, "主力", 1320, 13, 1);
            }

        } else if (!mnu.dataSet.isOption() && !mnu.dataSet.isEarlyPeriod() && !mnu.dataSet.isEquity()) {
            // Array index sets the display order, so 1512 shows first and 1510 third. F10 (1513)
            // is added under the same condition as the F10 menu item.
            menus = new MenuItem[4];
            menus[2] = new MenuItem(null, "道破天机", 1510, 13, 1);
            menus[1] = new MenuItem(null, "明日提示", 1511, 13, 1);
            menus[0] = new MenuItem(null, "财务", 1512, 13, 1);
            menus[3] = new MenuItem(null, "F10", 1513, 13, 1);
        } else {
            menus = new MenuItem[3];
            menus[2] = new MenuItem(null, "道破天机", 1510, 13, 1);
            menus[1] = new MenuItem(null, "明日提示", 1511, 13, 1);
            menus[0] = new MenuItem(null, "公司财务", 1512, 13, 1);
        }

        // A new tab bar replaces the old one on each call, so calling this again discards earlier
        // tab state.
        mnu.topBar = new ListContainer(null);
        for (int i = 0; i < menus.length; i++) {
            mnu.topBar.addChild(menus[i]);
        }

        mnu.topBar.setBounds(0, mnu.barTop, screenWidth, tabHeight);
        mnu.topBar.onCreate();

        // corresponding background buttons
        int w = menus[0].bounds.getWidth();
        int h = menus[0].bounds.getHeight();
        Image nor = ImageUtil.createButtonImage(w, h, 0);
        Image hot = ImageUtil.createButtonImage(w, h, 6);
        Image sel = ImageUtil.createButtonImage(w, h, 1);
        for (int i = 0; i < menus.length; i++) {
            final MenuItem mi = menus[i];

            mi.normalImage = nor;
            mi.hoverImage = hot;
            mi.pressedImage = sel;
        }
    }

    protected final void computeLayout() {
        // The tab bar starts one bar height from the top. visibleRows subtracts three bars, so for
        // example a screen height of 320 and a bar height of 20 give 16 - 3 = 13 rows.
        barTop = barHeight;
        visibleRows = screenHeight / barHeight - 3;
    }

    public void relayout() {
        // The side panel runs along the right edge from just below the tab bar. The clip rectangle
        // starts below the tab bar and stops at the panel only while sideOpen is set.
        sidePanel.bounds.setBounds(screenWidth - ScrollBar.thumbWidth - 1, barTop + barHeight + 1, screenWidth - 1,
                screenHeight - barHeight - 1);
        sidePanel.layout();

        clipRect.setBounds(0, barTop + barHeight, screenWidth, screenHeight);
        if (sideOpen) {
            clipRect.right = sidePanel.bounds.left - 1;
        } else {
            clipRect.right = screenWidth;
        }

        if (rootNode != null) {
            rootNode.layoutItems();
        }

        // status bar must be repainted
        keyBar.relayout();
    }

    /**
     * Draw the stock name and code between the paging arrows.
     */
    protected final void paintTitle(final Graphics g) {
        // One PriceCell is set up here and reused to draw the code. Its fields are changed before
        // each draw call below.
        final PriceCell pc = new PriceCell();
        pc.showSign = 0;
        pc.marketCode = dataSet.contractId;
        pc.precision = dataSet.prevClose;

        g.setFont(Globals.font);

        int ofs = prevArrow.bounds.width() + 1;
        final int w0 = Globals.font.stringWidth("上证指数");
        final int wCodes = Globals.textWidth("888888", 1);
        final int slotWidth = w0 + (listView.bounds.width() / 12) + wCodes;

        // draw a button image while the title is selected
        if (menuState == 0 && menuDepth == 1) {
            drawButton(g, ofs + 1, Globals.scaleB, slotWidth - 2, barHeight - 2, 8, 0, 8, 8);
        }
        final int align = Graphics.TOP | Graphics.LEFT;

        if (dataSet.title.length() != 0) {
            final String text = dataSet.title.trim();
            // This centres name plus code inside the slot. With a slot of 104, a name width of 48
            // and a code width of 36, dx = (106 - 84) >> 1 = 11.
            int dx = slotWidth + 2 - (w0 + wCodes) >> 1;
            g.setColor(Globals.yellowColor);
            g.drawString(text, ofs + dx, Globals.scaleB, align);

            pc.showSign = 1;
            pc.type = -2;
            pc.value = dataSet.contractId;
            // The code is drawn right after the name width, centred vertically by (barHeight -
            // tinyRowHeight) >> 1.
            pc.draw(g, ofs + dx + w0, barHeight - Globals.tinyRowHeight >> 1, align);
            return;
        }
        // With an empty title, the code is drawn alone, centred in the slot.
        pc.type = -2;
        pc.value = dataSet.contractId;
        pc.draw(g, ofs + (slotWidth + 2 - Globals.font.stringWidth("888888") >> 1), Globals.scaleB, align);
    }

    /**
     * 添加快速交易委托
     *
     * @param optionType order side
     * @return whether the trade was started
     */
    private boolean openTradeOrder(final byte optionType) {

        Hashtable params;
        boolean isLogin = false;
        // Trading is started only when the feature is enabled and hostText is non-empty. Otherwise
        // the method falls through to the login prompt below.
        if (Globals.enabled && Globals.hostText != null && Globals.hostText.length() > 0) {
            params = Screen.buildParams();
            params.put("trade_in_type", "1");
            String orderText = String.valueOf(dataSet.contractId);
            int market;
            // The market code is chosen by contract kind and length. Equity gives 2, any id longer
            // than six digits gives 1, and both drop the first digit. For example, 1600000 gives
            // market 1 and "600000". Shorter ids give market 0 and keep all digits.
            if (dataSet.isEquity() && orderText.length() > 1) {
                market = 2;
                orderText = orderText.substring(1);
            } else if (orderText.length() > 6) {
                market = 1;
                orderText = orderText.substring(1);
            } else {
                market = 0;
            }
            params.put("orderParam", new TradeSession(optionType, Integer.valueOf(orderText), market));
            // Without a StockMlet instance, nothing is started and the method returns false. When
            // paused, the trade starts directly; otherwise a loading page runs first.
            if (StockMlet.getInstance() != null) {
                if (!Globals.paused) {
                    NoticePage nt = new NoticePage(this, params);
                    nt.startLoading();
                } else {
                    StockMlet.getInstance().startTrade(params);
                }
                isLogin = true;
            }
            return isLogin;
        }
        String messageTxt = "“在线交易”功能和“自选股”云存储功能   ，需注册登录后才可使用。" +
                "另外注册后还可免费使用1个月特色功能（不收取服务费，只收取基本通信费，由移动或联通收取）。 ";

        // waiting and pendingLogin are set before the register/login prompt is shown.
        waiting = true;
        pendingLogin = true;
        PromptScreen pmpt = new PromptScreen(this);
        pmpt.show(messageTxt, "注册", "登录", 6);
        pmpt.title = "软件登录";
        MainCanvas.instance.setScreen(pmpt);

        return false;
    }

}
