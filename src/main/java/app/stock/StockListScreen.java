/*
 * A configurable quote list page for stocks, boards, funds, futures, indexes, the watchlist, the
 * recent list and screening results. configure picks the column set, sort choices and menus from
 * the category and market type. Lists fed by the binary protocol get a request from writeTo, and
 * readFrom decodes the bit-packed reply into the fixed rows array. Categories 24 to 26 are filled
 * from query results by applyResult instead. layoutColumns and layoutHeaderButtons fit as many
 * columns as the width allows, and paintContent draws the current page. Key and touch handlers
 * share selectedRow, pageOffset and viewState to move focus, page through results, sort and
 * reorder the watchlist.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.codec.Amplitude;
import app.codec.VorbisFloorDecoder;
import app.web.HttpEvent;
import query.QueryException;
import query.QueryResult;
import query.QueryRow;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StockListScreen extends BasePage {
	/**
	 * List identity. It picks the columns, menus and request, and it is written into the request
	 * as one byte. Board sub-lists get negative values, because openSelected passes minus the
	 * row's sector code or minus the category. Market menu ids minus 6000 also produce values
	 * here, for example 5986 gives -14.
	 */
	protected short category;
	/**
	 * Column family chosen by configure: 0 for stocks and screening lists, 1 for boards, 2 for
	 * funds, 3 for futures, 4 for the index list. It indexes defaultSortKeys and is written into
	 * the request.
	 */
	private byte kind;
	private String title;
	/**
	 * Contract ids sent with the request for the watchlist and recent lists. onDataReady and
	 * removeCode rebuild it, and setSelectedRow clamps against its length.
	 */
	private int[] codes;
	/**
	 * Capacity of every rows array. The static initializer sets it to 50.
	 */
	public static int MAX_ROWS;
	/**
	 * Number of rows currently held for the visible page. When this differs from totalCount the
	 * list is paged and the pager is shown.
	 */
	private int rowCount;
	/**
	 * Index into rows for the current page. The absolute position passed to the side panel is
	 * selectedRow + pageOffset.
	 */
	private int selectedRow;
	private StockQuote[] rows;
	/**
	 * Field key the list is sorted by. A negative value is the same column in the other direction,
	 * and 0 means no sort.
	 */
	private short sortKey;
	/**
	 * Sort choices behind the sort menu. A menu item with id j + 2 resolves to sortKeys[j] through
	 * changeSortColumn(cmd - 2).
	 */
	private short[] sortKeys;
	/**
	 * Stamp taken from the last reply and sent back in the next request. onDataReady and paging
	 * reset it to 0, and while it is 0 writeTo sends 0 for every row code.
	 */
	private int refreshStamp;
	/**
	 * First and last visible column indexes into columnKeys. layoutColumns recomputes lastColumn
	 * from firstColumn and the width available.
	 */
	private int firstColumn;
	private int lastColumn;
	private int nameWidth;
	/**
	 * Sized for the longest column set, the 13 futures keys.
	 */
	private int[] columnWidths;
	private int columnGap;
	private int totalCount;
	/**
	 * Absolute index of the first row of the current page, kept as a multiple of pageRows.
	 */
	private int pageOffset;
	/**
	 * Set by applyResult. It switches paintContent to the text-field drawing used for categories
	 * 24 to 26.
	 */
	private boolean loadingFromServer;
	/**
	 * Parallel to columnTitles. applySortOrder reorders both so that the sorted column comes
	 * first.
	 */
	private short[] columnKeys;
	private String[] columnTitles;
	/**
	 * Selects titles and the tab caption for categories 24 to 26. It is -1 when the short
	 * constructor is used.
	 */
	private int variant;
	/**
	 * Page number for screening lists that open a fresh screen for each page, rather than moving
	 * pageOffset.
	 */
	protected int pageIndex2;
	/**
	 * Pages requested at once; writeTo asks for pageStep * pageRows rows.
	 */
	private int pageStep;
	/**
	 * Remembered sort key per kind, loaded and saved by loadSortOrder and saveSortOrder. In market
	 * type 2, configure replaces it with a three-entry array.
	 */
	private short[] defaultSortKeys = { 42, 93, 2, -2 };
	private short[] stockColumnKeys = { 2, 42, 41, -2, 5, 6, 91, 40, 46, 48,
			93, 92 };
	private String[] stockColumnTitles = { "最新", "涨幅", "涨跌", "代码", "总手", "总额",
			"换手", "量比", "震幅", "涨速", "5日涨", "5日换" };
	private String[] indexColumnTitles = { "代码", "样本数量", "样本均价", "成交", "平均股本",
			"总市值", "占比%", "静态市盈率" };
	private short[] indexColumnKeys = { -2, 990, 991, 2, 992, 993, 994, 995 };
	private short[] boardColumnKeys = { 93, 92, 42, 91 };
	private String[] boardColumnTitles = { "5日涨", "5日换", "涨幅", "换手" };
	private short[] fundColumnKeys = { 2, 42, 41, -2 };
	private String[] fundColumnTitles = { "净值", "涨幅", "涨跌", "代码" };
	/**
	 * Parallel to boardCodes. Each code doubles as the menu id that handleKey turns into a
	 * category by subtracting 6000.
	 */
	private String[] boardNames = { "沪深Ａ股(60)", "中小板(69)", "创业板(30)", "上证A股(61)",
			"深圳A股(63)", "股指期货(619)", "上证B股(62)", "深圳B股(64)", "上证基金(65)", "深圳基金(66)",
			"上证债券(67)", "深圳债券(68)", "权证(610)", "AH股", "香港主板", "重点指数(999)" };
	private int[] boardCodes = { 6000, 6009, 5986, 6001, 6003, 6019, 6002, 6004,
			6005, 6006, 6007, 6008, 6010, 6020, 6021, 6022 };
	private short[] futuresColumnKeys = { 2, 42, 41, 12, 13, 14, 18, 19, 17,
			16, -2, 5, 6 };
	private String[] futuresColumnTitles = { "最新", "涨幅", "涨跌", "现增仓", "日增仓",
			"持仓量", "基差", "基差%", "前结算", "结算价", "代码", "总手", "总额" };
	private static short[] boardSortKeys = { 93, 92, 42, 91 };
	private static short[] stockSortKeys = { 2, 42, 41, 5, 6, 40, 91, 46, 48,
			93, 92 };
	private static short[] fundSortKeys = { 2, 41, 42 };
	private static short[] futuresSortKeys = { 2, 42, 41, 18, 19, 12, 13, 14,
			17, 16, 5, 6 };
	private static short[] sectorSortKeys = { 0, 2, 42, 41, 5, 6, 40, 91, 46,
			48, 93, 92 };
	private short[] capitalColumnKeys = { 20, 26, 21, 22, 24, 25, 42, 93, 92 };
	private String[] capitalColumnTitles = { "主力净买", "大单比率", "5日净买", "主力强买",
			"10日增仓", "20日增仓", "涨幅", "5日涨", "5日换" };
	private static short[] capitalSortKeys = { 20, 21, 22, 24, 25, 42, 93, 92 };
	private String[] ygTitles0 = { "代码", "股价", "走势分变化" };
	private short[] ygKeys = { -2, 2, 42 };
	private short[] xgKeys = { -2, 2, 42, 91 };
	private String[] ygTitles1 = { "代码", "股价", "质地分变化" };
	private String[] ygTitles2 = { "代码", "股价", "体检次数" };
	private String[] ygTitles3 = { "代码", "股价", "总分变化" };
	private String[] ygTitles4 = { "代码", "股价", "总分" };
	private String[] xgTitles = { "代码", "最新", "涨跌幅", "入选时间" };
	/**
	 * Market type passed as the flag. 1 selects the plain column sets; 2 selects the capital
	 * columns, a 2-bit row format, the sortidL2 record and state 22007.
	 */
	private int marketType;
	/**
	 * IntStringPair entries for the watchlist (category 12). It is also the order that a row move
	 * captures and later hands to WatchlistEditor.
	 */
	protected Vector customCodes;
	/**
	 * 1 while rows are being moved. 2 and 5 are set before the watchlist editor opens for adding
	 * or syncing.
	 */
	private int editMode;
	/**
	 * True once the watchlist order or content has changed. openPage then routes the next screen
	 * through WatchlistEditor so the new code list is stored.
	 */
	protected boolean reordering;
	/**
	 * Row position the moved row currently occupies in move mode.
	 */
	private int dragTarget;
	/**
	 * Rows per page. It starts at pageSize - 2 and drops to pageSize - 3 once a reply shows the
	 * list is paged, leaving room for the pager bar.
	 */
	private int pageRows;
	private ListContainer contentList;
	/**
	 * Previous and next page buttons. They are created once, in layoutHeaderButtons, when rowCount
	 * differs from totalCount.
	 */
	private ListContainer pager;
	/**
	 * Set after each readFrom so that layoutHeaderButtons keeps the focus status of the header
	 * button that had it.
	 */
	private boolean restoreSelection;
	/**
	 * Focus zone used by handleKeyAction: 0 the list view menu, 1 the top tabs, 2 the rows, 3 the
	 * bottom menu bar, 4 the pager.
	 */
	private int viewState;
	/**
	 * Dropdown opened from the title button (id 1250). configure fills it with board and market
	 * choices.
	 */
	private MenuNode popupMenu;
	/**
	 * Alias of the inherited menu root, read once the base constructor has run. configure clears
	 * and rebuilds its children each time it is called.
	 */
	private final MenuNode menuTree = this.menuNode;

	public final int getCategory() {
		return this.category;
	}

	/**
	 * Opens a list with sort key idx and selects top tab tabIndex. The field resets repeat the
	 * initializers so that configure starts from known values.
	 */
	public StockListScreen(BasePage parent, short category, String title,
			short idx, int flag, int tabIndex) {
		super(parent);
		this.kind = 0;
		this.title = "";
		this.codes = null;
		this.rowCount = 0;
		this.selectedRow = 0;
		this.rows = null;
		this.sortKey = 0;
		this.sortKeys = null;
		this.refreshStamp = 0;
		this.firstColumn = 0;
		this.nameWidth = 0;
		this.columnWidths = new int[13];
		this.columnGap = 0;
		this.totalCount = 0;
		this.pageOffset = 0;
		this.loadingFromServer = false;
		this.columnKeys = null;
		this.columnTitles = null;
		this.variant = -1;
		this.pageIndex2 = 0;
		this.pageStep = 1;
		this.marketType = 1;
		this.customCodes = new Vector();
		this.editMode = 0;
		this.reordering = false;
		this.pageRows = BasePage.pageSize - 2;
		this.pager = null;
		this.restoreSelection = false;
		this.viewState = 1;
		this.popupMenu = new MenuNode();
		this.configure(category, title, idx, flag);
		this.topBar.select(tabIndex);
	}

	/**
	 * Screening-list constructor. It stores variant before configure, because buildTabs and the
	 * category 24 column choice read it. It forces sort key -2 and tab 0.
	 */
	public StockListScreen(BasePage parent, short category, String title,
			short idx, int flag, int tabIndex, int variant) {
		super(parent);
		this.kind = 0;
		this.title = "";
		this.codes = null;
		this.rowCount = 0;
		this.selectedRow = 0;
		this.rows = null;
		this.sortKey = 0;
		this.sortKeys = null;
		this.refreshStamp = 0;
		this.firstColumn = 0;
		this.nameWidth = 0;
		this.columnWidths = new int[13];
		this.columnGap = 0;
		this.totalCount = 0;
		this.pageOffset = 0;
		this.loadingFromServer = false;
		this.columnKeys = null;
		this.columnTitles = null;
		this.variant = -1;
		this.pageIndex2 = 0;
		this.pageStep = 1;
		this.marketType = 1;
		this.customCodes = new Vector();
		this.editMode = 0;
		this.reordering = false;
		this.pageRows = BasePage.pageSize - 2;
		this.pager = null;
		this.restoreSelection = false;
		this.viewState = 1;
		this.popupMenu = new MenuNode();
		this.variant = variant;
		this.configure(category, title, (short) -2, flag);
		this.topBar.select(0);
	}

	/**
	 * Sets category, title and market type, then chooses the columns, sort choices and kind. It
	 * restores any saved column order and remembered sort, reallocates rows and rebuilds both
	 * menus. handleKey calls it again to switch lists in place, so every menu and row slot is
	 * rebuilt from scratch.
	 */
	private void configure(short category, String title, short idx, int flag) {
		this.category = category;
		this.title = title;
		this.marketType = flag;
		// An empty title takes the market name by category; negative categories keep the title the
		// caller gave.
		if (this.title.length() == 0 && this.category >= 0) {
			this.title = ChartUtils.marketNames[this.category];
		}
		this.sidePanel.paged = true;
		this.buildTabs();
		this.setMenuItem(0, this.menuKey);
		this.setMenuItem(5, this.backKey);
		this.sortKey = idx;
		// For each column family, loadItems fills columnKeys from a saved order. If it reports
		// nothing saved, the defaults are copied. Otherwise each title is found again by key, so a
		// saved key missing from the set gets an empty title.
		if (flag == 1) {
			if (category == 14 || category == 15 || category == 16
					|| category == 18) {
				this.columnKeys = new short[this.boardColumnKeys.length];
				this.columnTitles = new String[this.boardColumnTitles.length];
				if (!ItemOrderScreen.loadItems("BKCol", this.columnKeys)) {
					System.arraycopy(this.boardColumnKeys, 0, this.columnKeys,
							0, this.boardColumnKeys.length);
					System.arraycopy(this.boardColumnTitles, 0,
							this.columnTitles, 0, this.boardColumnTitles.length);
				} else {
					for (int j = 0; j < this.columnKeys.length; ++j) {
						this.columnTitles[j] = lookupTitle(this.columnKeys[j],
								this.boardColumnKeys, this.boardColumnTitles);
					}
				}
				this.kind = 1;
				this.sortKeys = this.boardSortKeys;
			} else if (category == 17) {
				this.columnKeys = new short[this.fundColumnKeys.length];
				this.columnTitles = new String[this.fundColumnTitles.length];
				if (!ItemOrderScreen.loadItems("FUNDCol", this.columnKeys)) {
					System.arraycopy(this.fundColumnKeys, 0, this.columnKeys, 0,
							this.fundColumnKeys.length);
					System.arraycopy(this.fundColumnTitles, 0, this.columnTitles,
							0, this.fundColumnTitles.length);
				} else {
					for (int j = 0; j < this.columnKeys.length; ++j) {
						this.columnTitles[j] = lookupTitle(this.columnKeys[j],
								this.fundColumnKeys, this.fundColumnTitles);
					}
				}
				this.kind = 2;
				this.sortKeys = this.fundSortKeys;
			} else if (category == 24) {
				// Only the keys are saved for category 24. The titles follow variant, so the same
				// saved order shows different third-column captions.
				this.columnKeys = new short[this.ygKeys.length];
				if (this.variant == 0) {
					this.columnTitles = new String[this.ygTitles0.length];
				} else if (this.variant == 1) {
					this.columnTitles = new String[this.ygTitles1.length];
				} else if (this.variant == 2) {
					this.columnTitles = new String[this.ygTitles2.length];
				} else if (this.variant == 3) {
					this.columnTitles = new String[this.ygTitles3.length];
				} else if (this.variant == 4) {
					this.columnTitles = new String[this.ygTitles4.length];
				}
				if (!ItemOrderScreen.loadItems("YGCol", this.columnKeys)) {
					System.arraycopy(this.ygKeys, 0, this.columnKeys, 0,
							this.ygKeys.length);
					if (this.variant == 0) {
						System.arraycopy(this.ygTitles0, 0, this.columnTitles,
								0, this.ygTitles0.length);
					} else if (this.variant == 1) {
						System.arraycopy(this.ygTitles1, 0, this.columnTitles,
								0, this.ygTitles1.length);
					} else if (this.variant == 2) {
						System.arraycopy(this.ygTitles2, 0, this.columnTitles,
								0, this.ygTitles2.length);
					} else if (this.variant == 3) {
						System.arraycopy(this.ygTitles3, 0, this.columnTitles,
								0, this.ygTitles3.length);
					} else if (this.variant == 4) {
						System.arraycopy(this.ygTitles4, 0, this.columnTitles,
								0, this.ygTitles4.length);
					}
				} else {
					for (int j = 0; j < this.ygTitles0.length; ++j) {
						if (this.variant == 0) {
							this.columnTitles[j] = lookupTitle(
									this.columnKeys[j], this.ygKeys,
									this.ygTitles0);
						} else if (this.variant == 1) {
							this.columnTitles[j] = lookupTitle(
									this.columnKeys[j], this.ygKeys,
									this.ygTitles1);
						} else if (this.variant == 2) {
							this.columnTitles[j] = lookupTitle(
									this.columnKeys[j], this.ygKeys,
									this.ygTitles2);
						} else if (this.variant == 3) {
							this.columnTitles[j] = lookupTitle(
									this.columnKeys[j], this.ygKeys,
									this.ygTitles3);
						} else if (this.variant == 4) {
							this.columnTitles[j] = lookupTitle(
									this.columnKeys[j], this.ygKeys,
									this.ygTitles4);
						}
					}
				}
				this.kind = 0;
				this.sortKeys = this.ygKeys;
			} else if (category == 25) {
				this.columnKeys = new short[this.xgKeys.length];
				this.columnTitles = new String[this.xgTitles.length];
				if (!ItemOrderScreen.loadItems("XGCol", this.columnKeys)) {
					System.arraycopy(this.xgKeys, 0, this.columnKeys, 0,
							this.xgKeys.length);
					System.arraycopy(this.xgTitles, 0, this.columnTitles, 0,
							this.xgTitles.length);
				} else {
					for (int j = 0; j < this.xgTitles.length; ++j) {
						this.columnTitles[j] = lookupTitle(this.columnKeys[j],
								this.xgKeys, this.xgTitles);
					}
				}
				this.kind = 0;
				this.sortKeys = this.xgKeys;
			} else if (category == 26) {
				this.columnKeys = new short[this.xgKeys.length];
				this.columnTitles = new String[this.xgTitles.length];
				if (!ItemOrderScreen.loadItems("XGCol", this.columnKeys)) {
					System.arraycopy(this.xgKeys, 0, this.columnKeys, 0,
							this.xgKeys.length);
					System.arraycopy(this.xgTitles, 0, this.columnTitles, 0,
							this.xgTitles.length);
				} else {
					for (int j = 0; j < this.xgTitles.length; ++j) {
						this.columnTitles[j] = lookupTitle(this.columnKeys[j],
								this.xgKeys, this.xgTitles);
					}
				}
				this.kind = 0;
				this.sortKeys = this.xgKeys;
			} else if (category == 19) {
				this.columnKeys = new short[this.futuresColumnKeys.length];
				this.columnTitles = new String[this.futuresColumnTitles.length];
				if (!ItemOrderScreen.loadItems("GZQHCol", this.columnKeys)) {
					System.arraycopy(this.futuresColumnKeys, 0,
							this.columnKeys, 0, this.futuresColumnKeys.length);
					System.arraycopy(this.futuresColumnTitles, 0,
							this.columnTitles, 0,
							this.futuresColumnTitles.length);
				} else {
					for (int j = 0; j < this.columnKeys.length; ++j) {
						this.columnTitles[j] = lookupTitle(this.columnKeys[j],
								this.futuresColumnKeys, this.futuresColumnTitles);
					}
				}
				this.kind = 3;
				this.sortKeys = this.futuresSortKeys;
			} else if (category == 22) {
				// The index list shares the field arrays rather than copies, and has no saved
				// order.
				this.columnKeys = this.indexColumnKeys;
				this.columnTitles = this.indexColumnTitles;
				this.kind = 4;
			} else {
				this.columnKeys = new short[this.stockColumnKeys.length];
				this.columnTitles = new String[this.stockColumnTitles.length];
				if (!ItemOrderScreen.loadItems("STOCKCol", this.columnKeys)) {
					System.arraycopy(this.stockColumnKeys, 0, this.columnKeys,
							0, this.stockColumnKeys.length);
					System.arraycopy(this.stockColumnTitles, 0,
							this.columnTitles, 0, this.stockColumnTitles.length);
				} else {
					for (int j = 0; j < this.columnKeys.length; ++j) {
						this.columnTitles[j] = lookupTitle(this.columnKeys[j],
								this.stockColumnKeys, this.stockColumnTitles);
					}
				}
				this.kind = 0;
				// The watchlist (12) uses sectorSortKeys, whose first entry 0 backs the
				// default-order menu item.
				if (this.category == 12) {
					this.sortKeys = this.sectorSortKeys;
				} else {
					this.sortKeys = this.stockSortKeys;
				}
			}
		} else {
			// In market type 2 every category except 26 shows the capital columns under the record
			// STOCKColL2. Kind still follows the category, so boards and funds keep their own
			// remembered sort slot.
			this.defaultSortKeys = new short[] { 20, 21, 0 };
			this.columnKeys = new short[this.capitalColumnKeys.length];
			this.columnTitles = new String[this.capitalColumnTitles.length];
			this.sortKeys = this.capitalSortKeys;
			if (category == 14 || category == 15 || category == 16
					|| category == 18) {
				this.kind = 1;
			} else if (category == 17) {
				this.kind = 2;
			} else if (category == 26) {
				this.columnKeys = new short[this.xgKeys.length];
				this.columnTitles = new String[this.xgTitles.length];
				if (!ItemOrderScreen.loadItems("XGCol", this.columnKeys)) {
					System.arraycopy(this.xgKeys, 0, this.columnKeys, 0,
							this.xgKeys.length);
					System.arraycopy(this.xgTitles, 0, this.columnTitles, 0,
							this.xgTitles.length);
				} else {
					for (int j = 0; j < this.xgTitles.length; ++j) {
						this.columnTitles[j] = lookupTitle(this.columnKeys[j],
								this.xgKeys, this.xgTitles);
					}
				}
				this.kind = 0;
				this.sortKeys = this.xgKeys;
			} else {
				this.kind = 0;
			}
			final String recordName = "STOCKColL2";
			// Category 26 keeps the screening columns loaded above instead of the capital set.
			if (category == 26) {
				this.kind = 0;
			} else if (!ItemOrderScreen.loadItems(recordName,
					this.columnKeys)) {
				System.arraycopy(this.capitalColumnKeys, 0, this.columnKeys, 0,
						this.capitalColumnKeys.length);
				System.arraycopy(this.capitalColumnTitles, 0, this.columnTitles,
						0, this.capitalColumnTitles.length);
			} else {
				for (int j = 0; j < this.columnKeys.length; ++j) {
					this.columnTitles[j] = lookupTitle(this.columnKeys[j],
							this.capitalColumnKeys, this.capitalColumnTitles);
				}
			}
		}
		// These categories keep the sort key passed in. All others take the remembered key for
		// their kind, so for them the constructor's idx is overridden.
		if (this.category != 12 && this.category != 11 && this.category != 13
				&& this.category != 22 && this.category != 19
				&& this.category != 24 && this.category != 25
				&& this.category != 26) {
			this.loadSortOrder();
			this.sortKey = this.defaultSortKeys[this.kind];
		}
		// Moves the sorted column to the front. Screening lists keep their fixed column order.
		if (this.category != 24 && this.category != 25
				&& this.category != 26) {
			this.applySortOrder();
		}
		// Row slots are reallocated on each call, so an in-place switch drops the previous list's
		// rows.
		this.rows = new StockQuote[StockListScreen.MAX_ROWS];
		for (int j = 0; j < StockListScreen.MAX_ROWS; ++j) {
			this.rows[j] = new StockQuote();
		}
		// The watchlist copies its codes from primaryHistory, and onDataReady later turns them
		// into rows.
		if (this.category == 12) {
			this.customCodes.removeAllElements();
			for (int k = 0, n = ChartUtils.primaryHistory.size(); k < n; ++k) {
				this.customCodes.addElement(ChartUtils.primaryHistory
						.elementAt(k));
			}
		}
		// Categories 20 and 21 are treated as futures only while the menus are built; kind returns
		// to 0 at the end.
		if (this.category == 20 || this.category == 21) {
			this.kind = 3;
		}
		// menuKind is kind + 1: 1 stock, 2 board, 3 fund, 4 futures, 5 index. The index list is
		// handled together with stocks through the category 22 test.
		final int menuKind = this.kind + 1;
		this.menuTree.children.removeAllElements();
		this.popupMenu = new MenuNode();
		this.popupMenu.setListener(this);
		// Nodes with id 0 only hold children. Every other id is dispatched by handleKey when
		// chosen.
		final MenuNode sortMenu = new MenuNode(0, "排列顺序");
		final MenuNode toolsMenu = new MenuNode(0, "操盘提示");
		final MenuNode mainMenu = new MenuNode(0, "主力行情");
		final MenuNode freeMenu = new MenuNode(0, "免费行情");
		freeMenu.addChild(new MenuNode(104, "走势"));
		freeMenu.addChild(new MenuNode(105, "Ｋ线"));
		freeMenu.addChild(new MenuNode(103, "盘口"));
		freeMenu.addChild(new MenuNode(106, "分笔"));
		if (menuKind == 1 || menuKind == 2) {
			mainMenu.addChild(new MenuNode(169, "资金博弈"));
			mainMenu.addChild(new MenuNode(170, "大单比率"));
			mainMenu.addChild(new MenuNode(168, "资金流变"));
			mainMenu.addChild(new MenuNode(204, "分时博弈"));
			mainMenu.addChild(new MenuNode(173, "超级资金"));
			mainMenu.addChild(new MenuNode(174, "筹码聚散"));
			mainMenu.addChild(new MenuNode(175, "散户资金"));
			toolsMenu.addChild(new MenuNode(101, "操盘线"));
			toolsMenu.addChild(new MenuNode(167, "短期操盘线"));
			toolsMenu.addChild(new MenuNode(102, "明日提示"));
		}
		if (menuKind == 1 || this.category == 22) {
			final MenuNode groupMenu = new MenuNode(12106, "板块全景");
			final MenuNode industryMenu = new MenuNode(12104, "行业板块");
			final MenuNode regionMenu = new MenuNode(12105, "地区板块");
			final MenuNode conceptMenu = new MenuNode(12103, "概念板块");
			if (this.category == 11 || this.category == 22) {
				final MenuNode monitorMenu = new MenuNode(0, "板块监测");
				monitorMenu.addChild(groupMenu);
				monitorMenu.addChild(conceptMenu);
				monitorMenu.addChild(industryMenu);
				monitorMenu.addChild(regionMenu);
				this.menuTree.addChild(monitorMenu);
			}
			if (this.category != 11 && this.category != 22) {
				mainMenu.addChild(new MenuNode(163, "买卖十档"));
			}
			mainMenu.addChild(new MenuNode(165, "龙虎看盘"));
			this.menuTree.addChild(mainMenu);
			this.menuTree.addChild(toolsMenu);
			this.menuTree.addChild(freeMenu);
			// Plain market lists get the four board views and every market in the popup. In market
			// type 2, indexes 5, 13 and 14 of boardNames are left out.
			if ((this.category >= 0 && this.category <= 10)
					|| this.category == -14 || this.category == 20) {
				this.popupMenu.addChild(groupMenu);
				this.popupMenu.addChild(conceptMenu);
				this.popupMenu.addChild(industryMenu);
				this.popupMenu.addChild(regionMenu);
				final MenuNode marketMenu = new MenuNode(0, "市场选择");
				for (int i = 0; i < this.boardNames.length; ++i) {
					if (this.marketType != 2 || (i != 5 && i != 13 && i != 14)) {
						final MenuNode item = new MenuNode(this.boardCodes[i],
								this.boardNames[i]);
						marketMenu.addChild(item);
						this.popupMenu.addChild(item);
					}
				}
				this.menuTree.addChild(marketMenu);
			} else if (this.category == 22 || this.category == 11) {
				final MenuNode indexMenu = new MenuNode(12107, "指数");
				final MenuNode keyIndexMenu = new MenuNode(12108, "重点指数");
				this.popupMenu.addChild(indexMenu);
				this.popupMenu.addChild(keyIndexMenu);
			}
			if (this.category == 12) {
				if (this.marketType == 1) {
					this.menuTree.addChild(new MenuNode(173001, "主力统计"));
				} else {
					this.menuTree.addChild(new MenuNode(173007, "基本行情"));
				}
				final MenuNode watchMenu = new MenuNode(173002, "自选管理");
				watchMenu.addChild(new MenuNode(173005, "添加自选"));
				watchMenu.addChild(new MenuNode(173006, "删除自选"));
				watchMenu.addChild(new MenuNode(171, "移动自选"));
				watchMenu.addChild(new MenuNode(173004, "同步自选"));
				this.menuTree.addChild(watchMenu);
			}
			// Sort items get ids j + 2, matching changeSortColumn(cmd - 2). In market type 1 the
			// watchlist adds id 2 as the default item and starts at index 1. Picking it therefore
			// gives sortKeys[0], which is 0, meaning no sort.
			if (this.category != 22) {
				final short[] keys = this.sortKeys;
				int startIdx = 0;
				if (this.marketType == 1 && this.category == 12) {
					startIdx = 1;
					sortMenu.addChild(new MenuNode(2, "默认排序"));
				}
				int j = startIdx;
				while (j < keys.length) {
					sortMenu.addChild(new MenuNode(j + 2,
							StockQuote.label(keys[j])));
					++j;
				}
				if (this.category != 24 && this.category != 25
						&& this.category != 26) {
					this.menuTree.addChild(sortMenu);
				}
			}
		} else if (menuKind == 2) {
			mainMenu.addChild(new MenuNode(165, "龙虎看盘"));
			this.menuTree.addChild(mainMenu);
			this.menuTree.addChild(toolsMenu);
			this.menuTree.addChild(freeMenu);
			this.menuTree.addChild(new MenuNode(1, "板块细节"));
			this.menuTree.addChild(new MenuNode(99, "板块指数"));
			final MenuNode switchMenu = new MenuNode(0, "板块切换");
			final MenuNode groupMenu = new MenuNode(12106, "板块全景");
			final MenuNode industryMenu = new MenuNode(12104, "行业板块");
			final MenuNode regionMenu = new MenuNode(12105, "地区板块");
			final MenuNode conceptMenu = new MenuNode(12103, "概念板块");
			switch (this.category) {
			case 14:
				switchMenu.addChild(groupMenu);
				switchMenu.addChild(industryMenu);
				switchMenu.addChild(regionMenu);
				this.popupMenu.addChild(groupMenu);
				this.popupMenu.addChild(industryMenu);
				this.popupMenu.addChild(regionMenu);
				break;
			case 15:
				switchMenu.addChild(groupMenu);
				switchMenu.addChild(conceptMenu);
				switchMenu.addChild(regionMenu);
				this.popupMenu.addChild(groupMenu);
				this.popupMenu.addChild(conceptMenu);
				this.popupMenu.addChild(regionMenu);
				break;
			case 16:
				switchMenu.addChild(groupMenu);
				switchMenu.addChild(conceptMenu);
				switchMenu.addChild(industryMenu);
				this.popupMenu.addChild(groupMenu);
				this.popupMenu.addChild(conceptMenu);
				this.popupMenu.addChild(industryMenu);
				break;
			case 18:
				switchMenu.addChild(conceptMenu);
				switchMenu.addChild(industryMenu);
				switchMenu.addChild(regionMenu);
				this.popupMenu.addChild(conceptMenu);
				this.popupMenu.addChild(industryMenu);
				this.popupMenu.addChild(regionMenu);
				break;
			default:
				break;
			}
			// The board list in market type 2 also offers the markets in the popup, using the same
			// exclusions as above.
			if (this.marketType == 2) {
				for (int i = 0; i < this.boardNames.length; ++i) {
					if (this.marketType != 2 || (i != 5 && i != 13 && i != 14)) {
						final MenuNode item = new MenuNode(this.boardCodes[i],
								this.boardNames[i]);
						this.popupMenu.addChild(item);
					}
				}
			}
			this.menuTree.addChild(switchMenu);
			// Boards take their sort choices from the market type: boardSortKeys for 1,
			// capitalSortKeys for 2.
			short[] keys = null;
			if (this.marketType == 1) {
				keys = this.boardSortKeys;
			} else if (this.marketType == 2) {
				keys = this.capitalSortKeys;
			}
			for (int i = 0; i < keys.length; ++i) {
				sortMenu.addChild(new MenuNode(i + 2, StockQuote
						.label(keys[i])));
			}
			this.menuTree.addChild(sortMenu);
		} else if (menuKind == 4) {
			final MenuNode groupMenu = new MenuNode(0, "市场选择");
			for (int i = 0; i < this.boardNames.length; ++i) {
				final MenuNode item = new MenuNode(this.boardCodes[i],
						this.boardNames[i]);
				groupMenu.addChild(item);
				this.popupMenu.addChild(item);
			}
			this.menuTree.addChild(groupMenu);
			this.menuTree.addChild(new MenuNode(101, "操盘线"));
			this.menuTree.addChild(freeMenu);
			// Futures list the futures sort keys. Categories 20 and 21 list the stock sort keys;
			// category 11 gets no sort menu here.
			if (this.category != 11 && this.category != 20) {
				for (int i = 0; i < this.futuresSortKeys.length; ++i) {
					sortMenu.addChild(new MenuNode(i + 2, StockQuote
							.label(this.futuresSortKeys[i])));
				}
				this.menuTree.addChild(sortMenu);
			} else if (this.category == 20 || this.category == 21) {
				for (int i = 0; i < this.stockSortKeys.length; ++i) {
					sortMenu.addChild(new MenuNode(i + 2, StockQuote
							.label(this.stockSortKeys[i])));
				}
				this.menuTree.addChild(sortMenu);
			}
		} else {
			this.menuTree.addChild(new MenuNode(1, "净值曲线"));
			if (this.category == 24 && this.category == 25
					&& this.category == 26) {
				for (int i = 0; i < this.fundSortKeys.length; ++i) {
					if (this.fundSortKeys[i] == 2) {
						sortMenu.addChild(new MenuNode(i + 2, "净值"));
					} else {
						sortMenu.addChild(new MenuNode(i + 2, StockQuote
								.label(this.fundSortKeys[i])));
					}
				}
				this.menuTree.addChild(sortMenu);
			}
		}
		// Chooses between the remove item (118) and the add item (108) by whether the selected
		// row's code is in primaryHistory. refresh later swaps the same two ids in place.
		if (ChartUtils.indexOfCode(ChartUtils.primaryHistory,
				this.rows[this.selectedRow].contractId) >= 0
				&& this.category != 12) {
			this.menuTree.addChild(new MenuNode(118, "从自选股中删除"));
		} else if (this.category != 12) {
			this.menuTree.addChild(new MenuNode(108, "加入到自选股"));
		}
		if (this.category != 22) {
			this.menuTree.addChild(new MenuNode(100, "设置指标顺序"));
		}
		final String strHelp = "帮助";
		// Help ids from 700 to 734 open AccountScreen page cmd - 700 + 100 in handleKey.
		if (menuKind == 1 || this.category == 22) {
			if (this.category == 12) {
				this.menuTree.addChild(new MenuNode(734, strHelp));
			} else if (this.category == 11 || this.category == 22) {
				this.menuTree.addChild(new MenuNode(701, strHelp));
			} else if (this.category == 13) {
				this.menuTree.addChild(new MenuNode(707, strHelp));
			} else if (this.category == -14 || this.category == -15
					|| this.category == -16) {
				this.menuTree.addChild(new MenuNode(719, strHelp));
			} else {
				this.menuTree.addChild(new MenuNode(712, strHelp));
			}
		} else if (menuKind == 2) {
			if (this.category == 14 || this.category == 15
					|| this.category == 16) {
				this.menuTree.addChild(new MenuNode(718, strHelp));
			}
		} else if (this.category == 17) {
			this.menuTree.addChild(new MenuNode(721, strHelp));
		}
		if (this.category == 20 || this.category == 21) {
			this.kind = 0;
		}
	}

	/**
	 * Recomputes the layout after a size change. The side panel is pinned to the right edge below
	 * three bars. The clip right edge stops at the panel while it is open, so that rows and
	 * columns are fitted to the visible width.
	 */
	public final void relayout() {
		this.sidePanel.bounds.setBounds(BasePage.screenWidth - ScrollBar.thumbWidth
				- 1, 3 * BasePage.barHeight + 1, BasePage.screenWidth - 1,
				BasePage.screenHeight - BasePage.barHeight - 1);
		this.sidePanel.layout();
		this.clipRect.setBounds(0, 0, BasePage.screenWidth, BasePage.screenHeight);
		if (this.sideOpen) {
			this.clipRect.right = this.sidePanel.bounds.left - 1;
		} else {
			this.clipRect.right = BasePage.screenWidth;
		}
		if (this.menuTree != null) {
			this.menuTree.layoutItems();
		}
		if (this.popupMenu.children.size() > 0) {
			this.popupMenu.layoutAt(1, 20, 3 * BasePage.barHeight + 1,
					BasePage.screenHeight - BasePage.barHeight, true);
		}
		// The watchlist and the recent list rebuild their rows from local lists before the columns
		// are measured.
		if (this.category == 12 || this.category == 13) {
			this.onDataReady();
		}
		this.layoutColumns();
	}

	/**
	 * Measures the name column and the visible columns for the current page, then spreads the
	 * leftover width into the gap. Each column is as wide as the larger of its header and its
	 * widest cell on this page. Columns are added from firstColumn until the next one would
	 * overflow the clip width.
	 */
	private void layoutColumns() {
		this.columnGap = 4;
		int as = 0;
		final int lastCol = this.columnKeys.length - 1;
		// First row of the page containing the selection. For example, selectedRow 17 with
		// pageRows 8 gives 16.
		final int n2 = this.selectedRow / this.pageRows * this.pageRows;
		final PriceCell row = new PriceCell();
		final String t = this.title;
		this.nameWidth = ChartUtils.font.stringWidth(t);
		// Adds half an average character of padding. For example, a 4-character title 48 pixels
		// wide becomes 54.
		this.nameWidth += this.nameWidth / t.length() / 2;
		for (int i = 0; i < this.pageRows; ++i) {
			final int n3 = n2 + i;
			if (n3 < this.rowCount) {
				row.marketCode = this.rows[n3].contractId;
				int n4;
				// Rows without a name are measured by their code text (cell type -1), as
				// paintContent draws them.
				if (this.rows[n3].title == null
						|| this.rows[n3].title.length() == 0) {
					row.type = -1;
					row.value = this.rows[n3].contractId;
					n4 = ChartUtils.font.stringWidth(row.text());
				} else {
					n4 = ChartUtils.font.stringWidth(this.rows[n3].title);
				}
				if (this.nameWidth < n4) {
					this.nameWidth = n4;
				}
			}
		}
		// The sorted column's header carries an arrow, placed before the title on a scrolled first
		// column and after it otherwise. The width therefore includes it.
		this.lastColumn = this.firstColumn;
		for (int k = this.firstColumn; k <= lastCol; ++k) {
			this.columnWidths[k] = 0;
			String s;
			if (k == this.firstColumn && k > 0) {
				String s2 = "";
				if (this.sortKey != 0
						&& (this.sortKey == this.columnKeys[k] || this.sortKey == -this.columnKeys[k])) {
					s2 = s2 + "↓";
				}
				s = s2 + this.columnTitles[k];
			} else if (k < lastCol) {
				s = this.columnTitles[k];
				if (this.sortKey != 0
						&& (this.sortKey == this.columnKeys[k] || this.sortKey == -this.columnKeys[k])) {
					s += "↓";
				}
			} else {
				s = this.columnTitles[k];
			}
			this.columnWidths[k] = ChartUtils.font.stringWidth(s);
			for (int i = 0; i < this.pageRows; ++i) {
				final int n5 = n2 + i;
				if (n5 < this.rowCount) {
					row.marketCode = this.rows[n5].contractId;
					row.type = this.columnKeys[k];
					row.value = this.rows[n5].getFieldValue(row.type);
					final String t2 = row.text();
					final int n6 = ChartUtils.font.stringWidth(t2);
					if (this.columnWidths[k] < n6) {
						this.columnWidths[k] = n6;
					}
				}
			}
			// Reserves 10 pixels for each arrow button that will be shown. The test uses
			// lastColumn as it stands so far.
			int n7 = 0;
			if (this.firstColumn > 0) {
				n7 += 10;
			}
			if (this.lastColumn < this.columnKeys.length - 1) {
				n7 += 10;
			}
			// Example: clip 240, name 54, used 150, this column 30, gap 4 and one arrow 10 gives
			// 248 > 240. The loop stops and lastColumn stays at the previous column.
			if (this.nameWidth + as + this.columnWidths[k] + this.columnGap
					+ n7 > this.clipRect.right) {
				break;
			}
			as += this.columnWidths[k] + this.columnGap;
			this.lastColumn = k;
		}
		int n8 = 0;
		// Reserves 12 pixels for the right arrow when columns remain hidden and the side panel is
		// closed.
		if (this.lastColumn < lastCol && !this.sideOpen) {
			n8 = 12;
		}
		// Spreads the spare width evenly over the visible columns. For example, clip 240, name 54,
		// used 150, reserve 12 leaves 24; over 3 columns that adds 8 to the gap of 4.
		this.columnGap += (this.clipRect.right - this.nameWidth - as - n8)
				/ (this.lastColumn - this.firstColumn + 1);
		this.layoutHeaderButtons();
	}

	/**
	 * Rebuilds the header row in contentList. It holds the title button (1250), a left arrow
	 * (1271) when scrolled, one button per visible column (ids 12600 + i), and a right arrow
	 * (1272) when columns remain. The whole row is then installed under the active top tab, and
	 * the pager is created the first time the list is paged.
	 */
	private void layoutHeaderButtons() {
		short s2 = 0;
		int selectedToRestore = 0;
		// Keeps the focus status of the previously selected header button so that a data refresh
		// does not move the highlight.
		if (this.restoreSelection
				&& this.contentList.selected < this.contentList.children.size()) {
			s2 = ((Component) this.contentList.children
					.elementAt(this.contentList.selected)).status;
			selectedToRestore = this.contentList.selected;
		}
		this.contentList.children.removeAllElements();
		this.contentList.selectedTab = 0;
		this.contentList.selected = 0;
		int tabCount = 0;
		// Button count is the visible columns plus the title, plus one for each arrow. For
		// example, columns 1 to 3 of 8 give 4 + 1 + 1 = 6: title, left arrow, three columns, right
		// arrow. tabCount 5 is the right arrow's slot.
		int endBtn = this.lastColumn - this.firstColumn + 2;
		if (this.firstColumn > 0) {
			++endBtn;
		}
		if (this.firstColumn < this.columnKeys.length - 1) {
			++endBtn;
			tabCount = endBtn - 1;
		} else {
			tabCount = endBtn;
		}
		final MenuItem[] buttons = new MenuItem[endBtn];
		Image downImg = null;
		Image leftImg = null;
		Image rightImg = null;
		Image leftCache = null;
		Image rightCache = null;
		// The dropdown arrow is scaled to half of the smaller of half a two-character width and
		// the font height.
		final int midBtnWidth = ChartUtils.font.stringWidth("大盘") / 2;
		final int midBtnHeight = ChartUtils.font.getHeight();
		try {
			downImg = Image.createImage("/icons/downarrow.png");
			leftImg = Image.createImage("/icons/left.png");
			rightImg = Image.createImage("/icons/right.png");
			final int iconNW = leftImg.getWidth();
			final int iconNH = leftImg.getHeight();
			final Image leftBase = Image.createImage(iconNW, iconNH);
			final Graphics g = leftBase.getGraphics();
			// Hover versions of the arrows are the icons drawn over a white background. Anchor 20
			// is top-left.
			g.setColor(16777215);
			g.fillRect(0, 0, iconNW, iconNH);
			g.drawImage(leftImg, 0, 0, 20);
			leftCache = leftBase;
			final int iconPW = rightImg.getWidth();
			final int iconPH = rightImg.getHeight();
			final Image rightBase = Image.createImage(iconPW, iconPH);
			final Graphics gPress = rightBase.getGraphics();
			gPress.setColor(16777215);
			gPress.fillRect(0, 0, iconPW, iconPH);
			gPress.drawImage(rightImg, 0, 0, 20);
			rightCache = rightBase;
			int iconWHbiggest = midBtnWidth;
			if (iconWHbiggest > midBtnHeight) {
				iconWHbiggest = midBtnHeight;
			}
			iconWHbiggest /= 2;
			downImg = ImageUtil.resizeImage(downImg, iconWHbiggest,
					iconWHbiggest);
		} catch (IOException ex) {
		}

		int x = 0;
		final int stockCodeStartUpY = 2 * BasePage.barHeight + 1;
		final int barh = BasePage.barHeight;
		// No dropdown arrow is shown when the popup has nothing to offer.
		if (this.popupMenu.children.size() <= 0) {
			downImg = null;
		}
		buttons[0] = new MenuItem(null, this.title, downImg, 1250, 0);
		buttons[0].setBounds(x, stockCodeStartUpY, this.nameWidth, barh);
		if (this.nameWidth > 0) {
			// Hover image for the title: black fill with an outlined frame one pixel inside the
			// button size.
			final Image btnImage = Image.createImage(this.nameWidth, barh);
			final Graphics g = btnImage.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, this.nameWidth, barh);
			g.setColor(11769705);
			g.drawRect(0, 0, this.nameWidth - 1, barh - 2);
			buttons[0].hoverImage = btnImage;
		}
		this.contentList.addChild(buttons[0]);
		x += this.nameWidth + 3;
		int bw = 0;
		int j;
		if (this.firstColumn > 0) {
			buttons[1] = new MenuItem(null, leftImg, 1271);
			buttons[1].hoverImage = leftCache;
			buttons[1].pressedImage = leftImg;
			final int bww = leftImg.getWidth();
			final int bwh = leftImg.getHeight();
			int y = (barh - bwh) / 2;
			if (y < 0) {
				y = 0;
			}
			buttons[1].setBounds(x, stockCodeStartUpY + y, bww, bwh);
			x += bww;
			// bw is the gap left after the left arrow. When it is negative, the first column
			// button is narrowed by it (see below) so the row still fits.
			bw = this.columnGap - bww;
			if (bw > 0) {
				x += bw;
			}
			j = 2;
			this.contentList.addChild(buttons[1]);
		} else {
			j = 1;
			x += this.columnGap;
		}
		int i = 0;
		while (j < tabCount) {
			String title = this.columnTitles[this.firstColumn + i];
			// Ascending sorts (positive key) get an up arrow and descending ones a down arrow. Key
			// 2 and categories 11 and 22 show none.
			if (this.sortKey != 0
					&& (this.sortKey == this.columnKeys[this.firstColumn + i] || this.sortKey == -this.columnKeys[this.firstColumn + i])
					&& Math.abs(this.sortKey) != 2 && this.category != 11
					&& this.category != 22) {
				if (this.sortKey > 0) {
					title += '\u2191';
				} else {
					title += '\u2193';
				}
			}
			buttons[j] = new MenuItem(null, title, i + 12600, 0, 0);
			int bw2 = this.columnWidths[this.firstColumn + i];
			if (i == 0 && bw < 0) {
				bw2 += bw;
			}
			buttons[j].setBounds(x, stockCodeStartUpY, bw2, barh);
			final Image btnImage = Image.createImage(bw2, barh);
			final Graphics g = btnImage.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, bw2, barh);
			g.setColor(11769705);
			g.drawRect(0, 0, bw2 - 1, barh - 1);
			buttons[j].hoverImage = btnImage;
			++i;
			x += bw2 + this.columnGap;
			this.contentList.addChild(buttons[j]);
			++j;
		}
		if (this.lastColumn < this.columnKeys.length - 1) {
			buttons[tabCount] = new MenuItem(null, rightImg, 1272);
			buttons[tabCount].hoverImage = rightCache;
			buttons[tabCount].pressedImage = rightImg;
			final int bww2 = rightImg.getWidth();
			final int bwh2 = rightImg.getHeight();
			int y2 = (barh - bwh2) / 2;
			if (y2 < 0) {
				y2 = 0;
			}
			buttons[tabCount].setBounds(BasePage.screenWidth - bww2,
					stockCodeStartUpY + y2, bww2, bwh2);
			this.contentList.addChild(buttons[tabCount]);
		}
		if (this.restoreSelection) {
			if (selectedToRestore < this.contentList.children.size()) {
				buttons[selectedToRestore].status = s2;
			}
			this.restoreSelection = false;
		}
		// The header list becomes the only child of the active top tab's component.
		final Component activeScreen = (Component) this.topBar.children
				.elementAt(this.topBar.selectedTab);
		activeScreen.children.removeAllElements();
		activeScreen.addChild(this.contentList);
		// The pager is built once. Previous (1611) sits at the left and next (1610) at the right,
		// each a third of the width but at least as wide as its text. Focus starts on next.
		if (this.rowCount != this.totalCount && this.pager == null) {
			this.pager = new ListContainer(null);
			final int btnSp = BasePage.screenWidth - ScrollBar.thumbWidth - 1;
			this.pager.setBounds(0, BasePage.screenHeight - 2
					* BasePage.barHeight, btnSp, BasePage.barHeight);
			int w = (btnSp - 2) / 3;
			final int wmin = ChartUtils.font.stringWidth("上一页");
			if (w <= wmin) {
				w = wmin;
			}
			final int yy = BasePage.screenHeight - (BasePage.barHeight << 1);
			final MenuItem[] btns = new MenuItem[2];
			btns[0] = new MenuItem(null, "上一页", 1611, 0, 0);
			btns[0].setBounds(1, yy, w, BasePage.barHeight);
			final int nextX = btnSp - 1 - w;
			btns[1] = new MenuItem(null, "下一页", 1610, 0, 0);
			btns[1].setBounds(nextX, yy, w, BasePage.barHeight);
			final Image normalImg = ImageUtil.createButtonImage(w,
					BasePage.barHeight, 0);
			final Image focusImage = ImageUtil.createButtonImage(w,
					BasePage.barHeight, 1);
			for (int k = 0; k < 2; ++k) {
				btns[k].normalImage = normalImg;
				btns[k].hoverImage = focusImage;
				btns[k].pressedImage = normalImg;
				this.pager.addChild(btns[k]);
			}
			this.pager.select(1);
			this.pager.setStatus((short) 0);
		}
	}

	/**
	 * Draws the top bar and the current page of rows in one of three modes. Binary-protocol rows
	 * are drawn through PriceCell. Category 24 and categories 25 and 26 draw the text fields
	 * applyResult stored. The pager text and the popup are drawn last, so they sit on top.
	 */
	protected final void paintContent(final Graphics g) {
		this.topBar.paint(g);
		// Page start, computed as in layoutColumns so that drawing and measuring use the same
		// rows.
		final int startRow = this.selectedRow / this.pageRows * this.pageRows;
		if (!this.loadingFromServer) {
			final PriceCell row = new PriceCell();
			for (int i = 0; i < this.pageRows; ++i) {
				final int n = startRow + i;
				if (n < this.rowCount) {
					row.marketCode = this.rows[n].contractId;
					row.precision = this.rows[n].prevClose;
					final int v = BasePage.barHeight;
					// Row i is drawn in bar i + 3, below the title bar, the tabs and the header
					// row.
					int yd = v * (i + 3);
					if (this.selectedRow == n) {
						int dark = 0;
						// The selection band takes a different colour in move mode.
						if (this.editMode == 1) {
							dark = 16697696;
						}
						BasePage.drawButton(g, 0, yd, this.clipRect.right, v,
								BasePage.styleBlue, dark, 8, 8);
					}
					yd += ChartUtils.scaleB;
					g.setColor(ChartUtils.whiteColor);
					if (this.rows[n].title != null
							&& this.rows[n].title.length() != 0) {
						g.setColor(ChartUtils.yellowColor);
						g.drawString(this.rows[n].title, 0, yd, 20);
						// A star after the name marks rows whose extraAmount is positive.
						if (this.rows[n].extraAmount.value() > 0L) {
							g.setColor(16776960);
							g.drawString("*", this.nameWidth, yd, 20);
						}
					} else {
						row.type = -2;
						row.value = this.rows[n].contractId;
						row.draw(g, 0, yd, 20);
					}
					// Each column is right-aligned (anchor 24) at its right edge. The last column
					// is pushed to the clip edge so that the spare width lands before it.
					int xRight = this.nameWidth;
					for (int j = this.firstColumn; j <= this.lastColumn; ++j) {
						if (j == this.lastColumn) {
							xRight = this.clipRect.right;
						} else {
							xRight += this.columnWidths[j] + this.columnGap;
						}
						row.type = this.columnKeys[j];
						row.value = this.rows[n].getFieldValue(row.type);
						// Keys 22, 24 and 25 are drawn half a name width further left.
						if (row.type == 22 || row.type == 24 || row.type == 25) {
							row.draw(g, xRight - this.nameWidth / 2, yd, 24);
						} else {
							row.draw(g, xRight, yd, 24);
						}
					}
				}
			}
		} else if (this.category == 24) {
			for (int i = 0; i < this.pageRows; ++i) {
				final int n = startRow + i + this.pageOffset;
				if (n < this.totalCount) {
					final int v = BasePage.barHeight;
					int yd2 = v * (i + 3);
					if (this.selectedRow == n - this.pageOffset) {
						int dark2 = 0;
						if (this.editMode == 1) {
							dark2 = 16697696;
						}
						BasePage.drawButton(g, 0, yd2, this.clipRect.right, v,
								BasePage.styleBlue, dark2, 8, 8);
					}
					yd2 += ChartUtils.scaleB;
					g.setColor(ChartUtils.yellowColor);
					g.drawString(this.rows[n].title, 0, yd2, 20);
					int xRight2 = this.nameWidth;
					for (int k = this.firstColumn; k <= this.lastColumn; ++k) {
						if (k == this.lastColumn) {
							xRight2 = this.clipRect.right;
						} else {
							xRight2 += this.columnWidths[k] + this.columnGap;
						}
						if (this.columnKeys != null
								&& this.columnKeys.length > 0
								&& this.columnKeys[k] == -2) {
							g.setColor(16777215);
							String stockCode = this.rows[n].contractId + "";
							// Codes are zero-padded to six digits. For example, 1234 is drawn as
							// 001234.
							if (stockCode.length() < 6) {
								if (stockCode.length() == 1) {
									stockCode = "00000" + stockCode;
								} else if (stockCode.length() == 2) {
									stockCode = "0000" + stockCode;
								} else if (stockCode.length() == 3) {
									stockCode = "000" + stockCode;
								} else if (stockCode.length() == 4) {
									stockCode = "00" + stockCode;
								} else if (stockCode.length() == 5) {
									stockCode = "0" + stockCode;
								}
								g.drawString(stockCode, xRight2 - this.nameWidth
										/ 2, yd2, 20);
							} else {
								g.drawString(this.rows[n].contractId + "",
										xRight2 - this.nameWidth / 2, yd2, 20);
							}
						} else if (this.columnKeys != null
								&& this.columnKeys.length > 0
								&& this.columnKeys[k] == 2) {
							// The key 2 column shows subtitle, white when it is "0" and red
							// otherwise. applyResult adds a "+" to every non-zero value.
							if (!this.rows[n].subtitle.equals("0")) {
								g.setColor(16711680);
							} else {
								g.setColor(16777215);
							}
							g.drawString(this.rows[n].subtitle, xRight2
									- this.nameWidth / 2, yd2, 20);
						} else if (this.columnKeys != null
								&& this.columnKeys.length > 0
								&& this.columnKeys[k] == 42) {
							g.setColor(16777215);
							// Variants 0 to 3 place the note a full name width left of the column
							// edge; variant 4 places it half a width left.
							if (this.variant == 0 || this.variant == 1
									|| this.variant == 2 || this.variant == 3) {
								g.drawString(this.rows[n].note, xRight2
										- this.nameWidth, yd2, 20);
							} else {
								g.drawString(this.rows[n].note, xRight2
										- this.nameWidth / 2, yd2, 20);
							}
						}
					}
				}
			}
		} else if (this.category == 25 || this.category == 26) {
			for (int i = 0; i < this.pageRows; ++i) {
				final int n = startRow + i;
				if (n < this.rowCount) {
					final int v = BasePage.barHeight;
					int yd2 = v * (i + 3);
					if (this.selectedRow == n) {
						int dark2 = 0;
						if (this.editMode == 1) {
							dark2 = 16697696;
						}
						BasePage.drawButton(g, 0, yd2, this.clipRect.right, v,
								BasePage.styleBlue, dark2, 8, 8);
					}
					yd2 += ChartUtils.scaleB;
					g.setColor(ChartUtils.yellowColor);
					g.drawString(this.rows[n].title, 0, yd2, 20);
					int xRight2 = this.nameWidth;
					for (int k = this.firstColumn; k <= this.lastColumn; ++k) {
						if (k == this.lastColumn) {
							xRight2 = this.clipRect.right;
						} else {
							xRight2 += this.columnWidths[k] + this.columnGap;
						}
						if (this.columnKeys != null
								&& this.columnKeys.length > 0
								&& this.columnKeys[k] == -2) {
							g.setColor(16777215);
							String stockCode = this.rows[n].contractId + "";
							// Codes longer than six digits drop their first digit. For example,
							// 1600000 is drawn as 600000.
							if (stockCode.length() > 6) {
								stockCode = stockCode.substring(1);
							}
							g.drawString(stockCode, xRight2
									- this.nameWidth / 2
									- this.nameWidth / 4, yd2, 20);
						} else if (this.columnKeys != null
								&& this.columnKeys.length > 0
								&& this.columnKeys[k] == 2) {
							// The colour comes from the note up to any "%". A leading "-" gives
							// green, a zero such as "0.00%" gives white, and anything else gives
							// red.
							final String mm = this.rows[n].note.indexOf("%") < 0 ? this.rows[n].note
									: this.rows[n].note.substring(0, this.rows[n].note.indexOf("%"));
							if (!this.rows[n].note.startsWith("-")) {
								if (!mm.equals("")
										&& (mm.equals("0.0")
												|| mm.equals("0.00")
												|| mm.equals("0.000")
												|| mm.equals("0.0000"))) {
									g.setColor(16777215);
								} else {
									g.setColor(16711680);
								}
							} else {
								g.setColor(65280);
							}
							g.drawString(this.rows[n].subtitle, xRight2
									- this.nameWidth / 2, yd2, 20);
						} else if (this.columnKeys != null
								&& this.columnKeys.length > 0
								&& this.columnKeys[k] == 42) {
							final String mm = this.rows[n].note.indexOf("%") < 0 ? this.rows[n].note
									: this.rows[n].note.substring(0, this.rows[n].note.indexOf("%"));
							if (!this.rows[n].note.startsWith("-")) {
								if (!mm.equals("")
										&& (mm.equals("0.0")
												|| mm.equals("0.00")
												|| mm.equals("0.000")
												|| mm.equals("0.0000"))) {
									g.setColor(16777215);
								} else {
									g.setColor(16711680);
								}
							} else {
								g.setColor(65280);
							}
							g.drawString(this.rows[n].note, xRight2
									- this.nameWidth / 2
									- this.nameWidth / 4, yd2, 20);
						} else if (this.columnKeys != null
								&& this.columnKeys.length > 0
								&& this.columnKeys[k] == 91) {
							// Key 91 shows remark, shifted left by four fifths of the name width.
							g.setColor(16777215);
							g.drawString(this.rows[n].remark, xRight2
									- this.nameWidth + this.nameWidth / 5, yd2,
									20);
						}
					}
				}
			}
		}
		// Page text is current/total. For example, totalCount 45 with pageRows 10 makes 5 pages,
		// and pageOffset 20 shows "3/5". Screening lists count with pageIndex2 instead, because
		// each of their pages is a separate screen.
		if (this.rowCount != this.totalCount && this.pager != null) {
			this.pager.paint(g);
			final int cl = ((Component) this.pager.children.elementAt(0)).bounds.right;
			final int cr = ((Component) this.pager.children.elementAt(1)).bounds.left;
			int divisible = 1;
			if (this.totalCount % this.pageRows == 0) {
				divisible = 0;
			}
			int l = 0;
			String pageMsg = "";
			if (this.getDataScreen() != null
					&& (this.getDataScreen() instanceof StockPickMenuA || this
							.getDataScreen() instanceof SpecialStockScreen)) {
				int mm = this.pageIndex2;
				++mm;
				pageMsg = pageMsg + mm + '/'
						+ (this.totalCount / this.pageRows + divisible);
			} else {
				pageMsg = pageMsg + (this.pageOffset / this.pageRows + 1) + '/'
						+ (this.totalCount / this.pageRows + divisible);
			}
			l = ChartUtils.font.stringWidth(pageMsg);
			int sx = cl;
			if (l < cr - cl) {
				// Centres the text between the two pager buttons when it fits; otherwise it starts
				// at the previous button's right edge.
				sx = cl + (cr - cl - l >> 1);
			}
			g.setColor(ChartUtils.yellowColor);
			g.drawString(pageMsg, sx, BasePage.screenHeight - (BasePage.barHeight << 1),
					20);
		}
		// On the first frame after the popup expands it is painted twice, then needsRedraw marks
		// it as done.
		if (this.popupMenu.children.size() > 0) {
			if (this.popupMenu.isExpanded() && !this.popupMenu.needsRedraw) {
				this.popupMenu.paint(g);
				this.popupMenu.needsRedraw = true;
			}
			this.popupMenu.paint(g);
		}
	}

	/**
	 * Moves focus to the bottom menu bar before the base class switches to it.
	 */
	protected final void onBeforeSwitch() {
		this.viewState = 3;
	}

	/**
	 * Focus leaving upward from the bottom lands on the pager when the list is paged, and
	 * otherwise on the last row.
	 */
	protected final void onCancel() {
		if (this.rowCount != this.totalCount && this.pager != null) {
			this.pager.setStatus((short) 1);
			this.viewState = 4;
		} else {
			this.viewState = 2;
			if (this.rowCount > 0) {
				this.selectedRow = this.rowCount - 1;
			} else {
				this.selectedRow = 0;
			}
			if (this.sideOpen) {
				this.sidePanel.setPosition(this.selectedRow + this.pageOffset);
			}
		}
	}

	protected final void onLeftKey() {
		this.viewState = 1;
		this.topBar.setStatus((short) 1);
		this.listView.highlighted = false;
	}

	protected final void onRightKey() {
		this.viewState = 3;
		this.menu.setStatus((short) 1);
		this.listView.highlighted = false;
	}

	protected final void resetMenuSelection() {
		this.menu.setStatus((short) 0);
		this.viewState = 0;
		this.listView.highlighted = true;
	}

	/**
	 * Dispatches a key by focus. The open popup takes every key first, then the zone given by
	 * viewState. Row movement, confirm, menu and column-scroll keys follow, and anything left goes
	 * to the base class. Judging by the row handling, codeMinus1 moves up, codeMinus2 down,
	 * codeMinus3 and codeMinus4 scroll columns, codeMinus5 confirms, codeMinus6 opens the menu and
	 * codeMinus7 cancels move mode.
	 */
	protected final void handleKeyAction(int cmd) {
		if (this.popupMenu.isExpanded()) {
			this.popupMenu.handleKey(cmd);
			MainCanvas.instance.repaintList();
			return;
		}
		if (this.viewState == 0 && this.handleMenuCommand(cmd)) {
			return;
		}
		// While the tabs have focus, confirming a tab runs its command; other handled keys only
		// repaint.
		if (this.viewState == 1 && this.topBar.handleKey(cmd)) {
			if (cmd == ChartUtils.codeMinus5) {
				this.selectedIndex = this.topBar.findFocusedSize();
				this.handleMenuAction(this.selectedIndex);
			} else {
				MainCanvas.instance.repaintList();
			}
			return;
		}
		// Moving down from the tabs enters the rows at the first row of the page.
		if (this.viewState == 1 && cmd == ChartUtils.codeMinus2) {
			this.topBar.setStatus((short) 0);
			this.viewState = 2;
			this.selectedRow = 0;
			if (this.sideOpen) {
				this.sidePanel.setPosition(this.selectedRow + this.pageOffset);
			}
			MainCanvas.instance.repaintList();
			return;
		}
		if (this.viewState == 1 && cmd == ChartUtils.codeMinus1) {
			this.topBar.setStatus((short) 0);
			this.viewState = 0;
			this.listView.highlighted = true;
			MainCanvas.instance.repaintList();
			return;
		}
		if (this.viewState == 3 && this.handleCommand(cmd)) {
			MainCanvas.instance.repaintList();
			return;
		}
		// With the pager focused, moving up returns to the last row and moving down goes to the
		// bottom menu bar.
		if (this.viewState == 4 && this.pager != null) {
			if (this.pager.handleKey(cmd)) {
				if (cmd == ChartUtils.codeMinus5) {
					this.selectedIndex = this.pager.findFocusedSize();
					this.handleMenuAction(this.selectedIndex);
				} else {
					MainCanvas.instance.repaintList();
				}
				return;
			}
			if (cmd == ChartUtils.codeMinus1) {
				this.viewState = 2;
				if (this.rowCount > 0) {
					this.selectedRow = this.rowCount - 1;
				} else if (this.getDataScreen() != null
						&& this.getDataScreen() instanceof StockPickMenuB
						&& this.pageRows > 0) {
					// StockPickMenuB lists can hold no rows while still showing a page. The last
					// row is min(pageRows, totalCount - pageOffset) - 1. For example, total 23,
					// pageRows 10 and offset 20 give row 2.
					this.selectedRow = ((this.pageRows < this.totalCount
							- this.pageOffset) ? (this.pageRows - 1)
							: (this.totalCount - this.pageOffset - 1));
				} else {
					this.selectedRow = 0;
				}
				if (this.sideOpen) {
					this.sidePanel.setPosition(this.selectedRow + this.pageOffset);
				}
				MainCanvas.instance.repaintList();
				return;
			}
			if (cmd == ChartUtils.codeMinus2) {
				this.viewState = 3;
				this.pager.setStatus((short) 0);
				this.menu.setStatus((short) 1);
				MainCanvas.instance.repaintList();
				return;
			}
		}
		if (cmd == ChartUtils.codeMinus1 || cmd == ChartUtils.codeMinus2) {
			if (this.rowCount > 0
					|| (this.pageRows > 0 && this.getDataScreen() != null && this
							.getDataScreen() instanceof StockPickMenuB)) {
				// In move mode the arrow keys carry the selected row along by swapping it with its
				// neighbour. It wraps around only when the whole list is on one page.
				if (this.editMode == 1) {
					if (cmd == ChartUtils.codeMinus1) {
						if (this.dragTarget > 0) {
							--this.dragTarget;
						} else if (this.totalCount == this.rowCount
								&& this.rowCount > 1) {
							this.dragTarget = this.rowCount - 1;
						}
					} else if (this.dragTarget < this.rowCount - 1) {
						++this.dragTarget;
					} else if (this.totalCount == this.rowCount) {
						this.dragTarget = 0;
					}
					if (this.sideOpen) {
						this.sidePanel.setPosition(this.dragTarget + this.pageOffset);
					}
					this.swapRows(this.selectedRow, this.dragTarget);
					this.selectedRow = this.dragTarget;
					MainCanvas.instance.repaintList();
					return;
				}
				int before = this.selectedRow;
				if (cmd == ChartUtils.codeMinus1) {
					// Moving up from the first row hands focus to the tabs. The tab row's first
					// button is highlighted if nothing there was focused.
					if (this.selectedRow <= 0) {
						final Vector tabs = ((Component) this.topBar.children
								.elementAt(this.topBar.selectedTab)).children;
						if (tabs.size() > 0) {
							final Component first = (Component) tabs.elementAt(0);
							if (first.status == 0 && this.topBar.status == 0) {
								first.setStatus((short) 1);
								this.topBar.setStatus((short) 0);
							}
						}
						this.viewState = 1;
						MainCanvas.instance.repaintList();
						return;
					}
					--this.selectedRow;
				} else if (this.selectedRow >= this.rowCount - 1
						&& (this.pageRows <= 0
								|| this.selectedRow >= ((this.pageRows < this.totalCount
										- this.pageOffset) ? (this.pageRows - 1)
										: (this.totalCount - this.pageOffset - 1))
								|| this.getDataScreen() == null || !(this
								.getDataScreen() instanceof StockPickMenuB))) {
					if (this.rowCount != this.totalCount && this.pager != null) {
						final int pageCurrent = this.pageOffset / this.pageRows + 1;
						int divisible = 1;
						if (this.totalCount % this.pageRows == 0) {
							divisible = 0;
						}
						if (pageCurrent == 1) {
							this.pager.select(1);
						} else if (pageCurrent == this.totalCount
								/ this.pageRows + divisible) {
							this.pager.select(0);
						} else {
							this.pager.setStatus((short) 1);
						}
						this.viewState = 4;
					} else {
						this.menu.setStatus((short) 1);
						this.viewState = 3;
					}
					MainCanvas.instance.repaintList();
					return;
				} else {
					++this.selectedRow;
				}
				// Repaints only when the selection actually moved.
				if (before != this.selectedRow) {
					if (this.sideOpen) {
						this.sidePanel.setPosition(this.selectedRow + this.pageOffset);
					}
					((Canvas) MainCanvas.instance).repaint(0, 0,
							BasePage.screenWidth, BasePage.screenHeight);
				}
			}
			return;
		} else if (cmd == ChartUtils.codeMinus5) {
			// Confirming a move captures the new order into customCodes up to the first empty
			// slot. It sets reordering so that leaving the page stores it, then clears the sort
			// and reloads.
			if (this.editMode == 1) {
				this.reordering = true;
				this.editMode = 0;
				this.customCodes.removeAllElements();
				for (int length = this.rows.length, i = 0; i < length
						&& this.rows[i].contractId != 0; ++i) {
					final IntStringPair item = new IntStringPair(
							this.rows[i].contractId, this.rows[i].title);
					this.customCodes.addElement(item);
				}
				this.waiting = false;
				this.setMenuItem(0, this.menuKey);
				this.setMenuItem(5, this.backKey);
				this.changeSortColumn(0);
				this.requestData();
				return;
			}
			// Confirm is ignored while a request is still loading.
			if (this.loading) {
				return;
			}
			if (this.selectedRow >= 0 && this.selectedRow < this.rowCount) {
				// Board rows open their member list instead of a detail page.
				if (this.kind == 1) {
					this.openSelected();
					return;
				}
				// Category 24 rows adjust the stored code before opening. A code of up to six
				// digits whose value divided by 100000 is not 6 gets 1000000 added. For example,
				// 1234 becomes 1001234, while 600000 is unchanged. The change stays in the row.
				if (this.category == 24) {
					String stockCode = this.rows[this.selectedRow].contractId
							+ "";
					if (stockCode.length() <= 6
							&& this.rows[this.selectedRow].contractId / 100000 != 6) {
						this.rows[this.selectedRow].contractId = this.rows[this.selectedRow].contractId + 1000000;
					}
				}
				this.openDetail(this.rows[this.selectedRow]);
				return;
			} else {
				// A selection past rowCount can be opened only in StockPickMenuB lists, and only
				// within the first page. There the row is found at selectedRow + pageOffset.
				if (this.selectedRow < 0
						|| this.selectedRow >= this.pageRows
						|| this.getDataScreen() == null
						|| !(this.getDataScreen() instanceof StockPickMenuB)) {
					return;
				}
				if (this.kind == 1) {
					this.openSelected();
					return;
				}
				if (this.getDataScreen() != null
						&& this.getDataScreen() instanceof StockPickMenuB) {
					if (this.category == 24) {
						String stockCode = this.rows[this.selectedRow
								+ this.pageOffset].contractId
								+ "";
						if (stockCode.length() <= 6
								&& this.rows[this.selectedRow + this.pageOffset].contractId / 100000 != 6) {
							this.rows[this.selectedRow + this.pageOffset].contractId = this.rows[this.selectedRow + this.pageOffset].contractId + 1000000;
						}
					}
					this.openDetail(this.rows[this.selectedRow
							+ this.pageOffset]);
				} else {
					if (this.category == 24) {
						String stockCode = this.rows[this.selectedRow].contractId + "";
						if (stockCode.length() <= 6
								&& this.rows[this.selectedRow].contractId / 100000 != 6) {
							this.rows[this.selectedRow].contractId = this.rows[this.selectedRow].contractId + 1000000;
						}
					}
					this.openDetail(this.rows[this.selectedRow]);
				}
				return;
			}
		} else if (cmd == ChartUtils.codeMinus6) {
			// In move mode the menu key confirms the move, just as confirm does.
			if (this.editMode == 1) {
				this.handleKeyAction(ChartUtils.codeMinus5);
				return;
			}
			if (this.loading) {
				return;
			}
			this.menuTree.setExpanded(true);
			((Canvas) MainCanvas.instance).repaint(0, 0,
					BasePage.screenWidth, BasePage.screenHeight);
			return;
		} else if (cmd == ChartUtils.codeMinus3 || cmd == ChartUtils.codeMinus4) {
			if (cmd == ChartUtils.codeMinus3) {
				this.moveSelectionByPage(-7);
			} else {
				this.moveSelectionByPage(-8);
			}
			return;
		} else if (this.editMode == 1 && cmd == ChartUtils.codeMinus7) {
			this.editMode = 0;
			this.waiting = false;
			this.setMenuItem(0, this.menuKey);
			this.setMenuItem(5, this.backKey);
			this.onDataReady();
			this.requestData();
			return;
		} else if (this.reordering && cmd == ChartUtils.codeMinus7) {
			this.openPage(MainCanvas.instance.model, 0);
			return;
		}
		super.handleKeyAction(cmd);
	}

	/**
	 * Shows startPage. If the watchlist changed, WatchlistEditor is shown instead, carrying the
	 * codes and startIndex so it can store them. An empty list is stored as the two default codes
	 * 1 and 1399001, the same ones onDataReady falls back to.
	 */
	private void openPage(final BasePage startPage, int startIndex) {
		if (this.reordering) {
			this.reordering = false;
			final int n2 = this.customCodes.size();
			final Vector codes = new Vector();
			for (int i = 0; i < n2; ++i) {
				final IntStringPair item = (IntStringPair) this.customCodes
						.elementAt(i);
				codes.addElement(new Integer(item.number));
			}
			if (n2 == 0) {
				codes.addElement(new Integer(1));
				codes.addElement(new Integer(1399001));
			}
			MainCanvas.instance.setScreen(new WatchlistEditor(startPage, codes,
					startIndex));
		} else {
			MainCanvas.instance.setScreen(startPage);
		}
	}

	/**
	 * A code typed while the watchlist has unsaved changes first goes through openPage, which
	 * stores the list.
	 */
	protected final void handleCode(final String code) {
		if (this.reordering) {
			this.openPage(this, 0);
		} else {
			super.handleCode(code);
		}
	}

	/**
	 * Clears the loaded state and row count, then resizes the side panel and relayouts. The
	 * watchlist (12) and the recent list (13) are filled here from local lists. Other lists stay
	 * empty until readFrom or applyResult supplies rows.
	 */
	protected final void onDataReady() {
		this.loading = false;
		this.refreshStamp = 0;
		this.rowCount = 0;
		if (this.category == 12 || this.category == 13) {
			Vector source;
			int maxCount;
			if (this.category == 12) {
				// An empty watchlist or recent list is seeded with the same two default codes, 1
				// and 1399001.
				if (this.customCodes.size() == 0) {
					IntStringPair item = new IntStringPair(1, "上证指数");
					this.customCodes.addElement(item);
					item = new IntStringPair(1399001, "深证成指");
					this.customCodes.addElement(item);
				}
				source = this.customCodes;
				maxCount = StockListScreen.MAX_ROWS;
			} else {
				if (ChartUtils.recentHistory.size() == 0) {
					IntStringPair item = new IntStringPair(1, "上证指数");
					ChartUtils.recentHistory.addElement(item);
					item = new IntStringPair(1399001, "深证成指");
					ChartUtils.recentHistory.addElement(item);
				}
				source = ChartUtils.recentHistory;
				// The recent list shows at most one page; the watchlist shows up to MAX_ROWS
				// entries.
				maxCount = this.pageRows;
			}
			final int n = source.size();
			int offset = 0;
			// The newest entries, at the end of the list, are kept. For example, 60 codes with
			// MAX_ROWS 50 give offset 10, so elements 10 to 59 become rows 0 to 49.
			if (maxCount != 0 && n > maxCount) {
				if (n > maxCount) {
					offset = n - maxCount;
				}
			} else {
				offset = 0;
			}
			this.rowCount = n - offset;
			this.totalCount = this.rowCount;
			if (n - offset > 0) {
				this.codes = new int[n - offset];
			}
			for (int i = offset; i < n; ++i) {
				final IntStringPair item = (IntStringPair) source.elementAt(i);
				final int idx = i - offset;
				this.codes[idx] = item.number;
				this.rows[idx].contractId = item.number;
				this.rows[idx].title = item.text;
			}
		}
		this.updateSideMenuWidth(this.selectedRow + this.pageOffset,
				this.totalCount, this.pageRows);
		this.layoutColumns();
	}

	/**
	 * Selects the first row slot, across all MAX_ROWS slots, whose code matches. A code that is
	 * not present leaves the selection as it was.
	 */
	protected final void selectByCode(final int code) {
		for (int i = 0, n = this.rows.length; i < n; ++i) {
			if (this.rows[i].contractId == code) {
				this.selectedRow = i;
				this.updateSideMenuWidth(this.selectedRow + this.pageOffset,
						this.totalCount, this.pageRows);
				return;
			}
		}
	}

	/**
	 * Fills rows from query results for categories 24 to 26; other categories are left unchanged
	 * and true is returned. A null result returns false. A QueryException stops at that row and
	 * returns false, keeping the rows already filled. Any call sets loadingFromServer so that
	 * paintContent uses the text-field layout.
	 */
	public final boolean applyResult(final QueryResult results, final int total) {
		if (results == null) {
			return false;
		}
		this.loadingFromServer = true;
		// Category 24 keeps every result and pages locally. totalCount is capped at MAX_ROWS, and
		// rowCount is one page of pageSize - 3 rows.
		if (this.category == 24) {
			final int n = results.size();
			this.totalCount = n;
			this.rowCount = n;
			if (this.totalCount > StockListScreen.MAX_ROWS) {
				this.totalCount = StockListScreen.MAX_ROWS;
			}
			this.pageRows = BasePage.pageSize - 3;
			if (this.rowCount > this.pageRows) {
				this.rowCount = this.pageRows;
			}
			for (int idx = 0; idx < n; ++idx) {
				try {
					final QueryRow row = results.get(idx);
					// A result set larger than MAX_ROWS stores none of its rows.
					if (n <= StockListScreen.MAX_ROWS) {
						this.rows[idx].contractId = Integer.parseInt(row
								.text("SecuCode"));
						this.rows[idx].title = row.text("SecuName");
						this.rows[idx].subtitle = row.text("p");
						if (!this.rows[idx].subtitle.equals("0")) {
							this.rows[idx].subtitle = "+" + this.rows[idx].subtitle;
						}
						// Variants 2 and 4 show the Value field; other variants show Change.
						if (this.variant == 2 || this.variant == 4) {
							this.rows[idx].note = row.text("Value");
						} else {
							this.rows[idx].note = row.text("Change");
						}
					}
				} catch (QueryException ex) {
					ex.printStackTrace();
					return false;
				}
				this.layoutColumns();
			}
		} else if (this.category == 25 || this.category == 26) {
			final int n = results.size();
			// Categories 25 and 26 receive one server page. The grand total comes from the caller
			// and only one page of rows is counted.
			this.totalCount = total;
			this.rowCount = n;
			this.pageRows = BasePage.pageSize - 3;
			if (this.rowCount > this.pageRows) {
				this.rowCount = this.pageRows;
			}
			for (int idx = 0; idx < n; ++idx) {
				try {
					final QueryRow row = results.get(idx);
					if (n <= StockListScreen.MAX_ROWS) {
						this.rows[idx].contractId = Integer.parseInt(row
								.text("S"));
						this.rows[idx].title = row.text("N");
						this.rows[idx].subtitle = row.text("P");
						this.rows[idx].note = row.text("M");
						if (!this.rows[idx].note.equals("")) {
							this.rows[idx].note += "%";
						}
						this.rows[idx].remark = row.text("T");
					}
				} catch (QueryException ex) {
					ex.printStackTrace();
					return false;
				}
			}
			this.layoutColumns();
		}
		return true;
	}

	/**
	 * Decodes a reply into rows. It returns false only when the requested page lies beyond the new
	 * total; in that case it moves to the last page and asks the network thread to retry. Fields
	 * come from a bit stream in a fixed order, so every read must match the server's layout field
	 * for field, or all later rows decode wrongly.
	 */
	public final boolean readFrom(final DataInputStream stream,
			final NetworkThread netThread) {
		try {
			final byte flag = stream.readByte();
			// Bit 0x2 sets waiting. Bit 0x40 marks the reply ready with no rows. Without bit 0x1
			// there is nothing to decode.
			if ((flag & 0x2) != 0x0) {
				this.waiting = true;
			}
			if ((flag & 0x40) != 0x0) {
				this.ready = true;
				return true;
			}
			if ((flag & 0x1) == 0x0) {
				return true;
			}
			this.ready = false;
			final VorbisFloorDecoder decoder = new VorbisFloorDecoder(stream);
			// The row format takes 2 bits in market type 2 and 4 bits otherwise, and it decides
			// which field groups follow. The 18-bit refresh stamp after it is sent back by
			// writeTo.
			final byte rowFormat = (byte) decoder.readBits(
					this.marketType == 2 ? 2 : 4, true);
			this.refreshStamp = decoder.readBits(18, true);
			final int n2 = this.totalCount;
			this.totalCount = decoder.decodeInt(
					VorbisFloorDecoder.codeTable21, null, false);
			final int oldCount = this.rowCount;
			// Keeps each old row's static fields so that rows sent without them can take them over
			// by matching code.
			final StockQuote[] old = new StockQuote[oldCount];
			for (int i = 0; i < oldCount; ++i) {
				old[i] = new StockQuote();
				old[i].contractId = this.rows[i].contractId;
				old[i].prevClose = this.rows[i].prevClose;
				old[i].prevSettle = this.rows[i].prevSettle;
				old[i].title = this.rows[i].title;
				old[i].turnover5 = this.rows[i].turnover5;
			}
			this.rowCount = decoder.decodeInt(
					VorbisFloorDecoder.codeTable21, null, false);
			if (this.rowCount > StockListScreen.MAX_ROWS) {
				this.rowCount = StockListScreen.MAX_ROWS;
			}
			// A count below the total means the list is paged. The page shrinks to pageSize - 3
			// rows and the count is capped to fit.
			if (this.rowCount != this.totalCount) {
				this.pageRows = BasePage.pageSize - 3;
				if (this.rowCount > this.pageRows) {
					this.rowCount = this.pageRows;
				}
			}
			if (this.totalCount <= 0 || this.pageOffset < this.totalCount) {
				if (n2 != this.totalCount) {
					this.updateSideMenuWidth(
							this.selectedRow + this.pageOffset,
							this.totalCount, this.pageRows);
				}
				// amp is given each contract id before that row's extraAmount is decoded with it.
				final Amplitude amp = new Amplitude();
				for (int j = 0; j < this.rowCount; ++j) {
					this.rows[j].reset();
					this.rows[j].contractId = decoder.readBits(32, true);
					amp.add((long) this.rows[j].contractId);
					this.rows[j].extraAmount = decoder.decodeAmplitude(
							VorbisFloorDecoder.codeTable45, amp, false);
					this.rows[j].time = this.refreshStamp;
					// Board overviews (18) carry each row's own 16-bit sector code. openSelected
					// uses it as the negative category of the member list.
					if (this.category == 18) {
						this.rows[j].shortValue = (short) decoder.readBits(16,
								true);
					} else {
						this.rows[j].shortValue = this.category;
					}
					// Decoded prices are in units of scale, 1 or 10. For example, prevClose 1230
					// with scale 10 gives base 123, and a decoded 125 stores currentPrice 1250.
					if ((byte) decoder.readBits(1, true) == 0) {
						this.rows[j].scale = 1;
					} else {
						this.rows[j].scale = 10;
					}
					// a cleared bit means the static fields are unchanged since the last reply
					if ((byte) decoder.readBits(1, true) == 0) {
						// A row whose code did not appear in the previous reply keeps the values
						// reset() gave it.
						for (int n4 = 0; n4 < oldCount; ++n4) {
							if (this.rows[j].contractId == old[n4].contractId) {
								this.rows[j].prevClose = old[n4].prevClose;
								this.rows[j].title = old[n4].title;
								this.rows[j].prevSettle = old[n4].prevSettle;
								this.rows[j].turnover5 = old[n4].turnover5;
								break;
							}
						}
					} else {
						this.rows[j].prevClose = decoder.decodeInt(
								VorbisFloorDecoder.codeTable40, null, false);
						// Option-type codes also copy the previous close into adjustedPrice.
						if (StockQuote.isOptionType(this.rows[j].contractId)) {
							this.rows[j].adjustedPrice = this.rows[j].prevClose;
						}
						final int closeBase = this.rows[j].prevClose
								/ this.rows[j].scale;
						// The previous settlement is sent only in formats 0 and 1, or in market
						// type 2, decoded relative to the previous close.
						if (rowFormat == 1 || rowFormat == 0
								|| this.marketType == 2) {
							final int n4 = decoder.decodeInt(
									VorbisFloorDecoder.codeTable03,
									new Integer(closeBase), false);
							this.rows[j].prevSettle = n4 * this.rows[j].scale;
						}
						// The name follows as a length and then one 16-bit char per character.
						final int nz = decoder.decodeInt(
								VorbisFloorDecoder.codeTable13, null, false);
						final char[] name = new char[nz];
						for (int k = 0; k < nz; ++k) {
							name[k] = (char) decoder.readBits(16, true);
						}
						this.rows[j].title = new String(name);
						int n5;
						IntStringPair item2;
						// A watchlist or recent entry stored without a name takes the name the
						// reply supplied.
						if (this.category == 12
								&& (n5 = ChartUtils.indexOfCode(
										ChartUtils.primaryHistory,
										this.rows[j].contractId)) >= 0
								&& (item2 = (IntStringPair) ChartUtils.primaryHistory
										.elementAt(n5)).text.length() <= 0) {
							item2.text = this.rows[j].title;
						}
						IntStringPair item;
						if (this.category == 13
								&& (n5 = ChartUtils.indexOfCode(
										ChartUtils.recentHistory,
										this.rows[j].contractId)) >= 0
								&& (item = (IntStringPair) ChartUtils.recentHistory
										.elementAt(n5)).text.length() <= 0) {
							item.text = this.rows[j].title;
						}
					}
					final int base = this.rows[j].prevClose / this.rows[j].scale;
					// Market type 1 formats: 1 carries price and two turnover values; 3 carries
					// futures fields; 4 carries price and six raw 32-bit values. Any other format
					// (0 or 2) carries the full quote, and format 0 adds the five-day turnover.
					if (this.marketType == 1) {
						if (rowFormat == 1) {
							final int n3 = decoder.decodeInt(
									VorbisFloorDecoder.codeTable03,
									new Integer(base), false);
							this.rows[j].currentPrice = n3 * this.rows[j].scale;
							this.rows[j].turnover = decoder.decodeInt(
									VorbisFloorDecoder.codeTable32, null, false);
							this.rows[j].turnover5 = decoder.decodeInt(
									VorbisFloorDecoder.codeTable32, null, false);
						} else if (rowFormat == 3) {
							final int n6 = decoder.decodeInt(
									VorbisFloorDecoder.codeTable03,
									new Integer(base), false);
							// The current price is decoded relative to the opening price just
							// read.
							final int n3 = decoder.decodeInt(
									VorbisFloorDecoder.codeTable02, new Integer(
											n6), false);
							this.rows[j].currentPrice = n3 * this.rows[j].scale;
							this.rows[j].openPrice = n6 * this.rows[j].scale;
							this.rows[j].volume = decoder.decodeAmplitude(
									VorbisFloorDecoder.codeTable04, null,
									false);
							this.rows[j].amount = decoder.decodeAmplitude(
									VorbisFloorDecoder.codeTable07, null,
									false);
							this.rows[j].dailyHoldingChange = decoder.decodeInt(
									VorbisFloorDecoder.codeTable17, null,
									false);
							this.rows[j].holdingVolume = decoder.decodeInt(
									VorbisFloorDecoder.codeTable17, null,
									false);
							this.rows[j].tenDayHoldingChange = decoder.decodeInt(
									VorbisFloorDecoder.codeTable17, null,
									false);
							this.rows[j].basisRate = decoder.decodeInt(
									VorbisFloorDecoder.codeTable17, null,
									false);
							this.rows[j].netChange = decoder.decodeInt(
									VorbisFloorDecoder.codeTable17, null,
									false);
							this.rows[j].adjustedPrice = decoder.decodeInt(
									VorbisFloorDecoder.codeTable04, null,
									false);
							this.rows[j].basisDiff = decoder.decodeInt(
									VorbisFloorDecoder.codeTable04, null,
									false);
						} else if (rowFormat == 4) {
							final int n3 = decoder.decodeInt(
									VorbisFloorDecoder.codeTable03,
									new Integer(base), false);
							this.rows[j].currentPrice = n3 * this.rows[j].scale;
							this.rows[j].customA = decoder.readBits(32, true);
							this.rows[j].customB = decoder.readBits(32, true);
							this.rows[j].customC = decoder.readBits(32, true);
							this.rows[j].customD = decoder.readBits(32, true);
							this.rows[j].customE = decoder.readBits(32, true);
							this.rows[j].customF = decoder.readBits(32, true);
						} else {
							final int n6 = decoder.decodeInt(
									VorbisFloorDecoder.codeTable03,
									new Integer(base), false);
							final int n3 = decoder.decodeInt(
									VorbisFloorDecoder.codeTable02, new Integer(
											n6), false);
							this.rows[j].currentPrice = n3 * this.rows[j].scale;
							this.rows[j].openPrice = n6 * this.rows[j].scale;
							this.rows[j].volume = decoder.decodeAmplitude(
									VorbisFloorDecoder.codeTable04, null,
									false);
							this.rows[j].amount = decoder.decodeAmplitude(
									VorbisFloorDecoder.codeTable07, null,
									false);
							this.rows[j].amplitude = decoder.decodeInt(
									VorbisFloorDecoder.codeTable10, null,
									false);
							this.rows[j].turnover = decoder.decodeInt(
									VorbisFloorDecoder.codeTable32, null, false);
							this.rows[j].cachedRatio = decoder.decodeInt(
									VorbisFloorDecoder.codeTable11, null,
									false);
							if (rowFormat == 0) {
								this.rows[j].turnover5 = decoder.decodeInt(
										VorbisFloorDecoder.codeTable32, null,
										false);
							}
						}
					} else if (this.marketType == 2) {
						final int n6 = decoder.decodeInt(
								VorbisFloorDecoder.codeTable03,
								new Integer(base), false);
						final int n3 = decoder.decodeInt(
								VorbisFloorDecoder.codeTable02,
								new Integer(n6), false);
						this.rows[j].currentPrice = n3 * this.rows[j].scale;
						this.rows[j].openPrice = n6 * this.rows[j].scale;
						this.rows[j].turnover5 = decoder.decodeInt(
								VorbisFloorDecoder.codeTable32, null, false);
						final Amplitude amp1 = decoder.decodeAmplitude(
								VorbisFloorDecoder.codeTable07, null, false);
						this.rows[j].mainNetBuy = amp1.value()
								/ this.rows[j].scale;
						final Amplitude amp3 = decoder.decodeAmplitude(
								VorbisFloorDecoder.codeTable07, null, false);
						this.rows[j].fiveDayNetBuy = amp3.value()
								/ this.rows[j].scale;
						final Amplitude amp4 = decoder.decodeAmplitude(
								VorbisFloorDecoder.codeTable39, null, false);
						this.rows[j].mainStrongBuy = (int) amp4.value();
						final Amplitude amp5 = decoder.decodeAmplitude(
								VorbisFloorDecoder.codeTable39, null, false);
						this.rows[j].tenDayHoldingAdd = (int) amp5.value();
						final Amplitude amp6 = decoder.decodeAmplitude(
								VorbisFloorDecoder.codeTable39, null, false);
						this.rows[j].twentyDayHoldingAdd = (int) amp6.value();
						final Amplitude amp7 = decoder.decodeAmplitude(
								VorbisFloorDecoder.codeTable41, null, false);
						this.rows[j].bigOrderRatio = (int) amp7.value();
					}
				}
				// A selection outside the new row count returns to the first row.
				if (this.selectedRow < 0 || this.selectedRow >= this.rowCount) {
					this.selectedRow = 0;
				}
				this.restoreSelection = true;
				this.layoutColumns();
				return true;
			}
			// The requested page lies beyond the total, so it jumps to the last page and asks for
			// a retry. For example, total 23 with pageRows 10 gives pageOffset 20.
			this.pageOffset = (this.totalCount - 1) / this.pageRows
					* this.pageRows;
			this.refreshStamp = 0;
			netThread.retryPending = true;
			return false;
		} catch (Exception ex2) {
			ex2.printStackTrace();
			return true;
		}
	}

	/**
	 * Writes the request. The fields are stamp, category byte, title for negative categories,
	 * kind, sort key, rows wanted, page offset, the codes list and the known row codes. getKind
	 * must be kept in step with this layout. Errors are printed and whatever was already written
	 * stays in the buffer.
	 */
	public final void writeTo(final DataOutputStream buffer) {
		try {
			this.loading = false;
			buffer.writeInt(this.refreshStamp);
			buffer.writeByte((byte) this.category);
			if (this.category < 0) {
				ChartUtils.writeString(buffer, this.title);
			}
			buffer.writeByte(this.kind);
			buffer.writeByte((byte) this.sortKey);
			// Rows wanted is pageStep * pageRows, narrowed to one byte.
			buffer.writeByte((byte) (this.pageStep * this.pageRows));
			buffer.writeShort((short) this.pageOffset);
			short s = 0;
			if (this.codes != null) {
				s = (short) this.codes.length;
			}
			buffer.writeShort(s);
			for (short i = 0; i < s; ++i) {
				buffer.writeInt(this.codes[i]);
			}
			buffer.writeByte((byte) this.rowCount);
			// Each known row sends its code. It sends 0 instead while the row has no previous
			// close or no stamp is held.
			for (int i = 0; i < this.rowCount; ++i) {
				if (this.rows[i] == null || this.rows[i].prevClose <= 0
						|| this.refreshStamp <= 0) {
					buffer.writeInt(0);
				} else {
					buffer.writeInt(this.rows[i].contractId);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the byte length writeTo produces. 12 covers the fixed fields (4 + 1 + 1 + 1 + 1 + 2
	 * + 2). Four bytes are added per code and per row, plus the row count byte. For example, 3
	 * codes and 3 rows with a non-negative category give 12 + 12 + 1 + 12 = 37.
	 */
	public final int getKind() {
		int initialValue = 12;
		if (this.category < 0) {
			initialValue += ChartUtils.utfLength(this.title);
		}
		if (this.codes != null) {
			initialValue += this.codes.length << 2;
		}
		initialValue += 1 + (this.rowCount << 2);
		return initialValue;
	}

	/**
	 * Constant chosen only by market type.
	 */
	public final short getState() {
		if (this.marketType == 2) {
			return 22007;
		}
		return 21407;
	}

	/**
	 * Sorts by sortKeys[index], falling back to sortKeys[0] when the index is out of range.
	 * Picking the current key again reverses it; for example, 42 picked twice becomes -42. It then
	 * returns to page one and the first column window and rebuilds the rows, and the caller
	 * requests data.
	 */
	private void changeSortColumn(final int newSortKey) {
		final short o = this.sortKey;
		if (newSortKey >= 0 && newSortKey < this.sortKeys.length) {
			this.sortKey = this.sortKeys[newSortKey];
		} else {
			this.sortKey = this.sortKeys[0];
		}
		if (o == this.sortKey) {
			this.sortKey = (short) -o;
		}
		this.pageOffset = 0;
		this.applySortOrder();
		this.firstColumn = 0;
		this.onDataReady();
	}

	/**
	 * Moves the column whose key matches the sort key in either sign to the front, shifting the
	 * ones before it right. For example, keys {2, 42, 41, -2} sorted by -41 become {41, 2, 42,
	 * -2}. No match leaves the order unchanged.
	 */
	private void applySortOrder() {
		int i = 0;
		while (i < this.columnKeys.length) {
			if (this.sortKey == this.columnKeys[i]
					|| this.sortKey == -this.columnKeys[i]) {
				break;
			}
			++i;
		}
		if (i < this.columnKeys.length) {
			final short keys = this.columnKeys[i];
			final String titles = this.columnTitles[i];
			for (int j = i; j > 0; --j) {
				this.columnKeys[j] = this.columnKeys[j - 1];
				this.columnTitles[j] = this.columnTitles[j - 1];
			}
			this.columnKeys[0] = keys;
			this.columnTitles[0] = titles;
		}
	}

	/**
	 * Handles a pick from the side panel, which counts rows across all pages. For a paged list the
	 * index splits into page and row; for example, 23 with pageRows 10 gives pageOffset 20 and row
	 * 3. A page change rebuilds the rows and requests new data. In move mode the moved row follows
	 * the pick.
	 */
	protected final void onSelect(final int index) {
		final int selectedRow2 = this.selectedRow;
		final int pageOffset2 = this.pageOffset;
		if (this.totalCount == this.rowCount) {
			this.selectedRow = index;
		} else {
			this.pageOffset = index / this.pageRows * this.pageRows;
			this.selectedRow = index % this.pageRows;
		}
		if (this.editMode == 1) {
			this.dragTarget = this.selectedRow;
			this.swapRows(selectedRow2, this.dragTarget);
		}
		if (pageOffset2 != this.pageOffset) {
			this.onDataReady();
			this.requestData();
			((Canvas) MainCanvas.instance).repaint(0, 0, BasePage.screenWidth,
					BasePage.screenHeight);
		} else if (selectedRow2 != this.selectedRow) {
			((Canvas) MainCanvas.instance).repaint(0, 0, BasePage.screenWidth,
					BasePage.screenHeight);
		}
		this.viewState = 2;
	}

	/**
	 * Both parameters are row indexes despite their names.
	 */
	private void swapRows(final int name, final int title) {
		final StockQuote tmp = this.rows[name];
		this.rows[name] = this.rows[title];
		this.rows[title] = tmp;
	}

	/**
	 * Pressing on a row selects it. The row is y / barHeight - 3; for example, barHeight 20 and y
	 * 75 give row 0 of the page. In move mode the press also moves the held row there. The popup,
	 * the base class, the tabs and the pager get the press first.
	 */
	protected final boolean onTouchDown(final int x, final int y) {
		if (this.popupMenu.isExpanded()) {
			if (this.popupMenu.handlePointerPress(x, y)) {
				MainCanvas.instance.repaintList();
			}
			return true;
		}
		if (super.onTouchDown(x, y)) {
			return true;
		}
		if (this.topBar.handlePress(x, y)) {
			this.viewState = 1;
			MainCanvas.instance.repaintList();
			return true;
		}
		if (this.pager != null && this.pager.handleRelease(x, y)) {
			this.viewState = 4;
			MainCanvas.instance.repaintList();
			return true;
		}
		final int row = y / BasePage.barHeight - 3;
		if (row >= 0 && row < this.pageRows) {
			final int selected = row + this.selectedRow / this.pageRows
					* this.pageRows;
			if (selected < this.rowCount) {
				if (this.editMode == 1) {
					if (this.selectedRow != selected) {
						this.dragTarget = selected;
						this.swapRows(this.selectedRow, selected);
						this.setSelectedRow(selected);
						MainCanvas.instance.repaintList();
					}
				} else if (this.selectedRow != selected) {
					this.setSelectedRow(selected);
					this.viewState = 2;
					((Canvas) MainCanvas.instance).repaint(0, 0,
							BasePage.screenWidth, BasePage.screenHeight);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * While the watchlist has unsaved changes, a tap on the bottom bar opens the ticker entries
	 * through openPage, so the list is stored first.
	 */
	protected final void onPointerClick(final int x, final int y) {
		if (this.reordering && y > BasePage.screenHeight - BasePage.barHeight && y < BasePage.screenHeight) {
			final TickerScreen tool = MainCanvas.instance.refresher;
			if (tool.entries == null) {
				return;
			}
			this.openPage(new ItemListScreen2(this, tool.entries, tool.currentIndex), 0);
		} else {
			super.onPointerClick(x, y);
		}
	}

	/**
	 * Dragging moves the selection. Row -1, the header bar, is accepted; on the first page it maps
	 * to -1, which setSelectedRow clamps to 0.
	 */
	protected final boolean onTouchMove(final int x, final int y) {
		if (super.onTouchMove(x, y)) {
			return true;
		}
		final int row = y / BasePage.barHeight - 3;
		if (row >= -1 && row < this.pageRows) {
			final int selected = row + this.selectedRow / this.pageRows
					* this.pageRows;
			if (selected < this.rowCount) {
				if (this.selectedRow != selected) {
					this.setSelectedRow(selected);
					((Canvas) MainCanvas.instance).repaint(0, 0,
							BasePage.screenWidth, BasePage.screenHeight);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Releasing on a row opens it. Rows past rowCount are accepted only for StockPickMenuB within
	 * the first page. In move mode, a release on the held row confirms the move, and a release on
	 * another row moves the held row there.
	 */
	protected final boolean onTouchUp(final int x, final int y) {
		if (this.popupMenu.isExpanded()) {
			if (this.popupMenu.handlePointerRelease(x, y)) {
				MainCanvas.instance.repaintList();
			}
			return true;
		}
		if (super.onTouchUp(x, y)) {
			return true;
		}
		if (this.topBar.handleRelease(x, y)) {
			this.selectedIndex = this.topBar.findFocusedSize();
			this.handleMenuAction(this.selectedIndex);
			this.viewState = 1;
			MainCanvas.instance.repaintList();
			return true;
		}
		if (this.pager != null && this.pager.handleRelease(x, y)) {
			this.selectedIndex = this.pager.findFocusedSize();
			this.handleMenuAction(this.selectedIndex);
			MainCanvas.instance.repaintList();
			return true;
		}
		final int row = y / BasePage.barHeight - 3;
		if (row < 0
				|| row >= this.pageRows
				|| row + this.selectedRow / this.pageRows * this.pageRows >= this.rowCount
				&& (row + this.selectedRow / this.pageRows * this.pageRows >= this.pageRows
						|| this.getDataScreen() == null || !(this
						.getDataScreen() instanceof StockPickMenuB))) {
			return false;
		}
		final int selected = row + this.selectedRow / this.pageRows * this.pageRows;
		if (this.editMode == 1) {
			if (this.dragTarget == selected) {
				this.handleKeyAction(ChartUtils.codeMinus5);
			} else {
				this.dragTarget = selected;
				if (this.sideOpen) {
					this.sidePanel.setPosition(this.dragTarget + this.pageOffset);
				}
				this.swapRows(this.selectedRow, this.dragTarget);
				this.selectedRow = this.dragTarget;
				MainCanvas.instance.repaintList();
			}
			return true;
		}
		if (this.selectedRow != selected) {
			this.setSelectedRow(selected);
		}
		this.viewState = 2;
		this.handleKeyAction(ChartUtils.codeMinus5);
		return true;
	}

	/**
	 * Takes a column index or a sentinel. A column index sorts by that column, reversing on a
	 * repeat and reloading from page one; a code column (-2) stores the key but does not reload,
	 * and the index list ignores it. -7 and -8 scroll the column window left and right, and only a
	 * real change relayouts.
	 */
	private void moveSelectionByPage(final int column) {
		if (column != -7 && column != -8) {
			if (this.category == 22) {
				return;
			}
			final short previous = this.sortKey;
			this.sortKey = this.columnKeys[column];
			if (this.sortKey != -2) {
				if (previous == this.sortKey) {
					this.sortKey = (short) -previous;
				}
				this.pageOffset = 0;
				this.onDataReady();
				this.requestData();
			}
			return;
		}
		final int oldFirst = this.firstColumn;
		if (column == -7 && this.firstColumn > 0) {
			--this.firstColumn;
		}
		if (column == -8) {
			final int length = this.columnKeys.length;
			// Scrolling right is allowed only while columns remain hidden past lastColumn.
			if (this.lastColumn < length - 1) {
				++this.firstColumn;
			}
		}
		if (this.firstColumn != oldFirst) {
			this.layoutColumns();
			((Canvas) MainCanvas.instance).repaint(0, 0, BasePage.screenWidth,
					BasePage.screenHeight);
		}
	}

	/**
	 * Runs commands from the tabs, the header row and the pager. Ids 1230 to 1237 open the
	 * matching list screen, 1250 opens the popup, 12600 and up sort by a header column, 1271 and
	 * 1272 scroll columns, and 1610 and 1611 page forward and back. It always returns true.
	 */
	private boolean handleMenuAction(final int cmd) {
		final int oldOffset = this.pageOffset;
		if (cmd >= 1230 && cmd <= 1239) {
			final int tab = cmd - 1230;
			StockListScreen screen = null;
			switch (tab) {
			case 0:
				screen = new StockListScreen(this.parent, (short) 0, "", (short) 42, 1, 0);
				break;
			case 1:
				screen = new StockListScreen(this.parent, (short) 11, "", (short) 0, 1, 1);
				break;
			case 2:
				screen = new StockListScreen(this.parent, (short) 18, "板块全景", (short) 20, 2, 2);
				break;
			case 3:
				screen = new StockListScreen(this.parent, (short) 18, "板块全景", (short) 93, 1, 3);
				break;
			case 4:
				screen = new StockListScreen(this.parent, (short) 17, "", (short) 42, 1, 4);
				break;
			case 5:
				screen = new StockListScreen(this.parent, (short) 19, "股指期货", (short) -1, 1, 5);
				break;
			case 6:
				// The watchlist tab goes to the sync login first when counterC is 0 and a host
				// text is set, unless the lists were already synced.
				if (SelfSelectSyncPage.synced) {
					screen = new StockListScreen(this.parent, (short) 12, "", (short) 0, 1, 0);
					break;
				}
				if (ChartUtils.counterC == 0 && ChartUtils.hostText != null
						&& ChartUtils.hostText.length() > 0) {
					final SelfSelectSyncPage login = new SelfSelectSyncPage();
					MainCanvas.instance.setScreen(login);
					return true;
				}
				screen = new StockListScreen(this.parent, (short) 12, "", (short) 0, 1, 0);
				break;
			case 7:
				screen = new StockListScreen(this.parent, (short) 13, "", (short) 0, 1, 1);
				break;
			default:
				break;
			}
			screen.onDataReady();
			// Pending watchlist changes are stored on the way to the new tab.
			if (this.reordering) {
				this.openPage(screen, 0);
			} else {
				MainCanvas.instance.setScreen(screen);
			}
		} else if (cmd == 1250 && this.getDataScreen() == null
				|| cmd == 1250 && this.getDataScreen() != null
				&& !(this.getDataScreen() instanceof StockPickMenuA)
				&& !(this.getDataScreen() instanceof SpecialStockScreen)
				&& !(this.getDataScreen() instanceof StockPickMenuB)) {
			if (this.popupMenu.children.size() > 0) {
				this.popupMenu.setExpanded(true);
			}
			MainCanvas.instance.repaintList();
		} else if (cmd >= 12600 && cmd <= 12620
				&& (this.getDataScreen() == null || this.getDataScreen() != null
						&& !(this.getDataScreen() instanceof StockPickMenuA)
						&& !(this.getDataScreen() instanceof SpecialStockScreen)
						&& !(this.getDataScreen() instanceof StockPickMenuB))) {
			// Header buttons are numbered from the first visible column, so button i sorts column
			// firstColumn + i.
			this.moveSelectionByPage(cmd - 12600 + this.firstColumn);
		} else if (cmd >= 1271 && cmd <= 1272) {
			if (cmd == 1271) {
				this.moveSelectionByPage(-7);
			}
			if (cmd == 1272) {
				this.moveSelectionByPage(-8);
			}
		} else if (cmd == 1610) {
			if (this.getDataScreen() != null
					&& !(this.getDataScreen() instanceof StockPickMenuA)
					&& !(this.getDataScreen() instanceof SpecialStockScreen)
					|| this.getDataScreen() == null) {
				((Component) this.pager.children.elementAt(1)).type = 0;
				// StockPickMenuB lists page through rows they already hold. Clearing rowCount and
				// relayouting is enough; no request is sent.
				if (this.getDataScreen() != null
						&& this.getDataScreen() instanceof StockPickMenuB) {
					if (this.pageOffset + this.pageStep * this.pageRows < this.totalCount) {
						this.pageOffset += this.pageStep * this.pageRows;
						this.selectedRow = 0;
					}
					if (oldOffset != this.pageOffset) {
						this.loading = false;
						this.refreshStamp = 0;
						this.rowCount = 0;
						this.layoutColumns();
						((Canvas) MainCanvas.instance).repaint(0, 0,
								BasePage.screenWidth, BasePage.screenHeight);
					}
				} else {
					if (this.pageOffset + this.pageStep * this.pageRows < this.totalCount) {
						this.pageOffset += this.pageStep * this.pageRows;
						this.selectedRow = 0;
					}
					if (oldOffset != this.pageOffset) {
						this.onDataReady();
						this.requestData();
						((Canvas) MainCanvas.instance).repaint(0, 0,
								BasePage.screenWidth, BasePage.screenHeight);
					}
				}
			} else if (this.getDataScreen() != null
					&& this.getDataScreen() instanceof StockPickMenuA) {
				// StockPickMenuA lists open a fresh screen for each page, carrying pageIndex2. For
				// example, 23 results with pageRows 10 make 3 pages, so next works only while
				// pageIndex2 + 1 < 3.
				final int divisible = this.totalCount % this.pageRows == 0 ? 0 : 1;
				final int pages = this.totalCount / this.pageRows + divisible;
				if (this.pageIndex2 + 1 < pages) {
					final StockListScreen screen = new StockListScreen(
							this.getDataScreen(), (short) 25, "股票名称",
							(short) -2, 1, 0, this.variant);
					screen.onDataReady();
					screen.busy = false;
					screen.retry = true;
					++this.pageIndex2;
					screen.pageIndex2 = this.pageIndex2;
					screen.waiting = false;
					MainCanvas.instance.setScreen(screen);
				}
			} else if (this.getDataScreen() != null
					&& this.getDataScreen() instanceof SpecialStockScreen) {
				final int divisible = this.totalCount % this.pageRows == 0 ? 0 : 1;
				final int pages = this.totalCount / this.pageRows + divisible;
				if (this.pageIndex2 + 1 < pages) {
					final StockListScreen screen = new StockListScreen(
							this.getDataScreen(), (short) 26, "股票名称",
							(short) -2, 2, 0, this.variant);
					screen.onDataReady();
					screen.busy = false;
					screen.retry = true;
					++this.pageIndex2;
					screen.pageIndex2 = this.pageIndex2;
					screen.waiting = false;
					MainCanvas.instance.setScreen(screen);
				}
			}
		} else if (cmd == 1611) {
			if (this.getDataScreen() != null
					&& !(this.getDataScreen() instanceof StockPickMenuA)
					&& !(this.getDataScreen() instanceof SpecialStockScreen)
					|| this.getDataScreen() == null) {
				((Component) this.pager.children.elementAt(0)).type = 0;
				if (this.getDataScreen() != null
						&& this.getDataScreen() instanceof StockPickMenuB) {
					if (this.pageOffset - this.pageStep * this.pageRows >= 0) {
						this.pageOffset -= this.pageStep * this.pageRows;
						// Going back a page selects its last row.
						this.selectedRow = this.pageRows - 1;
					}
					if (oldOffset != this.pageOffset) {
						this.loading = false;
						this.refreshStamp = 0;
						this.rowCount = 0;
						this.layoutColumns();
						((Canvas) MainCanvas.instance).repaint(0, 0,
								BasePage.screenWidth, BasePage.screenHeight);
					}
				} else {
					if (this.pageOffset - this.pageStep * this.pageRows >= 0) {
						this.pageOffset -= this.pageStep * this.pageRows;
						this.selectedRow = this.pageRows - 1;
					}
					if (oldOffset != this.pageOffset) {
						this.onDataReady();
						this.requestData();
						((Canvas) MainCanvas.instance).repaint(0, 0,
								BasePage.screenWidth, BasePage.screenHeight);
					}
				}
			} else if (this.getDataScreen() != null
					&& this.getDataScreen() instanceof StockPickMenuA) {
				if (this.pageIndex2 > 0) {
					final StockListScreen screen = new StockListScreen(
							this.getDataScreen(), (short) 25, "股票名称",
							(short) -2, 1, 0, this.variant);
					screen.onDataReady();
					screen.busy = false;
					screen.retry = true;
					--this.pageIndex2;
					screen.pageIndex2 = this.pageIndex2;
					screen.waiting = false;
					MainCanvas.instance.setScreen(screen);
				}
			} else if (this.getDataScreen() != null
					&& this.getDataScreen() instanceof SpecialStockScreen
					&& this.pageIndex2 > 0) {
				final StockListScreen screen = new StockListScreen(
						this.getDataScreen(), (short) 26, "股票名称",
						(short) -2, 2, 0, this.variant);
				screen.onDataReady();
				screen.busy = false;
				screen.retry = true;
				--this.pageIndex2;
				screen.pageIndex2 = this.pageIndex2;
				screen.waiting = false;
				MainCanvas.instance.setScreen(screen);
			}
		}
		return true;
	}

	/**
	 * Returns variant, or 0 when none was given.
	 */
	public final int getVariant() {
		if (this.variant != -1) {
			return this.variant;
		}
		return 0;
	}

	public final int getPageIndex() {
		if (this.pageIndex2 != 0) {
			return this.pageIndex2;
		}
		return 0;
	}

	/**
	 * While the watchlist has unsaved changes, the bottom bar items 1281 to 1284 go through
	 * openPage so the list is stored. Other items go to the base class.
	 */
	protected final void onMenuItem(final int cmd) {
		if (this.reordering && cmd >= 1281 && cmd <= 1284) {
			final Component current = (Component) this.menu.children
					.elementAt(this.menu.selectedTab);
			current.type = 0;
			current.status = 0;
			this.menu.selectedTab = 0;
			switch (cmd) {
			case 1281: {
				StockListScreen screen;
				if (SelfSelectSyncPage.synced) {
					screen = new StockListScreen(null, (short) 12, "", (short) 0, 1, 0);
				} else {
					if (ChartUtils.counterC == 0 && ChartUtils.hostText != null
							&& ChartUtils.hostText.length() > 0) {
						final SelfSelectSyncPage login = new SelfSelectSyncPage();
						MainCanvas.instance.setScreen(login);
						return;
					}
					screen = new StockListScreen(null, (short) 12, "", (short) 0, 1, 0);
				}
				screen.onDataReady();
				this.openPage(screen, 0);
				return;
			}
			case 1282: {
				final StockListScreen screen = new StockListScreen(null,
						(short) 11, "", (short) 0, 1, 1);
				screen.onDataReady();
				this.openPage(screen, 0);
				return;
			}
			case 1283:
				this.checkLogin();
				return;
			case 1284:
				this.openPage(MainCanvas.instance.model, 2);
				break;
			default:
				break;
			}
			return;
		}
		super.onMenuItem(cmd);
	}

	/**
	 * Clamps the row to the codes list when one exists, and otherwise only at 0. It then moves the
	 * side panel to the absolute position.
	 */
	private void setSelectedRow(final int row) {
		this.selectedRow = row;
		if (this.codes != null && this.selectedRow >= this.codes.length) {
			this.selectedRow = this.codes.length - 1;
		} else if (this.selectedRow < 0) {
			this.selectedRow = 0;
		}
		if (this.sideOpen) {
			this.sidePanel.setPosition(this.selectedRow + this.pageOffset);
		}
	}

	/**
	 * Opens the member list of the selected board. Its category is minus the row's sector code in
	 * the overview (18) and minus this category otherwise. Market type 1 sorts by -42 if the
	 * current sort is -93 or -42, by 91 if it is 92 or 91, and by 42 otherwise. Market type 2
	 * sorts by 20 on tab 2.
	 */
	private void openSelected() {
		int sort = 0;
		int tab = 3;
		if (this.marketType == 1) {
			if (this.sortKey != -93 && this.sortKey != -42) {
				if (this.sortKey != 92 && this.sortKey != 91) {
					sort = 42;
				} else {
					sort = 91;
				}
			} else {
				sort = -42;
			}
			tab = 3;
		} else if (this.marketType == 2) {
			sort = 20;
			tab = 2;
		}
		final StockListScreen screen = new StockListScreen(this,
				(short) (this.category == 18 ? -this.rows[this.selectedRow].shortValue
						: -this.category), this.rows[this.selectedRow].title,
				(short) sort, this.marketType, tab);
		screen.onDataReady();
		MainCanvas.instance.setScreen(screen);
	}

	/**
	 * Builds the top tabs for this category: one caption tab for the screening lists, two for the
	 * watchlist and recent lists, and six otherwise. It then creates contentList, the header row
	 * under them. The button images are sized from the first tab's bounds after onCreate has laid
	 * the tabs out.
	 */
	protected final void buildTabs() {
		this.listView.showing = true;
		final int barh = BasePage.barHeight;
		MenuItem[] tabs;
		if (this.category != 13 && this.category != 12) {
			if (this.category == 24) {
				tabs = new MenuItem[1];
				if (this.variant == 0) {
					tabs[0] = new MenuItem(null, "走势评分提高股", -1, 0, 1);
				} else if (this.variant == 1) {
					tabs[0] = new MenuItem(null, "质地快速上升股", -1, 0, 1);
				} else if (this.variant == 2) {
					tabs[0] = new MenuItem(null, "体检最热股", -1, 0, 1);
				} else if (this.variant == 3) {
					tabs[0] = new MenuItem(null, "分数快速上升股", -1, 0, 1);
				} else if (this.variant == 4) {
					tabs[0] = new MenuItem(null, "体检明星股", -1, 0, 1);
				}
			} else if (this.category == 25) {
				tabs = new MenuItem[1];
				if (this.variant == 0) {
					tabs[0] = new MenuItem(null, "股价阶段创新高", -1, 0, 1);
				} else if (this.variant == 1) {
					tabs[0] = new MenuItem(null, "MACD金叉", -1, 0, 1);
				} else if (this.variant == 2) {
					tabs[0] = new MenuItem(null, "能量巨变", -1, 0, 1);
				} else if (this.variant == 3) {
					tabs[0] = new MenuItem(null, "深跌回弹", -1, 0, 1);
				} else if (this.variant == 4) {
					tabs[0] = new MenuItem(null, "小步上扬", -1, 0, 1);
				}
			} else if (this.category == 26) {
				tabs = new MenuItem[1];
				if (this.variant == 0) {
					tabs[0] = new MenuItem(null, "当日出B点", -1, 0, 1);
				} else if (this.variant == 1) {
					tabs[0] = new MenuItem(null, "当日出S点", -1, 0, 1);
				} else if (this.variant == 2) {
					tabs[0] = new MenuItem(null, "资金上穿", -1, 0, 1);
				} else if (this.variant == 3) {
					tabs[0] = new MenuItem(null, "资金下穿", -1, 0, 1);
				}
			} else {
				tabs = new MenuItem[6];
				tabs[0] = new MenuItem(null, "涨跌", 1230, 13, 1);
				tabs[1] = new MenuItem(null, "大盘", 1231, 13, 1);
				tabs[2] = new MenuItem(null, "资金", 1232, 13, 1);
				tabs[3] = new MenuItem(null, "板块", 1233, 13, 1);
				tabs[4] = new MenuItem(null, "基金", 1234, 13, 1);
				tabs[5] = new MenuItem(null, "股指", 1235, 13, 1);
			}
		} else {
			tabs = new MenuItem[2];
			tabs[0] = new MenuItem(null, "我的自选", 1236, 13, 1);
			tabs[1] = new MenuItem(null, "最近浏览", 1237, 13, 1);
		}
		this.topBar = new ListContainer(null);
		for (int i = 0; i < tabs.length; ++i) {
			this.topBar.addChild(tabs[i]);
		}
		this.topBar.setBounds(0, BasePage.barHeight, BasePage.screenWidth, barh);
		this.topBar.onCreate();
		final int w = tabs[0].bounds.width();
		final int h = tabs[0].bounds.height();
		final Image normalImg = ImageUtil.createButtonImage(w, h, 0);
		final Image focusImg = ImageUtil.createButtonImage(w, h, 6);
		final Image pressedImg = ImageUtil.createButtonImage(w, h, 1);
		for (int i = 0; i < tabs.length; ++i) {
			tabs[i].normalImage = normalImg;
			tabs[i].hoverImage = focusImg;
			tabs[i].pressedImage = pressedImg;
		}
		this.contentList = new ListContainer(this.topBar);
		this.contentList.setBounds(0, 2 * BasePage.barHeight,
				BasePage.screenWidth, barh);
		this.initMenu();
	}

	/**
	 * Removes code from the watchlist and from the rows. Later rows shift up one slot, the freed
	 * last slot gets a fresh quote, and codes is rebuilt from the remaining rows. A selection at
	 * or after the removed row moves up one, but not below 0.
	 */
	public final void removeCode(final int code) {
		final int index = ChartUtils.indexOfCode(this.customCodes, code);
		if (index >= 0) {
			this.customCodes.removeElementAt(index);
		}
		int removed = -1;
		--this.totalCount;
		for (int i = 0; i < this.totalCount; ++i) {
			if (removed < 0 && this.rows[i].contractId == code) {
				removed = i;
			}
			if (removed >= 0) {
				this.rows[i] = this.rows[i + 1];
			}
		}
		this.rows[this.totalCount] = new StockQuote();
		--this.rowCount;
		this.codes = new int[this.rowCount];
		for (int i = 0; i < this.rowCount; ++i) {
			this.codes[i] = this.rows[i].contractId;
		}
		if (removed <= this.selectedRow) {
			--this.selectedRow;
		}
		if (this.selectedRow < 0) {
			this.selectedRow = 0;
		}
		this.updateSideMenuWidth(this.selectedRow + this.pageOffset,
				this.totalCount, this.pageRows);
	}

	/**
	 * Duplicates are ignored. A new code is appended and the rows are rebuilt.
	 */
	public final void addCode(final int code, final String name) {
		if (ChartUtils.indexOfCode(this.customCodes, code) < 0) {
			final IntStringPair item = new IntStringPair(code, name);
			this.customCodes.addElement(item);
			this.onDataReady();
		}
	}

	/**
	 * Runs a menu id from the main menu or the popup. Most items open another page for the
	 * selected row through openPage, which stores watchlist changes first. Board and market items
	 * instead reconfigure this screen in place and request new data. It always returns true.
	 */
	public final boolean handleKey(final int cmd) {
		if (cmd == 1) {
			// 净值曲线/板块细节 open the selected row even while the tabs or the column titles have the focus
			this.topBar.setStatus((short) 0);
			this.viewState = 2;
			this.handleKeyAction(ChartUtils.codeMinus5);
		} else if (cmd == 173006) {
			// Deleting from the watchlist marks it changed, so that leaving stores the new list.
			this.reordering = true;
			this.waiting = true;
			this.removeCode(this.rows[this.selectedRow].contractId);
			this.waiting = false;
			MainCanvas.instance.repaintList();
		} else if (cmd == 173004) {
			this.editMode = 5;
			this.reordering = false;
			MainCanvas.instance.setScreen(new WatchlistEditor(this, 5, 0));
		} else if (cmd == 173005) {
			this.editMode = 2;
			final WatchlistEditor editor = new WatchlistEditor(this, 2, 0);
			if (ChartUtils.ready) {
				MainCanvas.instance.setScreen(new KeypadScreen(editor));
			} else {
				MainCanvas.instance.setScreen(editor);
			}
		} else if (cmd == 171) {
			// Enters move mode. The watchlist order is captured first so that cancelling can
			// restore it, and the soft keys change to OK and Cancel.
			this.viewState = 2;
			this.editMode = 1;
			this.dragTarget = this.selectedRow;
			if (this.category == 12) {
				this.customCodes.removeAllElements();
				for (int length = this.rows.length, i = 0; i < length
						&& this.rows[i].contractId != 0; ++i) {
					final IntStringPair item = new IntStringPair(
							this.rows[i].contractId, this.rows[i].title);
					this.customCodes.addElement(item);
				}
			}
			this.waiting = true;
			this.setMenuItem(0, this.okKey);
			this.setMenuItem(5, this.cancelKey);
			MainCanvas.instance.repaintList();
		} else if (cmd == 103) {
			final QuoteListScreen panel = new QuoteListScreen(this);
			panel.restorePage(this.rows[this.selectedRow]);
			this.openPage(panel, 0);
		} else if (cmd == 163 && this.kind == 0) {
			if (this.selectedRow >= 0 && this.selectedRow < this.rowCount) {
				final int code = this.rows[this.selectedRow].contractId;
				// indexes have no ten-level depth, they open the quote panel instead
				final boolean isIndex = code > 0 && code < 9000
						|| code / 100000 == 8 || code / 10000 == 139;
				if (!isIndex) {
					final TradeScreen depth = new TradeScreen(this);
					depth.restorePage(this.rows[this.selectedRow]);
					this.openPage(depth, 0);
				} else {
					final QuoteListScreen panel = new QuoteListScreen(this);
					panel.restorePage(this.rows[this.selectedRow]);
					this.openPage(panel, 0);
				}
			}
		} else if (cmd == 165) {
			if (this.selectedRow >= 0 && this.selectedRow < this.rowCount) {
				final StatsScreen screen = new StatsScreen(this);
				screen.restorePage(this.rows[this.selectedRow]);
				if (this.rows[this.selectedRow].isSector()) {
					screen.stateCode = this.rows[this.selectedRow].shortValue;
					screen.text = this.rows[this.selectedRow].title;
				}
				this.openPage(screen, 0);
			}
		} else if (cmd != 101 && cmd != 167 && cmd != 169 && cmd != 170
				&& cmd != 168 && cmd != 173 && cmd != 174 && cmd != 105
				&& cmd != 175) {
			if (cmd == 102) {
				final TimelineScreen tip = new TimelineScreen(this, (short) 0,
						this.rows[this.selectedRow]);
				tip.restorePage(this.rows[this.selectedRow]);
				this.openPage(tip, 0);
			} else {
				if (cmd == 173001) {
					final StockListScreen screen = new StockListScreen(
							this.parent, (short) 12, "", (short) 20, 2, 0);
					screen.onDataReady();
					this.openPage(screen, 0);
					return true;
				}
				if (cmd == 173007) {
					final StockListScreen screen = new StockListScreen(
							this.parent, (short) 12, "", (short) 0, 1, 0);
					screen.onDataReady();
					this.openPage(screen, 0);
				} else if (cmd == 104) {
					final TrendChart trend = new TrendChart(this, false);
					trend.restorePage(this.rows[this.selectedRow]);
					if (this.rows[this.selectedRow].isSector()) {
						trend.stateCode = this.rows[this.selectedRow].shortValue;
						trend.text = this.rows[this.selectedRow].title;
					}
					this.openPage(trend, 0);
				} else if (cmd == 204) {
					final TrendChart trend = new TrendChart(this, true);
					trend.restorePage(this.rows[this.selectedRow]);
					if (this.rows[this.selectedRow].isSector()) {
						trend.stateCode = this.rows[this.selectedRow].shortValue;
						trend.text = this.rows[this.selectedRow].title;
					}
					this.openPage(trend, 0);
				} else if (cmd == 106) {
					final TickHistoryPage ticks = new TickHistoryPage(this);
					ticks.restorePage(this.rows[this.selectedRow]);
					this.openPage(ticks, 0);
				} else if (cmd == 166) {
					this.openPage(new StockListScreen(this, this.category,
							this.title, (short) 20, 2, 2), 0);
				} else if (cmd == 99) {
					final TrendChart trend = new TrendChart(this, true);
					trend.setPage(this.rows[this.selectedRow].contractId);
					if (this.kind == 1) {
						trend.stateCode = this.rows[this.selectedRow].shortValue;
						trend.text = this.rows[this.selectedRow].title;
					}
					this.openPage(trend, 0);
				} else if (cmd == 100) {
					this.openPage(new ItemOrderScreen(this, this.columnKeys,
							this.columnTitles), 0);
				} else {
					// Board views open as a new screen from category 11. Elsewhere the screen
					// reconfigures in place with sort 93, on tab 3, or tab 2 in market type 2.
					if (cmd == 12103 || cmd == 12104 || cmd == 12105
							|| cmd == 12106) {
						boolean inPlace = false;
						if (this.category != 11) {
							inPlace = true;
						}
						String name;
						int sector;
						if (cmd == 12103) {
							name = "概念板块";
							sector = 14;
						} else if (cmd == 12104) {
							name = "行业板块";
							sector = 15;
						} else if (cmd == 12105) {
							name = "地区板块";
							sector = 16;
						} else {
							name = "板块全景";
							sector = 18;
						}
						int tab = 3;
						if (this.marketType == 2) {
							tab = 2;
						}
						if (inPlace) {
							this.configure((short) sector, name, (short) 93,
									this.marketType);
							this.topBar.select(tab);
							this.firstColumn = 0;
							this.totalCount = 0;
							this.pageOffset = 0;
							this.selectedRow = 0;
							this.onDataReady();
							this.relayout();
							this.requestData();
						} else {
							MainCanvas.instance.setScreen(new StockListScreen(
									this, (short) sector, name, (short) 93,
									this.marketType, tab));
						}
						return true;
					}
					if (cmd != 108 && cmd != 118) {
						// Help ids map to AccountScreen pages. For example, 712 opens page 112.
						if (cmd >= 700 && cmd <= 734) {
							this.openPage(new AccountScreen(this, 105,
									cmd - 700 + 100, ""), 0);
						} else if (cmd >= 5986 && cmd <= 6021) {
							this.category = (short) (cmd - 6000);
							if (this.category >= 0) {
								this.title = ChartUtils.marketNames[this.category];
							} else if (this.category == -14) {
								this.title = "创业板";
							}
							this.configure(this.category, this.title,
									this.category == 19 ? (short) -1
											: this.sortKey, this.marketType);
							int tab = 0;
							if (this.marketType == 2) {
								tab = 2;
							}
							if (this.category == 19) {
								tab = 5;
							}
							this.topBar.select(tab);
							this.totalCount = 0;
							this.pageOffset = 0;
							this.selectedRow = 0;
							this.firstColumn = 0;
							this.onDataReady();
							this.relayout();
							this.requestData();
						} else if (cmd != 12107 && cmd != 12108 && cmd != 6022) {
							this.changeSortColumn(cmd - 2);
							this.requestData();
						} else {
							// 12107 opens the index list (11); 12108 and 6022 open list 22.
							int target = 11;
							if (cmd == 12108 || cmd == 6022) {
								target = 22;
							}
							this.configure((short) target, "", (short) 0, 1);
							this.topBar.select(1);
							this.totalCount = 0;
							this.pageOffset = 0;
							this.selectedRow = 0;
							this.firstColumn = 0;
							this.onDataReady();
							this.relayout();
							this.requestData();
						}
					} else {
						final int index = ChartUtils.indexOfCode(
								ChartUtils.primaryHistory,
								this.rows[this.selectedRow].contractId);
						// When updateFavorite returns false, the watchlist editor opens in mode 3
						// to add or mode 1 to remove.
						if (index < 0 && cmd == 108) {
							if (!this.updateFavorite(
									this.rows[this.selectedRow].contractId,
									(short) 1)) {
								MainCanvas.instance.setScreen(new WatchlistEditor(
										this, 3,
										this.rows[this.selectedRow].contractId));
							}
						} else if (index >= 0
								&& cmd == 118
								&& !this.updateFavorite(
										this.rows[this.selectedRow].contractId,
										(short) 2)) {
							MainCanvas.instance.setScreen(new WatchlistEditor(
									this, 1,
									this.rows[this.selectedRow].contractId));
						}
					}
				}
			}
		} else {
			// Ids 101, 105 and 167 use chart type 2. 105 switches the view mode and 167 sets
			// period type 102.
			int chartType;
			if (cmd == 169) {
				chartType = 9;
			} else if (cmd == 170) {
				chartType = 10;
			} else if (cmd == 168) {
				chartType = 8;
			} else if (cmd == 173) {
				chartType = 12;
			} else if (cmd == 174) {
				chartType = 11;
			} else if (cmd == 175) {
				chartType = 32;
			} else {
				chartType = 2;
			}
			final int mode = ChartUtils.isFlagEnabled() ? 0 : 5;
			final ChartScreen chart = new ChartScreen(this,
					(byte) chartType, mode);
			if (cmd == 105) {
				chart.viewMode = 1;
			} else {
				chart.viewMode = 0;
			}
			if (cmd == 167) {
				chart.periodType = 102;
			}
			if (this.category == 24) {
				final String stockCode = this.rows[this.selectedRow].contractId + "";
				if (stockCode.length() <= 6
						&& this.rows[this.selectedRow].contractId / 100000 != 6) {
					this.rows[this.selectedRow].contractId = this.rows[this.selectedRow].contractId + 1000000;
				}
				chart.restorePage(this.rows[this.selectedRow]);
			} else {
				chart.restorePage(this.rows[this.selectedRow]);
			}
			if (this.rows[this.selectedRow].isSector()) {
				chart.stateCode = this.rows[this.selectedRow].shortValue;
				chart.text = this.rows[this.selectedRow].title;
			}
			this.openPage(chart, 0);
		}
		return true;
	}

	/**
	 * Swaps the add or remove watchlist menu item to match the selected row.
	 */
	public final void refresh() {
		if (ChartUtils.indexOfCode(ChartUtils.primaryHistory,
				this.rows[this.selectedRow].contractId) >= 0
				&& this.category != 12) {
			this.menuTree.updateItem(108, 118, "从自选股中删除");
		} else if (this.category != 12) {
			this.menuTree.updateItem(118, 108, "加入到自选股");
		}
	}

	/**
	 * Takes the order chosen in ItemOrderScreen; both arrays must be at least keys.length long.
	 */
	public final void saveColumns(final short[] keys, final String[] titles) {
		for (int i = 0; i < keys.length; ++i) {
			this.columnKeys[i] = keys[i];
			this.columnTitles[i] = titles[i];
		}
		// under the record each list reads its columns from (configure)
		if (this.marketType == 2 && this.category != 26) {
			ItemOrderScreen.saveItems("STOCKColL2", this.columnKeys);
		} else if (this.category == 14 || this.category == 15
				|| this.category == 16 || this.category == 18) {
			ItemOrderScreen.saveItems("BKCol", this.columnKeys);
		} else if (this.category == 19) {
			ItemOrderScreen.saveItems("GZQHCol", this.columnKeys);
		} else if (this.category == 25 || this.category == 26) {
			ItemOrderScreen.saveItems("XGCol", this.columnKeys);
		} else if (this.category == 24) {
			ItemOrderScreen.saveItems("YGCol", this.columnKeys);
		} else if (this.category == 17) {
			ItemOrderScreen.saveItems("FUNDCol", this.columnKeys);
		} else {
			ItemOrderScreen.saveItems("STOCKCol", this.columnKeys);
		}
	}

	/**
	 * Copies the default keys and titles for this list into the caller's arrays. Only keys.length
	 * entries are copied, so the arrays must not be longer than the default set.
	 */
	public final void fillColumns(final short[] keys, final String[] titles) {
		short[] sourceKeys = null;
		String[] sourceTitles = null;
		if (this.marketType == 1) {
			if (this.category == 14 || this.category == 15
					|| this.category == 16 || this.category == 18) {
				sourceKeys = this.boardColumnKeys;
				sourceTitles = this.boardColumnTitles;
			} else if (this.category == 17) {
				sourceKeys = this.fundColumnKeys;
				sourceTitles = this.fundColumnTitles;
			} else if (this.category == 19) {
				sourceKeys = this.futuresColumnKeys;
				sourceTitles = this.futuresColumnTitles;
			} else if (this.category == 24 || this.category == 25) {
				if (this.category == 24) {
					sourceKeys = this.ygKeys;
					if (this.variant == 0) {
						sourceTitles = this.ygTitles0;
					} else if (this.variant == 1) {
						sourceTitles = this.ygTitles1;
					} else if (this.variant == 2) {
						sourceTitles = this.ygTitles2;
					} else if (this.variant == 3) {
						sourceTitles = this.ygTitles3;
					} else if (this.variant == 4) {
						sourceTitles = this.ygTitles4;
					}
				} else {
					sourceKeys = this.xgKeys;
					sourceTitles = this.xgTitles;
				}
			} else {
				sourceKeys = this.stockColumnKeys;
				sourceTitles = this.stockColumnTitles;
			}
		} else if (this.category == 26) {
			sourceKeys = this.xgKeys;
			sourceTitles = this.xgTitles;
		} else {
			sourceKeys = this.capitalColumnKeys;
			sourceTitles = this.capitalColumnTitles;
		}
		for (int i = 0; i < keys.length; ++i) {
			keys[i] = sourceKeys[i];
			titles[i] = sourceTitles[i];
		}
	}

	/**
	 * Returns the capacity of rows (MAX_ROWS), not rowCount.
	 */
	public final int getRowCount() {
		return this.rows.length;
	}

	/**
	 * Steps through the loaded rows, wrapping from the last to the first and from the first to the
	 * last (previousRow).
	 */
	public final StockQuote nextRow() {
		++this.selectedRow;
		if (this.selectedRow >= this.rowCount) {
			this.selectedRow = 0;
		}
		return this.rows[this.selectedRow];
	}

	public final StockQuote previousRow() {
		--this.selectedRow;
		if (this.selectedRow < 0) {
			this.selectedRow = this.rowCount - 1;
		}
		return this.rows[this.selectedRow];
	}

	/**
	 * Finds the title stored with key; an unknown key gives an empty string.
	 */
	private static String lookupTitle(final short key, final short[] names,
			final String[] titles) {
		for (int i = 0; i < names.length; ++i) {
			if (key == names[i]) {
				return new String(titles[i]);
			}
		}
		return "";
	}

	/**
	 * Stores the remembered sort key for each kind in the emstock store, under sortid or sortidL2
	 * by market type. The record holds the name, an int, the marker "x" and one short per kind,
	 * with the current kind's slot taking the live sort key. It returns false on an empty array or
	 * any error, and the store is closed either way.
	 */
	private boolean saveSortOrder() {
		final RecordCache store = RecordCache.open("emstock");
		String recordName;
		if (this.marketType == 1) {
			recordName = "sortid";
		} else {
			recordName = "sortidL2";
		}
		final int len = this.defaultSortKeys.length;
		if (len <= 0) {
			return false;
		}
		boolean result = true;
		try {
			store.clearRecord(recordName);
			final ByteDataWriter output = new ByteDataWriter();
			output.writeUtf(recordName);
			output.writeInt(output.toByteArray().length + 4);
			output.writeUtf("x");
			for (int i = 0; i < len; ++i) {
				short sort = this.defaultSortKeys[i];
				if (i == this.kind) {
					sort = this.sortKey;
				}
				output.writeShort(sort);
			}
			output.buffer.close();
			store.saveRecord(recordName, output.buffer.toByteArray());
			output.reset();
		} catch (Exception ex) {
			result = false;
		} finally {
			store.close();
		}
		return result;
	}

	/**
	 * Reads the remembered sort keys back into defaultSortKeys. Records with the "x" marker are
	 * read in order. It returns false when the store or record is missing or reading fails,
	 * leaving any keys already read in place.
	 */
	private boolean loadSortOrder() {
		String recordName = null;
		byte[] raw = null;
		if (!RecordCache.recordStoreExists("emstock")) {
			return false;
		}
		final RecordCache store = RecordCache.open("emstock");
		try {
			if (this.marketType == 1) {
				recordName = "sortid";
			} else {
				recordName = "sortidL2";
			}
			raw = store.loadRecord(recordName);
			if (raw == null) {
				return false;
			}
			final DataReader reader = new DataReader(recordName, raw);
			reader.readString();
			reader.readInt();
			final String version = reader.readString();
			if (version.equals("x")) {
				for (int i = 0; i < this.defaultSortKeys.length; ++i) {
					this.defaultSortKeys[i] = reader.readShort();
				}
			} else {
				// older records carry no marker and are stored in reverse order
				int i = this.defaultSortKeys.length - 1;
				// The string read where the marker would be is parsed as the last key.
				this.defaultSortKeys[i] = Short.parseShort(version);
				--i;
				for (; i >= 0; --i) {
					this.defaultSortKeys[i] = reader.readShort();
				}
			}
			reader.close();
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			store.close();
		}
	}

	/**
	 * After the base retry, the current sort is remembered when it differs from this kind's
	 * default. Lists that keep their passed sort key are excluded.
	 */
	protected final void onRetry() {
		super.onRetry();
		if (this.category != 26 && this.category != 25
				&& this.category != 24 && this.category != 12
				&& this.category != 11 && this.category != 22
				&& this.category != 13
				&& this.sortKey != this.defaultSortKeys[this.kind]) {
			this.saveSortOrder();
		}
	}

	/**
	 * Sending goes through the base loading flow, which calls writeTo.
	 */
	private void requestData() {
		this.startLoading();
	}

	final void prepare() {
		this.onDataReady();
	}

	/**
	 * Forwards a query reply to applyResult with the caller's grand total.
	 */
	public final boolean handleEvent(final HttpEvent e, final int total) {
		return this.applyResult(e.result, total);
	}

	static {
		// 50 sets the size of every rows array that configure allocates and caps the row count
		// taken from a reply.
		StockListScreen.MAX_ROWS = 50;
	}
}
