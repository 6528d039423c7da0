/*
 * Stand-in for the quote server's market data: lists, search, quotes, charts, ticks, order
 * books and the stock-picking JSON lists, each computed from the files in stubs/data/market.
 * The compressed parts of the replies are written by BitWriter in the order the program's
 * readFrom of each page reads them.
 */
package server;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.MarketData.Bar;
import server.MarketData.Instrument;
import server.MarketData.Tick;
import server.QuoteWire.In;
import server.QuoteWire.Out;

final class MarketServer {

    private static final String[] GROUPS = { "概念板块", "行业板块", "地区板块" };

    /** The reply body (after the 12-byte header) of market request {@code code}, or null if not one. */
    static byte[] reply(int code, byte[] body, int session) throws Exception {
        MarketData m = MarketData.get();
        In in = new In(body, 0);
        Out o = new Out();
        boolean premium = QuoteServer.isPremium(session);
        switch (code) {
        case 21407:
        case 22007:
            list(m, in, code == 22007, premium, o);
            break;
        case 25001:
            search(m, in, o);
            break;
        case 21101:
            quote(m, in, o);
            break;
        case 21305:
            trend(m, in, premium, o);
            break;
        case 21211:
            kline(m, body, premium, o);
            break;
        case 21503:
            ticks(m, in, o);
            break;
        case 21803:
            tenLevels(m, in, premium, o);
            break;
        case 21905:
            orderSizes(m, in, premium, o);
            break;
        case 21601:
            finance(m, in, o);
            break;
        case 21703:
            holdings(m, in, o);
            break;
        case 23001:
            sectors(m, in, o);
            break;
        default:
            return null;
        }
        return o.bytes();
    }

    /** The name of the stock with this contract code, or null. */
    static String name(int code) {
        try {
            Instrument i = MarketData.get().get(code);
            return i == null ? null : i.name;
        } catch (IOException e) {
            return null;
        }
    }

    // ---- values of an instrument's last day ----

    private static int time(MarketData m) {
        return Integer.parseInt(m.setting("time", "150003"));
    }

    /** 10 when every price of the instrument is whole cents (the wire then carries price / 10), else 1. */
    private static int scale(Instrument i) {
        for (Bar b : i.days) {
            if (b.close % 10 != 0 || b.open % 10 != 0 || b.high % 10 != 0 || b.low % 10 != 0) {
                return 1;
            }
        }
        for (Bar b : i.minutes) {
            if (b.close % 10 != 0 || b.open % 10 != 0 || b.high % 10 != 0 || b.low % 10 != 0) {
                return 1;
            }
        }
        for (int[] prices : new int[][] { i.bidP, i.askP }) {
            for (int p : prices) {
                if (p % 10 != 0) {
                    return 1;
                }
            }
        }
        for (Tick t : i.ticks) {
            if (t.price % 10 != 0) {
                return 1;
            }
        }
        return 10;
    }

    private static long sumVolume(Instrument i, int from, int to) {
        long s = 0;
        for (int k = Math.max(0, i.days.size() - to); k < i.days.size() - from; k++) {
            s += i.days.get(k).volume;
        }
        return s;
    }

    /** The average daily volume of the five days before the last. */
    private static long avgVolume(Instrument i) {
        int n = Math.min(5, i.days.size() - 1);
        return n <= 0 ? 0 : sumVolume(i, 1, 6) / n;
    }

    /** The price the 涨速 (speed) is measured from: five minutes before the last. */
    private static int speedBase(Instrument i) {
        return i.minutes.size() > 5 ? i.minutes.get(i.minutes.size() - 6).close : i.today().close;
    }

    /** Days in a row, up to the last, with a main-force net buy; and such days among the last n. */
    private static int buyDays(Instrument i, int n, boolean inARow) {
        int c = 0;
        for (int k = i.days.size() - 1; k >= Math.max(0, i.days.size() - n); k--) {
            if (i.days.get(k).mainNet() > 0) {
                c++;
            } else if (inARow) {
                break;
            }
        }
        return c;
    }

    private static long fiveDayNet(Instrument i) {
        long s = 0;
        for (int k = Math.max(0, i.days.size() - 5); k < i.days.size(); k++) {
            s += i.days.get(k).mainNet();
        }
        return s;
    }

    private static int bigRatio(Bar b) {
        return b.amount > 0 ? (int) ((b.buy[0] + b.sell[0] + b.buy[1] + b.sell[1]) * 1000 / 2 / b.amount) : 0;
    }

    private static long ratio(long a, long b, long unit) {
        return b == 0 ? 0 : (a * unit + (a >= 0 ? b / 2 : -b / 2)) / b;
    }

    /** A field of an instrument by the program's field codes (QuoteSnapshot.getField). */
    private static long field(Instrument i, int f) {
        Bar t = i.today();
        int pc = i.prevClose();
        // a future's rise is from the previous settlement
        int ref = i.futures ? i.prevSettle : pc;
        switch (f) {
        case -2:
            return i.code;
        case 0:
            return pc;
        case 1:
            return t.open;
        case 2:
            return t.close;
        case 3:
            return t.high;
        case 4:
            return t.low;
        case 5:
            return t.volume;
        case 6:
            return t.amount * 1000;
        case 12:
            return i.lastChange;
        case 13:
            return i.interest - i.prevInterest;
        case 14:
            return i.interest;
        case 16:
            return i.settle;
        case 17:
            return i.prevSettle;
        case 18:
            return i.futures ? i.basis() : 0;
        case 19:
            return i.futures ? ratio(i.basis(), i.today().close - i.basis(), 10000) : 0;
        case 20:
            return t.mainNet();
        case 21:
            return fiveDayNet(i);
        case 22:
            return buyDays(i, 31, true);
        case 24:
            return buyDays(i, 10, false);
        case 25:
            return buyDays(i, 20, false);
        case 26:
            return bigRatio(t);
        case 40:
            return ratio(t.volume, avgVolume(i), 100);
        case 41:
            return t.close - ref;
        case 42:
            return ratio(t.close - ref, ref, 10000);
        case 46:
            return ratio(t.high - t.low, pc, 10000);
        case 48:
            return ratio(t.close - speedBase(i), speedBase(i), 10000);
        case 91:
            return ratio(t.volume, i.floatShares, 10000);
        case 92:
            return ratio(sumVolume(i, 0, 5), i.floatShares, 10000);
        case 93:
            return ratio(t.close - i.closeBefore(5), i.closeBefore(5), 10000);
        default:
            return 0;
        }
    }

