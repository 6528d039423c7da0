/*
 * Stand-in for the quote server (the 0x3122-framed binary requests: login, account and
 * information requests; market requests go to MarketServer), the feedback endpoint, the
 * stock-picking endpoints (MarketServer) and the 99bill payment gateway (answers unpaid).
 * Answers are computed from stubs/data/quote and the caller's session.
 */
package server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.AccountBook.Account;
import server.QuoteData.Article;
import server.QuoteData.Block;
import server.QuoteWire.In;
import server.QuoteWire.Out;

public final class QuoteServer {

    private static final Set<String> paidCards = new HashSet<String>();

    /** The points items the exchanges (2005) of this run added, by phone: as points.txt's rows. */
    private static final Map<String, List<String[]>> exchanges = new HashMap<String, List<String[]>>();

    static StandIn.Response handle(StandIn.Request r) throws Exception {
        String p = r.path == null ? "" : r.path;
        String online = r.headers.get("x-online-host");
        if (online != null && online.indexOf('/') > 0) {
            // through the CMWAP/CTWAP gateway the feedback's path comes in X-Online-Host
            p = online.substring(online.indexOf('/'));
        }
        if (p.endsWith("xgjson.aspx") || p.endsWith("phjson.aspx")) {
            return MarketServer.pick(r);
        }
        if (p.endsWith("insertfeedback.aspx")) {
            return feedback(r);
        }
        if (p.endsWith("wapgatewaypaydispatch.do")) {
            return bill(r);
        }
        byte[] b = r.body;
        if (b.length >= 12 && ((b[0] & 0xFF) << 8 | (b[1] & 0xFF)) == QuoteWire.SIGNATURE) {
            In head = new In(b, 0);
            head.readShort();
            int code = head.readShort();
            int session = head.readInt();
            // the declared length is not trusted: the body is what came
            byte[] body = Arrays.copyOfRange(b, 12, b.length);
            int[] replySession = { session };
            byte[] reply = answer(code, new In(body, 0), session, replySession);
            if (reply == null) {
                reply = MarketServer.reply(code, body, session);
            }
            if (reply != null) {
                return new StandIn.Response(200, "application/octet-stream", QuoteWire.frame(code + 1, replySession[0], reply));
            }
        }
        return new StandIn.Response(404, "text/plain", new byte[0]);
    }

    /** Whether the user of this session has premium (only a test's grantPremium gives it). */
    static boolean isPremium(int session) {
        return AccountBook.isPremium(session);
    }

    /** Test hook: gives premium to this phone's later logins and sessions. */
    public static void grantPremium(String phone) {
        AccountBook.grantPremium(phone);
    }

    /** Test hook: the 99bill gateway answers the payments with this card number paid. */
    static synchronized void markPaid(String cardNumber) {
        paidCards.add(cardNumber);
    }

    /** The stamps of the stock news (kind 500) of this stock, for the K-line's news marks. */
    static long[] newsStamps(int code) throws IOException {
        List<Long> l = new ArrayList<Long>();
        for (Article a : QuoteData.articles("stocknews.txt")) {
            if (a.kind == 500 && a.stock == code) {
                l.add(a.stamp);
            }
        }
        long[] out = new long[l.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = l.get(i);
        }
        return out;
    }

    private static byte[] answer(int code, In in, int session, int[] replySession) throws Exception {
        Out o = new Out();
        switch (code) {
        case 103:
            login(in, session, o, replySession);
            break;
        case 201:
            tradeGate(in, session, o);
            break;
        case 805:
            tomorrow(in, o);
            break;
        case 909:
            list(in, o);
            break;
        case 1005:
            article(in, o);
            break;
        case 1101:
            text(in, o);
            break;
        case 1301:
            expiry(in, session, o);
            break;
        case 1507:
            live(in, o);
            break;
        case 1603:
            browse(in, o);
            break;
        case 1903:
            recommend(in, session, o);
            break;
        case 2003:
            points(in, session, o);
            break;
        case 2005:
            exchange(in, session, o);
            break;
        case 2303:
            ticker(in, o);
            break;
        case 2801:
            password(in, session, o);
            break;
        case 2903:
            watchlist(in, session, o);
            break;
        case 3003:
            watchlistChange(in, session, o);
            break;
        case 3101:
            ad(in, o);
            break;
        case 3301:
            sms(in, o);
            break;
        case 9901:
            tip(in, session, o);
            break;
        case 24001:
            upgrade(in, o);
            break;
        default:
            return null;
        }
        return o.bytes();
    }

