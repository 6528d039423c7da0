/*
 * Collects input bytes into a four-byte block and passes each full block to a subclass through
 * processBlock, while counting total bytes. Callers feed data with update, then call finish, which
 * pads the block, hands the message bit length to appendLength and then calls compress. reset
 * clears the buffer and the count so the object can be used again. Subclasses supply the block,
 * length and compression steps and the final output.
 */
package unnamed;

public abstract class Digest {
    /**
     * Holds a partly filled block; its length sets the block size used everywhere in this class.
     */
    private byte[] buffer = new byte[4];
    private int bufferPos = 0;
    private long totalBytes;

    protected Digest() {}

    /**
     * Processes the block as soon as it fills, so bufferPos stays between 0 and 3 between calls.
     */
    private void updateByte(byte b) {
        this.buffer[this.bufferPos++] = b;
        if (this.bufferPos == this.buffer.length) {
            this.processBlock(this.buffer, 0);
            this.bufferPos = 0;
        }
        this.totalBytes += 1;
    }

    public final void update(byte[] data, int offset, int length) {
        // Tops up a partly filled buffer first, so that whole blocks can then be read straight
        // from data.
        while (this.bufferPos != 0 && length > 0) {
            updateByte(data[offset]);
            offset++;
            length--;
        }

        // The test is strictly greater than: from an empty buffer, length 9 processes two blocks
        // directly and buffers 1 byte, while length 8 processes one block directly and feeds the
        // last 4 bytes through updateByte.
        while (length > this.buffer.length) {
            this.processBlock(data, offset);
            offset += this.buffer.length;
            length -= this.buffer.length;
            this.totalBytes += this.buffer.length;
        }

        while (length > 0) {
            updateByte(data[offset]);
            offset++;
            length--;
        }
    }

    public final void finish() {
        // Taken before padding because updateByte also counts the padding bytes; 3 bytes of input
        // give 24.
        long bitLength = this.totalBytes << 3;
        // Pad with a single 0x80 byte, then zeros up to the block boundary
        updateByte((byte) 128);
        // If 0x80 completes the block, bufferPos is already 0 and no zeros are added.
        while (this.bufferPos != 0) {
            updateByte((byte) 0);
        }
        appendLength(bitLength);
        compress();
    }

    public void reset() {
        this.totalBytes = 0;
        this.bufferPos = 0;
        for (int i = 0; i < this.buffer.length; i++) {
            this.buffer[i] = 0;
        }
    }

    protected abstract void processBlock(byte[] data, int offset);
    protected abstract void appendLength(long bitLength);
    protected abstract void compress();

    /** Ends the digest, writes it to out and resets. */
    public abstract void finish(byte[] out);
}
