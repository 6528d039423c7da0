/*
 * Stand-in for the broker trade gateway's commands: the reply body of each command the trade
 * module sends (600 broker list, 621 broker info, 904 branches, 104/114 login, 902 quote,
 * 309 maximum buy, 303 holdings, 205 order, 305 orders, 206 cancel, 302 funds, 306/307 deals,
 * 401 bank transfer, 402 transfers, 115 login history, 108 e-contract), laid out as the
 * packet classes of the unnamed package read them, computed from TradeBook.
 */
package server;

import static server.TradeGateway.ascii;
import static server.TradeGateway.field;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class TradeCommands {

    private TradeCommands() {
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String pad(String s, int width, char with, boolean left) {
        StringBuilder b = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            b.append(with);
        }
        return left ? b + s : s + b;
    }

    /**
     * A query table: "000", the byte length (4 digits) and the text: line 1 (the numbers the
     * form reads), the header line, one line a row. Rows past 9999 bytes are left out.
     */
    private static byte[] table(boolean status, String line1, String header, List<String> rows) {
        StringBuilder t = new StringBuilder(line1 + "\r\n" + header + "\r\n");
        for (String r : rows) {
            if (utf8(t + r + "\r\n").length > 9999) {
                break;
            }
            t.append(r).append("\r\n");
        }
        byte[] text = utf8(t.toString());
        byte[] head = utf8((status ? "000" : "") + pad(String.valueOf(text.length), 4, '0', true));
        byte[] out = new byte[head.length + text.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(text, 0, out, head.length, text.length);
        return out;
    }

    private static String side(char s) {
        return s == 'B' ? "买入" : "卖出";
    }

    private static String day(String yyyyMMdd) {
        return yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6);
    }

    /** The reply body of a request; a refusal becomes the gateway's error message. */
    static byte[] serve(TradeGateway.Request r) throws Exception {
        TradeBook book = TradeBook.get();
        switch (r.cmd) {
            case 600:
                return brokers(book);
            case 621:
                return brokerInfo(book, book.broker(ascii(r.body, 15, 8).trim()));
            case 904:
                return branches(book, r.mid);
            case 104:
            case 114:
                return login(book, r);
            case 902:
                return quote(book.quote(ascii(r.body, 0, 8).trim()));
            case 108:
                book.sign(book.authenticate(r.mid, r.auth, r.account, r.password, ""));
                TradeGateway.record("sign", r.sid, r.account);
                return new byte[0];
            default:
                break;
        }
        TradeBook.Account a = book.authenticate(r.mid, r.auth, r.account, r.password, "");
        switch (r.cmd) {
            case 309:
                return utf8(pad(String.valueOf(book.maxBuy(a, ascii(r.body, 0, 8).trim(),
                        TradeBook.milli(ascii(r.body, 8, 9)))), 10, '0', true));
            case 303:
                return holdings(book, a, ascii(r.body, 1, 8).trim());
            case 205:
                TradeBook.Order o = book.order(a, r.holder, (char) r.body[0], ascii(r.body, 1, 8).trim(),
                        TradeBook.milli(ascii(r.body, 9, 9)), Long.parseLong(ascii(r.body, 18, 10).trim()));
                return utf8(pad(o.id, 10, ' ', false));
            case 305:
                return orders(book, a, ascii(r.body, 18, 8), ascii(r.body, 26, 8));
            case 206:
                book.cancel(a, ascii(r.body, 0, 10).trim());
                return new byte[0];
            case 302:
                return funds(book, a);
            case 306:
                return deals(book, a, ascii(r.body, 18, 8), ascii(r.body, 26, 8), false);
            case 307:
                return deals(book, a, ascii(r.body, 0, 8), ascii(r.body, 8, 8), true);
            case 401:
                return transfer(book, a, text(r.body));
            case 402:
                return transfers(book, a, text(r.body));
            case 115:
                return logins(book, a);
            default:
                throw new TradeBook.Refused("不支持的业务");
        }
    }

    /** The text of a 401/402 body: its length (8 digits), then the text. */
    private static String text(byte[] body) {
        return ascii(body, 8, Integer.parseInt(ascii(body, 0, 8).trim()));
    }

    /** 600: int16 count, then "name:mid|..." (UTF-8). */
    private static byte[] brokers(TradeBook book) throws Exception {
        StringBuilder s = new StringBuilder();
        for (TradeBook.Broker b : book.brokers.values()) {
            s.append(b.name).append(':').append(b.mid).append('|');
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeShort(book.brokers.size());
        out.write(utf8(s.toString()));
        return b.toByteArray();
    }

    private static void text16(DataOutputStream out, String s) throws Exception {
        byte[] b = utf8(s);
        out.writeShort(b.length);
        out.write(b);
    }

    /** 621, as MerchantInfoPacket reads it; the note carries the login session's modulus. */
    private static byte[] brokerInfo(TradeBook book, TradeBook.Broker br) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.write(utf8(pad(br.mid, 8, '\0', false).substring(0, 8)));
        text16(out, br.name);
        text16(out, "");
        out.writeShort(0);
        int branches = br.branches > 0 ? 1 : 0;
        out.write(utf8("1" + branches + (br.branches == 2 ? 1 : 0) + branches + "11" + br.login));
        out.writeShort(1);
        String types = br.types + "\r\n";
        out.write(utf8(types));
        text16(out, br.hotline);
        text16(out, "");
        out.writeShort(0);
        out.writeShort(132);
        out.writeInt(3);
        out.write(GatewayKeys.bytes(book.modulus, 128));
        text16(out, "yzzz=" + br.yzzz + "|his=" + br.his + "|");
        boolean agreement = !"-".equals(br.signText);
        out.write(utf8(br.cert == 1 ? "1" : "0"));
        out.write(utf8(agreement ? "1" : "0"));
        if (br.cert == 1) {
            text16(out, br.certText);
            text16(out, br.fundText);
        }
        if (agreement) {
            text16(out, br.signText);
        }
        return b.toByteArray();
    }

    /**
     * 904: int32 count, then "code|name|region|" lines; the region is written on the first branch of
     * each region only ("0" on the rest), which the branch list reads as the region's start.
     */
    private static byte[] branches(TradeBook book, String mid) throws Exception {
        if (mid == null) {
            throw new TradeBook.Refused("请先选择券商");
        }
        List<String[]> list = book.branches(mid);
        StringBuilder s = new StringBuilder();
        String region = null;
        for (String[] r : list) {
            s.append(r[1]).append('|').append(r[2]).append('|').append(r[3].equals(region) ? "0" : r[3]).append("|\r\n");
            region = r[3];
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeInt(list.size());
        out.write(utf8(s.toString()));
        return b.toByteArray();
    }

    /**
     * 104/114, as QueryResponse reads it: status (non-zero: logged in), a message, for 114 the
     * banks ("code|name|currency|bank account|other" lines), the last and this login time, then
     * the shareholder accounts.
     */
    private static byte[] login(TradeBook book, TradeGateway.Request r) throws Exception {
        TradeBook.Account a = book.login(r.mid, r.auth, r.account, r.password, r.branch, r.sid);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeByte(1);
        out.write(utf8("02OK"));
        if (r.cmd == 114) {
            StringBuilder s = new StringBuilder();
            for (TradeBook.Bank k : a.banks) {
                s.append(k.code).append('|').append(k.name).append('|').append(k.currency).append('|').append(k.id)
                        .append("|0\r\n");
            }
            byte[] rows = utf8(s.toString());
            out.write(utf8(pad(String.valueOf(rows.length + 4), 4, '0', true)));
            out.write(utf8(pad(String.valueOf(a.banks.size()), 4, '0', true)));
            out.write(rows);
        }
        out.write(utf8(book.lastLogin(a)));
        out.write(utf8(TradeBook.today() + TradeBook.now().replace(":", "")));
        out.write(utf8(pad(String.valueOf(a.shareholders.size()), 3, '0', true)));
        for (String[] s : a.shareholders) {
            out.write(utf8("0000"));
            out.writeByte(s[0].charAt(0));
            out.write(utf8(pad(String.valueOf(s[1].length()), 2, '0', true) + s[1]));
            out.writeByte(1);
        }
        return b.toByteArray();
    }

    private static String px(long milli) {
        return pad(TradeBook.price(milli), 9, '0', true);
    }

    private static String vol(long v) {
        return pad(String.valueOf(v), 10, '0', true);
    }

    /** 902, as QuoteResult reads it: code, the name in UTF-16, one byte, 27 fixed-width fields. */
    private static byte[] quote(TradeBook.Quote q) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(utf8(pad(q.code, 8, ' ', false)));
        byte[] name = new byte[16];
        byte[] n = q.name.getBytes("UTF-16BE");
        System.arraycopy(n, 0, name, 0, Math.min(16, n.length));
        b.write(name);
        b.write(0);
        String f = px(q.last) + px(q.high) + px(q.low)
                + px(q.askPx[2]) + vol(q.askVol[2]) + px(q.askPx[1]) + vol(q.askVol[1])
                + px(q.askPx[0]) + vol(q.askVol[0])
                + px(q.bidPx[2]) + vol(q.bidVol[2]) + px(q.bidPx[1]) + vol(q.bidVol[1])
                + px(q.bidPx[0]) + vol(q.bidVol[0])
                + px(q.prev) + px(q.open) + px(q.last)
                + px(q.askPx[3]) + vol(q.askVol[3]) + px(q.askPx[4]) + vol(q.askVol[4])
                + px(q.bidPx[3]) + vol(q.bidVol[3]) + px(q.bidPx[4]) + vol(q.bidVol[4])
                + TradeBook.today() + TradeBook.now().replace(":", "");
        b.write(utf8(f));
        return b.toByteArray();
    }

    /**
     * 303: line 1 "money limit|ETF|name col|code col|sellable col|quantity col|cost col|value col|".
     * With a code, only that stock (zeros when not held).
     */
    private static byte[] holdings(TradeBook book, TradeBook.Account a, String code) throws Exception {
        List<String> rows = new ArrayList<String>();
        synchronized (book) {
            for (TradeBook.Holding h : book.holdings(a, code)) {
                TradeBook.Quote q = book.quote(h.code);
                rows.add(q.name + "|" + h.code + "|" + h.available + "|" + h.qty + "|" + TradeBook.price(h.cost) + "|"
                        + TradeBook.price(q.last) + "|" + TradeBook.money(h.qty * q.last) + "|"
                        + TradeBook.money(h.qty * (q.last - h.cost)) + "|" + shareholder(a, h.code) + "|");
            }
        }
        return table(true, "0|0|0|1|2|3|4|6|",
                "证券名称|证券代码|可卖数量|股票余额|成本价|最新价|市值|浮动盈亏|股东帐号|", rows);
    }

    private static String shareholder(TradeBook.Account a, String code) {
        for (String[] s : a.shareholders) {
            if (s[0].equals(TradeBook.market(code))) {
                return s[1];
            }
        }
        return "";
    }

    private static String state(TradeBook.Order o) {
        return "open".equals(o.state) ? "已报" : "filled".equals(o.state) ? "已成" : "已撤";
    }

    /** 305: line 1 "0|0|id col|code col|side col|state col|shareholder col|". */
    private static byte[] orders(TradeBook book, TradeBook.Account a, String from, String to) throws Exception {
        List<String> rows = new ArrayList<String>();
        synchronized (book) {
            for (TradeBook.Order o : book.orders(a, from, to)) {
                rows.add(o.id + "|" + book.quote(o.code).name + "|" + o.code + "|" + side(o.side) + "|"
                        + TradeBook.price(o.price) + "|" + o.qty + "|" + o.filled + "|" + state(o) + "|" + o.time + "|"
                        + o.shareholder + "|");
            }
        }
        return table(true, "0|0|0|2|3|7|9|",
                "委托编号|证券名称|证券代码|买卖|委托价格|委托数量|成交数量|状态|委托时间|股东帐号|", rows);
    }

    /** 302: line 1 "0|0|", the labels, one row of values. */
    private static byte[] funds(TradeBook book, TradeBook.Account a) throws Exception {
        List<String> rows = new ArrayList<String>();
        synchronized (book) {
            long value = book.marketValue(a);
            rows.add("人民币|" + TradeBook.money(a.balance) + "|" + TradeBook.money(book.available(a)) + "|"
                    + TradeBook.money(a.frozen) + "|" + TradeBook.money(book.available(a)) + "|"
                    + TradeBook.money(value)
                    + "|" + TradeBook.money(a.balance + value) + "|");
        }
        return table(true, "0|0|", "币种:|资金余额:|可用资金:|冻结资金:|可取资金:|股票市值:|总资产:|", rows);
    }

    /** 306 (today) and 307 (history, with the date): line 1 "0|0|0|0|0|". */
    private static byte[] deals(TradeBook book, TradeBook.Account a, String from, String to, boolean history)
            throws Exception {
        List<String> rows = new ArrayList<String>();
        synchronized (book) {
            for (TradeBook.Deal d : book.deals(a, from, to)) {
                rows.add((history ? d.date + "|" : "") + d.time + "|" + d.code + "|" + book.quote(d.code).name + "|"
                        + side(d.side) + "|" + TradeBook.price(d.price) + "|" + d.qty + "|"
                        + TradeBook.money(d.price * d.qty) + "|" + d.no + "|" + d.order + "|" + d.shareholder + "|");
            }
        }
        return table(true, "0|0|0|0|0|", (history ? "成交日期|" : "")
                + "成交时间|证券代码|证券名称|买卖|成交价格|成交数量|成交金额|成交编号|委托编号|股东帐号|", rows);
    }

    /** 401: the result as header/value pairs (one value a row). */
    private static byte[] transfer(TradeBook book, TradeBook.Account a, String text) throws Exception {
        boolean in = "0".equals(field(text, "trantype"));
        TradeBook.Transfer t = book.transfer(a, in, field(text, "bankcode"), field(text, "bankid"),
                field(text, "bankpwd"), field(text, "fundpwd"), field(text, "tranamt"), field(text, "moneytype"));
        List<String> rows = new ArrayList<String>();
        rows.add("成功");
        rows.add(in ? "银行转证券" : "证券转银行");
        rows.add(t.no);
        rows.add(TradeBook.money(t.amount));
        rows.add(TradeBook.money(book.available(a)));
        return table(false, "0|0|", "转帐结果|业务|流水号|转帐金额|可用资金|", rows);
    }

    /** 402: transfers between startdate and enddate (empty: all). */
    private static byte[] transfers(TradeBook book, TradeBook.Account a, String text) throws Exception {
        List<String> rows = new ArrayList<String>();
        synchronized (book) {
            for (TradeBook.Transfer t : book.transfers(a, field(text, "startdate"), field(text, "enddate"))) {
                rows.add(day(t.date) + "|" + t.time + "|" + book.bankName(a, t.bank) + "|"
                        + (t.in ? "银行转证券" : "证券转银行") + "|" + TradeBook.money(t.amount) + "|人民币|成功|" + t.no + "|");
            }
        }
        return table(false, rows.size() + "|0|", "日期|时间|银行|业务|金额|币种|状态|流水号|", rows);
    }

    /** 115: line 1 "count|0|", rows "time|what|". */
    private static byte[] logins(TradeBook book, TradeBook.Account a) throws Exception {
        List<String[]> all = book.logins(a);
        List<String> rows = new ArrayList<String>();
        for (int i = all.size() - 1; i >= 0 && rows.size() < 20; i--) {
            String[] l = all.get(i);
            rows.add(day(l[1]) + " " + l[2] + "|" + l[3] + "|");
        }
        return table(false, rows.size() + "|0|", "时间|内容|", rows);
    }
}