    private static String text(String id, Map<String, String> values) throws IOException {
        return QuoteData.text(id, values);
    }

    private static String text(String id) throws IOException {
        return QuoteData.text(id, null);
    }

    /** The caller: the user of the session, else the user of the encoded phone. */
    private static Account caller(String encodedPhone, int session) throws IOException {
        String p = AccountBook.phoneOfSession(session);
        if (p == null) {
            p = QuoteWire.encode(encodedPhone, "" + session);
        }
        return AccountBook.get(p);
    }

    private static Map<String, String> userValues(Account a) throws IOException {
        return QuoteData.values("phone", a == null ? "" : a.user.phone, "expiry", a == null || a.user.expiry.length() == 0 ? "未开通" : a.user.expiry,
                "points", a == null ? "0" : String.valueOf(a.user.points), "tel", QuoteData.setting("tel"), "sms", QuoteData.setting("sms.number"),
                "min", QuoteData.setting("points.min"));
    }

    private static int yyyymmdd(String date) {
        return Integer.parseInt(date.replace("-", ""));
    }

    // 103: short 2, int session, str token, str encode(phone), str password, int version, str client, 4 ints
    private static void login(In in, int session, Out o, int[] replySession) throws IOException {
        in.readShort();
        in.readInt();
        in.readString();
        String phone = QuoteWire.encode(in.readString(), "" + session);
        String password = in.readString();
        int version = in.readInt();
        Account a = phone.length() == 0 ? null : AccountBook.get(phone);
        if (a == null) {
            o.writeShort(1).writeString(text("login.unknown"));
            return;
        }
        if (!a.password().equals(password)) {
            o.writeShort(-1).writeString(text("login.password"));
            return;
        }
        int s = AccountBook.login(phone);
        replySession[0] = s;
        o.writeShort(0).writeString(text("login.notice", userValues(a)));
        o.writeShort(0).writeString("");
        o.writeInt(s).writeString(QuoteData.setting("address")).writeString(QuoteData.setting("backup"));
        o.writeInt(QuoteData.clock());
        // a newer version than the caller's is named here; above 5.0.0 the program must upgrade
        if (version < QuoteData.settingInt("version.code")) {
            o.writeInt(QuoteData.settingInt("version.major")).writeInt(QuoteData.settingInt("version.minor"))
                    .writeInt(QuoteData.settingInt("version.patch"));
        } else {
            o.writeInt(0).writeInt(0).writeInt(0);
        }
        o.writeString(AccountBook.token(phone));
    }

    // 201: str encode(phone) -> short result (0: may trade), str message if not 0
    private static void tradeGate(In in, int session, Out o) throws IOException {
        String phone = QuoteWire.encode(in.readString(), "" + session);
        String p = AccountBook.phoneOfSession(session);
        if (p != null && p.equals(phone)) {
            o.writeShort(0);
        } else {
            o.writeShort(1).writeString(text("trade.login"));
        }
    }

    // 1101: int type, int extra -> int type, str text. Help topics 700-734 come as type 105, extra 100-134.
    private static void text(In in, Out o) throws IOException {
        int type = in.readInt();
        int extra = in.readInt();
        String id = type == 105 && extra >= 100 && extra <= 134 ? String.valueOf(extra + 600) : String.valueOf(type);
        Map<String, String> v = userValues(null);
        String t = text(id, v);
        o.writeInt(type).writeString(t.length() > 0 ? t : text("text.missing", v));
    }

