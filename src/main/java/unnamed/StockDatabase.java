/*
 * Keeps the app's settings, account fields and saved stock entries in one shared instance, and
 * stores them in MIDP RMS record stores. loadData checks the version store first. If the version
 * is not "2", it deletes the other "LTHJ" stores. It then reads the config record and stock
 * records, or creates both stores and writes defaults, and finally builds three ExchMediator
 * sessions. saveConfig and saveStockRecords write the state back, and
 * saveBrokerInfo/loadBrokerInfo keep up to five per-account snapshots keyed by account id. Each
 * byte layout must be read in exactly the order it is written, and every method reopens the store
 * handle fields it uses.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

// 股票数据库类：负责本地持久化、用户配置与股票记录
public final class StockDatabase {
    public Vector stockSlots;
    /**
     * Written as the last string of the config record and read back after the favourites; starts
     * empty so saveConfig can always serialize it.
     */
    public String savedBrokerId = "";
    public String brokerId;
    public Vector indexList;
    public Vector pendingList;

    /**
     * Private and only serialized: it appears in both the config layout and the broker layout.
     */
    private String extraInfo = "";
    /**
     * Reset to false on first initialization and otherwise carried through the config and broker
     * records.
     */
    private boolean useCache = false;
    /**
     * Set to zero by the constructor.
     */
    public byte flag;

    // 股票代码前缀到市场类型的映射表
    private String[][] marketCodeTable;

    // 单例实例
    private static StockDatabase instance = null;

    // RMS 记录存储句柄
    private RecordStore configStore;   // 配置存储
    /**
     * Opened with create=true by saveConfig and closed by saveStockRecords; loadData enumerates it
     * to rebuild stockRecords.
     */
    private RecordStore stockStore;     // 股票记录存储
    /**
     * Reopened by every broker method and closed again before it returns, except inside the
     * saveBrokerInfo/trimBrokerRecords pair, which share the handle.
     */
    private RecordStore brokerStore;   // 券商账户存储
    private RecordStore versionStore;  // 版本元数据存储

    // 内存中的股票记录缓存
    private Vector stockRecords;

    /**
     * From here through barGap, the fields are display settings with constructor defaults (20, 2,
     * 20, 0, 1, 1) that a stored config or broker record overwrites.
     */
    private int pageSize;
    private int lineWidth;
    private int maxRows;
    private int zoomLevel;
    private int barWidth;
    private int barGap;
    /**
     * First string of the config record; it is separate from the "2" kept in the LTHJ_DB_Version
     * store.
     */
    private String dbVersion;
    private int versionNumber;

    /**
     * First string of each broker record, so findRecordId and loadBrokerList treat it as the
     * record key.
     */
    public String accountId;
    public String brokerCode;
    public String userName;
    public String phone;
    public int tradeMode;
    public Vector historyList;
    public int pageIndex;
    public String nickname;
    /**
     * Ordered strings; saveConfig writes their count and then each one, and loadData clears the
     * vector before refilling it so entries are not duplicated.
     */
    public Vector favorites;
    public String email;
    public String address;
    public int accountTypeIndex;

    public String token;
    public int maxHoldings;
    public int maxOrders;
    public boolean autoRefresh;
    public boolean soundOn;
    public int lastOpenX;
    public int lastOpenY;

    public byte level;
    public int feeRate;
    public int taxRate;
    /**
     * The constructor assigns 0 and later 1, so a fresh instance ends with 1 until a stored record
     * replaces it.
     */
    public int minLot;

    /**
     * Built in the constructor as four elements: Integer -1, a text string, that string's pixel
     * width in the small system font, and Integer 80.
     */
    private Vector welcomeItems;
    private boolean autoSave;

    public String deviceId;

    /**
     * Created by loadData with initSession(true); loadBrokerInfo calls initSession(true) on it
     * again after switching accounts.
     */
    public ExchMediator primaryTimer;
    /**
     * The second and third sessions are created with initSession(false).
     */
    public ExchMediator secondaryTimer;
    public ExchMediator tertiaryTimer;
    /** the trading session (primaryTimer), as the order form names it */
    public ExchMediator exchange;

    /**
     * True when loadData cannot open the config or stock store, which sends it down the
     * create-and-save-defaults path.
     */
    private boolean needInit;
    public boolean showChart;
    public boolean showTips;
    public boolean showAlerts;

    public String headline;
    public String tagOne;
    public String tagTwo;
    public String tagThree;
    public String tagFour;
    public byte mode;
    public boolean dirty;

    /**
     * Assigned only through setSelectedCode in this class.
     */
    public String sessionId;
    /**
     * The login fields and filterValue are copied into a Packet by fillOrderItem.
     */
    public String loginAccount;
    public byte loginAuthType;
    public String loginPassword;
    public String filterValue;
    /**
     * Pair index into typeNames that fillDefaultOption passes to fillOrderItem.
     */
    public int selectedIndex;
    public int functionCount;
    /**
     * Flat list of pairs: element 2i holds a Byte type value and element 2i+1 holds its String
     * text, so n pairs take 2n elements.
     */
    public Vector typeNames;
    public String currentAccountType;
    public String tradeAccount;
    public Vector functionConfig;
    public String functionCode;
    public Vector functionList;

    // 配置中收藏列表的条目数
    private int recordCount;

    protected StockDatabase() {
        // ---- 指数列表 ----
        String[][] indexTable = {
            {"1",  "上证指数",   "-1", "000001", "16"},
            {"2",  "深证成指",   "-1", "399001", "32"},
            {"3",  "沪深300指数", "-1", "399300", "32"},
            {"4",  "上证180指数", "-1", "000010", "16"},
            {"5",  "深证100指数", "-1", "399004", "32"},
            {"6",  "上证A股指数", "-1", "000002", "16"},
            {"7",  "上证B股指数", "-1", "000003", "16"},
            {"8",  "深证A股指数", "-1", "399002", "32"},
            {"9",  "深证B股指数", "-1", "399003", "32"},
            {"10", "制造",       "14", "399130", "32"},
            {"11", "纺织",       "14", "399132", "32"},
            {"12", "券商",       "14", "399190", "32"},
            {"13", "中小板指",   "14", "399329", "32"},
            {"14", "板块指数",   "-1", "",      ""}
        };

        // ---- 市场分类 ----
        String[][] sectorTable = {
            {"17",  "上证A股",  "-1"},
            {"18",  "上证B股",  "-1"},
            {"33",  "深证A股",  "-1"},
            {"34",  "深证B股",  "-1"}
        };

        // ---- 排名方式 ----
        String[][] sortTypeTable = {
            {"1", "价格涨幅"},
            {"2", "价格跌幅"},
            {"3", "价格振幅"},
            {"4", "换手率"},
            {"5", "总成交量"},
            {"6", "总成交额"},
            {"0", "流通市值"}
        };

        // ---- K 线周期 ----
        String[][] periodTable = {
            {"0", "一分钟"},
            {"1", "五分钟"},
            {"2", "十五分钟"},
            {"3", "三十分钟"},
            {"4", "六十分钟"},
            {"5", "日线"},
            {"6", "周线"},
            {"7", "月线"}
        };

        // ---- 板块分类 ----
        String[][] categoryTable = {
            {"1", "热门概念", "-1"},
            {"2", "优势行业", "-1"},
            {"12", "稳健指数", "-1"},
            {"3", "活跃地区", "-1"},
            {"4", "投资组合", "-1"},
            {"5", "智能选股", "-1"}
        };

        // ---- 技术指标定义 ----
        String[][] indicatorTable = {
            {"10", "MACD", "指数平滑异同平均线", "1", "3"},
            {"11", "KDJ", "随机指标", "1", "3"},
            {"12", "RSI", "相对强弱指标", "1", "3"},
            {"13", "WR", "威廉指标", "1", "2"}
        };

        // ---- 各指标的参数定义 ----
        String[][] indicatorParamTable = {
            {"10", "SHORT", "12", "5", "40"},
            {"10", "LONG", "26", "10", "100"},
            {"10", "M", "9", "2", "40"},
            {"11", "N", "9", "1", "100"},
            {"11", "M1", "3", "2", "40"},
            {"11", "M2", "3", "2", "40"},
            {"12", "N1", "6", "2", "100"},
            {"12", "N2", "12", "2", "100"},
            {"12", "N3", "24", "2", "100"},
            {"13", "N", "10", "2", "100"},
            {"13", "N1", "6", "2", "100"}
        };

        this.flag = 0;
        // getMarketType scans these pairs in order and the first matching prefix wins, so a longer
        // prefix must come before a shorter one that overlaps it: "110123" hits {"1","110"} before
        // {"0","11"}, while "118000" has no three-digit match and falls to {"0","11"}.
        this.marketCodeTable = new String[][]{
            {"1","009"}, {"1","010"}, {"1","090"}, {"1","091"}, {"1","099"},
            {"0","100"}, {"1","104"}, {"1","105"}, {"1","106"}, {"1","107"},
            {"1","110"}, {"0","112"}, {"1","113"}, {"1","120"}, {"1","121"},
            {"1","122"}, {"1","124"}, {"1","125"}, {"1","126"}, {"0","129"},
            {"1","130"}, {"1","181"}, {"1","190"}, {"1","191"}, {"1","201"},
            {"1","202"}, {"1","203"}, {"1","204"}, {"1","310"}, {"1","500"},
            {"1","510"}, {"1","511"}, {"1","519"}, {"1","521"}, {"1","522"},
            {"1","523"}, {"1","524"}, {"1","580"}, {"1","582"}, {"1","700"},
            {"1","702"}, {"1","704"}, {"1","705"}, {"1","706"}, {"1","75"},
            {"1","760"}, {"1","762"}, {"1","764"}, {"1","780"}, {"1","781"},
            {"1","783"}, {"1","788"}, {"1","790"}, {"1","791"}, {"1","793"},
            {"1","794"}, {"1","799"}, {"3","900"}, {"1","938"}, {"1","939"},
            {"0","150"}, {"0","159"}, {"0","00"},  {"0","03"},  {"0","07"},
            {"0","08"},  {"0","09"},  {"0","10"},  {"0","11"},  {"0","12"},
            {"0","13"},  {"0","16"},  {"0","17"},  {"0","18"},  {"2","20"},
            {"2","27"},  {"2","28"},  {"0","30"},  {"0","36"},  {"0","37"},
            {"0","38"},  {"1","60"},  {"1","73"},  {"1","74"}
        };
        this.configStore = null;
        this.stockStore = null;
        this.brokerStore = null;
        this.versionStore = null;
        // Defaults that remain in effect on first run, because the init path in loadData saves
        // them as the initial config record.
        this.pageSize = 20;
        this.lineWidth = 2;
        this.maxRows = 20;
        this.zoomLevel = 0;
        this.barWidth = 1;
        this.barGap = 1;
        this.dbVersion = "0";
        this.tradeMode = 0;
        this.pageIndex = 0;
        this.favorites = new Vector();
        this.maxHoldings = 0;
        this.maxOrders = 0;
        this.lastOpenX = 0;
        this.lastOpenY = 0;
        this.feeRate = 0;
        this.taxRate = 1;
        this.minLot = 0;
        this.welcomeItems = null;
        this.autoSave = true;
        this.deviceId = "";
        this.pendingList = new Vector();
        new Vector();
        this.needInit = false;
        this.showChart = false;
        this.showTips = true;
        this.showAlerts = false;
        this.headline = "";
        this.tagOne = "";
        this.tagTwo = "";
        this.tagThree = "";
        this.dirty = false;
        this.recordCount = 0;
        this.stockRecords = new Vector();
        this.versionNumber = 0;
        this.accountId = "";
        this.brokerCode = "";
        this.userName = "";
        this.phone = "";
        this.address = "";
        this.token = "";
        // This second assignment overrides the 0 set above.
        this.minLot = 1;
        this.nickname = "";
        this.email = "";
        this.tagFour = "";
        this.autoRefresh = false;
        this.soundOn = false;
        this.welcomeItems = new Vector();
        // The first element, Integer -1, is fixed; the text and its measured width follow.
        this.welcomeItems.addElement(new Integer(-1));
        this.welcomeItems.addElement("\u6b22\u8fce\u4f7f\u7528\u638c\u4e0a\u80a1\u5e02\u94bb\u77f3\u7248");
        // 计算欢迎语的显示宽度
        Font font = Font.getFont(0, 0, 8);
        this.welcomeItems.addElement(new Integer(
            font.stringWidth("\u6b22\u8fce\u4f7f\u7528\u638c\u4e0a\u80a1\u5e02\u94bb\u77f3\u7248")));
        Integer widthLimit = new Integer(80);
        // A fixed limit of 80, stored as the fourth element.
        this.welcomeItems.addElement(widthLimit);
        this.deviceId = "000000000000000";
    }

    // 单例获取
    public static StockDatabase getInstance() {
        // Lazily created on the first call. The constructor only sets defaults, so store handles
        // and sessions stay null until loadData runs.
        if (instance == null) {
            instance = new StockDatabase();
        }
        return instance;
    }

    /**
     * 从RMS加载持久化数据，校验版本、读取账户/配置/股票记录。
     */
    public final void loadData() {
        // 尝试打开版本元数据库，若不存在则创建并写入初始版本
        try {
            // Cleared on every call so that a previous run's first-init result cannot carry over.
            this.needInit = false;
            try {
                // Opening with create=false works as an existence test: it throws when the store
                // is missing, and the handle is closed at once because nothing is read here.
                this.versionStore = RecordStore.openRecordStore("LTHJ_DB_Version", false);
                this.versionStore.closeRecordStore();
            } catch (Exception e) {
                // On a missing version store, writeVersion("-1") creates it with a single "-1"
                // record, and the check below then sees a version other than "2".
                this.writeVersion("-1");
            }

            // 版本升级：删除旧版RMS以触发后续重建
            String ver = this.readVersion();
            if (!"2".equals(ver)) {
                String[] rmsNames = RecordStore.listRecordStores();
                for (int idx = 0; idx < rmsNames.length; ++idx) {
                    // Only stores named with the "LTHJ" prefix are deleted, including the config,
                    // stock and broker stores, while the version store itself is kept.
                    if (!rmsNames[idx].startsWith("LTHJ") ||
                        rmsNames[idx].equals("LTHJ_DB_Version")) {
                        continue;
                    }
                    // 删除失败时关闭已打开的存储后重试
                    while (true) {
                        try {
                            RecordStore.deleteRecordStore(rmsNames[idx]);
                            break;
                        } catch (Exception e) {
                            if (this.configStore != null) {
                                this.configStore.closeRecordStore();
                            }
                            if (this.stockStore != null) {
                                this.stockStore.closeRecordStore();
                            }
                            if (this.brokerStore != null) {
                                this.brokerStore.closeRecordStore();
                            }
                        }
                    }
                }
                // Recorded only after the wipe, so an interrupted run finds a version other than
                // "2" and wipes again.
                this.writeVersion("2");
            }

            // 打开配置库与股票库，若失败则触发首次初始化
            try {
                // If the config store opens but the stock store is missing, needInit is still set
                // and both stores are reopened with create=true below.
                this.configStore = RecordStore.openRecordStore("LTHJ_NEWV_Config", false);
                this.stockStore = RecordStore.openRecordStore("LTHJ_NEWV_Stock", false);
            } catch (RecordStoreNotFoundException e) {
                this.needInit = true;
            }

            if (!this.needInit) {
                // 读取配置库中的账户与系统设置
                RecordEnumeration cfgEnum = this.configStore.enumerateRecords(null, null, false);
                byte[] cfgData;
                DataInputStream cfgIn;
                if (cfgEnum.hasNextElement()) {
                    cfgData = cfgEnum.nextRecord();
                    cfgIn = new DataInputStream(new ByteArrayInputStream(cfgData, 0, cfgData.length));
                    // 顺序读取各字段（与 saveConfig 序列化顺序一致）
                    this.dbVersion = cfgIn.readUTF();
                    this.versionNumber = cfgIn.readInt();
                    this.accountId = cfgIn.readUTF();
                    this.brokerCode = cfgIn.readUTF();
                    this.userName = cfgIn.readUTF();
                    this.phone = cfgIn.readUTF();
                    this.nickname = cfgIn.readUTF();
                    this.email = cfgIn.readUTF();
                    this.address = cfgIn.readUTF();
                    this.token = cfgIn.readUTF();
                    this.maxHoldings = cfgIn.readInt();
                    this.maxOrders = cfgIn.readInt();
                    this.lastOpenX = cfgIn.readInt();
                    this.lastOpenY = cfgIn.readInt();
                    this.level = cfgIn.readByte();
                    this.feeRate = cfgIn.readInt();
                    this.taxRate = cfgIn.readInt();
                    this.minLot = cfgIn.readInt();
                    this.deviceId = cfgIn.readUTF();
                    this.pageSize = cfgIn.readInt();
                    this.lineWidth = cfgIn.readInt();
                    this.zoomLevel = cfgIn.readInt();
                    this.autoSave = cfgIn.readBoolean();
                    this.maxRows = cfgIn.readInt();
                    this.useCache = cfgIn.readBoolean();
                    this.zoomLevel = cfgIn.readInt();
                    this.barWidth = cfgIn.readInt();
                    this.barGap = cfgIn.readInt();
                    this.extraInfo = cfgIn.readUTF();
                    this.pageIndex = cfgIn.readInt();
                    this.tradeMode = cfgIn.readInt();
                    this.autoRefresh = cfgIn.readBoolean();
                    this.soundOn = cfgIn.readBoolean();
                    this.showChart = cfgIn.readBoolean();
                    this.showTips = cfgIn.readBoolean();
                    this.showAlerts = cfgIn.readBoolean();
                    this.tagOne = cfgIn.readUTF();
                    this.tagTwo = cfgIn.readUTF();
                    this.tagThree = cfgIn.readUTF();
                    this.tagFour = cfgIn.readUTF();
                    // A count followed by that many UTF strings; for example, a count of 2 inserts
                    // the next two strings at positions 0 and 1.
                    this.recordCount = cfgIn.readInt();
                    if (this.favorites != null) {
                        this.favorites.removeAllElements();
                    }
                    for (int fIdx = 0; fIdx < this.recordCount; ++fIdx) {
                        this.favorites.insertElementAt(cfgIn.readUTF(), fIdx);
                    }
                    // If the trailing string is missing, readUTF throws an IOException, which is
                    // swallowed and leaves savedBrokerId at its current value.
                    if (cfgIn.available() != -1) {
                        try {
                            this.savedBrokerId = cfgIn.readUTF();
                        } catch (IOException e) { }
                    }
                }
                // 读取股票记录库
                RecordEnumeration stockEnum = this.stockStore.enumerateRecords(null, null, false);
                // Each stock record holds a type byte, a side byte, a UTF code, an int char count,
                // and then that many chars for the name.
                while (stockEnum.hasNextElement()) {
                    Order order = new Order();
                    int rid = stockEnum.nextRecordId();
                    byte[] rawData = this.stockStore.getRecord(rid);
                    DataInputStream stockIn = new DataInputStream(
                        new ByteArrayInputStream(rawData, 0, rawData.length));
                    order.type = stockIn.readByte();
                    order.side = stockIn.readByte();
                    order.code = stockIn.readUTF();
                    int nameLen = stockIn.readInt();
                    char[] nameChars = new char[nameLen];
                    for (int c = 0; c < nameLen; ++c) {
                        nameChars[c] = stockIn.readChar();
                    }
                    order.name = new String(nameChars);
                    // quantity is set to the RMS record id, and saveStockRecords uses it to tell
                    // stored entries from new ones, where -1 means not yet stored.
                    order.quantity = rid;
                    order.selected = true;
                    // Inserting at index 0 puts the entries in reverse of enumeration order.
                    this.stockRecords.insertElementAt(order, 0);
                }
            } else {
                // 首次初始化：创建配置库与股票库并写入默认配置
                this.configStore = RecordStore.openRecordStore("LTHJ_NEWV_Config", true);
                this.stockStore = RecordStore.openRecordStore("LTHJ_NEWV_Stock", true);
                this.autoSave = true;
                this.useCache = false;
                this.saveConfig();
            }

            // 创建三个连接对象，仅第一个以 true 初始化
            this.primaryTimer = new ExchMediator();
            // Only the primary session is started with true; exchange is an alias for the same
            // object.
            this.primaryTimer.initSession(true);
            this.exchange = this.primaryTimer;
            this.secondaryTimer = new ExchMediator();
            this.secondaryTimer.initSession(false);
            this.tertiaryTimer = new ExchMediator();
            this.tertiaryTimer.initSession(false);
        } catch (Throwable e) {
            // rethrowUnchecked passes checked RMS and IO exceptions through without declaring
            // them.
            throw rethrowUnchecked(e);
        }
    }

    /** 读取 DB 版本号（用于升级感知） */
    private String readVersion() {
        try {
            this.versionStore = RecordStore.openRecordStore("LTHJ_DB_Version", false);
            RecordEnumeration vEnum = this.versionStore.enumerateRecords(null, null, false);
            String ver = "";
            // Keeps the value of the last record enumerated, and returns "" for an empty store.
            while (vEnum.hasNextElement()) {
                int vid = vEnum.nextRecordId();
                byte[] vData = this.versionStore.getRecord(vid);
                DataInputStream vin = new DataInputStream(
                    new ByteArrayInputStream(vData, 0, vData.length));
                ver = vin.readUTF();
            }
            this.versionStore.closeRecordStore();
            return ver;
        } catch (Exception e) {
            // Any failure is printed and null is returned, and the close is attempted separately
            // so that its own error is only printed.
            e.printStackTrace();
            try { this.versionStore.closeRecordStore(); } catch (Exception e2) { e2.printStackTrace(); }
            return null;
        }
    }

    /** 写入 DB 版本号（记录多于一条时删库重建） */
    private void writeVersion(String version) {
        try {
            // "-1" means create the store and add a first record; any other value requires the
            // store to exist and overwrites its single record.
            if (version.equals("-1")) {
                this.versionStore = RecordStore.openRecordStore("LTHJ_DB_Version", true);
            } else {
                this.versionStore = RecordStore.openRecordStore("LTHJ_DB_Version", false);
            }
            try {
                ByteArrayOutputStream vBaos = new ByteArrayOutputStream();
                DataOutputStream vDos = new DataOutputStream(vBaos);
                vDos.writeUTF(version);
                byte[] vData = vBaos.toByteArray();
                RecordEnumeration vEnum = this.versionStore.enumerateRecords(null, null, false);
                // With more than one record, the store is deleted and rebuilt holding "-1", so the
                // requested value is dropped: writeVersion("2") on a two-record store leaves "-1".
                if (this.versionStore.getNumRecords() > 1) {
                    this.versionStore.closeRecordStore();
                    RecordStore.deleteRecordStore("LTHJ_DB_Version");
                    this.writeVersion("-1");
                    return;
                }
                if (version.equals("-1")) {
                    this.versionStore.addRecord(vData, 0, vData.length);
                } else {
                    // Takes the first record id from the enumeration; on an empty store this
                    // throws, and the inner catch only prints the error.
                    int vrid = vEnum.nextRecordId();
                    this.versionStore.setRecord(vrid, vData, 0, vData.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the inner catch as well, so the handle is closed on the non-recursive
            // paths.
            this.versionStore.closeRecordStore();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * 将内存中的股票记录写入 RecordStore（先保存配置，再同步股票列表）。
     */
    public final void saveStockRecords() {
        try {
            try {
                // saveConfig writes the config record and leaves both config and stock stores open
                // for the loop below.
                this.saveConfig();
                try {
                    this.stockStore.enumerateRecords(null, null, false);
                    for (int idx = 0; idx < this.stockRecords.size(); ++idx) {
                        Order order = (Order) this.stockRecords.elementAt(idx);
                        // An entry that is selected and has id -1 is added, and its new record id
                        // goes into quantity; an entry that is deselected and has an id is deleted
                        // and reset to -1. Selected entries that already have an id are left as
                        // stored.
                        if (order.selected && order.quantity == -1) {
                            // 新增、待写入
                            ByteArrayOutputStream sBaos = new ByteArrayOutputStream();
                            DataOutputStream sDos = new DataOutputStream(sBaos);
                            sDos.writeByte(order.type);
                            sDos.writeByte(order.side);
                            sDos.writeUTF(order.code);
                            char[] nameChars = order.name.toCharArray();
                            sDos.writeInt(nameChars.length);
                            for (int c = 0; c < nameChars.length; ++c) {
                                sDos.writeChar(nameChars[c]);
                            }
                            byte[] sData = sBaos.toByteArray();
                            if (order.quantity == -1) {
                                order.quantity = this.stockStore.addRecord(sData, 0, sData.length);
                            } else {
                                this.stockStore.setRecord(order.quantity, sData, 0, sData.length);
                            }
                        } else if (!order.selected && order.quantity != -1) {
                            // 已取消、待删除
                            this.stockStore.deleteRecord(order.quantity);
                            order.quantity = -1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            } finally {
                // Both handles are closed even when a write fails, and the failure still reaches
                // the caller through the rethrow below.
                if (this.configStore != null) {
                    this.configStore.closeRecordStore();
                }
                if (this.stockStore != null) {
                    this.stockStore.closeRecordStore();
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /** 根据股票代码前缀判断所属市场类型（返回映射表中类型字符的字节值，无匹配时为 0） */
    public final byte getMarketType(String code) {
        // Returns the byte value of the type character, so a "1" entry yields 49 and "0" yields
        // 48, not 1 or 0; an unmatched code yields 0.
        byte market = 0;
        for (int idx = 0; idx < this.marketCodeTable.length; ++idx) {
            if (code.startsWith(this.marketCodeTable[idx][1])) {
                market = this.marketCodeTable[idx][0].getBytes()[0];
                break;
            }
        }
        return market;
    }

    /**
     * 将账户信息与系统配置写入 RecordStore（覆盖写入）。
     */
    public final void saveConfig() {
        try {
            // Both stores are opened with create=true and are not closed here; saveStockRecords
            // closes them, and the init path in loadData leaves them open.
            this.configStore = RecordStore.openRecordStore("LTHJ_NEWV_Config", true);
            this.stockStore = RecordStore.openRecordStore("LTHJ_NEWV_Stock", true);
            try {
                ByteArrayOutputStream cBaos = new ByteArrayOutputStream();
                DataOutputStream cDos = new DataOutputStream(cBaos);
                // The field order must stay identical to the reads in loadData, because the record
                // carries no field tags.
                cDos.writeUTF(this.dbVersion);
                cDos.writeInt(this.versionNumber);
                cDos.writeUTF(this.accountId);
                cDos.writeUTF(this.brokerCode);
                cDos.writeUTF(this.userName);
                cDos.writeUTF(this.phone);
                cDos.writeUTF(this.nickname);
                cDos.writeUTF(this.email);
                cDos.writeUTF(this.address);
                cDos.writeUTF(this.token);
                cDos.writeInt(this.maxHoldings);
                cDos.writeInt(this.maxOrders);
                cDos.writeInt(this.lastOpenX);
                cDos.writeInt(this.lastOpenY);
                cDos.writeByte(this.level);
                cDos.writeInt(this.feeRate);
                cDos.writeInt(this.taxRate);
                cDos.writeInt(this.minLot);
                cDos.writeUTF(this.deviceId);
                cDos.writeInt(this.pageSize);
                cDos.writeInt(this.lineWidth);
                cDos.writeInt(this.zoomLevel);
                cDos.writeBoolean(this.autoSave);
                cDos.writeInt(this.maxRows);
                cDos.writeBoolean(this.useCache);
                cDos.writeInt(this.zoomLevel);
                cDos.writeInt(this.barWidth);
                cDos.writeInt(this.barGap);
                cDos.writeUTF(this.extraInfo);
                cDos.writeInt(this.pageIndex);
                cDos.writeInt(this.tradeMode);
                cDos.writeBoolean(this.autoRefresh);
                cDos.writeBoolean(this.soundOn);
                cDos.writeBoolean(this.showChart);
                cDos.writeBoolean(this.showTips);
                cDos.writeBoolean(this.showAlerts);
                cDos.writeUTF(this.tagOne);
                cDos.writeUTF(this.tagTwo);
                cDos.writeUTF(this.tagThree);
                cDos.writeUTF(this.tagFour);
                // The count is taken from favorites.size(), so recordCount does not need to be
                // current when saving.
                cDos.writeInt(this.favorites.size());
                for (int fIdx = 0; fIdx < this.favorites.size(); ++fIdx) {
                    cDos.writeUTF((String) this.favorites.elementAt(fIdx));
                }
                // Written last, which is why loadData reads it after the favourites and tolerates
                // its absence.
                cDos.writeUTF(this.savedBrokerId);
                byte[] cData = cBaos.toByteArray();
                RecordEnumeration cEnum = this.configStore.enumerateRecords(null, null, false);
                // Keeps exactly one record: it is added when the store is empty and otherwise the
                // first record is overwritten in place.
                if (!cEnum.hasNextElement()) {
                    this.configStore.addRecord(cData, 0, cData.length);
                } else {
                    int cid = cEnum.nextRecordId();
                    this.configStore.setRecord(cid, cData, 0, cData.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /** 用当前字段及指定类型项填充请求包 */
    public final void fillOrderItem(Packet packet, int sortIdx) {
        packet.strA = this.loginAccount;
        packet.flagA = this.loginAuthType;
        packet.strB = this.loginPassword;
        packet.strC = this.filterValue;
        if (this.typeNames != null && this.typeNames.size() > 0) {
            // sortIdx is a pair index, so sortIdx 2 reads the Byte at element 4 and the String at
            // element 5; the type fields are left unchanged when typeNames is null or empty.
            packet.flagB = (Byte) this.typeNames.elementAt(sortIdx << 1);
            packet.strD = ((String) this.typeNames.elementAt((sortIdx << 1) + 1)).toString();
        }
    }

    /** 使用当前选中的类型项填充请求包 */
    public final void fillDefaultOption(Packet packet) {
        this.fillOrderItem(packet, this.selectedIndex);
    }

    /** 按名称查找类型项（返回 [typeValue, typeText] 二元组） */
    public final Vector findItemByName(String name) {
        if (this.typeNames != null && this.typeNames.size() > 0) {
            // Scans pairs by their text; the first match is returned as a new two-element vector
            // with value then text, and no match or an empty list gives null.
            int total = this.typeNames.size() / 2;
            for (int i = 0; i < total; ++i) {
                if (((String) this.typeNames.elementAt((i << 1) + 1)).equals(name)) {
                    Vector result = new Vector();
                    result.addElement(this.typeNames.elementAt(i << 1));
                    result.addElement(this.typeNames.elementAt((i << 1) + 1));
                    return result;
                }
            }
            return null;
        }
        return null;
    }

    /** 根据 typeValue 查找类型项索引 */
    public final int indexOfType(byte target) {
        if (this.typeNames == null) {
            return -1;
        }
        // Returns the pair index rather than the element index: a match at element 6 returns 3.
        int total = this.typeNames.size() / 2;
        for (int i = 0; i < total; ++i) {
            if (((Byte) this.typeNames.elementAt(i << 1)).byteValue() == target) {
                return i;
            }
        }
        return -1;
    }

    /** 设置当前选中代码 */
    public final void setSelectedCode(String code) {
        this.sessionId = code;
    }

    /**
     * 将当前账户信息保存到"已登录账户列表"中。
     * 已存在则覆盖，超出上限时删除最旧的记录。
     */
    public final void saveBrokerInfo(String accountKey) {
        try {
            this.brokerStore = RecordStore.openRecordStore("LTHJ_BROKER_INFO", true);
            // This layout starts with accountId (the lookup key) and nickname, which
            // loadBrokerList reads, and omits dbVersion, versionNumber, favourites and
            // savedBrokerId; loadBrokerInfo must read it in the same order.
            ByteArrayOutputStream bBaos = new ByteArrayOutputStream();
            DataOutputStream bDos = new DataOutputStream(bBaos);
            bDos.writeUTF(this.accountId);
            bDos.writeUTF(this.nickname);
            bDos.writeUTF(this.email);
            bDos.writeUTF(this.brokerCode);
            bDos.writeUTF(this.userName);
            bDos.writeUTF(this.phone);
            bDos.writeUTF(this.address);
            bDos.writeUTF(this.token);
            bDos.writeInt(this.maxHoldings);
            bDos.writeInt(this.maxOrders);
            bDos.writeInt(this.lastOpenX);
            bDos.writeInt(this.lastOpenY);
            bDos.writeByte(this.level);
            bDos.writeInt(this.feeRate);
            bDos.writeInt(this.taxRate);
            bDos.writeInt(this.minLot);
            bDos.writeUTF(this.deviceId);
            bDos.writeInt(this.pageSize);
            bDos.writeInt(this.lineWidth);
            bDos.writeInt(this.zoomLevel);
            bDos.writeBoolean(this.autoSave);
            bDos.writeInt(this.maxRows);
            bDos.writeBoolean(this.useCache);
            bDos.writeInt(this.zoomLevel);
            bDos.writeInt(this.barWidth);
            bDos.writeInt(this.barGap);
            bDos.writeUTF(this.extraInfo);
            bDos.writeInt(this.pageIndex);
            bDos.writeInt(this.tradeMode);
            bDos.writeBoolean(this.autoRefresh);
            bDos.writeBoolean(this.soundOn);
            bDos.writeBoolean(this.showChart);
            bDos.writeBoolean(this.showTips);
            bDos.writeBoolean(this.showAlerts);
            bDos.writeUTF(this.tagOne);
            bDos.writeUTF(this.tagTwo);
            bDos.writeUTF(this.tagThree);
            bDos.writeUTF(this.tagFour);
            byte[] bData = bBaos.toByteArray();
            // 删除同一账号的已有记录
            int duplicateId;
            // findRecordId scans from the start on each call, so the loop removes every record
            // whose trimmed key matches accountKey, not only the first one.
            while ((duplicateId = findRecordId(this.brokerStore, accountKey)) != -1) {
                this.brokerStore.deleteRecord(duplicateId);
            }
            // Trimming before the add keeps at most four old records, so the store holds at most
            // five once this save completes. trimBrokerRecords also reopens this.brokerStore,
            // which the next line uses.
            this.trimBrokerRecords(this.brokerStore);
            this.brokerStore.addRecord(bData, 0, bData.length);
            this.brokerStore.closeRecordStore();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /** 超出名额时删除最旧的账户记录 */
    private void trimBrokerRecords(RecordStore rs) {
        try {
            // loadBrokerList returns records sorted by ascending record id; RMS hands out
            // increasing ids, so the earliest additions come first.
            Vector brokers = this.loadBrokerList();
            // loadBrokerList closed the store: open it again for the deletes here and the caller's write
            rs = this.brokerStore = RecordStore.openRecordStore("LTHJ_BROKER_INFO", true);
            int total = brokers.size();
            // With 6 records, total - 4 = 2, so indices 0 and 1 (the two lowest ids) are deleted
            // and four remain.
            if (total > 4) {
                for (int i = 0; i < total && i < total - 4; ++i) {
                    rs.deleteRecord(((BrokerRecord) brokers.elementAt(i)).recordId);
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /** 删除券商持久化存储库 */
    public final void deleteBrokerStore() {
        try {
            // Opening with create=true first means the delete below does not fail on a missing
            // store, and the close is required because RMS will not delete an open store.
            this.brokerStore = RecordStore.openRecordStore("LTHJ_BROKER_INFO", true);
            this.brokerStore.closeRecordStore();
            RecordStore.deleteRecordStore("LTHJ_BROKER_INFO");
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /** 在 RecordStore 中定位指定记录的 ID（静态） */
    private static int findRecordId(RecordStore rs, String key) {
        try {
            RecordEnumeration rEnum = rs.enumerateRecords(null, null, false);
            while (rEnum.hasNextElement()) {
                int rid = rEnum.nextRecordId();
                byte[] data = rs.getRecord(rid);
                DataInputStream din = new DataInputStream(
                    new ByteArrayInputStream(data, 0, data.length));
                // Only the first UTF string of each record is compared, and both sides are
                // trimmed, so "A1 " matches "A1".
                String storedKey = din.readUTF();
                if (key.trim().equals(storedKey.trim())) {
                    return rid;
                }
            }
            // -1 signals that no record matched; the caller's store is left open.
            return -1;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /** 加载全部已保存的券商账户列表（按 recordId 排序） */
    public final Vector loadBrokerList() {
        try {
            Vector brokers = new Vector();
            // create=true means an empty list is returned rather than an exception when the store
            // does not exist.
            this.brokerStore = RecordStore.openRecordStore("LTHJ_BROKER_INFO", true);
            RecordEnumeration bEnum = this.brokerStore.enumerateRecords(null, null, false);
            while (bEnum.hasNextElement()) {
                BrokerRecord br = new BrokerRecord();
                int rid = bEnum.nextRecordId();
                byte[] data = this.brokerStore.getRecord(rid);
                DataInputStream bin = new DataInputStream(
                    new ByteArrayInputStream(data, 0, data.length));
                // Only the first two strings are read; the rest of the record is skipped because
                // each record is decoded from its own byte array.
                br.accountId = bin.readUTF().trim();
                br.nickname = bin.readUTF().trim();
                br.recordId = rid;
                new StringBuffer().append("recordID: ").append(rid)
                    .append("  ExchMoneyBillno").append(br.accountId).toString();
                brokers.addElement(br);
            }
            // The store is closed before the result is returned, so callers that write afterwards
            // must reopen it, as trimBrokerRecords does.
            this.brokerStore.closeRecordStore();
            return sortByRecordId(brokers);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /** 按 recordId 升序排序账户列表（选择排序） */
    private static Vector sortByRecordId(Vector brokers) {
        // Sorts in place by ascending recordId with a selection sort and returns the same vector:
        // ids [7,3,5] become [3,5,7]. Lists of zero or one element are returned unchanged.
        for (int i = 0; i < brokers.size() - 1; ++i) {
            int min = i;
            for (int j = i; j < brokers.size(); ++j) {
                if (((BrokerRecord) brokers.elementAt(j)).recordId <
                    ((BrokerRecord) brokers.elementAt(min)).recordId) {
                    min = j;
                }
            }
            if (min != i) {
                BrokerRecord tmp = (BrokerRecord) brokers.elementAt(min);
                brokers.setElementAt(brokers.elementAt(i), min);
                brokers.setElementAt(tmp, i);
            }
        }
        return brokers;
    }

    /** 根据账号加载对应账户的配置信息 */
    public final void loadBrokerInfo(String accountKey) {
        try {
            this.brokerStore = RecordStore.openRecordStore("LTHJ_BROKER_INFO", true);
            // The lookup uses the same trimmed first-string match as the duplicate removal in
            // saveBrokerInfo.
            int rid = findRecordId(this.brokerStore, accountKey);
            if (rid != -1) {
                byte[] data = this.brokerStore.getRecord(rid);
                DataInputStream din = new DataInputStream(
                    new ByteArrayInputStream(data, 0, data.length));
                // 按 saveBrokerInfo 写入顺序读取
                this.accountId = din.readUTF();
                this.nickname = din.readUTF();
                this.email = din.readUTF();
                this.brokerCode = din.readUTF();
                this.userName = din.readUTF();
                this.phone = din.readUTF();
                this.address = din.readUTF();
                this.token = din.readUTF();
                this.maxHoldings = din.readInt();
                this.maxOrders = din.readInt();
                this.lastOpenX = din.readInt();
                this.lastOpenY = din.readInt();
                this.level = din.readByte();
                this.feeRate = din.readInt();
                this.taxRate = din.readInt();
                this.minLot = din.readInt();
                this.deviceId = din.readUTF();
                this.pageSize = din.readInt();
                this.lineWidth = din.readInt();
                this.zoomLevel = din.readInt();
                this.autoSave = din.readBoolean();
                this.maxRows = din.readInt();
                this.useCache = din.readBoolean();
                this.zoomLevel = din.readInt();
                this.barWidth = din.readInt();
                this.barGap = din.readInt();
                this.extraInfo = din.readUTF();
                this.pageIndex = din.readInt();
                this.tradeMode = din.readInt();
                this.autoRefresh = din.readBoolean();
                this.soundOn = din.readBoolean();
                this.showChart = din.readBoolean();
                this.showTips = din.readBoolean();
                this.showAlerts = din.readBoolean();
                this.tagOne = din.readUTF();
                this.tagTwo = din.readUTF();
                this.tagThree = din.readUTF();
                this.tagFour = din.readUTF();
            } else {
                // With no matching record, every field keeps its current value and only a console
                // message is printed.
                System.out.println(
                    new StringBuffer().append("\u6ca1\u6709\u5173\u4e8e\u5e10\u53f7").append(accountKey)
                    .append("\u7684\u6570\u636e\u5b58\u5728").toString());
            }
            this.brokerStore.closeRecordStore();
            // The primary session is restarted through the singleton whether or not a record was
            // found.
            getInstance().primaryTimer.initSession(true);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // 不声明受检异常地将异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
