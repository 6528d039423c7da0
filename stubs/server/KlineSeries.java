/*
 * Stand-in for the quote server's K-line computations: the bars of each period made from the day
 * and minute bars, the technical indicators by their usual formulas, the capital indicators from
 * the bars' order-size amounts, and the 操盘线 trend with its B/S points. Indicator values are
 * scaled as the program draws them: prices in 1/1000 yuan, ratios and oscillators times 1000,
 * volumes as the bars have them, capital amounts in 10k yuan.
 */
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.MarketData.Bar;

final class KlineSeries {

    /** Indicator lines: value[line][bar], and the first bar each line is drawn from. */
    static final class Lines {
        final long[][] value;
        final int[] start;

        Lines(int lines, int bars) {
            value = new long[lines][bars];
            start = new int[lines];
        }
    }

    /** The bars of a period (0 day, 1 week, 2 month, 3 quarter, 4 half year, 5 year, 100-103 5-60 minutes). */
    static List<Bar> bars(MarketData.Instrument i, int period, int date) {
        List<Bar> out = new ArrayList<Bar>();
        if (period >= 100) {
            int step = period == 100 ? 5 : period == 101 ? 15 : period == 102 ? 30 : 60;
            for (int k = 0; k < i.minutes.size(); k++) {
                Bar m = i.minutes.get(k);
                if (k % step == 0) {
                    out.add(copy(m));
                } else {
                    merge(out.get(out.size() - 1), m);
                }
                out.get(out.size() - 1).date = date;
            }
            return out;
        }
        int key = -1;
        for (Bar d : i.days) {
            int y = d.date / 10000, m = d.date / 100 % 100;
            int k = period == 1 ? week(d.date) : period == 2 ? d.date / 100 : period == 3 ? y * 10 + (m - 1) / 3
                    : period == 4 ? y * 10 + (m - 1) / 6 : period == 5 ? y : d.date;
            if (k != key || out.isEmpty()) {
                out.add(copy(d));
                key = k;
            } else {
                merge(out.get(out.size() - 1), d);
            }
        }
        return out;
    }

    /** Days since 1980-01-01, the program's day numbers. */
    static int dayNumber(int date) {
        Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(date / 10000, date / 100 % 100 - 1, date % 100);
        long t = c.getTimeInMillis();
        c.clear();
        c.set(1980, 0, 1);
        return (int) ((t - c.getTimeInMillis()) / 86400000L);
    }

    private static int week(int date) {
        return (dayNumber(date) + 1) / 7; // 1980-01-01 was a Tuesday: weeks start on Monday
    }

    private static Bar copy(Bar b) {
        Bar c = new Bar();
        c.date = b.date;
        c.time = b.time;
        c.open = b.open;
        c.high = b.high;
        c.low = b.low;
        c.close = b.close;
        c.volume = b.volume;
        c.amount = b.amount;
        for (int k = 0; k < 4; k++) {
            c.buy[k] = b.buy[k];
            c.sell[k] = b.sell[k];
        }
        return c;
    }

    private static void merge(Bar into, Bar b) {
        into.date = b.date;
        into.time = b.time;
        into.high = Math.max(into.high, b.high);
        into.low = Math.min(into.low, b.low);
        into.close = b.close;
        into.volume += b.volume;
        into.amount += b.amount;
        for (int k = 0; k < 4; k++) {
            into.buy[k] += b.buy[k];
            into.sell[k] += b.sell[k];
        }
    }

    // ---- series functions ----

    static double[] close(List<Bar> b) {
        double[] x = new double[b.size()];
        for (int i = 0; i < x.length; i++) {
            x[i] = b.get(i).close;
        }
        return x;
    }

    static double[] ma(double[] x, int n) {
        double[] y = new double[x.length];
        double s = 0;
        n = Math.max(n, 1);
        for (int i = 0; i < x.length; i++) {
            s += x[i];
            if (i >= n) {
                s -= x[i - n];
            }
            y[i] = s / Math.min(i + 1, n);
        }
        return y;
    }