    // 1301: int 600, str encode(phone) | int 601, str token -> int type, int status (0 valid), str text
    private static void expiry(In in, int session, Out o) throws IOException {
        int type = in.readInt();
        String s = in.readString();
        Account a;
        if (type == 601) {
            String p = AccountBook.phoneOfToken(s);
            a = p == null ? null : AccountBook.get(p);
        } else {
            a = caller(s, session);
        }
        o.writeInt(type);
        if (a == null) {
            o.writeInt(1).writeString(text("expiry.guest"));
        } else if (a.user.expiry.length() == 0) {
            o.writeInt(1).writeString(text("expiry.none", userValues(a)));
        } else if (yyyymmdd(a.user.expiry) < QuoteData.tradingDate()) {
            o.writeInt(1).writeString(text("expiry.past", userValues(a)));
        } else {
            o.writeInt(0).writeString(text("expiry.valid", userValues(a)));
        }
    }

    // 3301: int 207|208, int 0 -> int type, str SMS id, str SMS number
    private static void sms(In in, Out o) throws IOException {
        o.writeInt(in.readInt()).writeString(QuoteData.setting("sms.id")).writeString(QuoteData.setting("sms.number"));
    }

    // 24001: short version, short 1 -> byte 0 (none newer) | byte 1, 3 shorts [, str url, str notes if above 5.0.0]
    private static void upgrade(In in, Out o) throws IOException {
        int version = in.readShort();
        if (version >= QuoteData.settingInt("version.code")) {
            o.writeByte(0);
            return;
        }
        int major = QuoteData.settingInt("version.major");
        int minor = QuoteData.settingInt("version.minor");
        int patch = QuoteData.settingInt("version.patch");
        o.writeByte(1).writeShort(major).writeShort(minor).writeShort(patch);
        if (major * 10000 + minor * 100 + patch > 50000) {
            o.writeString(QuoteData.setting("version.url")).writeString(text("version.notes"));
        }
    }

    // 9901: int version, int tip type (209-222) -> short option, str phone, str text
    private static void tip(In in, int session, Out o) throws IOException {
        in.readInt();
        int type = in.readInt();
        String p = AccountBook.phoneOfSession(session);
        Account a = p == null ? null : AccountBook.get(p);
        String state;
        if (a == null) {
            state = "guest";
        } else if (AccountBook.isPremium(session)) {
            state = "premium";
        } else if (a.user.expiry.length() > 0 && yyyymmdd(a.user.expiry) < QuoteData.tradingDate()) {
            state = "expired";
        } else {
            state = "free";
        }
        Block b = QuoteData.block("tips.txt", "tip", state);
        Block f = QuoteData.block("tips.txt", "feature", String.valueOf(type));
        Map<String, String> v = userValues(a);
        v.put("feature", f == null ? "" : f.text());
        int option = b == null ? 0 : b.num("option", 0);
        // options 3-5 (订购, 续费, 开通) dial the number
        o.writeShort(option).writeString(option >= 3 && option <= 5 ? QuoteData.setting("tel") : "");
        o.writeString(b == null ? "" : QuoteData.fill(b.text(), v));
    }

    // 3101: short 0, int ad version, short width, short height, str phone or token
    //   -> int version, short width, short height, int size, the PNG (size 0: none to send)
    private static void ad(In in, Out o) throws IOException {
        in.readShort();
        int had = in.readInt();
        int w = in.readShort();
        int h = in.readShort();
        byte[] png = QuoteData.bytes(QuoteData.setting("ad.file"));
        int iw = png.length >= 24 ? new In(png, 16).readInt() : 0;
        int ih = png.length >= 24 ? new In(png, 20).readInt() : 0;
        int version = QuoteData.settingInt("ad.version");
        o.writeInt(version).writeShort(iw).writeShort(ih);
        if (had == version || png.length == 0 || iw > w || ih > h) {
            o.writeInt(0);
        } else {
            o.writeInt(png.length).write(png);
        }
    }

    // 1507: int time (hhmmss) of the last news had, str encode(phone)
    //   -> byte f, int time hhmmss: the newest news' time if f&1, else the clock (the program shows it in the title bar)
    //      [f&1: int id, str title, str text, int format], int time hhmmss, int trading date
    private static void live(In in, Out o) throws IOException {
        int last = in.readInt();
        Article newest = null;
        for (Article a : QuoteData.articles("live.txt")) {
            if (newest == null || a.id > newest.id) {
                newest = a;
            }
        }
        int time = newest == null ? 0 : (int) (newest.stamp % 10000) * 100;
        if (newest != null && time != last) {
            o.writeByte(1).writeInt(time);
            o.writeInt(newest.id).writeString(newest.title).writeString(newest.body).writeInt(0);
        } else {
            o.writeByte(0).writeInt(QuoteData.clock());
        }
        o.writeInt(QuoteData.clock()).writeInt(QuoteData.tradingDate());
    }

