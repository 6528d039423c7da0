/*
 * Applies an RSA operation to a byte block. setKey stores the key and works out how many unused
 * high bits the top byte of the modulus has. process raises the input to the key's exponent modulo
 * the modulus and sizes the result. getMaxInputLength and getOutputLength derive the allowed
 * lengths from the modulus bit length and from the encrypting flag that setKey sets.
 */
package unnamed;

public final class RsaCipher
{
    private ItemPair key;
    private boolean encrypting;
    /**
     * Unused high bits in the top byte of the modulus: a 1023-bit modulus gives 8 - 1023 % 8 = 1.
     */
    private int padding;

    public final void setKey(ByteSource key) {
        this.key = (ItemPair)key;
        this.encrypting = true;
        int bitLength;
        if((bitLength = this.key.getFirst().bitLength()) % 8 == 0) {
            this.padding = 0;
        } else {
            this.padding = 8 - bitLength % 8;
        }
    }

    /**
     * Input may be one byte longer than getMaxInputLength only if its first byte has no bit at or
     * above the modulus's top bit, tested with 128 >> padding; with padding 1 that is bit 0x40.
     * Only the first length bytes of source are used.
     */
    public final byte[] process(byte[] source, int length) {
        if(length > this.getMaxInputLength() + 1) {
            throw new Label("input too large for RSA cipher.\n");
        } else if(length == this.getMaxInputLength() + 1 && (source[0] & 128 >> this.padding) != 0) {
            throw new Label("input too large for RSA cipher.\n");
        } else {
            byte[] bytes;
            if(length != source.length) {
                bytes = new byte[length];
                System.arraycopy(source, 0, bytes, 0, length);
            } else {
                bytes = source;
            }

            BigIntValue input = new BigIntValue(1, bytes);
            if(this.key instanceof TextPanel) {
                BigIntValue first = input.square(null).modMultiply(null, null);
                BigIntValue second = input.square(null).modMultiply(null, null);
                first = first.multiply(second).modReduce(null).divide(null).modReduce(null).add(second);
                bytes = first.toByteArray();
            } else {
                // Raises the input to getSecond modulo getFirst.
                input = input.modPow(this.key.getSecond(), this.key.getFirst());
                bytes = input.toByteArray();
            }

            if(this.encrypting) {
                // When encrypting, a result that starts with a zero byte and is longer than the
                // output length loses that byte, and a short result is left-padded with zeros:
                // with a 1024-bit modulus the output length is 128, so a 127-byte result gains one
                // zero in front.
                if(bytes[0] == 0 && bytes.length > this.getOutputLength()) {
                    byte[] trimmed = new byte[bytes.length - 1];
                    System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
                    return trimmed;
                }

                if(bytes.length < this.getOutputLength()) {
                    byte[] padded = new byte[this.getOutputLength()];
                    System.arraycopy(bytes, 0, padded, padded.length - bytes.length, bytes.length);
                    return padded;
                }
            } else if(bytes[0] == 0) {
                byte[] trimmed = new byte[bytes.length - 1];
                System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
                return trimmed;
            }

            return bytes;
        }
    }

    /**
     * When encrypting, one byte less than the modulus byte length: 1024 bits give 128 - 1 = 127.
     */
    private int getMaxInputLength() {
        int bitLength = this.key.getFirst().bitLength();
        return this.encrypting?(bitLength + 7) / 8 - 1:(bitLength + 7) / 8;
    }

    private int getOutputLength() {
        int bitLength = this.key.getFirst().bitLength();
        return this.encrypting?(bitLength + 7) / 8:(bitLength + 7) / 8 - 1;
    }
}
