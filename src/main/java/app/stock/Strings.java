/*
 * Holds app-wide static state and helpers: run flags, layout sizes, a color palette, lookup
 * tables, and routines that format numbers, times and dates, draw text, arrows and rounded
 * gradient boxes, and keep two history lists. Numbers go through formatScaled or formatAmount into
 * strings, and drawText renders those strings with either the system font or per-character glyph
 * tables. Nothing here assigns the glyph tables or the history vectors, so they must be set before
 * drawText, textWidth, addRecent or updateName use them, and initFont must run before fontType 0
 * drawing. reset empties and nulls the history vectors and restores params and the negative codes.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Strings {
	public static int version = 819;
	/**
	 * Set once at class load to 0 or 1, depending on whether the startup time in milliseconds is
	 * even or odd.
	 */
	public static int parityBit = (int)(System.currentTimeMillis() % 2L);
	public static int counterC = 0;
	public static int counterD = 0;
	public static int counterE = 0;
	public static boolean ready = false;
	protected static boolean inited = false;
	protected static boolean paused = false;
	public static boolean loading = false;
	public static boolean refreshing = false;
	public static boolean selectMode = false;

	public static int level = 1;
	public static int index = 0;
	public static boolean hasData = false;
	public static String hostText = "";
	public static String noticeText = "";
	public static String statusText = "";
	public static int rowCount = 1;
	public static int offset = 0;
	public static String emptyText = "";

	public static String apiKeyId = "10000000";
	public static String apiKeyValue = "106600000000";
	public static int minLimit = 10;
	public static int maxLimit = 30;
	public static int minExchangePoints = 0;
	public static boolean enabled = false;
	/**
	 * isFlagEnabled tests bits of this value; with the value set here, bit 4 is set but the low
	 * two bits are clear, so it returns false.
	 */
	public static int magicNumber = 305419896;

	/**
	 * initFont reads scaleA to choose the system font size.
	 */
	public static int scaleA = 1;
	public static int scaleB = 1;
	public static int scaleC = 1;
	public static int scaleD = 0;

	/**
	 * Has exactly 60 entries, matching params; resetDefaults copies them in, so params stays all
	 * zero until resetDefaults or reset has run.
	 */
	private static int[] defaultParams = { 5, 10, 20, 5, 10, 0, 26, 12, 9, 9, 3, 3, 6, 12, 0, 10, 0, 0, 26, 11, 12,
			5, 0, 0, 5, 10, 0, 0, 0, 0, 14, 6, 10, 50, 10, 12, 20, 26, 26, 5, 10, 20, 14, 9, 14, 12,
			6, 6, 6, 12, 10, 2, 20, 26, 20, 5, 10, 20, 30, 60 };
	public static int[] params = new int[60];

	public static Font font;
	public static int fontHeight;
	public static int smallRowHeight;
	public static int tinyRowHeight;
	/**
	 * Maps Character keys to PixelBuffer glyphs. drawText uses it for font types 1 and 2, and
	 * textWidth uses it for every non-zero type.
	 */
	public static Hashtable smallGlyphs;
	public static int largeRowHeight;
	public static int largeGap;
	public static Hashtable largeGlyphs;
	public static int labelHeight;
	public static int labelGap;
	public static Hashtable labelGlyphs;
	/**
	 * Vectors of IntStringPair entries matched by their number field. reset sets both to null, so
	 * they must be assigned again before addRecent or updateName run.
	 */
	public static Vector primaryHistory;
	public static Vector recentHistory;

	public static int pageId;
	public static int zeroColor; // 0
	public static int darkRedColor; // dark red
	public static int whiteColor; // white
	public static int yellowColor; // yellow
	public static int cyanColor; // cyan
	public static int upColor; // red / up
	public static int downColor; // green / down
	public static int whiteColor2; // white
	public static int yellowColor2; // yellow
	public static int cyanColor2; // cyan
	public static int whiteColor3; // white
	public static int yellowColor3; // yellow
	public static int panelColor;
	public static int gridColor;
	public static int axisColor;
	public static int[] upGradientColors; // 4 colors
	public static int[] downGradientColors; // 4 colors
	public static int[] tabColors; // 5 colors
	public static int[] buttonColors; // 3 colors
	public static int[] selectColors; // 3 colors
	public static int focusColor; // cyan
	public static int highlightColor; // blue
	public static int[] chartColors; // 5 colors
	public static int lightGrayColor; // light gray
	public static int grayColor; // gray
	public static int darkGrayColor; // dark gray
	/**
	 * resetDefaults sets codeMinus1 to codeMinus8 back to -1 through -8, which undoes any
	 * reassignment made elsewhere.
	 */
	public static int noneCode;
	public static int codeMinus1;
	public static int codeMinus2;
	public static int codeMinus3;
	public static int codeMinus4;
	public static int codeMinus5;
	public static int codeMinus6;
	public static int codeMinus7;
	public static int codeMinus8;
	public static int[] sortBuffer;
	public static String[] marketNames;
	public static String[] keypadLetters;
	public static String[] paymentNames;
	public static String[] categoryNames;
	protected static String serverAddress;
	protected static String serverAddressBackup;
	public static String emptyString;

	static {
		new Vector();
		String[] indicatorNames = { "K\u7ebf\u5747\u7ebf", "\u6210\u4ea4\u91cf\u5747\u7ebf", "MACD", "KDJ", "RSI",
				"WR", "VR", "\u8d44\u91d1\u6d41\u53d8", "\u5927\u5355\u6bd4\u7387", "DMI", "DMA", "TRIX", "BRAR",
				"CR", "EMV", "CCI", "ROC", "MTM", "PSY", "SAR", "BOLL", "\u6309\u90e8\u5c31\u73ed",
				"\u9f99\u817e\u56db\u6d77" };
		int[] indicatorValues = { 3, 2, 3, 3, 2, 1, 1, 1, 2, 2, 3, 2, 1, 4, 2, 1, 2, 2, 1, 3, 2 };
		pageId = 80002;
		zeroColor = 0;
		darkRedColor = 8388608;
		whiteColor = 16777215;
		yellowColor = 16776960;
		cyanColor = 65535;
		upColor = 16736352;
		downColor = 65376;
		whiteColor2 = 16777215;
		yellowColor2 = 16776960;
		cyanColor2 = 65535;
		whiteColor3 = 16777215;
		yellowColor3 = 16776960;
		panelColor = 2351349;
		gridColor = 16759739;
		axisColor = 7197176;
		upGradientColors = new int[] { 14354150, 16776960, 2726082, 52736 };
		downGradientColors = new int[] { 14354150, 12209714, 2726082, 52736 };
		tabColors = new int[] { 16777215, 16776960, 16736511, 16730416, 65535 };
		buttonColors = new int[] { 16777215, 65376, 16777215 };
		selectColors = new int[] { 16777215, 16736511, 16777215 };
		focusColor = 65535;
		highlightColor = 24831;
		chartColors = new int[] { 16777215, 16776960, 16736511, 16736352, 65535 };
		lightGrayColor = 12632256;
		grayColor = 8421504;
		darkGrayColor = 4210752;
		noneCode = 0;
		codeMinus1 = -1;
		codeMinus2 = -2;
		codeMinus3 = -3;
		codeMinus4 = -4;
		codeMinus5 = -5;
		codeMinus6 = -6;
		codeMinus7 = -7;
		codeMinus8 = -8;
		sortBuffer = new int[11];
		marketNames = new String[] { "\u6caa\u6df1\uff21\u80a1", "\u4e0a\u8bc1\uff21\u80a1",
				"\u4e0a\u8bc1\uff22\u80a1", "\u6df1\u8bc1\uff21\u80a1", "\u6df1\u8bc1\uff22\u80a1",
				"\u4e0a\u8bc1\u57fa\u91d1", "\u6df1\u8bc1\u57fa\u91d1", "\u4e0a\u8bc1\u503a\u5238",
				"\u6df1\u8bc1\u503a\u5238", "\u4e2d\u5c0f\u677f", "\u6743\u8bc1", "\u6307\u6570",
				"\u81ea\u9009\u80a1", "\u6700\u8fd1\u6d4f\u89c8", "\u6982\u5ff5\u677f\u5757",
				"\u884c\u4e1a\u677f\u5757", "\u5730\u533a\u677f\u5757", "\u5f00\u653e\u57fa\u91d1",
				"\u677f\u5757\u8d44\u91d1", "\u80a1\u6307\u671f\u8d27", "AH\u80a1", "\u9999\u6e2f\u4e3b\u677f",
				"\u91cd\u70b9\u6307\u6570" };
		keypadLetters = new String[] { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
		paymentNames = new String[] { "\u5e74\u5361\u7f34\u8d39", "\u77ed\u4fe1\u7f34\u8d39",
				"\u90ae\u5c40\u6c47\u6b3e", "\u94f6\u884c\u4ed8\u6b3e", "\u7f51\u4e0a\u94f6\u884c",
				"\u795e\u5dde\u884c\u5361\u5bc6\u7f34\u8d39" };
		categoryNames = new String[] { "\u8d22\u7ecf", "\u6570\u636e", "\u5927\u76d8", "\u4e2a\u80a1",
				"\u884c\u4e1a", "\u7efc\u5408" };
		serverAddress = "mobile.stockserver.example:80";
		serverAddressBackup = "mobile.stockserver.example:80";
		emptyString = "";
	}

	/**
	 * Prepends '0' until the decimal text reaches width and never truncates: padNumber(7, 3) gives
	 * "007", and padNumber(1234, 2) gives "1234". formatScaled and formatAmount use it to keep
	 * leading zeros in fractions.
	 */
	public static String padNumber(int value, int width) {
		String text = String.valueOf(value);
		for (int i = text.length(); i < width; i++) {
			text = new StringBuffer().append('0').append(text).toString();
		}
		return text;
	}

	/**
	 * Treats value as fixed-point with six decimal places (units of 1/1,000,000) and prints only
	 * the fraction digits that are needed. Zero gives "0", and a whole multiple of 1,000,000
	 * prints with no decimal point.
	 */
	public static String formatScaled(long value, long scale) {
		if (1000000L == 0L) {
			return "";
		}
		if (value == 0) {
			return "0";
		}
		String result = new String();
		String sign;
		if (value < 0) {
			sign = "-";
			value = -value;
		} else {
			sign = "";
		}
		if (value % 1000000 == 0) {
			result = new StringBuffer().append(sign).append(String.valueOf(value / 1000000)).toString();
			return result;
		}
		// The loop finds the largest power of ten that divides value, which sets how many fraction
		// digits to keep. For 1,250,000, 100000 does not divide it but 10000 does at precision 2,
		// so the fraction is 125 % 100 = 25 and the result is "1.25". For 1,050,000 the fraction 5
		// is padded to "05", giving "1.05".
		int precision = 1;
		long divisor = 100000;
		while (divisor > 0) {
			if (value % divisor == 0) {
				result = new StringBuffer().append(sign).append(String.valueOf(value / 1000000)).append('.')
						.append(padNumber((int) (value / divisor % (1000000 / divisor)), precision)).toString();
				return result;
			}
			divisor /= 10;
			precision++;
		}
		return sign;
	}

	/**
	 * Returns upColor when current rose, downColor when it fell, and whiteColor2 when the values
	 * are equal.
	 */
	public static int pickTrendColor(int current, int previous) {
		if (current > previous) {
			return upColor;
		}
		if (current < previous) {
			return downColor;
		}
		return whiteColor2;
	}

	/**
	 * Accepts only ASCII '0' to '9', so a sign or decimal point fails. An empty string returns
	 * true because the loop never runs.
	 */
	public static boolean isNumeric(String text) {
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch < '0' || ch > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * For a positive direction, draws a 7-row up arrow with its tip at (x, y): rows widen to 7
	 * pixels at y+3, then a 3-pixel stem runs down to y+6. A negative direction mirrors it upward
	 * from y, so it points down. Zero draws nothing.
	 */
	public static void drawUpMarker(Graphics graphics, byte direction, int x, int y) {
		if (direction > 0) {
			graphics.drawLine(x, y, x, y);
			graphics.drawLine(x - 1, y + 1, x + 1, y + 1);
			graphics.drawLine(x - 2, y + 2, x + 2, y + 2);
			graphics.drawLine(x - 3, y + 3, x + 3, y + 3);
			graphics.drawLine(x - 1, y + 4, x + 1, y + 4);
			graphics.drawLine(x - 1, y + 5, x + 1, y + 5);
			graphics.drawLine(x - 1, y + 6, x + 1, y + 6);
			return;
		}
		if (direction < 0) {
			graphics.drawLine(x, y, x, y);
			graphics.drawLine(x - 1, y - 1, x + 1, y - 1);
			graphics.drawLine(x - 2, y - 2, x + 2, y - 2);
			graphics.drawLine(x - 3, y - 3, x + 3, y - 3);
			graphics.drawLine(x - 1, y - 4, x + 1, y - 4);
			graphics.drawLine(x - 1, y - 5, x + 1, y - 5);
			graphics.drawLine(x - 1, y - 6, x + 1, y - 6);
		}
	}

	/**
	 * Draws 9 horizontal lines from y to y+8, each reaching offset pixels either side of x.
	 * Positive gives offsets 0,0,1,1,2,2,3,3,4 (a triangle with its tip at the top), negative
	 * gives the reverse, and zero gives 0 to 4 and back to 0 (a diamond 9 pixels wide at y+4). The
	 * local offset hides the static field of the same name.
	 */
	public static void drawFillMarker(Graphics graphics, byte direction, int x, int y) {
		for (int row = 0; row < 9; row++) {
			int offset;
			if (direction > 0) {
				offset = row / 2;
			} else if (direction < 0) {
				offset = (8 - row) / 2;
			} else {
				if (row <= 4) {
					offset = row;
				} else {
					offset = 8 - row;
				}
			}
			graphics.drawLine(x - offset, y + row, x + offset, y + row);
		}
	}

	/**
	 * Linear search that returns the index of the first IntStringPair whose number equals code, or
	 * -1. Every element must be an IntStringPair, or the cast throws.
	 */
	public static int indexOfCode(Vector list, int code) {
		int count = list.size();
		for (int i = 0; i < count; i++) {
			IntStringPair entry = (IntStringPair) list.elementAt(i);
			if (entry.number == code) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Both history vectors must be non-null, since indexOfCode calls size on them.
	 */
	public static void updateName(int code, String name) {
		setEntryName(primaryHistory, code, name);
		setEntryName(recentHistory, code, name);
	}

	/**
	 * Renames only the first matching entry and adds nothing when code is absent.
	 */
	private static void setEntryName(Vector list, int code, String name) {
		int index;
		if ((index = indexOfCode(list, code)) >= 0) {
			((IntStringPair) list.elementAt(index)).text = name;
		}
	}

	/**
	 * Moves code to the end of recentHistory so the newest entry is last. Removing an existing
	 * entry first keeps codes unique, and the size check caps the list at 20 by dropping index 0.
	 * A repeat code on a full list shrinks it to 19 before the append, so nothing else is dropped.
	 */
	public static void addRecent(int code, String name) {
		int index;
		if ((index = indexOfCode(recentHistory, code)) >= 0) {
			recentHistory.removeElementAt(index);
		}
		int count;
		if ((count = recentHistory.size()) >= 20) {
			recentHistory.removeElementAt(0);
		}
		recentHistory.addElement(new IntStringPair(code, name));
		// Keeps the name in primaryHistory in step, but only if that code is already there.
		setEntryName(primaryHistory, code, name);
	}

	/**
	 * Reads the format writeString produces: a signed short character count followed by that many
	 * 2-byte chars. A count of zero or less returns "". Any I/O failure prints the stack trace and
	 * also returns "", which callers cannot tell apart from an empty string, and the stream may be
	 * left partway through a record.
	 */
	public static String readString(DataInputStream stream) {
		try {
			short length;
			if ((length = stream.readShort()) <= 0) {
				return "";
			}
			char[] chars = new char[length];
			for (short i = 0; i < length; i++) {
				chars[i] = stream.readChar();
			}
			return new String(chars);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void writeString(DataOutputStream stream, String value) {
		try {
			char[] chars;
			// The length is cast to short, so a string over 32767 chars writes a wrapped prefix
			// while all its chars still follow; readString reads a negative prefix as "".
			short length = (short) (chars = value.toCharArray()).length;
			stream.writeShort(length);
			for (short i = 0; i < length; i++) {
				stream.writeChar(chars[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the byte count writeString emits: a 2-byte prefix plus 2 bytes per char, so "AB" gives
	 * 6.
	 */
	public static int utfLength(String value) {
		char[] chars;
		return 2 + (chars = value.toCharArray()).length * 2;
	}

	/**
	 * Draws text and returns its width in pixels. Type 0 uses the system font set by initFont.
	 * Other types draw per-character PixelBuffer images: type 1 uses the tiny height with
	 * smallGlyphs, type 2 the small height with smallGlyphs, type 13 the label set, and any other
	 * type the large set. A character with no glyph draws nothing but advances by that set's gap.
	 */
	public static int drawText(Graphics graphics, String text, int x, int y, int anchor, int color, int fontType) {
		if (fontType == 0) {
			graphics.setFont(font);
			graphics.setColor(color);
			graphics.drawString(text, x, y, anchor);
			return font.stringWidth(text);
		}
		int totalWidth = 0;
		int height;
		int spacing;
		Hashtable glyphs;
		if (fontType == 1) {
			height = tinyRowHeight;
			spacing = 0;
			glyphs = smallGlyphs;
		} else if (fontType == 2) {
			height = smallRowHeight;
			spacing = 0;
			glyphs = smallGlyphs;
		} else if (fontType == 13) {
			height = labelHeight;
			spacing = labelGap;
			glyphs = labelGlyphs;
		} else {
			height = largeRowHeight;
			spacing = largeGap;
			glyphs = largeGlyphs;
		}
		int drawX = x;
		int drawY;
		// Anchor bit 32 is Graphics.BOTTOM, so y becomes the bottom edge and each image is placed
		// height pixels above it.
		if ((anchor & 32) == 0) {
			drawY = y;
		} else {
			drawY = y - height;
		}
		boolean reverse;
		// Anchor bit 8 is Graphics.RIGHT. Characters are then walked from last to first, and drawX
		// moves left before each draw so the text ends at x. For example, with x = 100 and two
		// 6-pixel glyphs, the last is drawn at 94 and the first at 88, and the method returns 12.
		if ((anchor & 8) == 0) {
			reverse = false;
		} else {
			reverse = true;
		}
		for (int i = 0; i < text.length(); i++) {
			Character ch;
			if (reverse) {
				ch = new Character(text.charAt(text.length() - i - 1));
			} else {
				ch = new Character(text.charAt(i));
			}
			PixelBuffer picture;
			if ((picture = (PixelBuffer) glyphs.get(ch)) != null) {
				short value = (short) ch.charValue();
				// In type 1, chars with codes 1 to 255 use an 8-pixel image shifted 2 pixels down
				// (or ending 2 pixels above y when bottom-anchored). Other chars use
				// tinyRowHeight. The cast to short turns codes of 32768 and above negative, so
				// they also take the tinyRowHeight branch.
				if (fontType == 1) {
					if (value < 256 && value > 0) {
						height = 8;
						if ((anchor & 32) == 0) {
							drawY = y + 2;
						} else {
							drawY = y - 8 - 2;
						}
					} else {
						height = tinyRowHeight;
						if ((anchor & 32) == 0) {
							drawY = y;
						} else {
							drawY = y - height;
						}
					}
				}
				// The glyph's bytesPerPixel field serves as its width in pixels, both for the
				// image and for the advance. Anchor 20 is TOP|LEFT, so each image is placed by its
				// top-left corner.
				int[] pixels = picture.toArgb(color, height);
				if (reverse) {
					drawX -= picture.bytesPerPixel;
					graphics.drawImage(Image.createRGBImage(pixels, picture.bytesPerPixel, height, true), drawX, drawY, 20);
				} else {
					graphics.drawImage(Image.createRGBImage(pixels, picture.bytesPerPixel, height, true), drawX, drawY, 20);
					drawX += picture.bytesPerPixel;
				}
				totalWidth += picture.bytesPerPixel;
			} else {
				if (reverse) {
					drawX -= spacing;
				} else {
					drawX += spacing;
				}
				totalWidth += spacing;
			}
		}
		return totalWidth;
	}

	/**
	 * Type 0 uses the system font. Every other type is measured against smallGlyphs only, and
	 * characters without a glyph add nothing.
	 */
	public static int textWidth(String text, int fontType) {
		if (fontType == 0) {
			return font.stringWidth(text);
		}
		int totalWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			Character ch = new Character(text.charAt(i));
			PixelBuffer picture;
			if ((picture = (PixelBuffer) smallGlyphs.get(ch)) != null) {
				totalWidth += picture.bytesPerPixel;
			}
		}
		return totalWidth;
	}

	/**
	 * The arguments are face 0 (system) and style 0 (plain). Size 8 is small, 0 medium and 16
	 * large, so scaleA 2 selects small, 1 medium and any other value large. fontHeight caches the
	 * chosen font's height.
	 */
	public static void initFont() {
		if (scaleA == 2) {
			font = Font.getFont(0, 0, 8);
		} else if (scaleA == 1) {
			font = Font.getFont(0, 0, 0);
		} else {
			font = Font.getFont(0, 0, 16);
		}
		fontHeight = font.getHeight();
	}

	/**
	 * Clears the run flags, empties both history vectors and then nulls them, disables enabled,
	 * and restores params and the negative codes.
	 */
	public static void reset() {
		loading = false;
		refreshing = false;
		selectMode = false;
		if (recentHistory != null) {
			recentHistory.removeAllElements();
			recentHistory = null;
		}
		if (primaryHistory != null) {
			primaryHistory.removeAllElements();
			primaryHistory = null;
		}
		enabled = false;
		resetDefaults();
	}

	public static void resetDefaults() {
		for (int i = 0; i < 60; i++) {
			params[i] = defaultParams[i];
		}
		codeMinus1 = -1;
		codeMinus2 = -2;
		codeMinus3 = -3;
		codeMinus4 = -4;
		codeMinus5 = -5;
		codeMinus6 = -6;
		codeMinus7 = -7;
		codeMinus8 = -8;
	}

	/**
	 * Abbreviates a magnitude with four suffixed bands, in units of 10,000 and of 100,000,000.
	 * Style 2 uses the ASCII letters 'w' and 'y'; any other style uses the characters '万' and '亿'.
	 * Each band adds half its divisor before the integer division, so results round half up.
	 */
	public static String formatAmount(long value, int style) {
		boolean negative;
		if (value < 0) {
			negative = true;
			value = -value;
		} else {
			negative = false;
		}
		String prefix;
		String numericText;
		if (negative) {
			prefix = "-";
		} else {
			prefix = "";
		}
		if (value < 10000) {
			numericText = new StringBuffer().append(prefix).append(String.valueOf(value)).toString();
		} else if (value < 100000) {
			// Rounding can reach the next band's threshold while keeping this band's format: 99999
			// becomes (99999 + 5) / 10 = 10000, which prints as "10.000万".
			value = (value + 5) / 10;
			String base = new StringBuffer().append(prefix).append(String.valueOf(value / 1000)).append('.')
					.append(padNumber((int) (value % 1000), 3)).toString();
			if (style == 2) {
				numericText = new StringBuffer().append(base).append('w').toString();
			} else {
				numericText = new StringBuffer().append(base).append('万').toString();
			}
		} else if (value < 1000000) {
			// Example: 123456 becomes (123456 + 50) / 100 = 1235, printed as 12 "." 35, giving
			// "12.35万".
			value = (value + 50) / 100;
			String base = new StringBuffer().append(prefix).append(String.valueOf(value / 100)).append('.')
					.append(padNumber((int) (value % 100), 2)).toString();
			if (style == 2) {
				numericText = new StringBuffer().append(base).append('w').toString();
			} else {
				numericText = new StringBuffer().append(base).append('万').toString();
			}
		} else if (value < 10000000) {
			value = (value + 500) / 1000;
			String base = new StringBuffer().append(prefix).append(String.valueOf(value / 10)).append('.')
					.append(padNumber((int) (value % 10), 1)).toString();
			if (style == 2) {
				numericText = new StringBuffer().append(base).append('w').toString();
			} else {
				numericText = new StringBuffer().append(base).append('万').toString();
			}
		} else if (value < 100000000) {
			value = (value + 5000) / 10000;
			String base = new StringBuffer().append(prefix).append(String.valueOf(value)).toString();
			if (style == 2) {
				numericText = new StringBuffer().append(base).append('w').toString();
			} else {
				numericText = new StringBuffer().append(base).append('万').toString();
			}
		} else if (value < 1000000000) {
			value = (value + 50000) / 100000;
			String base = new StringBuffer().append(prefix).append(String.valueOf(value / 1000)).append('.')
					.append(padNumber((int) (value % 1000), 3)).toString();
			if (style == 2) {
				numericText = new StringBuffer().append(base).append('y').toString();
			} else {
				numericText = new StringBuffer().append(base).append('亿').toString();
			}
		} else if (value < 10000000000L) {
			// Example: 2,345,678,901 becomes (2,345,678,901 + 500,000) / 1,000,000 = 2346, giving
			// "23.46亿" (or "23.46y" in style 2).
			value = (value + 500000) / 1000000;
			String base = new StringBuffer().append(prefix).append(String.valueOf(value / 100)).append('.')
					.append(padNumber((int) (value % 100), 2)).toString();
			if (style == 2) {
				numericText = new StringBuffer().append(base).append('y').toString();
			} else {
				numericText = new StringBuffer().append(base).append('亿').toString();
			}
		} else if (value < 100000000000L) {
			value = (value + 5000000) / 10000000;
			String base = new StringBuffer().append(prefix).append(String.valueOf(value / 10)).append('.')
					.append(padNumber((int) (value % 10), 1)).toString();
			if (style == 2) {
				numericText = new StringBuffer().append(base).append('y').toString();
			} else {
				numericText = new StringBuffer().append(base).append('亿').toString();
			}
		} else {
			value = (value + 50000000) / 100000000;
			String base = new StringBuffer().append(prefix).append(String.valueOf(value)).toString();
			if (style == 2) {
				numericText = new StringBuffer().append(base).append('y').toString();
			} else {
				numericText = new StringBuffer().append(base).append('亿').toString();
			}
		}
		return numericText;
	}

	/**
	 * Right and bottom are treated as exclusive. Graphics.drawRect covers width+1 by height+1
	 * pixels, so this outline reaches one pixel further right and down than fillRectBox fills for
	 * the same Rect.
	 */
	public static void drawRectOutlineRect(Graphics graphics, Rect rect, int color) {
		graphics.setColor(color);
		graphics.drawRect(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
	}

	public static void drawRectOutline(Graphics graphics, int x, int y, int width, int height, int color) {
		graphics.setColor(color);
		graphics.drawRect(x, y, width, height);
	}

	public static void fillRectBox(Graphics graphics, Rect rect, int color) {
		graphics.setColor(color);
		graphics.fillRect(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
	}

	/**
	 * Nothing is masked, so each component must already be 0 to 255: (255, 128, 0) gives 0xFF8000.
	 */
	public static int packRgb(int red, int green, int blue) {
		return (red << 16) | (green << 8) | blue;
	}

	/**
	 * Fills rect as a rounded box. The corners come from an EllipseWalker over a box of min(width,
	 * rect width) by min(height, rect height) at the top-left, and p1, p2 and p3 are pushed right
	 * and down by the overflow so those corners reach rect's right and bottom edges. The top half
	 * blends from topStart toward topEnd and the bottom half from bottomStart toward bottomEnd.
	 */
	public static void fillGradient(Graphics graphics, Rect rect, int topStart, int topEnd, int bottomStart,
			int bottomEnd, int borderColor, int width, int height) {
		int boundedWidth = width;
		int boundedHeight = height;
		if (rect.width() < width) {
			boundedWidth = rect.width();
		}
		if (rect.height() < height) {
			boundedHeight = rect.height();
		}
		int overflowWidth = rect.width() - boundedWidth;
		int overflowHeight = rect.height() - boundedHeight;
		Point p0 = new Point();
		Point p1 = new Point();
		Point p2 = new Point();
		Point p3 = new Point();
		int topR = 0;
		int topG = 0;
		int topB = 0;
		int bottomR = 0;
		int bottomG = 0;
		int bottomB = 0;
		int halfHeight = rect.height() / 2;
		// Channels are kept with 2 fractional bits (shifted left by 2) so the per-row step keeps
		// some precision. For a red channel going 0 to 200 over halfHeight 20, the step is 800 /
		// 20 = 40, so 10 rows down red is (0 + 10 * 40) >>> 2 = 100.
		int topStartR = ((topStart >>> 16) & 255) << 2;
		int topStartG = ((topStart >>> 8) & 255) << 2;
		int topStartB = (topStart & 255) << 2;
		int bottomStartR = ((bottomStart >>> 16) & 255) << 2;
		int bottomStartG = ((bottomStart >>> 8) & 255) << 2;
		int bottomStartB = (bottomStart & 255) << 2;
		// When halfHeight is 0 the steps stay 0, which skips the division by zero and leaves each
		// half a flat color.
		if (halfHeight > 0) {
			topR = (((topEnd >>> 16) & 255) - ((topStart >>> 16) & 255) << 2) / halfHeight;
			topG = (((topEnd >>> 8) & 255) - ((topStart >>> 8) & 255) << 2) / halfHeight;
			topB = ((topEnd & 255) - (topStart & 255) << 2) / halfHeight;
			bottomR = (((bottomEnd >>> 16) & 255) - ((bottomStart >>> 16) & 255) << 2) / halfHeight;
			bottomG = (((bottomEnd >>> 8) & 255) - ((bottomStart >>> 8) & 255) << 2) / halfHeight;
			bottomB = ((bottomEnd & 255) - (bottomStart & 255) << 2) / halfHeight;
		}
		Rect gradientRect = new Rect();
		gradientRect.setBounds(rect.left, rect.top, rect.left + boundedWidth, rect.top + boundedHeight);
		EllipseWalker walker = new EllipseWalker(gradientRect);
		walker.step(p0, p1, p2, p3);
		int previousY = p0.y;
		// step returns true when the walk ends. Drawing only happens when p0.y changes, so each
		// corner row is drawn once. The top row runs from p0 to p1 in the top-half color, and the
		// bottom row from p2 to p3 in the bottom-half color.
		while (!walker.step(p0, p1, p2, p3)) {
			if (p0.y != previousY) {
				p0.x++;
				p1.x += overflowWidth;
				p2.x++;
				p2.y += overflowHeight;
				p3.x += overflowWidth;
				p3.y += overflowHeight;
				int rowDelta = p0.y - rect.top;
				graphics.setColor((topStartR + rowDelta * topR) >>> 2, (topStartG + rowDelta * topG) >>> 2,
						(topStartB + rowDelta * topB) >>> 2);
				graphics.drawLine(p0.x, p0.y, p1.x, p1.y);
				rowDelta = p3.y - rect.center().y;
				graphics.setColor((bottomStartR + rowDelta * bottomR) >>> 2,
						(bottomStartG + rowDelta * bottomG) >>> 2, (bottomStartB + rowDelta * bottomB) >>> 2);
				graphics.drawLine(p2.x, p2.y, p3.x, p3.y);
				previousY = p0.y;
			}
		}
		// Adjusts p0 up and p3 down when the top corner row has reached or passed the bottom
		// corner row.
		if (p0.y >= p2.y) {
			p0.y--;
			p3.y++;
		}
		p0.x++;
		p0.y++;
		p3.x += overflowWidth;
		p3.y += overflowHeight;
		// Fills the straight rows between the corner arcs: rows above rect's center take the top
		// gradient measured from rect.top, and the rest take the bottom gradient measured from the
		// center.
		for (int y = p0.y; y < rect.center().y; y++) {
			int rowDelta = y - rect.top;
			graphics.setColor((topStartR + rowDelta * topR) >>> 2, (topStartG + rowDelta * topG) >>> 2,
					(topStartB + rowDelta * topB) >>> 2);
			graphics.drawLine(p0.x, y, p3.x, y);
		}
		for (int y = rect.center().y; y < p3.y; y++) {
			int rowDelta = y - rect.center().y;
			graphics.setColor((bottomStartR + rowDelta * bottomR) >>> 2, (bottomStartG + rowDelta * bottomG) >>> 2,
					(bottomStartB + rowDelta * bottomB) >>> 2);
			graphics.drawLine(p0.x, y, p3.x, y);
		}
		// The border is drawn only for a color above 0, so black (0) cannot be used as a border
		// color.
		if (borderColor > 0) {
			drawBorderLines(graphics, rect, borderColor, width, height);
		}
	}

	/**
	 * Traces the same rounded outline as fillGradient. It draws straight top and bottom edges from
	 * the middle of the left corner box to the middle of the shifted right one, plots the four
	 * corner points one pixel at a time, then draws the left and right sides from p0.y to the
	 * shifted p2.y.
	 */
	public static void drawBorderLines(Graphics graphics, Rect rect, int color, int width, int height) {
		int boundedWidth = width;
		int boundedHeight = height;
		if (rect.width() < width) {
			boundedWidth = rect.width();
		}
		if (rect.height() < height) {
			boundedHeight = rect.height();
		}
		int overflowWidth = rect.width() - boundedWidth;
		int overflowHeight = rect.height() - boundedHeight;
		Point p0 = new Point();
		Point p1 = new Point();
		Point p2 = new Point();
		Point p3 = new Point();
		Rect borderRect = new Rect();
		borderRect.setBounds(rect.left, rect.top, rect.left + boundedWidth, rect.top + boundedHeight);
		EllipseWalker walker = new EllipseWalker(borderRect);
		walker.step(p0, p1, p2, p3);
		graphics.setColor(color);
		int edgeX = rect.left + (boundedWidth >>> 1);
		int edgeRightX = rect.left + overflowWidth + (boundedWidth >>> 1);
		graphics.drawLine(edgeX - 1, rect.top, edgeRightX, rect.top);
		graphics.drawLine(edgeX - 1, rect.bottom - 1, edgeRightX, rect.bottom - 1);
		while (!walker.step(p0, p1, p2, p3)) {
			p1.x += overflowWidth;
			p2.y += overflowHeight;
			p3.x += overflowWidth;
			p3.y += overflowHeight;
			graphics.drawLine(p0.x, p0.y, p0.x, p0.y);
			graphics.drawLine(p1.x, p1.y, p1.x, p1.y);
			graphics.drawLine(p2.x, p2.y, p2.x, p2.y);
			graphics.drawLine(p3.x, p3.y, p3.x, p3.y);
		}
		if (p0.y >= p2.y) {
			p0.y--;
			p3.y++;
		}
		p2.y += overflowHeight;
		graphics.drawLine(rect.left, p0.y, rect.left, p2.y);
		graphics.drawLine(rect.right - 1, p0.y, rect.right - 1, p2.y);
	}

	/**
	 * time is HHMM. Example: 2345 plus 30 gives minute 75, then hour 24 and minute 15, and the
	 * hour wraps to 0, so the result is 15 (00:15). The hour only wraps when the minutes overflow,
	 * and negative minutes are not normalized.
	 */
	public static short addMinutesToTime(short time, short minutes) {
		int hour = time / 100;
		int minute = time % 100;
		minute += minutes;
		if (minute >= 60) {
			hour += minute / 60;
			minute %= 60;
			if (hour >= 24) {
				hour %= 24;
			}
		}
		return (short) (hour * 100 + minute);
	}

	/**
	 * time is HHMMSS and is converted to total seconds, added to, and split back. There is no
	 * 24-hour wrap: 235959 plus 2 gives 86401 seconds, which is 240001.
	 */
	public static int addSecondsToTime(int time, int seconds) {
		int hour = time / 10000;
		int minute = time % 10000 / 100;
		int second = time % 100;
		int total = hour * 3600 + minute * 60 + second;
		total += seconds;
		hour = total / 3600;
		minute = total % 3600 / 60;
		second = total % 60;
		return hour * 10000 + minute * 100 + second;
	}

	/**
	 * Calendar fields 1, 2, 5, 10, 12, 13 and 14 are YEAR, MONTH, DATE, HOUR, MINUTE, SECOND and
	 * MILLISECOND. The method sets a fixed base day, adds days times 86,400,000 ms, and reads the
	 * date back.
	 */
	public static int dateAfterDays(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(1, 1980);
		calendar.set(2, 0);
		calendar.set(5, 1);
		calendar.set(10, 0);
		calendar.set(12, 0);
		calendar.set(13, 0);
		calendar.set(14, 0);
		Date date = calendar.getTime();
		long time = date.getTime();
		time += 86400000L * days;
		date.setTime(time);
		calendar.setTime(date);
		int year = calendar.get(1);
		// MONTH is 0-based, hence the +1. A result with month index 2 and day 5 encodes as year *
		// 10000 + 305.
		int month = calendar.get(2) + 1;
		int day = calendar.get(5);
		return year * 10000 + month * 100 + day;
	}

	/**
	 * True only when bit 4 of magicNumber is set and at least one of its two lowest bits is set.
	 */
	public static boolean isFlagEnabled() {
		if ((magicNumber & 16) != 0 && (magicNumber & 3) != 0) {
			return true;
		}
		return false;
	}
}