    /** A hash of the articles, as their version: it changes when the data does. */
    private static int version(List<Article> l) {
        int h = 17;
        for (Article a : l) {
            h = h * 31 + (a.id + "|" + a.stamp + "|" + a.version + "|" + a.title + "|" + a.body).hashCode();
        }
        return (h & 0x7FFFFFFF) | 1;
    }

    // 2303: int last version, byte rows, int server time
    //   -> short kind 400, byte f [f&1: int version, short n, n x (long stamp, int version, str title, str, str text)]
    private static void ticker(In in, Out o) throws IOException {
        int last = in.readInt();
        int rows = in.readByte();
        List<Article> l = QuoteData.articles("ticker.txt");
        int version = version(l);
        o.writeShort(400);
        if (last == version) {
            o.writeByte(0);
            return;
        }
        int n = rows > 0 ? Math.min(rows, l.size()) : l.size();
        o.writeByte(1).writeInt(version).writeShort(n);
        for (int i = 0; i < n; i++) {
            Article a = l.get(i);
            o.writeLong(a.stamp).writeInt(a.version).writeString(a.title).writeString(a.subtitle).writeString(a.body);
        }
    }

    private static boolean stockKind(int kind) {
        return kind == 500 || kind == 101 || kind == 102;
    }

    // 909: short kind, byte tag (-1 all), int contract (0 none), byte rows
    //   -> short kind, byte tag, int contract, byte f, short n,
    //      n x ([int id if contract <= 0] long stamp, int version, str title [, str, str summary unless kind 101/102])
    private static void list(In in, Out o) throws IOException {
        short kind = in.readShort();
        byte tag = in.readByte();
        int id = in.readInt();
        int rows = in.readByte();
        o.writeShort(kind).writeByte(tag).writeInt(id).writeByte(0);
        List<Article> l = new ArrayList<Article>();
        if (kind >= 601 && kind <= 631) {
            l = f10(kind, id);
        } else {
            for (Article a : QuoteData.allArticles()) {
                if (a.kind == kind && (tag == -1 || a.tag == tag) && (!stockKind(kind) || a.stock == id)) {
                    l.add(a);
                }
            }
            Collections.sort(l, new Comparator<Article>() {
                public int compare(Article x, Article y) {
                    return Long.compare(y.stamp, x.stamp);
                }
            });
        }
        int n = rows > 0 ? Math.min(rows, l.size()) : l.size();
        o.writeShort(n);
        for (int i = 0; i < n; i++) {
            Article a = l.get(i);
            if (id <= 0) {
                o.writeInt(a.id);
            }
            o.writeLong(a.stamp).writeInt(a.version).writeString(a.title);
            if (kind != 101 && kind != 102) {
                o.writeString(a.subtitle).writeString(a.summary);
            }
        }
    }

    /** The F10 lines of this tab for this stock (f10.txt: the stock's block, else the "*" block). */
    private static List<Article> f10(int tab, int stock) throws IOException {
        Block b = null;
        for (Block x : QuoteData.blocks("f10.txt")) {
            if (x.type.equals("f10") && x.id.equals(String.valueOf(tab))) {
                String s = x.attr("stock", "*");
                if (s.equals(String.valueOf(stock)) || (b == null && s.equals("*"))) {
                    b = x;
                }
            }
        }
        List<Article> l = new ArrayList<Article>();
        if (b == null) {
            return l;
        }
        // one item whose text is the block's lines: the program shows the text of the tab's one item
        Map<String, String> v = QuoteData.values("name", QuoteData.stockName(stock), "code", String.format("%06d", stock % 1000000));
        StringBuilder text = new StringBuilder();
        for (String line : b.lines) {
            if (line.trim().length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(QuoteData.fill(line.trim(), v));
            }
        }
        Article a = new Article();
        a.kind = tab;
        a.id = 1;
        a.stamp = QuoteData.tradingDate();
        a.version = 1;
        a.title = text.toString();
        l.add(a);
        return l;
    }

