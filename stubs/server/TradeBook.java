/*
 * Stand-in for the broker's back office behind the trade gateway: sign-in users, brokers and
 * their branches, accounts with passwords, shareholder accounts, cash, banks, holdings, orders,
 * deals, bank transfers and login history. Read once from stubs/data/trade; orders, cancels,
 * transfers and logins change the state in memory for the run. Quotes are the market data's
 * (MarketData): the last day bar and the order book.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TradeBook {

    /** A request the gateway turns down, with the message the phone shows. */
    static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    static final class Broker {
        String mid, name, hotline, types, certText, fundText, signText;
        int login, branches, yzzz, his, cert;
    }

    static final class Account {
        String mid, no, password, auth, comm, branch, fundPassword;
        long balance, frozen;
        final List<String[]> shareholders = new ArrayList<String[]>();
        final List<Bank> banks = new ArrayList<Bank>();
    }

    static final class Bank {
        String code, name, currency, id, password;
        long balance;
    }

    static final class Holding {
        String account, code;
        long qty, available, cost;
    }

    static final class Order {
        String id, account, date, time, code, shareholder, state;
        char side;
        long price, qty, filled;
    }

    static final class Deal {
        String no, order, account, date, time, code, shareholder;
        char side;
        long price, qty;
    }

    static final class Transfer {
        String no, account, date, time, bank;
        boolean in;
        long amount;
    }

    static final class Quote {
        String code, name;
        long prev, open, last, high, low;
        final long[] askPx = new long[5], askVol = new long[5], bidPx = new long[5], bidVol = new long[5];
    }

    private static TradeBook book;

    final Map<String, String[]> phones = new LinkedHashMap<String, String[]>();
    final Map<String, String> settings = new LinkedHashMap<String, String>();
    final List<String> notices = new ArrayList<String>();
    final Map<String, Broker> brokers = new LinkedHashMap<String, Broker>();
    final List<String[]> branches = new ArrayList<String[]>();
    final List<Account> accounts = new ArrayList<Account>();
    final List<Holding> holdings = new ArrayList<Holding>();
    final List<Order> orders = new ArrayList<Order>();
    final List<Deal> deals = new ArrayList<Deal>();
    final List<Transfer> transfers = new ArrayList<Transfer>();
    final List<String[]> logins = new ArrayList<String[]>();
    /** The accounts that signed the e-contract (108) in this run. */
    final Set<String> signed = new HashSet<String>();
    BigInteger modulus, exponent;
    private long nextOrder = 1000001, nextDeal = 2000001, nextTransfer = 3000001;

    /** The book for this run, read from the data files on first use. */
    static synchronized TradeBook get() throws Exception {
        if (book == null) {
            book = new TradeBook();
            book.load(new File(StandIn.dataDir(), "trade"));
        }
        return book;
    }

    private static List<String[]> rows(File dir, String name) throws Exception {
        List<String[]> out = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                out.add(line.split("\t", -1));
            }
        }
        return out;
    }

    private void load(File dir) throws Exception {
        for (String[] r : rows(dir, "phones.txt")) {
            phones.put(r[0], r);
        }
        for (String[] r : rows(dir, "signin.txt")) {
            if ("notice".equals(r[0])) {
                notices.add(r[1]);
            } else {
                settings.put(r[0], r[1]);
            }
        }
        for (String[] r : rows(dir, "brokers.txt")) {
            Broker b = new Broker();
            b.mid = r[0];
            b.name = r[1];
            b.login = Integer.parseInt(r[2]);
            b.branches = Integer.parseInt(r[3]);
            b.yzzz = Integer.parseInt(r[4]);
            b.his = Integer.parseInt(r[5]);
            b.cert = Integer.parseInt(r[6]);
            b.hotline = r[7];
            b.types = r[8];
            b.certText = r[9];
            b.fundText = r[10];
            b.signText = r[11];
            brokers.put(b.mid, b);
        }
        branches.addAll(rows(dir, "branches.txt"));
        for (String[] r : rows(dir, "accounts.txt")) {
            Account a = new Account();
            a.mid = r[0];
            a.no = r[1];
            a.password = r[2];
            a.auth = r[3];
            a.comm = r[4];
            a.branch = r[5];
            accounts.add(a);
        }
        for (String[] r : rows(dir, "shareholders.txt")) {
            account(r[0]).shareholders.add(new String[] {r[1], r[2]});
        }
        for (String[] r : rows(dir, "cash.txt")) {
            Account a = account(r[0]);
            a.balance = milli(r[1]);
            a.fundPassword = r[2];
        }
        for (String[] r : rows(dir, "banks.txt")) {
            Bank b = new Bank();
            b.code = r[1];
            b.name = r[2];
            b.currency = r[3];
            b.id = r[4];
            b.password = r[5];
            b.balance = milli(r[6]);
            account(r[0]).banks.add(b);
        }
        for (String[] r : rows(dir, "holdings.txt")) {
            Holding h = new Holding();
            h.account = r[0];
            h.code = r[1];
            h.qty = Long.parseLong(r[2]);
            h.available = Long.parseLong(r[3]);
            h.cost = milli(r[4]);
            holdings.add(h);
        }
        for (String[] r : rows(dir, "orders.txt")) {
            Order o = new Order();
            o.id = r[0];
            o.account = r[1];
            o.date = date(r[2]);
            o.time = r[3];
            o.code = r[4];
            o.side = r[5].charAt(0);
            o.price = milli(r[6]);
            o.qty = Long.parseLong(r[7]);
            o.state = r[8];
            o.filled = "filled".equals(o.state) ? o.qty : 0;
            o.shareholder = shareholder(account(o.account), o.code);
            orders.add(o);
            nextOrder = Math.max(nextOrder, Long.parseLong(o.id) + 1);
            if ("open".equals(o.state) && o.date.equals(today())) {
                freeze(o);
            }
        }
        for (String[] r : rows(dir, "deals.txt")) {
            Deal d = new Deal();
            d.no = r[0];
            d.order = r[1];
            d.account = r[2];
            d.date = date(r[3]);
            d.time = r[4];
            d.code = r[5];
            d.side = r[6].charAt(0);
            d.price = milli(r[7]);
            d.qty = Long.parseLong(r[8]);
            d.shareholder = shareholder(account(d.account), d.code);
            deals.add(d);
            nextDeal = Math.max(nextDeal, Long.parseLong(d.no) + 1);
        }
        for (String[] r : rows(dir, "transfers.txt")) {
            Transfer t = new Transfer();
            t.no = r[0];
            t.account = r[1];
            t.date = date(r[2]);
            t.time = r[3];
            t.bank = r[4];
            t.in = "in".equals(r[5]);
            t.amount = milli(r[6]);
            transfers.add(t);
            nextTransfer = Math.max(nextTransfer, Long.parseLong(t.no) + 1);
        }
        for (String[] r : rows(dir, "logins.txt")) {
            logins.add(new String[] {r[0], date(r[1]), r[2], r[3]});
        }
        for (String[] r : rows(dir, "rsa.txt")) {
            if ("n".equals(r[0])) {
                modulus = new BigInteger(r[1], 16);
            } else if ("d".equals(r[0])) {
                exponent = new BigInteger(r[1], 16);
            }
        }
    }

    // ---- numbers, dates

    /** A decimal amount in thousandths (prices and money are kept as such). */
    static long milli(String s) {
        return new BigDecimal(s.trim()).movePointRight(3).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    static String price(long milli) {
        return BigDecimal.valueOf(milli, 3).toPlainString();
    }

    static String money(long milli) {
        return BigDecimal.valueOf(milli, 3).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /** A data-file date: yyyyMMdd as it is, or days from today (0, -1, ...). */
    private static String date(String s) {
        if (s.length() == 8) {
            return s;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, Integer.parseInt(s));
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** The market of a stock code: 1 Shanghai, 0 Shenzhen. */
    static String market(String code) {
        return code.startsWith("6") || code.startsWith("5") || code.startsWith("9") ? "1" : "0";
    }

    // ---- look-ups

    private Account account(String no) throws Refused {
        for (Account a : accounts) {
            if (a.no.equals(no)) {
                return a;
            }
        }
        throw new Refused("帐号不存在");
    }

    private static String shareholder(Account a, String code) {
        for (String[] s : a.shareholders) {
            if (s[0].equals(market(code))) {
                return s[1];
            }
        }
        return "";
    }

    Broker broker(String mid) throws Refused {
        Broker b = brokers.get(mid);
        if (b == null) {
            throw new Refused("券商不存在");
        }
        return b;
    }

    List<String[]> branches(String mid) {
        List<String[]> out = new ArrayList<String[]>();
        for (String[] r : branches) {
            if (r[0].equals(mid)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * The quote of a stock from the market data: its last day bar and the first five levels of its
     * order book (none without one). The contract code puts 1 before a Shenzhen code.
     */
    Quote quote(String code) throws Refused {
        code = code.trim();
        MarketData.Instrument i;
        try {
            i = MarketData.get().get(Integer.parseInt(("0".equals(market(code)) ? "1" : "") + code));
        } catch (IOException | NumberFormatException e) {
            i = null;
        }
        if (i == null || i.index) {
            throw new Refused("证券代码不存在");
        }
        Quote q = new Quote();
        q.code = code;
        q.name = i.name;
        MarketData.Bar t = i.today();
        q.prev = i.prevClose();
        q.open = t.open;
        q.last = t.close;
        q.high = t.high;
        q.low = t.low;
        for (int k = 0; k < 5; k++) {
            q.askPx[k] = k < i.askP.length ? i.askP[k] : 0;
            q.askVol[k] = k < i.askV.length ? i.askV[k] : 0;
            q.bidPx[k] = k < i.bidP.length ? i.bidP[k] : 0;
            q.bidVol[k] = k < i.bidV.length ? i.bidV[k] : 0;
        }
        return q;
    }

    private Holding holding(String account, String code) {
        for (Holding h : holdings) {
            if (h.account.equals(account) && h.code.equals(code)) {
                return h;
            }
        }
        return null;
    }

    // ---- sign-in and authentication

    /**
     * The account for this account number and password as the login form sends it
     * ("trade", "trade|comm" or "trade|comm|dynamic", by the broker's login form), or refused.
     * mid is the broker of the session (null: any), auth the account type's auth char (0: any),
     * branch the chosen branch code (empty: any).
     */
    synchronized Account authenticate(String mid, byte auth, String no, String password, String branch)
            throws Refused {
        Account a = null;
        for (Account x : accounts) {
            if (x.no.equals(no) && (mid == null || x.mid.equals(mid))) {
                a = x;
            }
        }
        String[] p = (password == null ? "" : password).split("\\|", -1);
        if (a == null || !a.password.equals(p[0])) {
            throw new Refused("帐号或交易密码错误，请重新输入。");
        }
        if (auth != 0 && a.auth.indexOf((char) auth) < 0) {
            throw new Refused("帐号类型不符，请选择正确的帐号类型。");
        }
        if (branch != null && branch.length() > 0 && !"-".equals(a.branch) && !a.branch.equals(branch)) {
            throw new Refused("该帐号不属于所选营业部。");
        }
        int form = brokers.get(a.mid).login;
        boolean comm = form == 2 || form == 4 || form == 5 && p.length == 2;
        boolean dynamic = form == 3 || form == 4 || form == 5 && p.length == 3;
        if (comm && !"-".equals(a.comm) && (p.length < 2 || !a.comm.equals(p[1]))) {
            throw new Refused("通信密码错误。");
        }
        if (dynamic && (p.length < 3 || p[2].length() == 0)) {
            throw new Refused("请输入动态口令。");
        }
        return a;
    }

    /** Logs the account in: authenticates it and adds a login-history line. */
    synchronized Account login(String mid, byte auth, String no, String password, String branch, String phone)
            throws Refused {
        Account a = authenticate(mid, auth, no, password, branch);
        if (brokers.get(a.mid).cert == 1 && !signed.contains(a.no)) {
            throw new Refused("该帐号未开通手机委托权限，请先签署电子协议。");
        }
        logins.add(new String[] {a.no, today(), now(), "手机委托登录(" + phone + ")"});
        return a;
    }

    /** Records the account's e-contract signing (108): a broker that asks for it lets the account log in from now on. */
    synchronized void sign(Account a) {
        signed.add(a.no);
    }

    /** The last login before this one, as yyyyMMddHHmmss, or now. */
    synchronized String lastLogin(Account a) {
        String last = null;
        int seen = 0;
        for (int i = logins.size() - 1; i >= 0; i--) {
            String[] l = logins.get(i);
            if (l[0].equals(a.no) && ++seen == 2) {
                last = l[1] + l[2].replace(":", "");
                break;
            }
        }
        return last != null ? last : today() + now().replace(":", "");
    }

    // ---- trading

    synchronized long available(Account a) {
        return a.balance - a.frozen;
    }

    synchronized long maxBuy(Account a, String code, long price) throws Refused {
        quote(code);
        if (price <= 0) {
            throw new Refused("委托价格错误");
        }
        return available(a) / price / 100 * 100;
    }

    /** The holdings of the account, or only that of code (with zeros when none). */
    synchronized List<Holding> holdings(Account a, String code) throws Refused {
        List<Holding> out = new ArrayList<Holding>();
        for (Holding h : holdings) {
            if (h.account.equals(a.no) && (code.length() == 0 || h.code.equals(code))) {
                out.add(h);
            }
        }
        if (code.length() > 0 && out.isEmpty()) {
            Holding h = new Holding();
            h.account = a.no;
            h.code = quote(code).code;
            out.add(h);
        }
        return out;
    }

    private void freeze(Order o) throws Refused {
        if (o.side == 'B') {
            account(o.account).frozen += o.price * o.qty;
        } else {
            holding(o.account, o.code).available -= o.qty;
        }
    }

    /** Places an order; it fills at once at the best opposite price when its price reaches it. */
    synchronized Order order(Account a, String holder, char side, String code, long price, long qty) throws Refused {
        Quote q = quote(code);
        String shareholder = shareholder(a, q.code);
        if (holder.length() > 0 && !holder.equals(shareholder)) {
            throw new Refused("股东帐号与证券代码不符");
        }
        if (price <= 0) {
            throw new Refused("委托价格错误");
        }
        if (qty <= 0) {
            throw new Refused("委托数量错误");
        }
        if (side == 'B') {
            if (qty % 100 != 0) {
                throw new Refused("买入数量必须为100股的整数倍");
            }
            if (price * qty > available(a)) {
                throw new Refused("可用资金不足|可用资金:" + money(available(a)));
            }
        } else {
            Holding h = holding(a.no, q.code);
            long can = h == null ? 0 : h.available;
            if (qty > can) {
                throw new Refused("可卖数量不足|可卖数量:" + can);
            }
            if (qty % 100 != 0 && qty != can) {
                throw new Refused("卖出数量必须为100股的整数倍");
            }
        }
        Order o = new Order();
        o.id = String.valueOf(nextOrder++);
        o.account = a.no;
        o.date = today();
        o.time = now();
        o.code = q.code;
        o.side = side;
        o.price = price;
        o.qty = qty;
        o.state = "open";
        o.shareholder = shareholder;
        orders.add(o);
        freeze(o);
        if (side == 'B' ? q.askPx[0] > 0 && price >= q.askPx[0] : price <= q.bidPx[0]) {
            fill(a, o, side == 'B' ? q.askPx[0] : q.bidPx[0]);
        }
        return o;
    }

    private void fill(Account a, Order o, long at) {
        Holding h = holding(a.no, o.code);
        if (o.side == 'B') {
            a.frozen -= o.price * o.qty;
            a.balance -= at * o.qty;
            if (h == null) {
                h = new Holding();
                h.account = a.no;
                h.code = o.code;
                holdings.add(h);
            }
            h.cost = (h.cost * h.qty + at * o.qty) / (h.qty + o.qty);
            h.qty += o.qty;
        } else {
            a.balance += at * o.qty;
            h.qty -= o.qty;
            if (h.qty == 0 && h.available == 0) {
                holdings.remove(h);
            }
        }
        o.filled = o.qty;
        o.state = "filled";
        Deal d = new Deal();
        d.no = String.valueOf(nextDeal++);
        d.order = o.id;
        d.account = a.no;
        d.date = o.date;
        d.time = o.time;
        d.code = o.code;
        d.shareholder = o.shareholder;
        d.side = o.side;
        d.price = at;
        d.qty = o.qty;
        deals.add(d);
    }

    synchronized List<Order> orders(Account a, String from, String to) {
        List<Order> out = new ArrayList<Order>();
        for (Order o : orders) {
            if (o.account.equals(a.no) && o.date.compareTo(from) >= 0 && o.date.compareTo(to) <= 0) {
                out.add(o);
            }
        }
        return out;
    }

    /** Cancels an open order of today, giving back what it froze. */
    synchronized Order cancel(Account a, String id) throws Refused {
        for (Order o : orders) {
            if (o.id.equals(id) && o.account.equals(a.no)) {
                if (!"open".equals(o.state) || !o.date.equals(today())) {
                    throw new Refused("该委托不能撤单");
                }
                if (o.side == 'B') {
                    a.frozen -= o.price * o.qty;
                } else {
                    holding(a.no, o.code).available += o.qty;
                }
                o.state = "cancelled";
                return o;
            }
        }
        throw new Refused("委托不存在");
    }

    synchronized List<Deal> deals(Account a, String from, String to) {
        List<Deal> out = new ArrayList<Deal>();
        for (Deal d : deals) {
            if (d.account.equals(a.no) && d.date.compareTo(from) >= 0 && d.date.compareTo(to) <= 0) {
                out.add(d);
            }
        }
        return out;
    }

    synchronized long marketValue(Account a) throws Refused {
        long v = 0;
        for (Holding h : holdings) {
            if (h.account.equals(a.no)) {
                v += h.qty * quote(h.code).last;
            }
        }
        return v;
    }

    // ---- bank transfers

    /**
     * Moves cash between a bank and the account: in (bank to broker) or out. Checks the bank
     * password and the fund password, the currency and the balance it takes from.
     */
    synchronized Transfer transfer(Account a, boolean in, String bankCode, String bankId, String bankPassword,
            String fundPassword, String amount, String currency) throws Refused {
        Bank b = null;
        for (Bank x : a.banks) {
            if (x.code.equals(bankCode) && (bankId.length() == 0 || x.id.equals(bankId))) {
                b = x;
            }
        }
        if (b == null) {
            throw new Refused("未开通该银行的银证转帐");
        }
        if (!b.password.equals(bankPassword)) {
            throw new Refused("银行密码错误");
        }
        if (!a.fundPassword.equals(fundPassword)) {
            throw new Refused("资金密码错误");
        }
        if (currency.length() > 0 && !currency.equals(b.currency)) {
            throw new Refused("币种错误");
        }
        long m;
        try {
            m = milli(amount);
        } catch (RuntimeException e) {
            m = 0;
        }
        if (m <= 0) {
            throw new Refused("转帐金额错误");
        }
        if (in && m > b.balance) {
            throw new Refused("银行余额不足");
        }
        if (!in && m > available(a)) {
            throw new Refused("可取资金不足|可取资金:" + money(available(a)));
        }
        b.balance += in ? -m : m;
        a.balance += in ? m : -m;
        Transfer t = new Transfer();
        t.no = String.valueOf(nextTransfer++);
        t.account = a.no;
        t.date = today();
        t.time = now();
        t.bank = b.code;
        t.in = in;
        t.amount = m;
        transfers.add(t);
        return t;
    }

    synchronized List<Transfer> transfers(Account a, String from, String to) {
        List<Transfer> out = new ArrayList<Transfer>();
        for (Transfer t : transfers) {
            if (t.account.equals(a.no) && (from.length() == 0 || t.date.compareTo(from) >= 0)
                    && (to.length() == 0 || t.date.compareTo(to) <= 0)) {
                out.add(t);
            }
        }
        return out;
    }

    String bankName(Account a, String code) {
        for (Bank b : a.banks) {
            if (b.code.equals(code)) {
                return b.name;
            }
        }
        return code;
    }

    synchronized List<String[]> logins(Account a) {
        List<String[]> out = new ArrayList<String[]>();
        for (String[] l : logins) {
            if (l[0].equals(a.no)) {
                out.add(l);
            }
        }
        return out;
    }
}
