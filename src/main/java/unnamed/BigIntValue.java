package unnamed;

import java.math.BigInteger;

/**
 * 大整数, RSA 运算用. 运算结果仍为 BigIntValue.
 */
public final class BigIntValue extends BigInteger {
    public BigIntValue(String value, int radix) {
        super(value, radix);
    }

    public BigIntValue(int signum, byte[] magnitude) {
        super(signum, magnitude);
    }

    private static BigIntValue of(BigInteger v) {
        return new BigIntValue(v.signum(), v.abs().toByteArray());
    }

    public BigIntValue modPow(BigInteger exponent, BigInteger modulus) {
        return of(super.modPow(exponent, modulus));
    }

    public BigIntValue multiply(BigInteger v) {
        return of(super.multiply(v));
    }

    public BigIntValue divide(BigInteger v) {
        return of(super.divide(v));
    }

    public BigIntValue add(BigInteger v) {
        return of(super.add(v));
    }

    /** this * this mod modulus */
    public BigIntValue square(BigInteger modulus) {
        return of(super.multiply(this).mod(modulus));
    }

    /** this * v mod modulus */
    public BigIntValue modMultiply(BigInteger v, BigInteger modulus) {
        return of(super.multiply(v).mod(modulus));
    }

    /** this mod modulus */
    public BigIntValue modReduce(BigInteger modulus) {
        return of(super.mod(modulus));
    }
}