    // 1005: short kind, int id, long stamp, int version, byte 2
    //   -> the same four, byte f, [f&0x80: str error] else str title, str subtitle, str text, int format
    private static void article(In in, Out o) throws IOException {
        short kind = in.readShort();
        int id = in.readInt();
        long stamp = in.readLong();
        int version = in.readInt();
        o.writeShort(kind).writeInt(id).writeLong(stamp).writeInt(version);
        Article found = null;
        for (Article a : QuoteData.allArticles()) {
            if (a.kind == kind && a.stamp == stamp && (!stockKind(kind) || a.stock == id)) {
                found = a;
                break;
            }
            if (found == null && a.kind == kind && !stockKind(kind) && id > 0 && a.id == id) {
                found = a;
            }
        }
        if (found == null) {
            o.writeByte(0x80).writeString(text("article.missing"));
        } else {
            o.writeByte(0).writeString(found.title).writeString(found.subtitle).writeString(found.body).writeInt(0);
        }
    }

    // 1603: short route (1 精品资讯, 2 牛博士), short per group
    //   -> short groups, groups x (short kind, short n, n x (int id, long stamp, str title, str summary))
    private static void browse(In in, Out o) throws IOException {
        int route = in.readShort();
        int per = in.readShort();
        String[] kinds = QuoteData.setting("browse." + route).split("\\s+");
        List<Article> all = QuoteData.articles("news.txt");
        List<Object[]> groups = new ArrayList<Object[]>();
        for (String k : kinds) {
            if (k.length() == 0) {
                continue;
            }
            List<Article> l = new ArrayList<Article>();
            for (Article a : all) {
                if (a.kind == Integer.parseInt(k)) {
                    l.add(a);
                }
            }
            Collections.sort(l, new Comparator<Article>() {
                public int compare(Article x, Article y) {
                    return Long.compare(y.stamp, x.stamp);
                }
            });
            groups.add(new Object[] { Integer.parseInt(k), l.subList(0, Math.min(per, l.size())) });
        }
        o.writeShort(groups.size());
        for (Object[] g : groups) {
            @SuppressWarnings("unchecked")
            List<Article> l = (List<Article>) g[1];
            o.writeShort((Integer) g[0]).writeShort(l.size());
            for (Article a : l) {
                o.writeInt(a.id).writeLong(a.stamp).writeString(a.title).writeString(a.summary);
            }
        }
    }

    // 805: int contract, short period -> int contract, short period, byte 1, str name, 2 x (int date, str tip)
    private static void tomorrow(In in, Out o) throws IOException {
        int stock = in.readInt();
        short period = in.readShort();
        Block b = null;
        for (Block x : QuoteData.blocks("tomorrow.txt")) {
            if (x.type.equals("tomorrow") && x.num("period", 0) == period) {
                if (x.id.equals(String.valueOf(stock)) || (b == null && x.id.equals("*"))) {
                    b = x;
                }
            }
        }
        String name = QuoteData.stockName(stock);
        o.writeInt(stock).writeShort(period).writeByte(1).writeString(name);
        Map<String, String> v = QuoteData.values("name", name);
        int n = 0;
        if (b != null) {
            for (String line : b.lines) {
                String[] f = line.trim().split("\\s+", 2);
                if (n < 2 && f.length == 2) {
                    o.writeInt(Integer.parseInt(f[0])).writeString(QuoteData.fill(f[1], v));
                    n++;
                }
            }
        }
        for (; n < 2; n++) {
            o.writeInt(0).writeString("");
        }
    }

