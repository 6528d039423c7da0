/*
 * Builds query 303 (signed) from a transfer type byte and a space-padded merchant id, and parses a
 * reply of a 3-digit status, a 4-digit content size and a UTF-8 text. On status 0 that text holds
 * two leading values, six limits into limits, then after the first CRLF an accounts line and
 * CRLF-terminated detail lines. A missing separator ends parsing early, leaving later fields as
 * they were.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class TransferQueryPacket extends Packet {

	public byte type; // 转帐类型

	public String merchantId; // 经纪商代码

	private short statusCode; // 请求状态

	public Vector accounts; // 帐号列表

	public Vector details; // 明细列表

	public int limits[]; // 6 个限额值

	public TransferQueryPacket() {
		command = 303;
		limits = new int[6];
		setSigned(true);
	}

	public void writeBody(DataOutputStream os) throws IOException {
		os.writeByte(type);

		// MerchantCode
		StreamUtils.writeFixedString(os, Packet.padField(merchantId, 8,
				(byte) 0x20, 2), 8);
	}

	public void readBody(DataInputStream is) throws IOException {
		statusCode = Short
				.parseShort(StreamUtils.readString(is, 3, false));

		// Only status 0 is parsed further; a size of 0 or empty content leaves accounts and
		// details unset.
		if (statusCode == 0) {
			int iContentSize = Integer.parseInt(StreamUtils.readString(is, 4,
					false));
			// Content Size
			if (iContentSize > 0) {
				byte[] content = StreamUtils.readBytes(is, iContentSize);
				String strContent = new String(content, "UTF-8");

				if (strContent.length() > 0) {
					int iPos = strContent.indexOf('|');

					if (iPos < 0)
						return;

					int iMoneyLimit = Integer.parseInt(strContent.substring(0,
							iPos));

					strContent = strContent.substring(iPos + 1);

					iPos = strContent.indexOf('|');

					if (iPos < 0) {
						return;
					}

					int bSuportEtf = Integer.parseInt(strContent.substring(0,
							iPos));

					strContent = strContent.substring(iPos + 1);

					// Money Transfer Limitations:
					for (int i = 0; i < 6; i++) {
						// E.g. "100|1|10|20|30|40|50|60|x\r\n" fills limits with 10 to 60; what
						// follows the sixth limit up to the first CRLF is skipped.
						iPos = strContent.indexOf('|');

						if (iPos < 0)
							return;

						String strValue = strContent.substring(0, iPos);
						limits[i] = Integer.parseInt(strValue);
						strContent = strContent.substring(iPos + 1);
					}

					iPos = strContent.indexOf("\r\n");

					if (iPos < 0)
						return;

					strContent = strContent.substring(iPos + 2);
					iPos = strContent.indexOf("\r\n");

					if (iPos < 0)
						return;

					String strTemps = strContent.substring(0, iPos);

					accounts = TextUtil.split(strTemps, '|');

					strContent = strContent.substring(iPos + 2);

					// Each CRLF-terminated line becomes one split Vector; trailing text without
					// CRLF is dropped.
					details = new Vector();
					iPos = strContent.indexOf("\r\n");

					while (iPos >= 0) {
						strTemps = strContent.substring(0, iPos);
						Vector vtDetail = TextUtil.split(strTemps, '|');
						details.addElement(vtDetail);

						strContent = strContent.substring(iPos + 2);
						iPos = strContent.indexOf("\r\n");
					}
				}
			}
		}
	}
}
