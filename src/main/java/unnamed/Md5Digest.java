package unnamed;

/**
 * MD5 摘要 (RFC 1321), 16 字节.
 * <p>
 * finish(byte[]) 取出摘要后即复位, 同一个对象可以接着计算下一段数据.
 */
public final class Md5Digest extends Digest {
    private int h1, h2, h3, h4;
    private int[] x = new int[16];
    private int xOff;

    public Md5Digest() {
        reset();
    }

    public final void reset() {
        super.reset();
        h1 = 0x67452301;
        h2 = 0xefcdab89;
        h3 = 0x98badcfe;
        h4 = 0x10325476;
        xOff = 0;
        for (int i = 0; i != x.length; i++) {
            x[i] = 0;
        }
    }

    /** 一个 32 位字 (小端) */
    protected final void processBlock(byte[] in, int off) {
        x[xOff++] = (in[off] & 0xff) | ((in[off + 1] & 0xff) << 8)
                | ((in[off + 2] & 0xff) << 16) | ((in[off + 3] & 0xff) << 24);
        if (xOff == 16) {
            compress();
        }
    }

    protected final void appendLength(long bitLength) {
        if (xOff > 14) {
            compress();
        }
        x[14] = (int) bitLength;
        x[15] = (int) (bitLength >>> 32);
    }

