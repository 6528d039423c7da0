package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The trade module's MD5 (frame trailers, key confirmation, the session key) against RFC 1321's digests. */
public class Md5DigestTest {

    private static String md5(Digest digest, String text) {
        byte[] data = text.getBytes();
        byte[] out = new byte[16];
        digest.update(data, 0, data.length);
        digest.finish(out);
        return new String(HexUtil.encode(out));
    }

    @Test
    public void digestsMatchRfc1321() {
        Digest digest = new Md5Digest();
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5(digest, ""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5(digest, "abc"));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                md5(digest, "12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }

    @Test
    public void oneInstanceIsReusedAfterFinish() {
        // ExchMediator builds the session key from eight digests of one Digest instance
        Digest digest = new Md5Digest();
        md5(digest, "message digest");
        assertEquals("c3fcd3d76192e4007dfb496cca67e13b", md5(digest, "abcdefghijklmnopqrstuvwxyz"));
    }
}
