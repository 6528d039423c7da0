package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 密钥交换报文: 发送用 RSA 公钥加密的会话密钥 (128 字节),
 * 应答为会话密钥的 MD5 摘要 (16 字节). 报文不带公共数据块, 以明文传送.
 */
public final class KeyExchangePacket extends Packet {
	public byte[] encryptedKey;
	public byte[] expectedDigest;

	public KeyExchangePacket(boolean loginMode) {
		this.command = 100;
		setBodyEnabled(false);
	}

	public final void writeBody(DataOutputStream out) throws IOException {
		out.write(encryptedKey, 0, encryptedKey.length);
	}

	public final void readBody(DataInputStream in) throws IOException {
		expectedDigest = new byte[16];
		in.readFully(expectedDigest);
	}
}
