/*
 * Stand-in for the broker trade gateway's cryptography: RC4, MD5, the raw RSA (e = 3) key
 * exchange, and the recovery of a pre-login session key. A pre-login session (broker list,
 * broker info) encrypts its key to the constant modulus in ExchMediator.initSession, whose
 * private key nobody has; that key is eight MD5 blocks of System.currentTimeMillis() as text
 * (ExchMediator.startHandshake, then K[0] = 0x61), so it is found by trying the times of the
 * last seconds and checking K^3 mod n == c. The login session's modulus is the stand-in's own
 * (stubs/data/trade/rsa.txt), sent in the broker-info reply.
 */
package server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.IntStream;

final class GatewayKeys {

    /** The modulus ExchMediator.initSession uses before a broker is chosen. */
    static final BigInteger CLIENT_MODULUS = new BigInteger(
            "A4AC06F6FB5C384616AD5F1CF7017861F91CA8AD99E8C4C05513826E073478B7F605B8647DDF80E42B7F079291DC36D150AC0220BFFC2ECC101EA996F8B7C1D4B8EA59E1F9B084F53F08A9F90691493A58CAA82B6218BAE20CBA33BF2E0C91ADB0EC6F9CB0CE328B936A957E377736F7BAC863585C9EA5BCEF1EF08B6DA4A34D",
            16);
    static final BigInteger E = BigInteger.valueOf(3);

    /** How far back (ms) from the request the key's first block is looked for. */
    private static final long SOON = 1000, NEAR = 5000, FAR = 30000;

    /** The longest pause (ms) looked for between two blocks. */
    private static final int MAX_STEP = 64;

    private GatewayKeys() {
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RC4 under key, a fresh state per call (as ExchMediator re-initialises it per message). */
    static byte[] rc4(byte[] key, byte[] in, int off, int len) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[len];
        for (int k = 0, x = 0, y = 0; k < len; k++) {
            x = (x + 1) & 0xff;
            y = (y + s[x]) & 0xff;
            int t = s[x];
            s[x] = s[y];
            s[y] = t;
            out[k] = (byte) (in[off + k] ^ s[(s[x] + s[y]) & 0xff]);
        }
        return out;
    }

    /** The fixed key of the query "param" fields: "KEY_PLACEHOLDER" and zeros, 128 bytes. */
    static byte[] paramKey() {
        byte[] k = new byte[128];
        byte[] p = "KEY_PLACEHOLDER".getBytes();
        System.arraycopy(p, 0, k, 0, p.length);
        return k;
    }

    /** Decodes a "param" field: hex of RC4(paramKey, text). */
    static String param(String hex) throws Exception {
        if (hex == null || hex.length() % 2 != 0) {
            return "";
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(rc4(paramKey(), b, 0, b.length), "UTF-8");
    }

    /** A big-endian number as exactly len bytes. */
    static byte[] bytes(BigInteger v, int len) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[len];
        if (b.length > len) {
            System.arraycopy(b, b.length - len, out, 0, len);
        } else {
            System.arraycopy(b, 0, out, len - b.length, b.length);
        }
        return out;
    }

    /** The session key sent as c = K^3 mod n, for a modulus whose private exponent d is known. */
    static byte[] decrypt(byte[] c, BigInteger n, BigInteger d) {
        BigInteger v = new BigInteger(1, c);
        if (v.compareTo(n) >= 0) {
            return null;
        }
        byte[] k = bytes(v.modPow(d, n), 128);
        return k[0] == 0x61 ? k : null;
    }

    /**
     * The key of a pre-login session: eight MD5 blocks of the decimal millisecond time, the
     * first byte set to 0x61, sent as c = K^3 mod CLIENT_MODULUS. Tries first blocks from
     * {@code now} back, newest first: all blocks in one millisecond, then 0 or 1 ms steps
     * between blocks, then one longer step (a pause) with or without a 1 ms step; first for the
     * last second, then for the last seconds, then wider patterns and older times. The usual
     * case (a key a few hundred ms old, 0/1 ms steps) takes milliseconds; a miss about 30 s.
     * Returns null if no time fits.
     */
    static byte[] recoverTimeKey(byte[] c, long now) {
        final BigInteger target = new BigInteger(1, c);
        final long base = now - FAR - 8 * MAX_STEP;
        final byte[][] blocks = new byte[(int) (now + 1 - base)][];
        IntStream.range(0, blocks.length).parallel()
                .forEach(i -> blocks[i] = md5(Long.toString(base + i).getBytes()));
        // passes: the step patterns between the 8 blocks, and from how far to how far back
        Object[][] passes = {{steps(0), 0L, SOON}, {steps(1), 0L, SOON}, {steps(2), 0L, SOON},
            {steps(3), 0L, SOON / 2}, {steps(0), SOON, NEAR}, {steps(1), SOON, NEAR}, {steps(4), 0L, SOON / 2},
            {steps(2), SOON, NEAR}, {steps(0), NEAR, FAR}};
        for (Object[] pass : passes) {
            final int[][] patterns = (int[][]) pass[0];
            for (long from = (Long) pass[1]; from < (Long) pass[2]; from += 50) {
                final long first = now - from;
                final AtomicReference<byte[]> found = new AtomicReference<byte[]>();
                IntStream.range(0, 50 * patterns.length).parallel().anyMatch(i -> {
                    byte[] k = check(first - i / patterns.length, patterns[i % patterns.length], base, blocks, target);
                    if (k != null) {
                        found.compareAndSet(null, k);
                    }
                    return k != null;
                });
                if (found.get() != null) {
                    return found.get();
                }
            }
        }
        return null;
    }

    /**
     * The step patterns (ms between block i and i + 1) of a pass. Kind 0: none; 1: 0 or 1 ms
     * each; 2: one step of 2 to MAX_STEP ms; 3: one such step and one of 1 ms; 4: 0 to 2 ms each.
     */
    private static int[][] steps(int kind) {
        List<int[]> out = new ArrayList<int[]>();
        if (kind == 0) {
            out.add(new int[7]);
        } else if (kind == 1 || kind == 4) {
            int base = kind == 1 ? 2 : 3;
            for (int p = 1; p < (int) Math.pow(base, 7); p++) {
                int[] s = new int[7];
                for (int i = 0, v = p; i < 7; i++, v /= base) {
                    s[i] = v % base;
                }
                if (kind == 1 || Arrays.stream(s).anyMatch(x -> x == 2)) {
                    out.add(s);
                }
            }
        } else {
            for (int i = 0; i < 7; i++) {
                for (int a = 2; a <= MAX_STEP; a++) {
                    int[] s = new int[7];
                    s[i] = a;
                    if (kind == 2) {
                        out.add(s);
                        continue;
                    }
                    for (int j = 0; j < 7; j++) {
                        if (j != i) {
                            int[] t = s.clone();
                            t[j] = 1;
                            out.add(t);
                        }
                    }
                }
            }
        }
        return out.toArray(new int[0][]);
    }

    private static byte[] check(long t0, int[] steps, long base, byte[][] blocks, BigInteger target) {
        byte[] k = new byte[128];
        long t = t0;
        for (int i = 0; i < 8; i++) {
            if (i > 0) {
                t += steps[i - 1];
            }
            int at = (int) (t - base);
            if (at < 0 || at >= blocks.length) {
                return null;
            }
            System.arraycopy(blocks[at], 0, k, 16 * i, 16);
        }
        k[0] = 0x61;
        BigInteger v = new BigInteger(1, k);
        return v.modPow(E, CLIENT_MODULUS).equals(target) ? k : null;
    }
}