    private static boolean isStock(Instrument i) {
        return !i.index && !i.sector && !i.fund && !i.futures;
    }

    // ---- 21407 / 22007: lists ----

    private static List<Instrument> members(MarketData m, int category, String title, int[] codes) {
        List<Instrument> l = new ArrayList<Instrument>();
        if (category == 12 || category == 13) {
            for (int c : codes) {
                if (m.get(c) != null) {
                    l.add(m.get(c));
                }
            }
            return l;
        }
        if (category < 0) {
            for (Instrument s : m.all.values()) {
                if (s.sector && s.name.equals(title)) {
                    for (int c : s.members) {
                        l.add(m.get(c));
                    }
                    break;
                }
            }
            return l;
        }
        for (Instrument i : m.all.values()) {
            int mk = i.code / 1000000;
            boolean in;
            switch (category) {
            case 0:
                in = isStock(i);
                break;
            case 1:
                in = isStock(i) && mk == 0;
                break;
            case 3:
                in = isStock(i) && mk == 1;
                break;
            case 9:
                in = isStock(i) && i.code / 1000 == 1002;
                break;
            case 5:
            case 6:
                in = i.fund && mk == category - 5;
                break;
            case 17:
                in = i.fund;
                break;
            case 19:
                in = i.futures;
                break;
            case 11:
                in = i.index;
                break;
            case 22:
                in = i.index && i.stats != null;
                break;
            case 14:
            case 15:
            case 16:
                in = i.sector && i.group == category;
                break;
            case 18:
                in = i.sector;
                break;
            default:
                in = false;
            }
            if (in) {
                l.add(i);
            }
        }
        return l;
    }

    // request: int stamp, byte category, [str title], byte kind, byte sort, byte rows, short offset,
    // short n, n x int code, byte n, n x int code held
    private static void list(MarketData m, In in, boolean capital, boolean premium, Out o) throws IOException {
        in.readInt();
        int category = in.readByte();
        String title = category < 0 ? in.readString() : "";
        int kind = in.readByte();
        final int sort = in.readByte();
        int rows = in.u8();
        int offset = in.readShort();
        int[] codes = new int[Math.max(0, (int) in.readShort())];
        for (int k = 0; k < codes.length; k++) {
            codes[k] = in.readInt();
        }
        if (capital && !premium) {
            o.writeByte(0x40);
            return;
        }
        List<Instrument> l = members(m, category, title, codes);
        if (sort != 0) {
            final int f = sort == -2 ? -2 : Math.abs(sort);
            final boolean up = sort < 0;
            Collections.sort(l, new Comparator<Instrument>() {
                public int compare(Instrument a, Instrument b) {
                    int c = Long.compare(field(a, f), field(b, f));
                    return up ? c : -c;
                }
            });
        }
        int total = l.size();
        int from = Math.min(offset, total);
        int n = Math.min(rows == 0 ? total : rows, total - from);
        // the row format is the list's kind: 0 stocks, 1 sectors, 2 funds, 3 futures, 4 key indices
        int fmt = capital ? 0 : kind >= 1 && kind <= 4 ? kind : 0;
        o.writeByte(1);
        BitWriter w = new BitWriter();
        w.bits(fmt, capital ? 2 : 4);
        w.bits(time(m), 18);
        w.putInt(BitWriter.T21, total);
        w.putInt(BitWriter.T21, n);
        if (offset >= total && total > 0) {
            o.write(w.bytes());
            return;
        }
        long marks = 0;
        for (int k = from; k < from + n; k++) {
            Instrument i = l.get(k);
            Bar t = i.today();
            int sc = scale(i);
            // a future's reference price, which a row outside the futures list takes as its 前结
            int pc = i.futures ? i.prevSettle : i.prevClose();
            w.bits(i.code, 32);
            marks = BitWriter.unpack(BitWriter.pack(marks + i.code));
            w.putAmp(BitWriter.T45, 0, marks);
            if (category == 18) {
                w.bits(i.group, 16);
            }
            w.bits(sc == 10 ? 1 : 0, 1);
            w.bits(1, 1);
            w.putInt(BitWriter.T40, pc);
            if (fmt == 0 || fmt == 1 || capital) {
                w.putInt(BitWriter.T03, i.closeBefore(5) / sc, pc / sc, false);
            }
            w.putInt(BitWriter.T13, i.name.length());
            for (char ch : i.name.toCharArray()) {
                w.bits(ch, 16);
            }
            if (capital) {
                int ref = w.putInt(BitWriter.T03, speedBase(i) / sc, pc / sc, false);
                w.putInt(BitWriter.T02, t.close / sc, ref, false);
                w.putInt(BitWriter.T32, field(i, 92));
                w.putAmp(BitWriter.T07, t.mainNet() * sc);
                w.putAmp(BitWriter.T07, fiveDayNet(i) * sc);
                w.putAmp(BitWriter.T39, field(i, 22));
                w.putAmp(BitWriter.T39, field(i, 24));
                w.putAmp(BitWriter.T39, field(i, 25));
                w.putAmp(BitWriter.T41, field(i, 26));
            } else if (fmt == 1) {
                w.putInt(BitWriter.T03, t.close / sc, pc / sc, false);
                w.putInt(BitWriter.T32, field(i, 91));
                w.putInt(BitWriter.T32, field(i, 92));
            } else if (fmt == 4) {
                w.putInt(BitWriter.T03, t.close / sc, pc / sc, false);
                String[] s = i.stats;
                w.bits(Integer.parseInt(s[1]), 32);
                w.bits(MarketData.price(s[2]), 32);
                w.bits(new BigDecimal(s[3]).movePointRight(2).intValue(), 32);
                w.bits(new BigDecimal(s[4]).movePointRight(2).intValue(), 32);
                w.bits(new BigDecimal(s[5]).movePointRight(2).intValue(), 32);
                w.bits(new BigDecimal(s[6]).movePointRight(2).intValue(), 32);
            } else if (fmt == 3) {
                // as a stock's, the amount in 1000 yuan; then 日增仓, 持仓量, 结算价, 基差%, 现增仓, 前结算, 基差
                int ref = w.putInt(BitWriter.T03, speedBase(i) / sc, pc / sc, false);
                w.putInt(BitWriter.T02, t.close / sc, ref, false);
                w.putAmp(BitWriter.T04, t.volume);
                w.putAmp(BitWriter.T07, t.amount / 1000);
                for (int f : new int[] { 13, 14, 16, 19, 12 }) {
                    w.putInt(BitWriter.T17, field(i, f));
                }
                w.putInt(BitWriter.T04, field(i, 17));
                w.putInt(BitWriter.T04, field(i, 18));
            } else {
                // the 涨速 base, then the last price above it; volume, amount, 震幅, 换手, 量比, 5日换手 (funds without)
                int ref = w.putInt(BitWriter.T03, speedBase(i) / sc, pc / sc, false);
                w.putInt(BitWriter.T02, t.close / sc, ref, false);
                w.putAmp(BitWriter.T04, t.volume);
                w.putAmp(BitWriter.T07, t.amount * 1000);
                w.putInt(BitWriter.T10, field(i, 46));
                w.putInt(BitWriter.T32, field(i, 91));
                w.putInt(BitWriter.T11, field(i, 40));
                if (fmt == 0) {
                    w.putInt(BitWriter.T32, field(i, 92));
                }
            }
        }
        o.write(w.bytes());
    }