    // 1903: str encode(phone), int n, n x str encode(friend)
    //   -> int 0, str header, int n, int recommended, int refused, int n, n x (str friend, int 0|1, str result)
    private static void recommend(In in, int session, Out o) throws IOException {
        Account a = caller(in.readString(), session);
        int n = in.readInt();
        List<String> friends = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            friends.add(QuoteWire.encode(in.readString(), "" + session));
        }
        if (a == null) {
            o.writeInt(1).writeString(text("recommend.login")).writeInt(0).writeInt(0).writeInt(0).writeInt(0);
            return;
        }
        List<String> results = new ArrayList<String>();
        int ok = 0;
        for (String f : friends) {
            String r;
            if (!f.matches("1\\d{10}")) {
                r = "recommend.bad";
            } else if (f.equals(a.user.phone) || AccountBook.get(f) != null) {
                r = "recommend.user";
            } else if (AccountBook.recommendedBefore(f)) {
                r = "recommend.again";
            } else {
                r = "recommend.ok";
                ok++;
            }
            results.add(r);
            AccountBook.record("recommend.txt", a.user.phone, f, r.substring(10));
        }
        int count = friends.size();
        o.writeInt(0).writeString(text("recommend.header", QuoteData.values("n", "" + count, "ok", "" + ok)));
        o.writeInt(count).writeInt(ok).writeInt(count - ok).writeInt(count);
        for (int i = 0; i < count; i++) {
            o.writeString(friends.get(i)).writeInt(results.get(i).equals("recommend.ok") ? 0 : 1).writeString(text(results.get(i)));
        }
    }

    // 2003: str encode(phone) -> int 0, str, int points, int n, n x (short type, str text, int count, int yyyymmdd), short minimum
    //   | int 1, str message
    private static void points(In in, int session, Out o) throws IOException {
        Account a = caller(in.readString(), session);
        if (a == null) {
            o.writeInt(1).writeString(text("points.login"));
            return;
        }
        List<String[]> items = new ArrayList<String[]>();
        int total = pointsOf(a, items);
        o.writeInt(0).writeString("").writeInt(total).writeInt(items.size());
        for (String[] f : items) {
            o.writeShort(Integer.parseInt(f[2])).writeString(f.length > 4 ? f[4] : "").writeInt(Integer.parseInt(f[3]))
                    .writeInt(yyyymmdd(f[1]));
        }
        o.writeShort(QuoteData.settingInt("points.min"));
    }

    /** The user's points items (points.txt's rows and this run's exchanges) into items; returns his points. */
    private static int pointsOf(Account a, List<String[]> items) throws IOException {
        for (String l : QuoteData.rows("points.txt")) {
            String[] f = l.split("\\s+", 5);
            if (f[0].equals(a.user.phone)) {
                items.add(f);
            }
        }
        int total = a.user.points;
        synchronized (exchanges) {
            List<String[]> l = exchanges.get(a.user.phone);
            if (l != null) {
                for (String[] f : l) {
                    items.add(f);
                    total += Integer.parseInt(f[3]);
                }
            }
        }
        return total;
    }

    // 2005: str encode(phone), short kind (1 话费, 3 主力版使用期), int points -> short result (0 exchanged), str message.
    //   An exchange takes the points off and adds a points item (type kind*10+1, the points negative).
    private static void exchange(In in, int session, Out o) throws IOException {
        Account a = caller(in.readString(), session);
        int kind = in.readShort();
        int n = in.readInt();
        if (a == null) {
            o.writeShort(1).writeString(text("points.login"));
            return;
        }
        synchronized (exchanges) {
            int total = pointsOf(a, new ArrayList<String[]>());
            Map<String, String> v = userValues(a);
            v.put("points", String.valueOf(total));
            v.put("n", String.valueOf(n));
            v.put("value", String.valueOf(n / 10));
            if ((kind != 1 && kind != 3) || n < QuoteData.settingInt("points.min") || n > total) {
                o.writeShort(2).writeString(text("exchange.refused", v));
                return;
            }
            String item = text("exchange." + kind, v);
            String d = String.valueOf(QuoteData.tradingDate());
            if (!exchanges.containsKey(a.user.phone)) {
                exchanges.put(a.user.phone, new ArrayList<String[]>());
            }
            exchanges.get(a.user.phone).add(new String[] { a.user.phone, d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6),
                    String.valueOf(kind * 10 + 1), String.valueOf(-n), item });
            v.put("item", item);
            v.put("points", String.valueOf(total - n));
            o.writeShort(0).writeString(text("exchange.ok", v));
        }
    }

    // 2801: str encode(phone), str old password, str new password -> short result (0 changed), str message
    private static void password(In in, int session, Out o) throws IOException {
        Account a = AccountBook.get(QuoteWire.encode(in.readString(), "" + session));
        String old = in.readString();
        String pw = in.readString();
        if (a == null) {
            o.writeShort(1).writeString(text("password.unknown"));
            return;
        }
        synchronized (a) {
            if (!a.password().equals(old)) {
                o.writeShort(2).writeString(text("password.wrong"));
                return;
            }
            a.newPassword = pw;
        }
        o.writeShort(0).writeString(text("password.ok"));
    }

    // 2903: str encode(phone) -> int 0, str, int version, int count, int n, n x (int code, str name) | int 1, str message
    private static void watchlist(In in, int session, Out o) throws IOException {
        Account a = caller(in.readString(), session);
        if (a == null) {
            o.writeInt(1).writeString(text("watchlist.login"));
            return;
        }
        synchronized (a) {
            o.writeInt(0).writeString("").writeInt(a.watchVersion).writeInt(a.watchlist.size()).writeInt(a.watchlist.size());
            for (int c : a.watchlist) {
                o.writeInt(c).writeString(QuoteData.stockName(c));
            }
        }
    }

    // 3003: str encode(phone), int 0, int 0, short op (1 add, 2 delete, 0 replace), int n, n x int code
    //   -> int 0, str, int version, int count, int failed, failed x (int code, int error, str message) | int -1, str message
    private static void watchlistChange(In in, int session, Out o) throws IOException {
        Account a = caller(in.readString(), session);
        in.readInt();
        in.readInt();
        int op = in.readShort();
        int n = in.readInt();
        List<Integer> codes = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            codes.add(in.readInt());
        }
        if (a == null) {
            o.writeInt(-1).writeString(text("watchlist.login"));
            return;
        }
        int max = QuoteData.settingInt("watchlist.max");
        Out fails = new Out();
        int failed = 0;
        synchronized (a) {
            if (op == 0) {
                a.watchlist.clear();
            }
            for (int c : codes) {
                if (op == 2) {
                    a.watchlist.remove(Integer.valueOf(c));
                } else if (!a.watchlist.contains(c)) {
                    if (a.watchlist.size() >= max) {
                        fails.writeInt(c).writeInt(1).writeString(text("watchlist.full"));
                        failed++;
                    } else if (MarketServer.name(c) == null) {
                        fails.writeInt(c).writeInt(2).writeString(text("watchlist.unknown"));
                        failed++;
                    } else {
                        a.watchlist.add(c);
                    }
                }
            }
            a.watchVersion++;
            o.writeInt(0).writeString("").writeInt(a.watchVersion).writeInt(a.watchlist.size()).writeInt(failed).write(fails.bytes());
        }
    }

    /** The feedback form: phone=..&feedback=<type>&feedcontent=<text>, not URL-encoded. Answers 1, or 0 without content. */
    private static StandIn.Response feedback(StandIn.Request r) throws IOException {
        String s = new String(r.body, StandardCharsets.UTF_8);
        int f = s.indexOf("&feedback=");
        int c = s.indexOf("&feedcontent=");
        String answer = "0";
        if (s.startsWith("phone=") && f > 0 && c > f) {
            String content = s.substring(c + 13);
            if (content.trim().length() > 0) {
                AccountBook.record("feedback.txt", s.substring(6, f), s.substring(f + 10, c), content);
                answer = "1";
            }
        }
        return new StandIn.Response(200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** The 99bill card-payment gateway: answers the order unpaid (payResult 11) unless a test marked its card paid. */
    private static StandIn.Response bill(StandIn.Request r) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        String s = new String(r.body, StandardCharsets.ISO_8859_1) + "&" + (r.query == null ? "" : r.query);
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                form.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        String card = form.containsKey("cardNumber") ? form.get("cardNumber") : "";
        boolean paid;
        synchronized (QuoteServer.class) {
            paid = paidCards.contains(card);
        }
        StringBuilder out = new StringBuilder();
        for (String k : new String[] { "merchantAcctId", "version", "payType", "orderId", "orderAmount" }) {
            if (form.containsKey(k)) {
                out.append(k).append('=').append(form.get(k)).append('&');
            }
        }
        out.append("payResult=").append(paid ? "10" : "11").append("&errCode=").append(paid ? "" : "unpaid");
        return new StandIn.Response(200, "text/plain; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
