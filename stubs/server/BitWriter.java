/*
 * Stand-in for the quote server: the writer of its compressed bit-stream, the mirror of the
 * program's app.codec.VorbisFloorDecoder. Bits go most significant first; a value is written with
 * the prefix code of a table entry and its payload, each table copied from the decoder's own
 * (code, code length, kind, payload bits, base). Amplitudes are written as the decoder reads them:
 * an 'O' entry carries the packed bits (a 29-bit signed base times 16 to a 3-bit exponent), any
 * other the difference from the reference amplitude.
 */
package server;

import java.io.ByteArrayOutputStream;

final class BitWriter {

    // The decoder's tables, entry by entry: {code, codeLength, kind, valueBits, baseValue}.
    static final int[][] T02 = { { 0, 1, 'D', 4, 0 }, { 2, 2, 'D', 6, 16 }, { 6, 3, 'D', 8, 80 }, { 14, 4, 'D', 16, 336 },
            { 15, 4, 'O', 32, 0 } };
    static final int[][] T03 = { { 0, 1, 'I', 4, 0 }, { 2, 2, 'I', 6, 8 }, { 6, 3, 'I', 8, 40 }, { 14, 4, 'I', 16, 168 },
            { 15, 4, 'O', 32, 0 } };
    static final int[][] T04 = { { 6, 3, 'D', 12, 0 }, { 2, 2, 'D', 16, 4096 }, { 0, 1, 'D', 24, 69632 },
            { 7, 3, 'O', 32, 0 } };
    static final int[][] T05 = { { 2, 2, 'H', 4, 0 }, { 0, 1, 'H', 8, 16 }, { 6, 3, 'H', 12, 272 }, { 28, 5, 'D', 12, 0 },
            { 29, 5, 'D', 16, 4096 }, { 30, 5, 'D', 24, 69632 }, { 31, 5, 'O', 32, 0 } };
    static final int[][] T07 = { { 0, 2, 'I', 16, 0 }, { 1, 2, 'I', 24, 32768 }, { 2, 2, 'I', 28, 8421376 },
            { 3, 2, 'O', 32, 0 } };
    static final int[][] T08 = { { 0, 2, 'I', 4, 0 }, { 1, 2, 'I', 8, 8 }, { 4, 3, 'I', 12, 136 }, { 5, 3, 'I', 16, 2184 },
            { 6, 3, 'I', 24, 34952 }, { 7, 3, 'O', 32, 0 } };
    static final int[][] T10 = { { 0, 2, 'C', 0, 999999 }, { 1, 2, 'C', 0, 0 }, { 2, 2, 'I', 4, 0 }, { 6, 3, 'I', 8, 8 },
            { 7, 3, 'O', 32, 0 } };
    static final int[][] T11 = { { 0, 1, 'C', 0, 2 }, { 2, 2, 'D', 3, 3 }, { 6, 3, 'D', 8, 11 }, { 7, 3, 'O', 32, 0 } };
    static final int[][] T12 = { { 2, 2, 'D', 8, 0 }, { 0, 1, 'D', 12, 256 }, { 6, 3, 'D', 16, 4352 },
            { 14, 4, 'D', 24, 69888 }, { 15, 4, 'O', 32, 0 } };
    static final int[][] T13 = { { 0, 1, 'C', 0, 0 }, { 2, 2, 'D', 4, 1 }, { 6, 3, 'D', 8, 17 }, { 7, 3, 'O', 16, 0 } };
    static final int[][] T14 = { { 0, 1, 'C', 0, 1 }, { 2, 2, 'D', 5, 2 }, { 6, 3, 'D', 8, 34 }, { 7, 3, 'O', 16, 0 } };
    static final int[][] T15 = { { 2, 2, 'D', 8, 0 }, { 0, 1, 'D', 16, 256 }, { 6, 3, 'D', 24, 65792 },
            { 7, 3, 'O', 32, 0 } };
    static final int[][] T16 = T03;
    static final int[][] T17 = T02;
    static final int[][] T18 = { { 0, 1, 'D', 12, 0 }, { 2, 2, 'D', 16, 4096 }, { 6, 3, 'D', 24, 69632 },
            { 7, 3, 'O', 32, 0 } };
    static final int[][] T19 = { { 0, 2, 'I', 8, 0 }, { 1, 2, 'I', 11, 128 }, { 2, 2, 'I', 13, 1152 }, { 3, 2, 'O', 32, 0 } };
    static final int[][] T20 = { { 0, 1, 'I', 3, 0 }, { 2, 2, 'I', 6, 4 }, { 6, 3, 'I', 10, 36 }, { 14, 4, 'I', 14, 548 },
            { 15, 4, 'O', 32, 0 } };
    static final int[][] T21 = { { 0, 1, 'C', 0, 1 }, { 2, 2, 'D', 7, 2 }, { 6, 3, 'D', 12, 130 },
            { 14, 4, 'D', 16, 4226 }, { 15, 4, 'O', 32, 0 } };
    static final int[][] T22 = { { 0, 1, 'C', 0, 1 }, { 2, 2, 'C', 0, 3 }, { 12, 4, 'C', 0, 2 }, { 13, 4, 'D', 4, 4 },
            { 14, 4, 'D', 8, 20 }, { 15, 4, 'O', 16, 0 } };
    static final int[][] T23 = { { 0, 1, 'C', 0, 0 }, { 2, 2, 'C', 0, 1 }, { 6, 3, 'C', 0, 3 }, { 28, 5, 'D', 4, 0 },
            { 29, 5, 'D', 8, 16 }, { 30, 5, 'O', 16, 0 } };
    static final int[][] T24 = { { 0, 1, 'D', 5, 0 }, { 2, 2, 'D', 8, 32 }, { 3, 2, 'O', 12, 0 } };
    static final int[][] T25 = { { 15, 4, 'C', 0, 0 }, { 14, 4, 'D', 12, 0 }, { 2, 2, 'D', 16, 4096 },
            { 0, 1, 'D', 24, 69632 }, { 6, 3, 'O', 32, 0 } };
    static final int[][] T26 = { { 0, 2, 'I', 12, 0 }, { 1, 2, 'I', 16, 2048 }, { 2, 2, 'I', 20, 34816 },
            { 3, 2, 'O', 32, 0 } };
    static final int[][] T27 = { { 0, 1, 'D', 17, 0 }, { 1, 1, 'O', 32, 0 } };
    static final int[][] T28 = { { 0, 1, 'I', 13, 0 }, { 2, 2, 'I', 16, 4096 }, { 3, 2, 'O', 32, 0 } };
    static final int[][] T29 = { { 0, 1, 'D', 20, 0 }, { 1, 1, 'O', 32, 0 } };
    static final int[][] T30 = { { 0, 1, 'I', 14, 0 }, { 2, 2, 'I', 17, 8192 }, { 3, 2, 'O', 32, 0 } };
    static final int[][] T31 = { { 0, 1, 'D', 8, 0 }, { 2, 2, 'D', 11, 256 }, { 6, 3, 'D', 14, 2304 }, { 7, 3, 'O', 32, 0 } };
    static final int[][] T32 = { { 0, 1, 'D', 8, 0 }, { 2, 2, 'D', 12, 256 }, { 3, 2, 'O', 32, 0 } };
    static final int[][] T34 = { { 0, 1, 'C', 0, 3 }, { 6, 3, 'C', 0, 6 }, { 2, 2, 'D', 4, 0 }, { 14, 4, 'D', 8, 16 },
            { 15, 4, 'O', 18, 0 } };
    static final int[][] T35 = { { 30, 5, 'C', 0, 0 }, { 0, 2, 'C', 0, 1 }, { 1, 2, 'C', 0, 2 }, { 2, 2, 'D', 4, 3 },
            { 6, 3, 'D', 6, 19 }, { 14, 4, 'D', 8, 83 }, { 62, 6, 'D', 14, 339 }, { 63, 6, 'O', 32, 0 } };
    static final int[][] T36 = { { 0, 1, 'H', 4, 0 }, { 2, 2, 'H', 8, 16 }, { 12, 4, 'H', 12, 272 }, { 13, 4, 'D', 12, 0 },
            { 14, 4, 'D', 16, 4096 }, { 30, 5, 'D', 24, 69632 }, { 31, 5, 'O', 32, 0 } };
    static final int[][] T37 = T19;
    static final int[][] T38 = T20;
    static final int[][] T39 = { { 0, 1, 'D', 5, 0 }, { 1, 1, 'O', 8, 0 } };
    static final int[][] T40 = T19;
    static final int[][] T41 = T18;
    static final int[][] T42 = { { 0, 1, 'I', 12, 0 }, { 2, 2, 'I', 16, 2048 }, { 6, 3, 'I', 24, 34816 },
            { 7, 3, 'O', 32, 0 } };
    static final int[][] T45 = T42;
    static final int[][] T46 = T21;
    static final int[][] T47 = T15;
    static final int[][] T48 = { { 0, 1, 'C', 0, 0 }, { 2, 2, 'I', 2, 0 }, { 6, 3, 'I', 4, 2 }, { 14, 4, 'I', 8, 10 },
            { 30, 5, 'I', 16, 138 }, { 31, 5, 'O', 32, 0 } };

