package unnamed;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

/** The trade session's ciphers as ExchMediator uses them: RC4 for the frames, RSA (e=3) for the session key. */
public class SessionCryptoTest {

    private static final String MODULUS =
            "A4AC06F6FB5C384616AD5F1CF7017861F91CA8AD99E8C4C05513826E073478B7F605B8647DDF80E42B7F079291DC36D150AC0220BFFC2ECC101EA996F8B7C1D4B8EA59E1F9B084F53F08A9F90691493A58CAA82B6218BAE20CBA33BF2E0C91ADB0EC6F9CB0CE328B936A957E377736F7BAC863585C9EA5BCEF1EF08B6DA4A34D";

    private static byte[] rc4(byte[] key, byte[] in) {
        CipherEngine cipher = new CipherEngine();
        cipher.init(new ByteArraySource(key));
        byte[] out = new byte[in.length];
        cipher.process(in, 0, in.length, out);
        return out;
    }

    @Test
    public void rc4IsTheStandardStreamCipher() {
        assertEquals("bbf316e8d940af0ad3", new String(HexUtil.encode(rc4("Key".getBytes(), "Plaintext".getBytes()))));
        assertEquals("1021bf0420", new String(HexUtil.encode(rc4("Wiki".getBytes(), "pedia".getBytes()))));
    }

    @Test
    public void sessionKeyIsEncryptedAsItsCubeModuloTheServerModulus() {
        // as ExchMediator.startHandshake: eight MD5 blocks of the time as text, first byte 0x61
        Md5Digest digest = new Md5Digest();
        StringBuffer hex = new StringBuffer();
        byte[] block = new byte[16];
        for (int i = 0; i < 8; i++) {
            byte[] time = Long.toString(1354000000000L + i).getBytes();
            digest.update(time, 0, time.length);
            digest.finish(block);
            hex.append(new String(HexUtil.encode(block)));
        }
        byte[] key = HexUtil.decode(hex.toString());
        key[0] = 0x61;

        RsaCipher rsa = new RsaCipher();
        rsa.setKey(new ItemPair(new BigIntValue(MODULUS, 16), new BigIntValue("03", 16)));
        byte[] sent = rsa.process(key, key.length);

        assertEquals(128, sent.length);
        BigInteger n = new BigInteger(MODULUS, 16);
        assertEquals(new BigInteger(1, key).modPow(BigInteger.valueOf(3), n), new BigInteger(1, sent));
    }
}
