/*
 * Stand-in for the quote server's market data: the files of stubs/data/market read into
 * instruments (stocks, indices and the sectors made from their members), reread when a file
 * changes. Prices are kept in 1/1000 yuan (an index future's in tenths of a point, as the program
 * shows them), capital amounts in yuan.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MarketData {

    /** A day or minute bar; buy/sell are the amounts (yuan) of super-large, large, medium, small orders. */
    static final class Bar {
        int date, time, open, high, low, close;
        long volume, amount;
        final long[] buy = new long[4], sell = new long[4];

        long net(int k) {
            return buy[k] - sell[k];
        }

        long mainNet() {
            return net(0) + net(1);
        }
    }

    static final class Tick {
        int time, price, trades, dir;
        long volume;
    }

    static final class Instrument {
        int code, group;
        String name, initials;
        long floatShares, totalShares;
        boolean index, sector, fund, futures;
        int[] members = new int[0];
        /** A future's index, settlement prices, open interest and its change on the last trade. */
        Instrument base;
        int settle, prevSettle;
        long interest, prevInterest, lastChange;
        List<Bar> days = new ArrayList<Bar>();
        List<Bar> minutes = new ArrayList<Bar>();
        List<Tick> ticks = new ArrayList<Tick>();
        int[] bidP = new int[0], askP = new int[0], bq = new int[0], sq = new int[0];
        long[] bidV = new long[0], askV = new long[0];
        int buyOrders, sellOrders;
        String[] finance, holding, stats;

        Bar today() {
            return days.get(days.size() - 1);
        }

        /** The close before the last day (the last day's open if there is no earlier bar). */
        int prevClose() {
            return days.size() > 1 ? days.get(days.size() - 2).close : today().open;
        }

        /** The close n days before the last. */
        int closeBefore(int n) {
            return days.get(Math.max(0, days.size() - 1 - n)).close;
        }

        /** A future's 基差: its last price less its index's, in tenths of a point. */
        int basis() {
            return today().close - (int) Math.round(base.today().close / 100.0);
        }
    }

    final Map<Integer, Instrument> all = new LinkedHashMap<Integer, Instrument>();
    final Map<String, String> settings = new HashMap<String, String>();
    final List<String[]> picks = new ArrayList<String[]>();

    private static MarketData current;
    private static long stamp = -1;

    static File dir() {
        return new File(StandIn.dataDir(), "market");
    }

    /** The data as the files are now. */
    static synchronized MarketData get() throws IOException {
        long s = stampOf(dir());
        if (current == null || s != stamp) {
            current = new MarketData();
            current.load();
            stamp = s;
        }
        return current;
    }

    private static long stampOf(File f) {
        long s = f.lastModified() * 31 + f.length();
        File[] in = f.listFiles();
        if (in != null) {
            for (File c : in) {
                s = s * 31 + stampOf(c);
            }
        }
        return s;
    }

    Instrument get(int code) {
        return all.get(code);
    }

    String setting(String key, String dflt) {
        String v = settings.get(key);
        return v == null || v.length() == 0 ? dflt : v;
    }

    /** The last trading day (yyyymmdd). */
    int date() {
        for (Instrument i : all.values()) {
            if (!i.days.isEmpty()) {
                return i.today().date;
            }
        }
        return 0;
    }

    private static List<String[]> rows(String name) throws IOException {
        List<String[]> l = new ArrayList<String[]>();
        File f = new File(dir(), name);
        if (!f.exists()) {
            return l;
        }
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                l.add(line.split("\\s+"));
            }
        }
        return l;
    }

    static int price(String s) {
        return new BigDecimal(s).movePointRight(3).intValue();
    }

    static long money(String s) {
        return new BigDecimal(s).movePointRight(4).longValue();
    }

    private void load() throws IOException {
        for (String[] r : rows("market.txt")) {
            if (r.length >= 3 && r[1].equals("=")) {
                settings.put(r[0], r[2]);
            }
        }
        for (String[] r : rows("stocks.txt")) {
            Instrument i = new Instrument();
            i.code = Integer.parseInt(r[0]);
            i.name = r[1];
            i.initials = r[2];
            i.index = r[3].equals("-");
            i.floatShares = i.index ? 0 : Long.parseLong(r[3]);
            i.totalShares = i.index ? 0 : Long.parseLong(r[4]);
            i.fund = i.code / 100000 == 5 || i.code / 10000 >= 115 && i.code / 10000 <= 118;
            i.days = bars("days/" + i.code + ".txt", false);
            i.minutes = bars("minutes/" + i.code + ".txt", true);
            for (String[] t : rows("ticks/" + i.code + ".txt")) {
                Tick k = new Tick();
                k.time = Integer.parseInt(t[0]);
                k.price = price(t[1]);
                k.volume = Long.parseLong(t[2]);
                k.trades = Integer.parseInt(t[3]);
                k.dir = t[4].equals("B") ? 1 : t[4].equals("S") ? -1 : 0;
                i.ticks.add(k);
            }
            if (!i.days.isEmpty()) {
                all.put(i.code, i);
            }
        }
        for (String[] r : rows("futures.txt")) {
            Instrument i = new Instrument();
            i.code = Integer.parseInt(r[0]);
            i.name = r[1];
            i.initials = r[2];
            i.futures = true;
            i.base = all.get(Integer.parseInt(r[3]));
            i.interest = Long.parseLong(r[4]);
            i.prevInterest = Long.parseLong(r[5]);
            i.lastChange = Long.parseLong(r[6]);
            i.prevSettle = price(r[7]) / 100;
            i.settle = price(r[8]) / 100;
            i.days = bars("days/" + i.code + ".txt", false);
            i.minutes = bars("minutes/" + i.code + ".txt", true);
            List<Bar> scaled = new ArrayList<Bar>(i.days);
            scaled.addAll(i.minutes);
            for (Bar b : scaled) {
                b.open /= 100;
                b.high /= 100;
                b.low /= 100;
                b.close /= 100;
            }
            if (!i.days.isEmpty() && i.base != null) {
                all.put(i.code, i);
            }
        }
        for (String[] r : rows("books.txt")) {
            Instrument i = all.get(Integer.parseInt(r[0]));
            if (i == null) {
                continue;
            }
            int n = r.length - 2;
            if (r[1].equals("bid") || r[1].equals("ask")) {
                int[] p = new int[n];
                long[] v = new long[n];
                for (int k = 0; k < n; k++) {
                    String[] pv = r[k + 2].split(":");
                    p[k] = price(pv[0]);
                    v[k] = Long.parseLong(pv[1]);
                }
                if (r[1].equals("bid")) {
                    i.bidP = p;
                    i.bidV = v;
                } else {
                    i.askP = p;
                    i.askV = v;
                }
            } else {
                int[] q = new int[n];
                for (int k = 0; k < n; k++) {
                    q[k] = Integer.parseInt(r[k + 2]);
                }
                if (r[1].equals("bq")) {
                    i.bq = q;
                } else {
                    i.sq = q;
                }
            }
        }
        for (String[] r : rows("orders.txt")) {
            Instrument i = all.get(Integer.parseInt(r[0]));
            if (i != null) {
                i.buyOrders = Integer.parseInt(r[1]);
                i.sellOrders = Integer.parseInt(r[2]);
            }
        }
        for (String[] r : rows("finance.txt")) {
            Instrument i = all.get(Integer.parseInt(r[0]));
            if (i != null) {
                i.finance = r;
            }
        }
        for (String[] r : rows("holdings.txt")) {
            Instrument i = all.get(Integer.parseInt(r[0]));
            if (i != null) {
                i.holding = r;
            }
        }
        for (String[] r : rows("indexes.txt")) {
            Instrument i = all.get(Integer.parseInt(r[0]));
            if (i != null) {
                i.stats = r;
                i.members = codes(r, 7);
            }
        }
        picks.addAll(rows("picks.txt"));
        for (String[] r : rows("sectors.txt")) {
            Instrument s = new Instrument();
            s.code = Integer.parseInt(r[0]);
            s.name = r[1];
            s.initials = r[2];
            s.group = Integer.parseInt(r[3]);
            s.sector = true;
            s.members = codes(r, 4);
            sector(s);
            if (!s.days.isEmpty()) {
                all.put(s.code, s);
            }
        }
    }

    /** The dividend text of a finance row (after "|"). */
    static String tail(String[] r) {
        StringBuilder b = new StringBuilder();
        boolean on = false;
        for (String s : r) {
            if (on) {
                b.append(b.length() > 0 ? " " : "").append(s);
            }
            on |= s.equals("|");
        }
        return b.toString();
    }

    private int[] codes(String[] r, int from) {
        List<Integer> l = new ArrayList<Integer>();
        for (int k = from; k < r.length; k++) {
            if (all.containsKey(Integer.parseInt(r[k]))) {
                l.add(Integer.parseInt(r[k]));
            }
        }
        int[] out = new int[l.size()];
        for (int k = 0; k < out.length; k++) {
            out[k] = l.get(k);
        }
        return out;
    }

    private List<Bar> bars(String name, boolean minutes) throws IOException {
        List<Bar> l = new ArrayList<Bar>();
        for (String[] r : rows(name)) {
            Bar b = new Bar();
            int k = 0;
            if (minutes) {
                b.time = Integer.parseInt(r[k++]);
            } else {
                b.date = Integer.parseInt(r[k++]);
            }
            b.open = price(r[k++]);
            b.high = price(r[k++]);
            b.low = price(r[k++]);
            b.close = price(r[k++]);
            b.volume = Long.parseLong(r[k++]);
            b.amount = Long.parseLong(r[k++]);
            for (int c = 0; c < 4 && k < r.length; c++) {
                if (minutes) {
                    long net = money(r[k++]);
                    b.buy[c] = Math.max(net, 0);
                    b.sell[c] = Math.max(-net, 0);
                } else {
                    b.buy[c] = money(r[k++]);
                    b.sell[c] = money(r[k++]);
                }
            }
            l.add(b);
        }
        return l;
    }

    /** A sector's bars: the equal-weighted index of its members (1000 before the first day). */
    private void sector(Instrument s) {
        if (s.members.length == 0) {
            return;
        }
        Instrument first = all.get(s.members[0]);
        for (int m : s.members) {
            s.floatShares += all.get(m).floatShares;
            s.totalShares += all.get(m).totalShares;
        }
        double level = 1000000;
        for (int d = 0; d < first.days.size(); d++) {
            double o = 0, h = 0, l = 0, c = 0;
            Bar b = new Bar();
            b.date = first.days.get(d).date;
            for (int m : s.members) {
                Instrument i = all.get(m);
                Bar x = i.days.get(Math.min(d, i.days.size() - 1));
                double pc = d > 0 ? i.days.get(Math.min(d, i.days.size() - 1) - 1).close : x.open;
                o += x.open / pc;
                h += x.high / pc;
                l += x.low / pc;
                c += x.close / pc;
                b.volume += x.volume;
                b.amount += x.amount;
                for (int k = 0; k < 4; k++) {
                    b.buy[k] += x.buy[k];
                    b.sell[k] += x.sell[k];
                }
            }
            int n = s.members.length;
            b.open = cents(level * o / n);
            b.close = cents(level * c / n);
            b.high = Math.max(cents(level * h / n), Math.max(b.open, b.close));
            b.low = Math.min(cents(level * l / n), Math.min(b.open, b.close));
            s.days.add(b);
            level = b.close;
        }
        // minutes from the members that have them, against each one's previous close; a member
        // without minute bars counts at its last close, so that the last minute is the day's close
        List<Instrument> with = new ArrayList<Instrument>();
        for (int m : s.members) {
            if (all.get(m).minutes.size() > 0) {
                with.add(all.get(m));
            }
        }
        if (with.isEmpty()) {
            return;
        }
        double pc = s.prevClose();
        for (int t = 0; t < with.get(0).minutes.size(); t++) {
            double o = 0, h = 0, l = 0, c = 0;
            Bar b = new Bar();
            b.time = with.get(0).minutes.get(t).time;
            for (Instrument i : with) {
                Bar x = i.minutes.get(Math.min(t, i.minutes.size() - 1));
                double ipc = i.prevClose();
                o += x.open / ipc;
                h += x.high / ipc;
                l += x.low / ipc;
                c += x.close / ipc;
                b.volume += x.volume;
                b.amount += x.amount;
                for (int k = 0; k < 4; k++) {
                    b.buy[k] += x.buy[k];
                    b.sell[k] += x.sell[k];
                }
            }
            for (int m : s.members) {
                Instrument i = all.get(m);
                if (i.minutes.isEmpty()) {
                    double x = (double) i.today().close / i.prevClose();
                    o += x;
                    h += x;
                    l += x;
                    c += x;
                }
            }
            int n = s.members.length;
            b.open = cents(pc * o / n);
            b.close = cents(pc * c / n);
            b.high = Math.max(cents(pc * h / n), Math.max(b.open, b.close));
            b.low = Math.min(cents(pc * l / n), Math.min(b.open, b.close));
            s.minutes.add(b);
        }
    }

    /** A price in 1/1000 yuan rounded to the cent. */
    private static int cents(double p) {
        return (int) Math.round(p / 10) * 10;
    }
}
