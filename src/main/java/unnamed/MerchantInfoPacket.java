/*
 * Builds request 621 (unsigned) from the device id, merchant number and fixed fields, and parses
 * the merchant reply in strict wire order: length-prefixed UTF-8 texts, an item table,
 * single-digit flags, an optional extension list, remark, note, a pipe-separated parameter list
 * and two flags that gate optional texts. Parsing copies the flags and texts into the
 * StockDatabase singleton, so readBody changes shared state as it goes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class MerchantInfoPacket extends Packet {

	public String merchantNo; // 商户编号

	public String batchNo;

	public String merName; // 商户名称

	private int[] itemCodes; // 项目代码数组

	private String[] itemNames; // 项目名称数组

	private int[] itemTypes; // 项目类型数组

	public int accountType;

	public int tradeType;

	public int flag;

	public int mode;

	public byte seq;

	public int version;

	public int level;

	public Vector extraList = new Vector(); // 扩展列表

	public String remark; // 备注

	public String note;

	private Vector params; // 参数列表

	public int yzzzFlag = 0; // 参数含 yzzz=1 时为 1

	public int hisFlag = 0; // 参数含 his=1 时为 1

	private boolean needsCert = false;

	private boolean needsFund = false;

	private String certText;

	private String fundText;

	private String bankText;

	public MerchantInfoPacket() {
		command = 621;
		setSigned(false);
	}

	/**
	 * readShort is signed, so lengths of 0x8000 and above arrive negative; rejecting them keeps
	 * them from becoming array sizes.
	 */
	private static short checkLength(short size) throws IOException {
		if (size < 0)
			throw new IOException("invalid field length: " + size);
		return size;
	}

	public void writeBody(DataOutputStream os) throws IOException {
		// Body order: 15-char device id, 8-char merchant number, two 0xff bytes, 16-char client
		// string, two 4-char codes, then the operator number twice at its own length.
		StreamUtils.writeFixedString(os, StockDatabase.getInstance().deviceId, 15);

		// MerchantCode
		StreamUtils.writeFixedString(os, merchantNo, 8);

		os.writeByte(0xff);
		os.writeByte(0xff);

		StreamUtils.writeFixedString(os, "XCT_SF.CPS_JAVA_V1.2.5.120809", 16); // Client Version(16)

		StreamUtils.writeFixedString(os, "5101", 4);

		StreamUtils.writeFixedString(os, "0002", 4);

		StreamUtils.writeFixedString(os, PersistenceManager.OPERATOR_NO,
				PersistenceManager.OPERATOR_NO.length());

		StreamUtils.writeFixedString(os, PersistenceManager.OPERATOR_NO,
				PersistenceManager.OPERATOR_NO.length());
	}

	public void readBody(DataInputStream is) throws IOException {
		batchNo = StreamUtils.readString(is, 8, false);

		// 商户名称
		short nSize = checkLength(is.readShort());
		byte[] contents = StreamUtils.readBytes(is, nSize);
		merName = new String(contents, "UTF-8");

		// Each check cuts at the first occurrence of the terminator when the name ends with it;
		// e.g. "Shop\r\n" becomes "Shop", but "A\nB\n" becomes "A".
		if (merName.endsWith("\r\n")) {
			int iStartIndex = merName.indexOf("\r\n");
			merName = merName.substring(0, iStartIndex);
		}

		if (merName.endsWith("\n")) {
			int iStartIndex = merName.indexOf("\n");
			merName = merName.substring(0, iStartIndex);
		}

		if (merName.endsWith("\t")) {
			int iStartIndex = merName.indexOf("\t");
			merName = merName.substring(0, iStartIndex);
		}

		new StringBuffer("m_merName:").append(merName).toString();

		nSize = checkLength(is.readShort());
		contents = StreamUtils.readBytes(is, nSize);

		String strRemarkTemplate = new String(contents, "UTF-8");

		nSize = checkLength(is.readShort());

		// Each item is a short code, a length-prefixed UTF-8 name and a short type; a count of 0
		// gives empty arrays.
		itemCodes = new int[nSize];
		itemNames = new String[nSize];
		itemTypes = new int[nSize];

		for (int i = 0; i < nSize; i++) {
			// 项目代码
			itemCodes[i] = is.readShort();

			short iSize = checkLength(is.readShort());

			// 项目名称
			byte[] btItemValue = StreamUtils.readBytes(is, iSize);
			itemNames[i] = new String(btItemValue, "UTF-8");

			// 项目类型
			itemTypes[i] = is.readShort();
		}

		// These single-character fields must be digits, or parseInt throws NumberFormatException;
		// seq keeps the first byte of its character.
		accountType = Integer.parseInt(StreamUtils.readString(is, 1, false));

		tradeType = Integer.parseInt(StreamUtils.readString(is, 1, false));

		flag = Integer.parseInt(StreamUtils.readString(is, 1, false));

		mode = Integer.parseInt(StreamUtils.readString(is, 1, false));

		seq = StreamUtils.readString(is, 1, false).getBytes()[0];

		version = Integer.parseInt(StreamUtils.readString(is, 1, false));

		level = Integer.parseInt(StreamUtils.readString(is, 1, false));

		nSize = checkLength(is.readShort());

		String strTemp = "";
		DataInputStream disStream = is;

		// When nonzero, the extension list plus all remaining bytes are read; the cut falls after
		// the first CRLF: e.g. bytes "a|b\r\n…" hex to "617c620d0a…", index 6 gives 6/2+2 = 5
		// bytes "a|b\r\n", split on '|'.
		if (nSize != 0) // extList
		{
			byte[] btDatas = StreamUtils.readBytes(is, is.available());

			// 扩展列表以第一个 \r\n 为界，其后为其余内容
			String strPack = new String(HexUtil.encode(btDatas));
			int iSeperateIndex = strPack.indexOf("0d0a");
			if (iSeperateIndex < 0)
				throw new IOException("missing extension list separator");

			byte[] btPackIP = new byte[iSeperateIndex / 2 + 2];

			byte[] btPackContent = new byte[btDatas.length - btPackIP.length];
			System.arraycopy(btDatas, 0, btPackIP, 0, btPackIP.length);
			strTemp = new String(btPackIP, "UTF-8");
			System.arraycopy(btDatas, btPackIP.length, btPackContent, 0,
					btPackContent.length);
			extraList = TextUtil.split(strTemp, '|');

			// Every later field is read from the bytes after that CRLF; with no extension list
			// they come straight from the input stream.
			disStream = new DataInputStream(new ByteArrayInputStream(
					btPackContent));
		}

		// 备注
		nSize = checkLength(disStream.readShort());

		if (nSize != 0) {
			byte[] btData = new byte[nSize];
			disStream.readFully(btData);
			remark = new String(btData, "UTF-8");
		} else
			remark = "";

		// These two fields are read only to advance the stream so the note and parameters line up.
		nSize = checkLength(disStream.readShort());

		if (nSize != 0) {
			byte[] btData = new byte[nSize];
			disStream.readFully(btData);
			strTemp = new String(btData, "UTF-8");
		}

		nSize = checkLength(disStream.readShort());

		if (nSize != 0) {
			byte[] btData = new byte[nSize];
			disStream.readFully(btData);
			strTemp = new String(HexUtil.encode(btData));
		}

		nSize = checkLength(disStream.readShort());

		if (nSize != 0) {
			byte[] btData = StreamUtils.readBytes(disStream, nSize);
			note = new String(HexUtil.encode(btData));
		} else
			note = "";

		// 参数列表
		nSize = checkLength(disStream.readShort());

		byte[] paramData = new byte[nSize];
		disStream.readFully(paramData);
		strTemp = new String(paramData, "UTF-8");

		// Only exact entries "yzzz=1" and "his=1" set their flags; a flag already 1 is never
		// reset.
		params = TextUtil.split(strTemp, '|');

		for (int i = 0; i < params.size(); i++) {
			String strParm = (String) params.elementAt(i);

			if ("yzzz=1".equals(strParm))
				yzzzFlag = 1;
			else if ("his=1".equals(strParm))
				hisFlag = 1;
		}

		// Each flag is one character where only "1" means true; the certificate flag gates two
		// more length-prefixed texts and the fund flag gates one.
		if (StreamUtils.readString(disStream, 1, false).equals("1"))
			needsCert = true;
		else
			needsCert = false;

		StockDatabase.getInstance().showTips = needsCert;

		if (StreamUtils.readString(disStream, 1, false).equals("1"))
			needsFund = true;
		else
			needsFund = false;

		StockDatabase.getInstance().showAlerts = needsFund;

		if (needsCert) {
			nSize = checkLength(disStream.readShort());

			if (nSize != 0) {
				byte[] btData = new byte[nSize];
				disStream.readFully(btData);
				certText = new String(btData, "UTF-8");
				StockDatabase.getInstance().tagOne = certText;
			} else
				certText = "";

			nSize = checkLength(disStream.readShort());

			if (nSize != 0) {
				byte[] btData = new byte[nSize];
				disStream.readFully(btData);
				fundText = new String(btData, "UTF-8");

				StockDatabase.getInstance().tagTwo = fundText;
			} else
				fundText = "";
		}

		if (needsFund) {
			nSize = checkLength(disStream.readShort());

			if (nSize != 0) {
				byte[] btData = new byte[nSize];
				disStream.readFully(btData);
				bankText = new String(btData, "UTF-8");

				StockDatabase.getInstance().tagThree = bankText;

			} else
				bankText = "";
		}

	}


}
