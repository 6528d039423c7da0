/*
 * Stand-in for the quote server: its data files in stubs/data/quote, read again whenever one
 * changes (settings, users, points, texts, tips, articles, F10, tomorrow tips, the ad image).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class QuoteData {

    /** One "@@ type id key=value ..." block of a data file and the lines under it. */
    static final class Block {
        String type = "", id = "";
        final Map<String, String> attrs = new HashMap<String, String>();
        final List<String> lines = new ArrayList<String>();

        String attr(String key, String dflt) {
            String v = attrs.get(key);
            return v == null ? dflt : v;
        }

        int num(String key, int dflt) {
            String v = attrs.get(key);
            return v == null ? dflt : Integer.parseInt(v);
        }

        String text() {
            StringBuilder s = new StringBuilder();
            for (String l : lines) {
                if (s.length() > 0) {
                    s.append('\n');
                }
                s.append(l);
            }
            return s.toString().trim();
        }
    }

    /** One article: news, live broadcast (kind 300), ticker tip (kind 400), stock news (500, 101, 102). */
    static final class Article {
        int kind, id, version, tag, stock;
        long stamp;
        String title = "", subtitle = "", summary = "", body = "";
    }

    /** A user of the users file. */
    static final class User {
        String phone, password, expiry;
        int points;
        final List<Integer> watchlist = new ArrayList<Integer>();
    }

    private static final Map<String, Object[]> cache = new HashMap<String, Object[]>();

    static File file(String name) {
        return new File(new File(StandIn.dataDir(), "quote"), name);
    }

    /** The file's lines, kept until the file changes. */
    @SuppressWarnings("unchecked")
    static synchronized List<String> lines(String name) throws IOException {
        File f = file(name);
        long stamp = f.lastModified();
        Object[] c = cache.get(name);
        if (c == null || (Long) c[0] != stamp) {
            c = new Object[] { stamp, f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>() };
            cache.put(name, c);
        }
        return (List<String>) c[1];
    }

    /** The lines that are not blank and not # comments. */
    static List<String> rows(String name) throws IOException {
        List<String> out = new ArrayList<String>();
        for (String l : lines(name)) {
            if (l.trim().length() > 0 && !l.trim().startsWith("#")) {
                out.add(l.trim());
            }
        }
        return out;
    }

    /** The settings file server.txt (key = value). */
    static String setting(String key) throws IOException {
        for (String l : rows("server.txt")) {
            int i = l.indexOf('=');
            if (i > 0 && l.substring(0, i).trim().equals(key)) {
                return l.substring(i + 1).trim();
            }
        }
        return "";
    }

    static int settingInt(String key) throws IOException {
        String v = setting(key);
        return v.length() == 0 ? 0 : Integer.parseInt(v);
    }

    /** The blocks of a file; lines before the first block and # comment lines are left out. */
    static List<Block> blocks(String name) throws IOException {
        List<Block> out = new ArrayList<Block>();
        Block b = null;
        for (String l : lines(name)) {
            if (l.startsWith("@@")) {
                b = new Block();
                for (String t : l.substring(2).trim().split("\\s+")) {
                    int i = t.indexOf('=');
                    if (i > 0) {
                        b.attrs.put(t.substring(0, i), t.substring(i + 1));
                    } else if (b.type.length() == 0) {
                        b.type = t;
                    } else {
                        b.id = t;
                    }
                }
                out.add(b);
            } else if (b != null && !l.startsWith("#")) {
                b.lines.add(l);
            }
        }
        return out;
    }

    /** The first block of this type and id, or null. */
    static Block block(String name, String type, String id) throws IOException {
        for (Block b : blocks(name)) {
            if (b.type.equals(type) && b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    /** Text "id" of texts.txt with its {placeholders} filled, or "" if there is none. */
    static String text(String id, Map<String, String> values) throws IOException {
        Block b = block("texts.txt", "text", id);
        return b == null ? "" : fill(b.text(), values);
    }

    private static final Pattern FIELD = Pattern.compile("\\{([a-z]+)(?::(\\d+))?\\}");

    /** Fills {key} from values and {name:code} with the name of that stock. */
    static String fill(String s, Map<String, String> values) {
        Matcher m = FIELD.matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String v;
            if (m.group(2) != null) {
                v = stockName(Integer.parseInt(m.group(2)));
            } else {
                v = values == null ? null : values.get(m.group(1));
            }
            m.appendReplacement(out, Matcher.quoteReplacement(v == null ? m.group() : v));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String stockName(int code) {
        String n = MarketServer.name(code);
        return n == null ? String.valueOf(code) : n;
    }

    static Map<String, String> values(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The articles of a file, newest last as written. */
    static List<Article> articles(String name) throws IOException {
        List<Article> out = new ArrayList<Article>();
        for (Block b : blocks(name)) {
            if (!b.type.equals("article")) {
                continue;
            }
            Article a = new Article();
            a.kind = b.num("kind", 0);
            a.id = b.num("id", out.size() + 1);
            a.stamp = Long.parseLong(b.attr("stamp", "0"));
            a.version = b.num("version", 1);
            a.tag = b.num("tag", 0);
            a.stock = b.num("stock", 0);
            StringBuilder body = new StringBuilder();
            for (String l : b.lines) {
                if (l.startsWith("title:")) {
                    a.title = fill(l.substring(6).trim(), null);
                } else if (l.startsWith("subtitle:")) {
                    a.subtitle = fill(l.substring(9).trim(), null);
                } else if (l.startsWith("summary:")) {
                    a.summary = fill(l.substring(8).trim(), null);
                } else {
                    body.append(l).append('\n');
                }
            }
            a.body = fill(body.toString().trim(), null);
            out.add(a);
        }
        return out;
    }

    /** Every article of every article file. */
    static List<Article> allArticles() throws IOException {
        List<Article> all = new ArrayList<Article>();
        for (String f : new String[] { "news.txt", "live.txt", "ticker.txt", "stocknews.txt" }) {
            all.addAll(articles(f));
        }
        return all;
    }

    /** The users of users.txt: phone, password, points, expiry (yyyy-mm-dd or -), watchlist codes. */
    static Map<String, User> users() throws IOException {
        Map<String, User> out = new LinkedHashMap<String, User>();
        for (String l : rows("users.txt")) {
            String[] f = l.split("\\s+");
            User u = new User();
            u.phone = f[0];
            u.password = f[1];
            u.points = Integer.parseInt(f[2]);
            u.expiry = f.length > 3 && !f[3].equals("-") ? f[3] : "";
            if (f.length > 4) {
                for (String c : f[4].split(",")) {
                    u.watchlist.add(Integer.valueOf(c));
                }
            }
            out.put(u.phone, u);
        }
        return out;
    }

    /** The trading date (yyyymmdd) of server.txt. */
    static int tradingDate() throws IOException {
        return settingInt("date");
    }

    /** The server clock as hhmmss: server.txt "time", or the machine's time of day. */
    static int clock() throws IOException {
        String t = setting("time");
        return Integer.parseInt(t.length() > 0 ? t : new SimpleDateFormat("HHmmss").format(new Date()));
    }

    static byte[] bytes(String name) throws IOException {
        File f = file(name);
        return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
    }
}
