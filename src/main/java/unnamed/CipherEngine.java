package unnamed;

public final class CipherEngine {
	private byte[] sbox = null;// 256
	private int x       = 0;
	private int y       = 0;
	private byte[] key  = null;

	public final void init(final ByteSource source) {
		if (source instanceof ByteArraySource) {
			key = ((ByteArraySource)source).getData();
		} else {
			throw new IllegalArgumentException("invalid parameter passed to RC4 init - " + source.getClass().getName());
		}

		final byte[] workingKey = key;

		x = 0;
		y = 0;
		key = workingKey;
		if (sbox == null)
			sbox = new byte[256];

		for (int i = 0; i < 256; i++)
			sbox[i] = (byte)i;

		int i = 0;
		int j = 0;
		for (int k = 0; k < 256; k++) {
			j = j + (workingKey[i] & 0xff) + sbox[k] & 0xff;
			final byte byte0 = sbox[k];
			sbox[k] = sbox[j];
			sbox[j] = byte0;
			i = (i + 1) % workingKey.length;
		}

	}

	public final void process(final byte[] input, final int offset, final int length, final byte[] output) {
		if (offset + length > input.length)
			throw new Label("input buffer too short");
		if (length > output.length)
			throw new Label("output buffer too short");
		for (int i = 0; i < length; i++) {
			x = x + 1 & 0xff;
			y = y + sbox[x] & 0xff;
			final byte byte0 = sbox[x];
			sbox[x] = sbox[y];
			sbox[y] = byte0;
			output[i] = (byte)(input[i + offset] ^ sbox[sbox[x] + sbox[y] & 0xff]);
		}
	}
}