    // ---- 25001: search by code or pinyin initials ----

    // request: byte market (-1 any), byte n, n ASCII chars -> short n, n x (int code, str name)
    private static void search(MarketData m, In in, Out o) throws IOException {
        int market = in.readByte();
        int len = in.u8();
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < len; k++) {
            b.append((char) in.u8());
        }
        String text = b.toString().trim().toUpperCase(Locale.ROOT);
        List<Instrument> found = new ArrayList<Instrument>();
        for (Instrument i : m.all.values()) {
            int mk = i.code / 1000000;
            if (text.length() == 0 || i.sector || (market >= 0 && mk != market && !(market == 3 && mk == 5))) {
                continue;
            }
            String code = String.format("%06d", i.code % 1000000);
            if (code.startsWith(text) || i.initials.toUpperCase(Locale.ROOT).startsWith(text)) {
                found.add(i);
            }
        }
        o.writeShort(found.size());
        for (Instrument i : found) {
            o.writeInt(i.code).writeString(i.name);
        }
    }

    // ---- 21101: the full quote with the five-level book ----

    // request: int code, int header stamp, int quote version, byte 2
    private static void quote(MarketData m, In in, Out o) throws IOException {
        int code = in.readInt();
        Instrument i = m.get(code);
        o.writeInt(code);
        if (i == null) {
            o.writeByte(0);
            return;
        }
        Bar t = i.today();
        int pc = i.prevClose();
        int sc = scale(i);
        // 8: the rows of rising, flat and falling members; 32: a future's block
        o.writeByte(2 | 4 | (i.index || i.sector ? 8 : 0) | (i.futures ? 32 : 0));
        o.writeInt(t.date).writeInt(pc).writeString(i.name);
        o.writeInt(time(m));
        BitWriter w = new BitWriter();
        if (i.futures) {
            // 涨停 and 跌停 (10% off the previous settlement, inside the 0.2 tick), 前结, 结算
            w.putInt(BitWriter.T03, i.prevSettle * 11 / 20 * 2, pc, false);
            w.putInt(BitWriter.T03, (i.prevSettle * 9 + 19) / 20 * 2, pc, false);
            w.putInt(BitWriter.T03, i.prevSettle, pc, false);
            w.putInt(BitWriter.T03, i.settle, pc, false);
        } else {
            w.putAmp(BitWriter.T07, i.floatShares);
        }
        w.putAmp(BitWriter.T04, avgVolume(i));
        w.putAmp(BitWriter.T07, sumVolume(i, 1, 5));
        if (i.futures) {
            w.putAmp(BitWriter.T45, field(i, 15));
        }
        w.bits(0, 1); // a complete quote
        w.bits(0, 1); // five levels
        w.bits(sc == 10 ? 1 : 0, 1);
        w.bits(time(m), 18);
        int open = w.putInt(BitWriter.T03, t.open / sc, pc / sc, false);
        int high = w.putInt(BitWriter.T02, t.high / sc, open, false);
        int low = w.putInt(BitWriter.T02, t.low / sc, open, true);
        w.putInt(BitWriter.T02, t.close / sc, low, false);
        if (i.index || i.sector) {
            w.bits(1, 1);
            w.putAmp(BitWriter.T04, t.volume);
            w.putAmp(BitWriter.T07, t.amount * 1000);
            w.bits(1, 1);
            int up = 0, flat = 0, down = 0;
            for (int c : i.members) {
                Instrument s = m.get(c);
                long d = s.today().close - s.prevClose();
                if (d > 0) {
                    up++;
                } else if (d < 0) {
                    down++;
                } else {
                    flat++;
                }
            }
            w.putInt(BitWriter.T12, up);
            w.putInt(BitWriter.T12, flat);
            w.putInt(BitWriter.T12, down);
        } else {
            w.bits(0, 1);
            long vol = w.putAmp(BitWriter.T04, t.volume);
            // a future's amount in 1000 yuan, as in its list: 金额 reads it through QuoteSnapshot.getField(6)
            w.putAmp(BitWriter.T07, i.futures ? t.amount / 1000 : t.amount * 1000, BitWriter.unpack(BitWriter.pack(vol * ((high + low) / 2) * sc)));
            boolean book = i.bidP.length + i.askP.length > 0;
            w.bits(book ? 1 : 0, 1);
            if (book) {
                w.bits(0, 1); // not the call auction
                book(w, i, 5, t.close, sc);
            }
        }
        long outside = t.volume / 2 + (t.amount > 0 ? t.volume * t.mainNet() / 2 / t.amount : 0);
        w.putAmp(BitWriter.T04, Math.max(0, Math.min(t.volume, outside)));
        Tick last = lastTick(i);
        w.putAmp(BitWriter.T05, last == null ? 0 : last.volume);
        w.bits((last == null ? 0 : last.dir) + 1, 2);
        if (i.futures) {
            for (int f : new int[] { 12, 13, 14, 19, 18 }) {
                w.putAmp(BitWriter.T45, field(i, f));
            }
        }
        o.write(w.bytes());
    }

    /** The book as VorbisFloorDecoder.decodeFloorCurve reads it (center 5 or 10). */
    private static void book(BitWriter w, Instrument i, int center, int current, int sc) {
        int fx = Math.min(center, i.bidP.length), fy = Math.min(center, i.askP.length);
        int[] p = new int[2 * center];
        long[] v = new long[2 * center];
        for (int k = 0; k < fx; k++) {
            p[center - 1 - k] = i.bidP[k] / sc;
            v[center - 1 - k] = i.bidV[k];
        }
        for (int k = 0; k < fy; k++) {
            p[center + k] = i.askP[k] / sc;
            v[center + k] = i.askV[k];
        }
        boolean custom = fx != center || fy != center;
        w.bits(custom ? 1 : 0, 1);
        if (custom) {
            w.bits(fx, center == 5 ? 3 : 4);
            w.bits(fy, center == 5 ? 3 : 4);
        }
        int lo = center - fx, hi = center + fy - 1;
        long mask = 0;
        for (int j = lo; j < hi; j++) {
            if (p[j + 1] - p[j] != 1) {
                mask |= 1L << (j - lo);
            }
        }
        w.bits(mask == 0 ? 0 : 2, 2);
        int start = fx == 0 ? center : center - 1;
        w.putInt(BitWriter.T10, p[start], current / sc, false);
        if (mask != 0) {
            w.bits(mask, fx + fy - 1);
        }
        for (int j = start - 1; j >= lo; j--) {
            if ((mask & (1L << (j - lo))) != 0) {
                w.putInt(BitWriter.T11, p[j], p[j + 1], true);
            }
        }
        for (int j = start; j < hi; j++) {
            if ((mask & (1L << (j - lo))) != 0) {
                w.putInt(BitWriter.T11, p[j + 1], p[j], false);
            }
        }
        for (int j = lo; j <= hi; j++) {
            w.putAmp(BitWriter.T05, v[j]);
        }
    }

    private static List<Tick> ticksOf(Instrument i) {
        if (!i.ticks.isEmpty()) {
            return i.ticks;
        }
        // one tick a minute, at the minute's last second
        List<Tick> l = new ArrayList<Tick>();
        for (Bar b : i.minutes) {
            Tick k = new Tick();
            int mins = b.time / 100 * 60 + b.time % 100 - 1;
            k.time = (mins / 60) * 10000 + (mins % 60) * 100 + 59;
            k.price = b.close;
            k.volume = b.volume;
            k.trades = (int) Math.max(1, b.volume / 1000);
            k.dir = Integer.signum(b.close - b.open);
            l.add(k);
        }
        return l;
    }

    private static Tick lastTick(Instrument i) {
        List<Tick> l = ticksOf(i);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    // ---- 21305: the minute chart ----

    // request: int code, byte need header, byte incremental, int high, int low, int volume (packed),
    // int amount (packed), int last flow, short minutes held
    private static void trend(MarketData m, In in, boolean premium, Out o) throws IOException {
        int code = in.readInt();
        in.readByte();
        in.readByte();
        in.readInt();
        in.readInt();
        long vol = BitWriter.unpack(in.readInt());
        long amt = BitWriter.unpack(in.readInt());
        Instrument i = m.get(code);
        o.writeInt(code);
        if (i == null) {
            o.writeByte(0);
            return;
        }
        Bar t = i.today();
        int pc = i.prevClose();
        int sc = scale(i);
        List<Bar> mins = i.minutes;
        boolean flows = premium && !mins.isEmpty();
        long news = 0;
        for (long s : QuoteServer.newsStamps(code)) {
            if (s / 10000 == t.date) {
                news = s;
            }
        }
        o.writeByte(4 | 8 | (news > 0 ? 0x20 : 0) | (flows ? 0 : 0x40));
        o.writeInt(pc).writeString(i.name);
        if (news > 0) {
            o.writeInt((int) (news % 10000)).writeLong(news);
        }
        BitWriter w = new BitWriter();
        w.bits(sc == 10 ? 1 : 0, 1);
        w.bits(1, 1);
        w.putInt(BitWriter.T02, t.high / sc, pc / sc, false);
        w.bits(1, 1);
        w.putInt(BitWriter.T02, t.low / sc, pc / sc, false);
        w.bits(1, 1);
        w.putAmp(BitWriter.T05, t.volume, vol);
        // a future's amount in yuan: the header's 总额 shows it as it comes (PriceCell), a stock's over 1000
        w.putAmp(BitWriter.T07, i.futures ? t.amount : t.amount * 1000, amt);
        w.putInt(BitWriter.T13, mins.size());
        w.bits(mins.isEmpty() ? 0 : 1, 1);
        int hhmm = 0, price = 0, avg = 0, ls = 0;
        long cumVol = 0, cumAmt = 0;
        double cumPrice = 0;
        for (int k = 0; k < mins.size(); k++) {
            Bar b = mins.get(k);
            w.putInt(BitWriter.T14, minutesBetween(hhmm, b.time));
            hhmm = b.time;
            cumVol += b.volume;
            cumAmt += b.amount;
            cumPrice += b.close;
            // the average price: amount over volume for a stock, the mean of the minutes for an index or a future
            long a = i.index || i.sector || i.futures || cumVol == 0 ? Math.round(cumPrice / (k + 1)) : cumAmt * 1000 / cumVol;
            if (k == 0) {
                price = w.putInt(BitWriter.T15, b.close / sc);
                avg = w.putInt(BitWriter.T16, a / sc, price, false);
            } else {
                price = w.putInt(BitWriter.T16, b.close / sc, price, false);
                avg = w.putInt(BitWriter.T16, a / sc, avg, false);
            }
            w.putAmp(BitWriter.T18, b.volume);
            // 多空: the main-force net buy against the minute's amount, in 1/10000
            int s = b.amount > 0 ? (int) Math.max(-10000, Math.min(10000, b.mainNet() * 10000 / b.amount)) : 0;
            ls = k == 0 ? w.putInt(BitWriter.T19, s) : w.putInt(BitWriter.T20, s, ls, false);
        }
        if (flows) {
            w.putInt(BitWriter.T13, mins.size());
            hhmm = 0;
            long flow = 0;
            long[] cls = new long[4];
            Long prevFlow = null;
            Long[] prevCls = new Long[4];
            for (int k = 0; k < mins.size(); k++) {
                Bar b = mins.get(k);
                w.putInt(BitWriter.T14, minutesBetween(hhmm, b.time));
                hhmm = b.time;
                flow += b.mainNet();
                prevFlow = w.putAmp(k == 0 ? BitWriter.T07 : BitWriter.T08, flow / 10000, k == 0 ? null : prevFlow);
                for (int c = 0; c < 4; c++) {
                    cls[c] += b.net(c);
                    // in 1000 yuan: the program shows them /1000 with two decimals, in 亿 as the 净流 in 10k yuan
                    prevCls[c] = w.putAmp(k == 0 ? BitWriter.T07 : BitWriter.T08, cls[c] / 1000, k == 0 ? null : prevCls[c]);
                }
            }
        }
        o.write(w.bytes());
    }

    /** The minutes from hhmm a to hhmm b (the program adds them to a). */
    private static int minutesBetween(int a, int b) {
        return (b / 100 * 60 + b % 100) - (a / 100 * 60 + a % 100);
    }

    // ---- 21211: K-line ----

    private static final class KRequest {
        int code, period, indicator;
        long vol, amt;
        short[] ma = new short[0], volMa = new short[0], params = new short[0];
    }

    private static short[] shorts(In in) {
        short[] s = new short[Math.max(0, in.readByte())];
        for (int k = 0; k < s.length; k++) {
            s[k] = in.readShort();
        }
        return s;
    }

    // request: int code, byte phase, byte subphase, int volume, int amount (packed), byte 0, byte period,
    // short bars, int first, int last, byte 0, MA params (byte n, n x short), VOL params, byte
    // indicator, its params if any, int min date, int max date
    private static KRequest kRequest(byte[] body) {
        KRequest r = new KRequest();
        In in = new In(body, 0);
        r.code = in.readInt();
        in.readByte();
        in.readByte();
        r.vol = BitWriter.unpack(in.readInt());
        r.amt = BitWriter.unpack(in.readInt());
        in.readByte();
        r.period = in.u8();
        in.readShort();
        in.readInt();
        in.readInt();
        in.readByte();
        r.ma = shorts(in);
        r.volMa = shorts(in);
        r.indicator = in.readByte();
        if (in.left() > 8) {
            r.params = shorts(in);
        }
        return r;
    }

    private static boolean capitalIndicator(int type) {
        return (type >= 8 && type <= 12) || type == 32;
    }

    private static void kline(MarketData m, byte[] body, boolean premium, Out o) throws IOException {
        KRequest r = kRequest(body);
        Instrument i = m.get(r.code);
        o.writeInt(r.code).writeByte(r.period);
        if (i == null) {
            o.writeByte(0);
            return;
        }
        int date = m.date();
        boolean intraday = r.period >= 100;
        List<Bar> bars = KlineSeries.bars(i, r.period, date);
        KlineSeries.Lines ind = KlineSeries.indicator(r.indicator, r.params, bars, i.floatShares);
        int[] status = KlineSeries.status(bars);
        int flags = 4 | 8;
        if (!premium) {
            flags |= 128 | (capitalIndicator(r.indicator) ? 64 : 0);
        }
        o.writeByte(flags);
        o.writeInt(i.prevClose()).writeString(i.name);
        if (!premium) {
            int limit = Integer.parseInt(m.setting("limit", "20210331"));
            o.writeInt(intraday ? (limit - 20000000) * 10000 + 1500 : limit);
        }
        // news marks: each article of the stock on the bar that holds its time
        List<int[]> marks = new ArrayList<int[]>();
        List<Long> stamps = new ArrayList<Long>();
        for (long s : QuoteServer.newsStamps(r.code)) {
            int d = (int) (s / 10000), hm = (int) (s % 10000);
            for (int k = 0; k < bars.size(); k++) {
                Bar b = bars.get(k);
                int before = k == 0 ? (intraday ? 0 : b.date - 1) : intraday ? bars.get(k - 1).time : bars.get(k - 1).date;
                if (intraday ? d == date && hm > before && hm <= b.time : d > before && d <= b.date) {
                    marks.add(new int[] { kind(b, intraday) });
                    stamps.add(s);
                    break;
                }
            }
        }
        o.writeInt(marks.size());
        for (int k = 0; k < marks.size(); k++) {
            o.writeInt(marks.get(k)[0]).writeLong(stamps.get(k));
        }
        int sc = scale(i);
        BitWriter w = new BitWriter();
        Bar t = i.today();
        w.bits(1, 1);
        w.putAmp(BitWriter.T05, t.volume, r.vol);
        w.putAmp(BitWriter.T07, i.futures ? t.amount : t.amount * 1000, r.amt);
        int n = bars.size();
        // the first bar each MA and volume average is drawn from
        for (int k = 0; k < 5; k++) {
            int p = k < r.ma.length ? r.ma[k] : 0;
            w.bits(1, 1);
            w.putInt(BitWriter.T21, p > 0 ? Math.min(p - 1, Math.max(n - 1, 0)) : -1);
        }
        for (int k = 0; k < 3; k++) {
            int p = k == 0 ? 1 : k <= r.volMa.length ? r.volMa[k - 1] : 0;
            w.bits(1, 1);
            w.putInt(BitWriter.T21, p > 0 ? Math.min(p - 1, Math.max(n - 1, 0)) : -1);
        }
        int lines = ind == null ? 0 : Math.min(8, ind.value.length);
        w.bits(lines == 0 ? 0 : r.indicator, 8);
        if (lines > 0) {
            w.bits(lines - 1, 3);
            for (int k = 0; k < lines; k++) {
                w.bits(1, 1);
                w.putInt(BitWriter.T21, ind.start[k]);
            }
        }
        w.putInt(BitWriter.T21, n);
        if (n > 0) {
            w.bits(sc == 10 ? 1 : 0, 1);
        }
        double[] c = KlineSeries.close(bars);
        double[][] mas = new double[5][];
        for (int k = 0; k < 5; k++) {
            mas[k] = KlineSeries.ma(c, k < r.ma.length && r.ma[k] > 0 ? r.ma[k] : 1);
        }
        double[] v = new double[n];
        for (int k = 0; k < n; k++) {
            v[k] = bars.get(k).volume;
        }
        double[][] vols = { v, KlineSeries.ma(v, r.volMa.length > 0 && r.volMa[0] > 0 ? r.volMa[0] : 1),
                KlineSeries.ma(v, r.volMa.length > 1 && r.volMa[1] > 0 ? r.volMa[1] : 1) };
        int prevDay = 0, prevTime = 0, close = 0;
        int[] lastMa = new int[5];
        Long[] lastVol = new Long[3];
        Long[] lastInd = new Long[lines];
        int[][][] big = { BitWriter.T25, BitWriter.T26, BitWriter.T29, BitWriter.T37, BitWriter.T27 };
        int[][][] next = { BitWriter.T25, BitWriter.T26, BitWriter.T30, BitWriter.T38, BitWriter.T28 };
        int table = r.indicator == 2 ? 0 : r.indicator == 3 ? 1 : r.indicator == 7 ? 2
                : capitalIndicator(r.indicator) ? 3 : 4;
        for (int k = 0; k < n; k++) {
            Bar b = bars.get(k);
            int day = KlineSeries.dayNumber(b.date);
            if (!intraday) {
                w.putInt(BitWriter.T22, day, prevDay, false);
            } else {
                w.putInt(BitWriter.T23, day, prevDay, false);
                if (day != prevDay) {
                    prevTime = 0;
                }
                int step = r.period == 100 ? 5 : r.period == 101 ? 15 : r.period == 102 ? 30 : 60;
                int mins = minutesBetween(prevTime, b.time);
                w.bits(mins == step ? 0 : 1, 1);
                if (mins != step) {
                    w.putInt(BitWriter.T24, mins);
                }
                prevTime = b.time;
            }
            prevDay = day;
            w.bits(0, 1); // a whole bar
            close = k == 0 ? w.putInt(BitWriter.T15, b.close / sc) : w.putInt(BitWriter.T16, b.close / sc, close, false);
            w.bits(status[k] > 0 ? 1 : 0, 1);
            w.bits(Math.abs(status[k]) == 1 ? 1 : 0, 1);
            w.bits(1, 1);
            w.putInt(BitWriter.T17, b.high / sc, close, false);
            int low = w.putInt(BitWriter.T17, b.low / sc, close, true);
            w.putInt(BitWriter.T17, b.open / sc, low, false);
            for (int q = 0; q < 5; q++) {
                long a = Math.round(mas[q][k] / sc);
                lastMa[q] = k == 0 ? w.putInt(BitWriter.T17, a, close, false) : w.putInt(BitWriter.T16, a, lastMa[q], false);
            }
            for (int q = 0; q < 3; q++) {
                lastVol[q] = w.putAmp(BitWriter.T25, Math.round(vols[q][k]), k == 0 ? null : lastVol[q]);
            }
            for (int q = 0; q < lines; q++) {
                lastInd[q] = w.putAmp(k == 0 ? big[table] : next[table], ind.value[q][k], k == 0 ? null : lastInd[q]);
            }
        }
        o.write(w.bytes());
    }

    /** The program's key of a bar: yyyymmdd, or (yymmdd) * 10000 + hhmm for minute periods. */
    private static int kind(Bar b, boolean intraday) {
        return intraday ? (b.date - 20000000) * 10000 + b.time : b.date;
    }

    // ---- 21503: ticks ----

    // request: int code, byte need header, int ticks held, short rows
    private static void ticks(MarketData m, In in, Out o) throws IOException {
        int code = in.readInt();
        in.readByte();
        in.readInt();
        int rows = in.readShort();
        Instrument i = m.get(code);
        o.writeInt(code);
        if (i == null) {
            o.writeByte(0);
            return;
        }
        List<Tick> all = ticksOf(i);
        o.writeByte(2 | 8);
        o.writeInt(i.prevClose()).writeString(i.name);
        int sc = scale(i);
        BitWriter w = new BitWriter();
        w.putInt(BitWriter.INDEX, all.size());
        w.bits(1, 1); // the client drops what it held
        w.bits(sc == 10 ? 1 : 0, 1);
        int from = Math.max(0, all.size() - Math.max(rows, 1));
        w.putInt(BitWriter.INDEX, all.size() - from);
        int time = 0, price = 0;
        for (int k = from; k < all.size(); k++) {
            Tick t = all.get(k);
            if (k == from) {
                w.bits(t.time, 18);
                price = w.putInt(BitWriter.INT_A, t.price / sc);
            } else {
                w.putInt(BitWriter.TIME30S, seconds(t.time) - seconds(time));
                price = w.putInt(BitWriter.INT_B, t.price / sc, price, false);
            }
            time = t.time;
            w.putInt(BitWriter.INT_C, t.trades);
            w.putAmp(BitWriter.AMT_A, t.volume);
            w.bits(t.dir + 1, 2);
        }
        o.write(w.bytes());
    }

    private static int seconds(int hhmmss) {
        return hhmmss / 10000 * 3600 + hhmmss / 100 % 100 * 60 + hhmmss % 100;
    }

    // ---- 21803: ten levels and the queues at the best prices (主力版) ----

    private static void tenLevels(MarketData m, In in, boolean premium, Out o) throws IOException {
        int code = in.readInt();
        Instrument i = m.get(code);
        o.writeInt(code);
        if (!premium) {
            o.writeByte(0x40);
            return;
        }
        if (i == null) {
            o.writeByte(0);
            return;
        }
        o.writeByte(2);
        o.writeInt(i.prevClose()).writeString(i.name);
        o.writeInt(time(m));
        int nb = Math.min(10, i.bidP.length);
        o.writeInt(nb);
        for (int k = nb - 1; k >= 0; k--) {
            o.writeInt(i.bidP[k]).writeLong(i.bidV[k]);
        }
        int na = Math.min(10, i.askP.length);
        o.writeInt(na);
        for (int k = 0; k < na; k++) {
            o.writeInt(i.askP[k]).writeLong(i.askV[k]);
        }
        o.writeInt(Math.min(50, i.bq.length));
        for (int k = 0; k < Math.min(50, i.bq.length); k++) {
            o.writeInt(i.bq[k]);
        }
        o.writeInt(Math.min(50, i.sq.length));
        for (int k = 0; k < Math.min(50, i.sq.length); k++) {
            o.writeInt(i.sq[k]);
        }
    }

    // ---- 21905: buy and sell orders by size (龙虎看盘, 主力版) ----

    // request: int code, int saved value, byte 0
    private static void orderSizes(MarketData m, In in, boolean premium, Out o) throws IOException {
        int code = in.readInt();
        in.readInt();
        Instrument i = m.get(code);
        o.writeInt(code);
        if (!premium) {
            o.writeByte(0x40);
            return;
        }
        if (i == null || isStockWithout(i)) {
            o.writeByte(0);
            return;
        }
        Bar t = i.today();
        int sc = scale(i);
        o.writeByte(2 | 4);
        o.writeString(i.name).writeInt(t.date);
        o.writeByte(sc == 10 ? 1 : 0);
        o.writeInt(t.close / sc).writeInt(i.prevClose() / sc);
        for (long[] side : new long[][] { t.buy, t.sell }) {
            o.writeInt(side == t.buy ? i.buyOrders : i.sellOrders);
            o.writeLong(side[0] + side[1] + side[2] + side[3]);
            for (int k = 3; k >= 0; k--) {
                o.writeLong(side[k]);
            }
        }
    }

    private static boolean isStockWithout(Instrument i) {
        return !isStock(i) || i.buyOrders + i.sellOrders == 0;
    }

    // ---- 21601: financials ----

    private static void finance(MarketData m, In in, Out o) throws IOException {
        int code = in.readInt();
        Instrument i = m.get(code);
        o.writeInt(code);
        if (i == null || i.finance == null) {
            o.writeByte(0);
            return;
        }
        String[] f = i.finance;
        int close = i.today().close;
        int date = Integer.parseInt(f[1]);
        long eps = new BigDecimal(f[2]).movePointRight(6).longValue();
        long nav = new BigDecimal(f[3]).movePointRight(6).longValue();
        long total = Long.parseLong(f[5]), fl = Long.parseLong(f[6]), holders = Long.parseLong(f[8]);
        // P/E from the earnings of the report's quarters made a year's
        long yearEps = eps * 12 / Math.max(1, date / 100 % 100);
        o.writeByte(1);
        o.writeString(i.name);
        long[] v = { date, eps, nav, new BigDecimal(f[4]).movePointRight(2).longValue(),
                yearEps > 0 ? ratio(close * 1000L, yearEps, 100) : 0, nav > 0 ? ratio(close * 1000L, nav, 100) : 0, total,
                fl, Long.parseLong(f[7]), fl * close / 1000, total * close / 1000, holders, holders > 0 ? fl / holders : 0 };
        for (long x : v) {
            o.writeInt(BitWriter.pack(x));
        }
        o.writeString(MarketData.tail(f));
    }

    // ---- 21703: institutional holdings (道破天机) ----

    private static void holdings(MarketData m, In in, Out o) throws IOException {
        int code = in.readInt();
        Instrument i = m.get(code);
        o.writeInt(code);
        if (i == null || i.holding == null) {
            o.writeByte(0x80);
            o.writeShort(0).writeString("").writeString("暂无该证券的机构持股数据。");
            return;
        }
        String[] h = i.holding;
        long shares = Long.parseLong(h[2]), change = Long.parseLong(h[3]);
        int close = i.today().close;
        o.writeByte(1);
        o.writeString(i.name);
        o.writeInt(BitWriter.pack(shares * close / 1000));
        o.writeInt(BitWriter.pack(change * close / 1000));
        o.writeInt(BitWriter.pack(shares));
        o.writeInt(BitWriter.pack(change));
        o.writeInt((int) ratio(shares, i.floatShares, 10000));
        o.writeInt(shares == change ? -10001 : (int) ratio(change, shares - change, 10000));
        o.writeShort(Integer.parseInt(h[4])).writeShort(Integer.parseInt(h[5]));
        o.writeInt(Integer.parseInt(h[1]));
    }

    // ---- 23001: the sectors a stock belongs to (板块联想) ----

    private static void sectors(MarketData m, In in, Out o) throws IOException {
        int code = in.readInt();
        List<List<String>> groups = new ArrayList<List<String>>();
        for (int g = 0; g < 3; g++) {
            groups.add(new ArrayList<String>());
        }
        for (Instrument s : m.all.values()) {
            if (s.sector) {
                for (int c : s.members) {
                    if (c == code) {
                        groups.get(s.group - 14).add(s.name);
                    }
                }
            }
        }
        int g = 0;
        for (List<String> l : groups) {
            g += l.isEmpty() ? 0 : 1;
        }
        o.writeByte(g == 0 ? 0 : 1);
        if (g == 0) {
            return;
        }
        o.writeShort(g);
        for (int k = 0; k < 3; k++) {
            if (!groups.get(k).isEmpty()) {
                o.writeShort(14 + k).writeString(GROUPS[k]).writeShort(groups.get(k).size());
                for (String s : groups.get(k)) {
                    o.writeString(s);
                }
            }
        }
    }

    // ---- the stock-picking JSON endpoints ----

    /** The stock-picking JSON endpoints (xgjson.aspx, phjson.aspx). */
    static StandIn.Response pick(StandIn.Request r) throws Exception {
        MarketData m = MarketData.get();
        Map<String, String> q = new HashMap<String, String>();
        for (String kv : r.query.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                q.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        }
        String type = q.containsKey("type") ? q.get("type") : "";
        List<String> rows = new ArrayList<String>();
        int total;
        if (r.path.endsWith("phjson.aspx")) {
            for (String[] p : m.picks) {
                Instrument i = m.get(Integer.parseInt(p[1]));
                if (p[0].equals(type) && i != null) {
                    // the plain six-digit code (the list adds the Shenzhen digit itself), p the price (股价),
                    // Change the score's rise (…分变化), Value what 体检最热股/体检明星股 show
                    rows.add("{\"SecuCode\":\"" + String.format("%06d", i.code % 1000000) + "\",\"SecuName\":\""
                            + i.name + "\",\"p\":\"" + money(i.today().close)
                            + "\",\"Value\":\"" + p[3] + "\",\"Change\":\"" + p[2] + "\"}");
                }
            }
            total = rows.size();
        } else {
            List<Instrument> l = new ArrayList<Instrument>();
            for (Instrument i : m.all.values()) {
                if (isStock(i) && picked(i, type)) {
                    l.add(i);
                }
            }
            total = l.size();
            int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 0;
            int size = q.containsKey("pageSize") ? Math.max(1, Integer.parseInt(q.get("pageSize"))) : total;
            for (int k = page * size; k < Math.min(total, (page + 1) * size); k++) {
                Instrument i = l.get(k);
                Bar t = i.today();
                String d = String.valueOf(t.date);
                rows.add("{\"S\":\"" + i.code + "\",\"N\":\"" + i.name + "\",\"P\":\"" + money(t.close) + "\",\"M\":\""
                        + money(field(i, 42) * 10) + "\",\"T\":\"" + d.substring(0, 4) + "-" + d.substring(4, 6) + "-"
                        + d.substring(6) + "\"}");
            }
        }
        StringBuilder b = new StringBuilder("{\"total\":").append(total).append(",\"data\":[");
        for (int k = 0; k < rows.size(); k++) {
            b.append(k > 0 ? "," : "").append(rows.get(k));
        }
        b.append("]}");
        return new StandIn.Response(200, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 1/1000 as a decimal with two places. */
    private static String money(long v) {
        return new BigDecimal(v).movePointLeft(3).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Whether the stock's day bars put it on list {@code type} of xgjson.aspx today. */
    private static boolean picked(Instrument i, String type) {
        List<Bar> b = i.days;
        int n = b.size() - 1;
        if (n < 20) {
            return false;
        }
        double[] c = KlineSeries.close(b);
        switch (type) {
        case "3": // 当日出B点
        case "2": { // 当日出S点
            int s = KlineSeries.status(b)[n];
            return s == (type.equals("3") ? 1 : -1);
        }
        case "0": // 资金上穿: the ten-day main-force net buy crosses above zero
        case "1": {
            double[] s = KlineSeries.sum(KlineSeries.mainNet(b), 10);
            return type.equals("0") ? s[n - 1] <= 0 && s[n] > 0 : s[n - 1] >= 0 && s[n] < 0;
        }
        case "4": { // 股价阶段创新高: the close above every high of the 60 days before
            double h = 0;
            for (int k = Math.max(0, n - 60); k < n; k++) {
                h = Math.max(h, b.get(k).high);
            }
            return c[n] > h;
        }
        case "5": { // MACD金叉: DIF crosses above DEA
            KlineSeries.Lines l = KlineSeries.indicator(3, null, b, i.floatShares);
            return l.value[0][n - 1] <= l.value[1][n - 1] && l.value[0][n] > l.value[1][n];
        }
        case "6": { // 能量巨变: the volume twice the five days' before
            double s = 0;
            for (int k = n - 5; k < n; k++) {
                s += b.get(k).volume;
            }
            return b.get(n).volume >= 2 * s / 5;
        }
        case "7": { // 深跌回弹: 15% down from the 60-day high to the 20-day low, 5% up from that low, up today
            double h = 0, l = Double.MAX_VALUE;
            for (int k = Math.max(0, n - 60); k <= n; k++) {
                h = Math.max(h, c[k]);
            }
            for (int k = n - 20; k <= n; k++) {
                l = Math.min(l, c[k]);
            }
            return l <= 0.85 * h && c[n] >= 1.05 * l && c[n] > c[n - 1];
        }
        case "8": { // 小步上扬: four of the last five days up, none more than 3%, 2% up in all
            int up = 0;
            for (int k = n - 4; k <= n; k++) {
                double d = (c[k] - c[k - 1]) / c[k - 1];
                if (d > 0.03 || d < -0.01) {
                    return false;
                }
                up += d > 0 ? 1 : 0;
            }
            return up >= 4 && c[n] >= 1.02 * c[n - 5];
        }
        default:
            return false;
        }
    }
}
