/*
 * Stand-in for the quote server's accounts: the users of stubs/data/quote/users.txt with what
 * a run changes (passwords, watchlists), the sessions and tokens the logins give, premium
 * granted by a test, and the records a run leaves (feedback, recommendations) in the folder
 * -Dstandin.records (default target/standin).
 */
package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class AccountBook {

    /** A user as this run has him: the file's row (as the file is now) and what the run changed. */
    static final class Account {
        QuoteData.User user;
        String newPassword;
        final List<Integer> watchlist;
        int watchVersion = 1;

        Account(QuoteData.User u) {
            user = u;
            watchlist = new ArrayList<Integer>(u.watchlist);
        }

        String password() {
            return newPassword != null ? newPassword : user.password;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<Integer, String> sessions = new HashMap<Integer, String>();
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static final Set<String> premium = new HashSet<String>();
    private static final Set<String> recommended = new HashSet<String>();
    private static final Random random = new Random();

    /** The account of this phone, or null if the users file doesn't have it. */
    static synchronized Account get(String phone) throws IOException {
        QuoteData.User u = QuoteData.users().get(phone);
        if (u == null) {
            return null;
        }
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account(u);
            accounts.put(phone, a);
        }
        a.user = u;
        return a;
    }

    /** A new session for this phone: no premium bits unless a test granted premium to it. */
    static synchronized int login(String phone) {
        int s;
        do {
            s = random.nextInt() & 0x7FFFFFEC;
            if (premium.contains(phone)) {
                s |= 0x11;
            }
        } while (s == 0 || s == 305419896 || sessions.containsKey(s));
        sessions.put(s, phone);
        return s;
    }

    /** A new token for this phone (the login reply hands it; later requests may send it). */
    static synchronized String token(String phone) {
        String t = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
        tokens.put(t, phone);
        return t;
    }

    static synchronized String phoneOfSession(int session) {
        return sessions.get(session);
    }

    static synchronized String phoneOfToken(String token) {
        return tokens.get(token);
    }

    static synchronized boolean isPremium(int session) {
        String p = sessions.get(session);
        return p != null && premium.contains(p);
    }

    static synchronized void grantPremium(String phone) {
        premium.add(phone);
    }

    /** Whether this number was recommended before in this run; marks it so. */
    static synchronized boolean recommendedBefore(String phone) {
        return !recommended.add(phone);
    }

    /** The folder of the records: -Dstandin.records, else target/standin. */
    static File recordsDir() {
        return new File(System.getProperty("standin.records", "target/standin"));
    }

    /** Appends one record (tab-separated fields, newlines escaped) with its time to records/name. */
    static synchronized void record(String name, String... fields) throws IOException {
        File dir = recordsDir();
        dir.mkdirs();
        StringBuilder line = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String f : fields) {
            line.append('\t').append(f.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n"));
        }
        Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, name), true), StandardCharsets.UTF_8);
        try {
            w.write(line.append('\n').toString());
        } finally {
            w.close();
        }
    }
}