    static double[] ema(double[] x, int n) {
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = i == 0 ? x[0] : (2 * x[i] + (n - 1) * y[i - 1]) / (n + 1);
        }
        return y;
    }

    /** The weighted moving average SMA(X, N, M): Y = (M*X + (N-M)*Y') / N. */
    static double[] sma(double[] x, int n, int m) {
        double[] y = new double[x.length];
        n = Math.max(n, 1);
        for (int i = 0; i < x.length; i++) {
            y[i] = i == 0 ? x[0] : (m * x[i] + (n - m) * y[i - 1]) / n;
        }
        return y;
    }

    static double[] sum(double[] x, int n) {
        double[] y = new double[x.length];
        double s = 0;
        for (int i = 0; i < x.length; i++) {
            s += x[i];
            if (n > 0 && i >= n) {
                s -= x[i - n];
            }
            y[i] = s;
        }
        return y;
    }

    private static double hhv(List<Bar> b, int i, int n) {
        double h = b.get(i).high;
        for (int k = Math.max(0, i - n + 1); k <= i; k++) {
            h = Math.max(h, b.get(k).high);
        }
        return h;
    }

    private static double llv(List<Bar> b, int i, int n) {
        double l = b.get(i).low;
        for (int k = Math.max(0, i - n + 1); k <= i; k++) {
            l = Math.min(l, b.get(k).low);
        }
        return l;
    }

    /** 100 * (C - LLV(L, n)) / (HHV(H, n) - LLV(L, n)). */
    static double[] rsv(List<Bar> b, int n) {
        double[] y = new double[b.size()];
        for (int i = 0; i < y.length; i++) {
            double h = hhv(b, i, n), l = llv(b, i, n);
            y[i] = h > l ? 100 * (b.get(i).close - l) / (h - l) : 50;
        }
        return y;
    }

    static double[] mainNet(List<Bar> b) {
        double[] x = new double[b.size()];
        for (int i = 0; i < x.length; i++) {
            x[i] = b.get(i).mainNet() / 10000.0;
        }
        return x;
    }

    static double[] net(List<Bar> b, int k) {
        double[] x = new double[b.size()];
        for (int i = 0; i < x.length; i++) {
            x[i] = b.get(i).net(k) / 10000.0;
        }
        return x;
    }

    private static int p(short[] params, int k, int dflt) {
        return params != null && k < params.length && params[k] > 0 ? params[k] : dflt;
    }

    private static Lines lines(int from, double scale, double[]... x) {
        int n = x.length == 0 ? 0 : x[0].length;
        Lines l = new Lines(x.length, n);
        for (int k = 0; k < x.length; k++) {
            for (int i = 0; i < n; i++) {
                l.value[k][i] = Math.round(x[k][i] * scale);
            }
            l.start[k] = Math.min(from, Math.max(n - 1, 0));
        }
        return l;
    }

    /** The lines of indicator {@code type} (ChartScreen's numbering) with the parameters the program sent. */
    static Lines indicator(int type, short[] ps, List<Bar> b, long floatShares) {
        int n = b.size();
        double[] c = close(b);
        double[] v = new double[n], h = new double[n], l = new double[n], o = new double[n];
        for (int i = 0; i < n; i++) {
            v[i] = b.get(i).volume;
            h[i] = b.get(i).high;
            l[i] = b.get(i).low;
            o[i] = b.get(i).open;
        }
        Lines r;
        switch (type) {
        case 2: { // VOL
            int a = p(ps, 0, 5), d = p(ps, 1, 10);
            r = lines(0, 1, v, ma(v, a), ma(v, d));
            r.start[1] = Math.min(a - 1, Math.max(n - 1, 0));
            r.start[2] = Math.min(d - 1, Math.max(n - 1, 0));
            return r;
        }
        case 3: { // MACD: DIF, DEA and the bar the program derives
            double[] dif = new double[n];
            double[] s = ema(c, p(ps, 1, 12)), lg = ema(c, p(ps, 0, 26)); // the program sends long, short, signal
            for (int i = 0; i < n; i++) {
                dif[i] = s[i] - lg[i];
            }
            double[] dea = ema(dif, p(ps, 2, 9));
            double[] bar = new double[n];
            for (int i = 0; i < n; i++) {
                bar[i] = 2 * (dif[i] - dea[i]);
            }
            return lines(0, 1, dif, dea, bar);
        }
        case 4: { // KDJ
            double[] k = sma(rsv(b, p(ps, 0, 9)), p(ps, 1, 3), 1);
            double[] d = sma(k, p(ps, 2, 3), 1);
            double[] j = new double[n];
            for (int i = 0; i < n; i++) {
                j[i] = 3 * k[i] - 2 * d[i];
            }
            return lines(0, 1000, k, d, j);
        }
        case 5: { // RSI of two periods
            double[] up = new double[n], all = new double[n];
            for (int i = 1; i < n; i++) {
                up[i] = Math.max(c[i] - c[i - 1], 0);
                all[i] = Math.abs(c[i] - c[i - 1]);
            }
            double[][] x = new double[2][];
            for (int q = 0; q < 2; q++) {
                int m = p(ps, q, q == 0 ? 6 : 12);
                double[] a = sma(up, m, 1), z = sma(all, m, 1);
                x[q] = new double[n];
                for (int i = 0; i < n; i++) {
                    x[q][i] = z[i] > 0 ? 100 * a[i] / z[i] : 50;
                }
            }
            return lines(1, 1000, x[0], x[1]);
        }
        case 6: { // WR
            int m = p(ps, 0, 10);
            double[] w = new double[n];
            for (int i = 0; i < n; i++) {
                double hh = hhv(b, i, m), ll = llv(b, i, m);
                w[i] = hh > ll ? 100 * (hh - c[i]) / (hh - ll) : 50;
            }
            return lines(m - 1, 1000, w);
        }
        case 7: { // VR
            int m = p(ps, 0, 26);
            double[] u = new double[n], dn = new double[n], eq = new double[n];
            for (int i = 1; i < n; i++) {
                (c[i] > c[i - 1] ? u : c[i] < c[i - 1] ? dn : eq)[i] = v[i];
            }
            double[] su = sum(u, m), sd = sum(dn, m), se = sum(eq, m);
            double[] vr = new double[n];
            for (int i = 0; i < n; i++) {
                vr[i] = sd[i] + se[i] / 2 > 0 ? 100 * (su[i] + se[i] / 2) / (sd[i] + se[i] / 2) : 100;
            }
            return lines(m, 1000, vr);
        }
        case 8: { // 资金流变: main-force net buy and its sum over the period
            int m = ps != null && ps.length > 0 ? ps[0] : 5;
            double[] net = mainNet(b);
            return m > 0 ? lines(0, 1, net, sum(net, m)) : lines(0, 1, net);
        }
        case 9: { // 资金博弈: running net buy of super-large, large, medium, small orders
            return lines(0, 1, sum(net(b, 0), 0), sum(net(b, 1), 0), sum(net(b, 2), 0), sum(net(b, 3), 0));
        }
        case 10: { // 大单比率: share of super-large and large orders in the amount, and its averages
            double[] x = new double[n];
            for (int i = 0; i < n; i++) {
                Bar y = b.get(i);
                x[i] = y.amount > 0 ? (y.buy[0] + y.sell[0] + y.buy[1] + y.sell[1]) / 2.0 / y.amount : 0;
            }
            return lines(0, 1000, x, ma(x, p(ps, 0, 5)), ma(x, p(ps, 1, 10)));
        }
        case 11: { // 筹码聚散: main-force minus small-order net buy against the amount, ten bars
            double[] x = new double[n], m = mainNet(b), s = net(b, 3), a = new double[n];
            for (int i = 0; i < n; i++) {
                x[i] = m[i] - s[i];
                a[i] = b.get(i).amount / 10000.0;
            }
            double[] sx = sum(x, 10), sa = sum(a, 10), q = new double[n];
            for (int i = 0; i < n; i++) {
                q[i] = sa[i] > 0 ? sx[i] / sa[i] : 0;
            }
            return lines(0, 1000, q, ma(q, p(ps, 0, 5)), ma(q, p(ps, 1, 10)));
        }
        case 12: // 超级资金: super-large orders
        case 32: { // 散户资金: small orders
            double[] x = net(b, type == 12 ? 0 : 3);
            double[] acc = sum(x, p(ps, 0, 5));
            return lines(0, 1, x, acc, ma(acc, p(ps, 1, 10)));
        }
        case 13: { // DMI: PDI, MDI, ADX, ADXR
            int m = p(ps, 0, 14), m2 = p(ps, 1, 6);
            double[] tr = new double[n], pdm = new double[n], mdm = new double[n];
            for (int i = 1; i < n; i++) {
                tr[i] = Math.max(h[i] - l[i], Math.max(Math.abs(h[i] - c[i - 1]), Math.abs(l[i] - c[i - 1])));
                double hd = h[i] - h[i - 1], ld = l[i - 1] - l[i];
                pdm[i] = hd > 0 && hd > ld ? hd : 0;
                mdm[i] = ld > 0 && ld > hd ? ld : 0;
            }
            double[] str = sum(tr, m), sp = sum(pdm, m), sm = sum(mdm, m);
            double[] pdi = new double[n], mdi = new double[n], dx = new double[n];
            for (int i = 0; i < n; i++) {
                pdi[i] = str[i] > 0 ? 100 * sp[i] / str[i] : 0;
                mdi[i] = str[i] > 0 ? 100 * sm[i] / str[i] : 0;
                dx[i] = pdi[i] + mdi[i] > 0 ? 100 * Math.abs(mdi[i] - pdi[i]) / (pdi[i] + mdi[i]) : 0;
            }
            double[] adx = ma(dx, m2), adxr = new double[n];
            for (int i = 0; i < n; i++) {
                adxr[i] = (adx[i] + adx[Math.max(0, i - m2)]) / 2;
            }
            return lines(m, 1000, pdi, mdi, adx, adxr);
        }
        case 14: { // DMA: DDD and AMA
            int a = p(ps, 0, 10), d = p(ps, 1, 50);
            double[] s = ma(c, a), lg = ma(c, d), ddd = new double[n];
            for (int i = 0; i < n; i++) {
                ddd[i] = s[i] - lg[i];
            }
            r = lines(d - 1, 1, ddd, ma(ddd, p(ps, 2, 10)));
            r.start[1] = Math.min(d + p(ps, 2, 10) - 2, Math.max(n - 1, 0));
            return r;
        }
        case 15: { // TRIX and its average
            int m = p(ps, 0, 12);
            double[] tr = ema(ema(ema(c, m), m), m), t = new double[n];
            for (int i = 1; i < n; i++) {
                t[i] = tr[i - 1] != 0 ? 100 * (tr[i] - tr[i - 1]) / tr[i - 1] : 0;
            }
            return lines(1, 1000, t, ma(t, p(ps, 1, 9)));
        }
        case 16: { // BRAR: AR, BR
            int m = p(ps, 0, 26);
            double[] ho = new double[n], ol = new double[n], hc = new double[n], cl = new double[n];
            for (int i = 0; i < n; i++) {
                ho[i] = h[i] - o[i];
                ol[i] = o[i] - l[i];
                if (i > 0) {
                    hc[i] = Math.max(0, h[i] - c[i - 1]);
                    cl[i] = Math.max(0, c[i - 1] - l[i]);
                }
            }
            double[] a1 = sum(ho, m), a2 = sum(ol, m), b1 = sum(hc, m), b2 = sum(cl, m);
            double[] ar = new double[n], br = new double[n];
            for (int i = 0; i < n; i++) {
                ar[i] = a2[i] > 0 ? 100 * a1[i] / a2[i] : 100;
                br[i] = b2[i] > 0 ? 100 * b1[i] / b2[i] : 100;
            }
            return lines(m, 1000, ar, br);
        }
        case 17: { // CR and its three shifted averages
            int m = p(ps, 0, 26);
            double[] up = new double[n], dn = new double[n];
            for (int i = 1; i < n; i++) {
                double mid = (h[i - 1] + l[i - 1]) / 2;
                up[i] = Math.max(0, h[i] - mid);
                dn[i] = Math.max(0, mid - l[i]);
            }
            double[] su = sum(up, m), sd = sum(dn, m), cr = new double[n];
            for (int i = 0; i < n; i++) {
                cr[i] = sd[i] > 0 ? 100 * su[i] / sd[i] : 100;
            }
            double[][] x = { cr, null, null, null };
            int[] from = { m, 0, 0, 0 };
            for (int q = 1; q < 4; q++) {
                int a = p(ps, q, q == 1 ? 10 : q == 2 ? 20 : 40), shift = (int) (a / 2.5) + 1;
                double[] mm = ma(cr, a);
                x[q] = new double[n];
                for (int i = 0; i < n; i++) {
                    x[q][i] = mm[Math.max(0, i - shift)];
                }
                from[q] = m + a + shift - 1;
            }
            r = lines(0, 1000, x);
            for (int q = 0; q < 4; q++) {
                r.start[q] = Math.min(from[q], Math.max(n - 1, 0));
            }
            return r;
        }
        case 18: { // OBV (lots)
            double[] x = new double[n];
            for (int i = 1; i < n; i++) {
                x[i] = x[i - 1] + (c[i] > c[i - 1] ? v[i] : c[i] < c[i - 1] ? -v[i] : 0) / 100;
            }
            return lines(0, 1, x);
        }
        case 19: { // ASI
            double[] si = new double[n];
            for (int i = 1; i < n; i++) {
                double a = Math.abs(h[i] - c[i - 1]), bb = Math.abs(l[i] - c[i - 1]);
                double cc = Math.abs(h[i] - l[i - 1]), d = Math.abs(c[i - 1] - o[i - 1]);
                double rr = a > bb && a > cc ? a + bb / 2 + d / 4 : bb > cc && bb > a ? bb + a / 2 + d / 4 : cc + d / 4;
                double x = c[i] - c[i - 1] + (c[i] - o[i]) / 2 + c[i - 1] - o[i - 1];
                si[i] = rr > 0 ? 16 * x / rr * Math.max(a, bb) : 0;
            }
            return lines(1, 1, sum(si, 0));
        }
        case 20: { // EMV and its average
            int m = p(ps, 0, 14);
            double[] mv = ma(v, m), hl = new double[n], x = new double[n];
            for (int i = 0; i < n; i++) {
                hl[i] = h[i] - l[i];
            }
            double[] mhl = ma(hl, m);
            for (int i = 1; i < n; i++) {
                double mid = 100 * (h[i] + l[i] - h[i - 1] - l[i - 1]) / (h[i] + l[i]);
                x[i] = v[i] > 0 && mhl[i] > 0 ? mid * (mv[i] / v[i]) * hl[i] / mhl[i] : 0;
            }
            double[] emv = ma(x, m);
            return lines(m, 1000, emv, ma(emv, p(ps, 1, 9)));
        }
        case 21: { // SAR and its trend (+1 up, -1 down)
            int m = p(ps, 0, 10);
            double step = p(ps, 1, 2) / 100.0, max = p(ps, 2, 20) / 100.0;
            double[] sar = new double[n], trend = new double[n];
            boolean up = n > 1 && c[Math.min(m, n - 1)] >= c[0];
            double af = step, ep = up ? h[0] : l[0];
            sar[0] = up ? l[0] : h[0];
            for (int i = 1; i < n; i++) {
                double s = sar[i - 1] + af * (ep - sar[i - 1]);
                if (up ? l[i] < s : h[i] > s) {
                    up = !up;
                    s = ep;
                    af = step;
                    ep = up ? h[i] : l[i];
                } else if (up ? h[i] > ep : l[i] < ep) {
                    ep = up ? h[i] : l[i];
                    af = Math.min(af + step, max);
                }
                sar[i] = s;
                trend[i] = up ? 1 : -1;
            }
            trend[0] = up ? 1 : -1;
            return lines(m - 1, 1, sar, trend);
        }
        case 22: { // CCI (the program adds the +100 and -100 lines)
            int m = p(ps, 0, 14);
            double[] tp = new double[n];
            for (int i = 0; i < n; i++) {
                tp[i] = (h[i] + l[i] + c[i]) / 3;
            }
            double[] mt = ma(tp, m), cci = new double[n];
            for (int i = 0; i < n; i++) {
                double md = 0;
                int cnt = 0;
                for (int k = Math.max(0, i - m + 1); k <= i; k++, cnt++) {
                    md += Math.abs(tp[k] - mt[i]);
                }
                md /= cnt;
                cci[i] = md > 0 ? (tp[i] - mt[i]) / (0.015 * md) : 0;
            }
            return lines(m - 1, 1000, cci);
        }
        case 23: { // ROC and its average
            int m = p(ps, 0, 12);
            double[] x = new double[n];
            for (int i = 0; i < n; i++) {
                double ref = c[Math.max(0, i - m)];
                x[i] = ref > 0 ? 100 * (c[i] - ref) / ref : 0;
            }
            return lines(m, 1000, x, ma(x, p(ps, 1, 6)));
        }
        case 24: { // MTM and its average
            int m = p(ps, 0, 12);
            double[] x = new double[n];
            for (int i = 0; i < n; i++) {
                x[i] = c[i] - c[Math.max(0, i - m)];
            }
            return lines(m, 1, x, ma(x, p(ps, 1, 6)));
        }
        case 25: { // BOLL: middle, upper, lower
            int m = p(ps, 0, 20);
            double w = p(ps, 1, 20) / 10.0; // the width in tenths of the deviation
            double[] mid = ma(c, m), up = new double[n], dn = new double[n];
            for (int i = 0; i < n; i++) {
                double s = 0;
                int cnt = 0;
                for (int k = Math.max(0, i - m + 1); k <= i; k++, cnt++) {
                    s += (c[k] - mid[i]) * (c[k] - mid[i]);
                }
                double sd = Math.sqrt(s / cnt);
                up[i] = mid[i] + w * sd;
                dn[i] = mid[i] - w * sd;
            }
            return lines(m - 1, 1, mid, up, dn);
        }
        case 26: { // PSY
            int m = p(ps, 0, 12);
            double[] rise = new double[n];
            for (int i = 1; i < n; i++) {
                rise[i] = c[i] > c[i - 1] ? 1 : 0;
            }
            double[] s = sum(rise, m), x = new double[n];
            for (int i = 0; i < n; i++) {
                x[i] = 100 * s[i] / Math.min(i + 1, m);
            }
            return lines(m, 1000, x);
        }
        case 27: { // FSL: SWL and SWS
            double[] e5 = ema(c, 5), e10 = ema(c, 10), e12 = ema(c, 12), sv = sum(v, 5);
            double[] swl = new double[n], sws = new double[n];
            for (int i = 0; i < n; i++) {
                swl[i] = (e5[i] * 7 + e10[i] * 3) / 10;
                double a = floatShares > 0 ? Math.min(1, Math.max(0.05, sv[i] / (3.0 * floatShares))) : 0.2;
                sws[i] = i == 0 ? e12[0] : a * e12[i] + (1 - a) * sws[i - 1];
            }
            return lines(0, 1, swl, sws);
        }
        case 29: { // 按部就班: running main-force net buy and its 5 and 10 bar averages
            double[] acc = sum(mainNet(b), 0);
            return lines(0, 1, acc, ma(acc, 5), ma(acc, 10));
        }
        case 30: // 龙腾四海 (the program adds its 20/50/80 lines)
            return lines(0, 1000, ema(rsv(b, p(ps, 0, 8)), 3));
        case 31: // 趋势顶底: long, middle and short term (the program adds its 10/20/80/90 lines)
            return lines(0, 1000, ema(rsv(b, 34), 5), ema(rsv(b, 13), 3), ema(rsv(b, 5), 2));
        default:
            return null;
        }
    }

    /**
     * The 操盘线 status of each bar: +1 a B point, -1 an S point, +2/-2 the trend without a point.
     * The trend is up while the close stands above its decision line, EMA((H+L+2C)/4, 10).
     */
    static int[] status(List<Bar> b) {
        int n = b.size();
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = (b.get(i).high + b.get(i).low + 2.0 * b.get(i).close) / 4;
        }
        double[] line = ema(x, 10);
        int[] s = new int[n];
        boolean up = true;
        for (int i = 0; i < n; i++) {
            boolean was = up;
            if (b.get(i).close > line[i]) {
                up = true;
            } else if (b.get(i).close < line[i]) {
                up = false;
            }
            s[i] = up ? (i > 0 && !was ? 1 : 2) : (i > 0 && was ? -1 : -2);
        }
        return s;
    }
}