    // The tick page's names for its tables (app.codec.BitReader).
    static final int[][] INDEX = T46, INT_A = T47, INT_B = T48, INT_C = T35, TIME30S = T34, AMT_A = T36;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int acc;
    private int used;

    /** Writes the low {@code count} bits of {@code value}, most significant first. */
    void bits(long value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            acc = (acc << 1) | (int) ((value >>> i) & 1);
            if (++used == 8) {
                out.write(acc);
                acc = 0;
                used = 0;
            }
        }
    }

    /** The stream, its last byte padded with zero bits. */
    byte[] bytes() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] done = out.toByteArray();
        b.write(done, 0, done.length);
        if (used > 0) {
            b.write(acc << (8 - used));
        }
        return b.toByteArray();
    }

    /** The payload an entry needs to decode to {@code d}, or null if it can't. */
    private static Long payload(int[] e, long d) {
        char kind = (char) e[2];
        int w = e[3];
        long base = e[4];
        if (kind == 'H' || kind == 'h') {
            if (d % 100 != 0) {
                return null;
            }
            d /= 100;
            kind = kind == 'H' ? 'D' : 'I';
        }
        if (kind == 'C') {
            return d == base ? Long.valueOf(0) : null;
        }
        if (kind == 'D') {
            return d - base >= 0 && d - base < (1L << w) ? Long.valueOf(d - base) : null;
        }
        // 'I': the top payload bit picks base + p or signExtend(p) - base
        long half = 1L << (w - 1);
        if (d >= base && d - base < half) {
            return d - base;
        }
        if (d + base < 0 && d + base >= -half) {
            return (d + base) & ((1L << w) - 1);
        }
        return null;
    }

    private void entry(int[] e, long p) {
        bits(e[0], e[1]);
        if (e[3] > 0) {
            bits(p, e[3]);
        }
    }

    /**
     * Writes {@code v} as decodeInt(table, ref, subtract) reads it: a non-'O' entry carries the
     * difference from the reference, 'O' the value itself.
     */
    int putInt(int[][] table, long v, Integer ref, boolean subtract) {
        long d = ref == null ? v : subtract ? ref.longValue() - v : v - ref.longValue();
        int[] best = null;
        long bestP = 0;
        for (int[] e : table) {
            Long p = null;
            if (e[2] == 'O') {
                if (e[3] == 32 ? v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE : v >= 0 && v < (1L << e[3])) {
                    p = v & 0xFFFFFFFFL;
                }
            } else if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                p = payload(e, d);
            }
            if (p != null && (best == null || e[1] + e[3] < best[1] + best[3])) {
                best = e;
                bestP = p;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no code for " + v);
        }
        entry(best, bestP);
        return (int) v;
    }

    int putInt(int[][] table, long v) {
        return putInt(table, v, null, false);
    }

    /**
     * Writes the amplitude {@code v} as decodeAmplitude(table, ref) reads it and returns the value
     * the program then holds (the packed value when it had to be packed).
     */
    long putAmp(int[][] table, long v, Long ref) {
        long r = ref == null ? 0 : ref.longValue();
        int[] best = null;
        long bestP = 0;
        if (fits(v) && fits(r)) {
            for (int[] e : table) {
                Long p = e[2] == 'O' ? null : payload(e, v - r);
                if (p != null && v - r >= Integer.MIN_VALUE && v - r <= Integer.MAX_VALUE
                        && (best == null || e[1] + e[3] < best[1] + best[3])) {
                    best = e;
                    bestP = p;
                }
            }
        }
        int raw = pack(v);
        if (best == null) {
            for (int[] e : table) {
                if (e[2] == 'O' && (e[3] == 32 || (raw >= 0 && raw < (1 << e[3])))) {
                    best = e;
                    bestP = raw & 0xFFFFFFFFL;
                }
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no code for amplitude " + v);
        }
        entry(best, bestP);
        return best[2] == 'O' ? unpack(raw) : v;
    }

    long putAmp(int[][] table, long v) {
        return putAmp(table, v, null);
    }

    private static boolean fits(long v) {
        return v >= -0x10000000L && v <= 0x0FFFFFFFL;
    }

    /** The packed bits of an amplitude, as Amplitude.setValue makes them. */
    static int pack(long value) {
        int mul = 0;
        while ((value > 0x0FFFFFFFL || value < -0x10000000L) && mul < 7) {
            long rest = value % 16;
            value /= 16;
            if (rest >= 8) {
                value++;
            } else if (rest <= -8) {
                value--;
            }
            mul++;
        }
        return (mul << 29) | ((int) value & 0x1FFFFFFF);
    }

    /** The value of packed amplitude bits, as Amplitude.getValue reads them. */
    static long unpack(int raw) {
        long base = (raw << 3) >> 3;
        return base << (4 * (raw >>> 29));
    }
}
