/*
 * Base class for messages. buildBytes writes a text header, an optional block of common body
 * fields, and then the subclass's writeBody. parseResponse checks the reply's sequence and command
 * fields and stores the result code. On success it hands the stream to readBody; otherwise it
 * turns the remaining text into error lines. The session id and broker code come from the shared
 * StockDatabase, so they must be set before building. Static helpers pad, trim and format string
 * fields, and the one-line aliases forward to the same flag and helpers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Packet {
	public int command;
	public int resultCode;
	public boolean hasError;
	public String errorText;
	public String[] errorLines;
	/**
	 * When false, buildBytes omits the flagA through strD block; CouponListRequest clears it in
	 * its constructor.
	 */
	private boolean bodyEnabled = true;
	/**
	 * The common body fields are written in the order flagA, strA, strB, strC, flagB, strD. Each
	 * string is preceded by its length in 2 characters, and a null string is given length 0.
	 */
	public byte flagA;
	public String strA;
	public String strB;
	public String strC;
	public byte flagB;
	public String strD;
	public String errorMessage;
	public boolean failed;

	/**
	 * i is a sequence number, and only its value modulo 9999 is sent, so 10005 goes out as 6.
	 * parseResponse compares the reply's field with the i it is given.
	 */
	public byte[] buildBytes(final int i) throws IOException {
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream( stream );
		StreamUtils.writeFixedString(out, "00010001", 8); //HeadA
		StreamUtils.writeFixedString(out, TextUtil.padLeft(4, command), 4);
		StreamUtils.writeFixedString(out, TextUtil.padLeft(4, i%9999), 4);
		// The session id length is written as text in 2 characters, so a 15-character id sends
		// "15" before the id itself.
		StreamUtils.writeFixedString(out, String.valueOf(StockDatabase.getInstance().sessionId.length()), 2);
		StreamUtils.writeFixedString(out, StockDatabase.getInstance().sessionId, StockDatabase.getInstance().sessionId.length());
		StreamUtils.writeFixedString(out, StockDatabase.getInstance().brokerCode, 4);
		StreamUtils.writeFixedString(out, "5101", 4);
		StreamUtils.writeFixedString(out, "", 32);
		if(bodyEnabled) {
			out.writeByte(flagA);
			int size;
			{
				int length;
				if(strA == null) {
					length = 0;
				}
				else {
					length = strA.length();
				}
				size = length;
			}
			StreamUtils.writeFixedString(out, TextUtil.padLeft(2, size), 2);
			StreamUtils.writeFixedString(out, strA, size);
			int size2;
			{
				int length2;
				if(strB == null) {
					length2 = 0;
				}
				else {
					length2 = strB.length();
				}
				size2 = length2;
			}
			StreamUtils.writeFixedString(out, TextUtil.padLeft(2, size2), 2);
			StreamUtils.writeFixedString(out, strB, size2);
			int size3;
			{
				int length3;
				if(strC == null) {
					length3 = 0;
				}
				else {
					length3 = strC.length();
				}
				size3 = length3;
			}
			StreamUtils.writeFixedString(out, TextUtil.padLeft(2, size3), 2);
			StreamUtils.writeFixedString(out, strC, size3);
			out.writeByte(flagB);
			int size4;
			{
				int length4;
				if(strD == null) {
					length4 = 0;
				}
				else {
					length4 = strD.length();
				}
				size4 = length4;
			}
			StreamUtils.writeFixedString(out, TextUtil.padLeft(2, size4), 2);
			StreamUtils.writeFixedString(out, strD, size4);
		}
		writeBody(out);
		final byte[] retval = stream.toByteArray();
		out.close();
		return retval;
	}

	/**
	 * Checks the reply in order: sequence, command, result code, then skips 32 characters. A
	 * sequence mismatch throws. A wrong or unparseable command, or an unparseable result code,
	 * sets failed and errorMessage and returns before reading the body.
	 */
	public final void parseResponse(final byte[] src, final int startIdx, final int length, final int i) {
		try {
			final ByteArrayInputStream stream = new ByteArrayInputStream(src, startIdx, length);
			final DataInputStream dis = new DataInputStream(stream);
			if(Integer.parseInt(StreamUtils.readString(dis, 4, false)) != i) {
				throw new Exception("时间戳错误。");
			}
			final String s = StreamUtils.readString(dis, 4, false);
			this.errorMessage = null;
			this.failed = false;
			try {
				if(Integer.parseInt(s) != command) {
					this.failed = true;
					this.errorMessage = "Client命令类型校验错误";
					return;
				}
			} catch(Exception ex2) {
				this.failed = true;
				this.errorMessage = ex2.getMessage();
				// Only an unparseable command field cancels the shared primary timer.
				StockDatabase.getInstance().primaryTimer.cancel();
				ex2.printStackTrace();
				return;
			}
			String s2 = StreamUtils.readString(dis, 4, false);
			try {
				resultCode = Integer.parseInt(s2);
			} catch(Exception ex3) {
				this.failed = true;
				this.errorMessage = "Client应答码校验错误" + ex3.getMessage();
				ex3.printStackTrace();
				return;
			}
			StreamUtils.readString(dis, 32, false);
			this.errorLines = null;
			this.hasError = false;
			// Command 206 reads its body even when the result code is nonzero; for any other
			// command, a nonzero code is handled as an error.
			if(resultCode == 0 || command == 206) {
				readBody(dis);
			}
			else {
				// The error text is everything left except the last 16 bytes. An empty text
				// becomes a network error message carrying the code, which is then split using the
				// small font and '|'.
				this.errorText = StreamUtils.readString(dis, dis.available()-16, true);
				if(this.errorText == null || this.errorText.length() == 0) {
					this.errorText = new StringBuffer().append("网络错误 QS_code= ").append(resultCode).toString();
				}
				this.errorLines = TextUtil.splitByWidth(this.errorText, AppConfig.smallFont, '|');
				this.hasError = true;
				return;
			}
			dis.close();
		} catch(Throwable thrown) {
			// Every failure, checked or unchecked, leaves as an undeclared throw, so callers
			// receive the original exception.
			throw sneakyThrow(thrown);
		}
	}

	public abstract void writeBody(final DataOutputStream out) throws IOException;

	public abstract void readBody(final DataInputStream in) throws IOException;

	/**
	 * Strips leading zeros but keeps one before a decimal point: "0012" gives "12" and "00.5"
	 * gives "0.5". "000", null and empty input give "0".
	 */
	protected static final String trimLeadingZeros(final String s) {
		if(s == null) {
			return "0";
		}
		final int length = s.length();
		if(length <= 0) {
			return "0";
		}
		int i = 0;
		for (int j = 0; j < length; j++) {
			if (s.charAt(j) != '0') {
				return s.substring(j);
			}
			if(++i == length) {
				return "0";
			}
			if (s.charAt(i) == '.') {
				return s.substring(j);
			}
			final String substring = s.substring(i);
		}
        return "0";
    }

    /**
     * Pads to width with b used as a single character: dir 3 pads on the left ("7", 3, '0' gives
     * "007"), dir 2 pads on the right, and any other dir returns the value unpadded. Null counts
     * as empty, and a value longer than width is kept whole.
     */
    protected static final String padField(final String s, final int width, final byte b, final int dir) {
        String emptyStr = "";
        final String checkVal = s == null ? "" : s;
        int n = 0;
        if (checkVal != null) {
            n = checkVal.length();
        }
        if (n > width) {
            n = width;
        }
        String space = repeatByte(b, width - n);
        if (space.indexOf("null") != -1) {
            space = emptyStr;
        }
        String retVal;
        switch (dir) {
        case 2:
            retVal = new StringBuffer().append(checkVal).append(space).toString();
            break;
        case 3:
            if (space != null){
                retVal = new StringBuffer().append(space).append(checkVal).toString();
                break;
            }
        default:
            retVal = checkVal;
        }
        return retVal;
    }

    /**
     * Formats an amount with at least 5 integer digits and exactly 3 decimals: "12" becomes
     * "00012.000" and "1.23456" is cut to "00001.234". 46 and 48 are the ASCII codes of '.' and
     * '0'.
     */
    protected static final String formatAmount(final String s) {
        String left = "";
        String nil = "";
        String right = "";
        final int sLen = s.length();
        final int dotPos = s.indexOf(46);
		String s2;
        if (dotPos < 0) {
            final int n6 = 5 - sLen;
            if (n6 >= 0) {
                nil = repeatByte((byte)48, n6);
                left = new StringBuffer().append(nil).append(s).append(".").append(repeatByte((byte)48, 3)).toString();
            }
            else if (sLen < 9) {
                // With 6 to 8 digits and no point, the result is padded to 9 characters including
                // the point: "123456" gives "123456.00", 8 digits end in a bare point, and 9 or
                // more digits stay unchanged.
                final int n7 = 9 - sLen;
                if (n7 == 1) {
                    left = new StringBuffer().append(s).append(".").toString();
                }
                else {
                    left = new StringBuffer().append(s).append(".").append(repeatByte((byte)48, 9 - sLen - 1)).toString();
                }
            }
			else {
				left = s;
			}
        }
        else {
            final int leftLen = dotPos;
            final int rightLen = sLen - leftLen - 1;
            final int n5 = 5 - leftLen;
            if (n5 >= 0) {
                nil = repeatByte((byte)48, n5);
                if (rightLen > 3) {
                    left = new StringBuffer().append(nil).append(s.substring(0, sLen - rightLen + 3)).toString();
                }
                else {
                    s2 = new StringBuffer().append(nil).append(s).append(repeatByte((byte)48, 3 - rightLen)).toString();
                    left = s2;
                }
            }
            else {
                // More than 5 integer digits are kept as they are, with the decimals cut or padded
                // to 3: "123456.7" gives "123456.700".
                if (rightLen > 3) {
                    left = s.substring(0, sLen - rightLen + 3);
                }
                else {
                    left = new StringBuffer().append(s).append(repeatByte((byte)48, 3 - rightLen)).toString();
                }
            }
        }
        return left;
    }

    /**
     * Builds count copies of b decoded with the default charset; a count of 0 or less gives an
     * empty string.
     */
    private static final String repeatByte(final byte b, final int count) {
		String s = "";
		final byte[] ch = new byte[1];
		ch[0] = b;
		final String c = new String(ch);
		for(int i = 0; i < count; i++) {
			s = new StringBuffer().append(s).append(c).toString();
		}
		return s;
	}

	protected final void setBodyEnabled(final boolean b) {
		bodyEnabled = b;
	}

	// the same switch, as the packets name it
	protected final void setFlag(final boolean b) {
		setBodyEnabled(b);
	}

	protected final void setResponseExpected(final boolean b) {
		setBodyEnabled(b);
	}

	protected final void enable(final boolean b) {
		setBodyEnabled(b);
	}

	protected final void setChecked(final boolean b) {
		setBodyEnabled(b);
	}

	protected final void setSigned(final boolean b) {
		setBodyEnabled(b);
	}

	protected final void setNeedsReply(final boolean b) {
		setBodyEnabled(b);
	}

	protected final void setNeedsResponse(final boolean b) {
		setBodyEnabled(b);
	}

	protected final void setReady(final boolean b) {
		setBodyEnabled(b);
	}

	public final byte[] build(final int i) throws IOException {
		return buildBytes(i);
	}

	public final void parse(final byte[] src, final int startIdx, final int length, final int i) {
		parseResponse(src, startIdx, length, i);
	}

	// the field helpers, as the packets name them
	protected static final String padString(final String s, final int width, final byte b, final int dir) {
		return padField(s, width, b, dir);
	}

	protected static final String formatField(final String s, final int width, final byte b, final int dir) {
		return padField(s, width, b, dir);
	}

	protected static final String encode(final String s) {
		return formatAmount(s);
	}

	protected static final String encodeField(final String s) {
		return formatAmount(s);
	}

	protected static final String trimField(final String s) {
		return trimLeadingZeros(s);
	}

	protected static final String lookupField(final String s) {
		return trimLeadingZeros(s);
	}

    /**
     * Writes a 100-byte binary header: two marker shorts, 6 zero bytes, the command as an int, 2
     * zero bytes, three more ints, and 72 zero bytes. The zero bytes come from the freshly
     * allocated junk array.
     */
    public final static void writeHeader(final DataOutputStream os, final int cmd) throws IOException {
        byte[] junk = new byte[80];

		os.writeShort(0x9988);
		os.writeShort(0x3000);
		os.write(junk, 0, 6);
		os.writeInt(cmd);
		os.write(junk, 0, 2);
		os.writeInt(999999999);
		os.writeInt(0);
		os.writeInt(0);
		os.write(junk, 0, 72);
    }

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