    protected final void compress() {
        int a = h1, b = h2, c = h3, d = h4;

        a = rotl(a + f(b, c, d) + x[0] + 0xd76aa478, 7) + b;
        d = rotl(d + f(a, b, c) + x[1] + 0xe8c7b756, 12) + a;
        c = rotl(c + f(d, a, b) + x[2] + 0x242070db, 17) + d;
        b = rotl(b + f(c, d, a) + x[3] + 0xc1bdceee, 22) + c;
        a = rotl(a + f(b, c, d) + x[4] + 0xf57c0faf, 7) + b;
        d = rotl(d + f(a, b, c) + x[5] + 0x4787c62a, 12) + a;
        c = rotl(c + f(d, a, b) + x[6] + 0xa8304613, 17) + d;
        b = rotl(b + f(c, d, a) + x[7] + 0xfd469501, 22) + c;
        a = rotl(a + f(b, c, d) + x[8] + 0x698098d8, 7) + b;
        d = rotl(d + f(a, b, c) + x[9] + 0x8b44f7af, 12) + a;
        c = rotl(c + f(d, a, b) + x[10] + 0xffff5bb1, 17) + d;
        b = rotl(b + f(c, d, a) + x[11] + 0x895cd7be, 22) + c;
        a = rotl(a + f(b, c, d) + x[12] + 0x6b901122, 7) + b;
        d = rotl(d + f(a, b, c) + x[13] + 0xfd987193, 12) + a;
        c = rotl(c + f(d, a, b) + x[14] + 0xa679438e, 17) + d;
        b = rotl(b + f(c, d, a) + x[15] + 0x49b40821, 22) + c;

        a = rotl(a + g(b, c, d) + x[1] + 0xf61e2562, 5) + b;
        d = rotl(d + g(a, b, c) + x[6] + 0xc040b340, 9) + a;
        c = rotl(c + g(d, a, b) + x[11] + 0x265e5a51, 14) + d;
        b = rotl(b + g(c, d, a) + x[0] + 0xe9b6c7aa, 20) + c;
        a = rotl(a + g(b, c, d) + x[5] + 0xd62f105d, 5) + b;
        d = rotl(d + g(a, b, c) + x[10] + 0x02441453, 9) + a;
        c = rotl(c + g(d, a, b) + x[15] + 0xd8a1e681, 14) + d;
        b = rotl(b + g(c, d, a) + x[4] + 0xe7d3fbc8, 20) + c;
        a = rotl(a + g(b, c, d) + x[9] + 0x21e1cde6, 5) + b;
        d = rotl(d + g(a, b, c) + x[14] + 0xc33707d6, 9) + a;
        c = rotl(c + g(d, a, b) + x[3] + 0xf4d50d87, 14) + d;
        b = rotl(b + g(c, d, a) + x[8] + 0x455a14ed, 20) + c;
        a = rotl(a + g(b, c, d) + x[13] + 0xa9e3e905, 5) + b;
        d = rotl(d + g(a, b, c) + x[2] + 0xfcefa3f8, 9) + a;
        c = rotl(c + g(d, a, b) + x[7] + 0x676f02d9, 14) + d;
        b = rotl(b + g(c, d, a) + x[12] + 0x8d2a4c8a, 20) + c;

        a = rotl(a + h(b, c, d) + x[5] + 0xfffa3942, 4) + b;
        d = rotl(d + h(a, b, c) + x[8] + 0x8771f681, 11) + a;
        c = rotl(c + h(d, a, b) + x[11] + 0x6d9d6122, 16) + d;
        b = rotl(b + h(c, d, a) + x[14] + 0xfde5380c, 23) + c;
        a = rotl(a + h(b, c, d) + x[1] + 0xa4beea44, 4) + b;
        d = rotl(d + h(a, b, c) + x[4] + 0x4bdecfa9, 11) + a;
        c = rotl(c + h(d, a, b) + x[7] + 0xf6bb4b60, 16) + d;
        b = rotl(b + h(c, d, a) + x[10] + 0xbebfbc70, 23) + c;
        a = rotl(a + h(b, c, d) + x[13] + 0x289b7ec6, 4) + b;
        d = rotl(d + h(a, b, c) + x[0] + 0xeaa127fa, 11) + a;
        c = rotl(c + h(d, a, b) + x[3] + 0xd4ef3085, 16) + d;
        b = rotl(b + h(c, d, a) + x[6] + 0x04881d05, 23) + c;
        a = rotl(a + h(b, c, d) + x[9] + 0xd9d4d039, 4) + b;
        d = rotl(d + h(a, b, c) + x[12] + 0xe6db99e5, 11) + a;
        c = rotl(c + h(d, a, b) + x[15] + 0x1fa27cf8, 16) + d;
        b = rotl(b + h(c, d, a) + x[2] + 0xc4ac5665, 23) + c;

        a = rotl(a + k(b, c, d) + x[0] + 0xf4292244, 6) + b;
        d = rotl(d + k(a, b, c) + x[7] + 0x432aff97, 10) + a;
        c = rotl(c + k(d, a, b) + x[14] + 0xab9423a7, 15) + d;
        b = rotl(b + k(c, d, a) + x[5] + 0xfc93a039, 21) + c;
        a = rotl(a + k(b, c, d) + x[12] + 0x655b59c3, 6) + b;
        d = rotl(d + k(a, b, c) + x[3] + 0x8f0ccc92, 10) + a;
        c = rotl(c + k(d, a, b) + x[10] + 0xffeff47d, 15) + d;
        b = rotl(b + k(c, d, a) + x[1] + 0x85845dd1, 21) + c;
        a = rotl(a + k(b, c, d) + x[8] + 0x6fa87e4f, 6) + b;
        d = rotl(d + k(a, b, c) + x[15] + 0xfe2ce6e0, 10) + a;
        c = rotl(c + k(d, a, b) + x[6] + 0xa3014314, 15) + d;
        b = rotl(b + k(c, d, a) + x[13] + 0x4e0811a1, 21) + c;
        a = rotl(a + k(b, c, d) + x[4] + 0xf7537e82, 6) + b;
        d = rotl(d + k(a, b, c) + x[11] + 0xbd3af235, 10) + a;
        c = rotl(c + k(d, a, b) + x[2] + 0x2ad7d2bb, 15) + d;
        b = rotl(b + k(c, d, a) + x[9] + 0xeb86d391, 21) + c;

        h1 += a;
        h2 += b;
        h3 += c;
        h4 += d;

        xOff = 0;
        for (int i = 0; i != x.length; i++) {
            x[i] = 0;
        }
    }

    /** 结束计算, 把 16 字节摘要写入 out, 然后复位. */
    public final void finish(byte[] out) {
        finish();
        putWord(h1, out, 0);
        putWord(h2, out, 4);
        putWord(h3, out, 8);
        putWord(h4, out, 12);
        reset();
    }

    private static void putWord(int word, byte[] out, int off) {
        out[off] = (byte) word;
        out[off + 1] = (byte) (word >>> 8);
        out[off + 2] = (byte) (word >>> 16);
        out[off + 3] = (byte) (word >>> 24);
    }

    private static int rotl(int v, int n) {
        return (v << n) | (v >>> (32 - n));
    }

    private static int f(int u, int v, int w) {
        return (u & v) | (~u & w);
    }

    private static int g(int u, int v, int w) {
        return (u & w) | (v & ~w);
    }

    private static int h(int u, int v, int w) {
        return u ^ v ^ w;
    }

    private static int k(int u, int v, int w) {
        return v ^ (u | ~w);
    }
}
