/*
 * Decodes a bit-packed stream into the price levels and per-level volumes of a QuoteSnapshot. The
 * stream constructor loads the bytes, and readBits reads them most significant bit first. readCode
 * matches a prefix code from one of the static tables and turns the value bits that follow into a
 * number, which decodeInt and decodeAmplitude may combine with a reference. decodeFloorCurve and
 * decodeFloorDefaults fill a snapshot from scratch, while copyFloorState and decodeFloorUpdate
 * rebuild it from a previous snapshot. Every call moves the shared bit position and overwrites
 * lastValue, so calls must follow the order in which the fields were written, and the floor
 * methods swallow read failures, leaving the snapshot partly filled.
 */
package app.codec;

import app.stock.QuoteSnapshot;

import java.io.DataInputStream;

public class VorbisFloorDecoder
{
	/**
	 * Whole input; stays null for the no-argument constructor or when loading fails, and readBits
	 * then throws the no-data error on every read.
	 */
	private byte[] data;
	/**
	 * Number of readable bits, eight per byte; readBits refuses any read that would pass it.
	 */
	private int bitLength;
	/**
	 * Index of the next unread bit, counted from the top bit of the first byte; readBits moves it
	 * when advancing, and readCode moves it directly for matched code bits.
	 */
	private int bitPos;
	/**
	 * Result of the latest readCode, reset to 0 at its start and then adjusted in place by
	 * decodeInt.
	 */
	private int lastValue;
	
	
	
	/**
	 * Messages carried by the exceptions for a read past the end of the data and for a bit pattern
	 * that no table entry matches.
	 */
	private static String noDataError = "ERROR_BITSTREAM_NODATA";
	private static String noCodeError = "ERROR_BITSTREAM_NOCODE";
	
	/**
	 * readCode tests the entries of a table in array order and takes the first whose code equals
	 * the top bits of the peeked window, so entry order decides the result only where one code is
	 * a prefix of another.
	 */
	public static CodebookEntry[] codeTable01 = 
	{
		new CodebookEntry(0, 1, 'C', 0, 3),
		new CodebookEntry(6, 3, 'C', 0, 6),
		new CodebookEntry(2, 2, 'D', 4, 0),
		new CodebookEntry(7, 3, 'O', 18, 0)
	};
	
	public static CodebookEntry[] codeTable02 = 
	{
		new CodebookEntry(0, 1, 'D', 4, 0),
		new CodebookEntry(2, 2, 'D', 6, 16),
		new CodebookEntry(6, 3, 'D', 8, 80),
		new CodebookEntry(14, 4, 'D', 16, 336),
		new CodebookEntry(15, 4, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable03 = 
	{
		new CodebookEntry(0, 1, 'I', 4, 0),
		new CodebookEntry(2, 2, 'I', 6, 8),
		new CodebookEntry(6, 3, 'I', 8, 40),
		new CodebookEntry(14, 4, 'I', 16, 168),
		new CodebookEntry(15, 4, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable04 = 
	{
		new CodebookEntry(6, 3, 'D', 12, 0),
		new CodebookEntry(2, 2, 'D', 16, 4096),
		new CodebookEntry(0, 1, 'D', 24, 69632),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable05 = 
	{
		new CodebookEntry(2, 2, 'H', 4, 0),
		new CodebookEntry(0, 1, 'H', 8, 16),
		new CodebookEntry(6, 3, 'H', 12, 272),
		new CodebookEntry(28, 5, 'D', 12, 0),
		new CodebookEntry(29, 5, 'D', 16, 4096),
		new CodebookEntry(30, 5, 'D', 24, 69632),
		new CodebookEntry(31, 5, 'O', 32, 0)
	};
	
	private static CodebookEntry[] codeTable06 = 
	{
		new CodebookEntry(0, 1, 'h', 6, 0),
		new CodebookEntry(2, 2, 'h', 8, 32),
		new CodebookEntry(6, 3, 'h', 12, 160),
		new CodebookEntry(28, 5, 'I', 12, 0),
		new CodebookEntry(29, 5, 'I', 16, 2048),
		new CodebookEntry(30, 5, 'I', 24, 34816),
		new CodebookEntry(31, 5, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable07 = 
	{
		new CodebookEntry(0, 2, 'I', 16, 0),
		new CodebookEntry(1, 2, 'I', 24, 32768),
		new CodebookEntry(2, 2, 'I', 28, 8421376),
		new CodebookEntry(3, 2, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable08 = 
	{
		new CodebookEntry(0, 2, 'I', 4, 0),
		new CodebookEntry(1, 2, 'I', 8, 8),
		new CodebookEntry(4, 3, 'I', 12, 136),
		new CodebookEntry(5, 3, 'I', 16, 2184),
		new CodebookEntry(6, 3, 'I', 24, 34952),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	private static CodebookEntry[] codeTable09 = 
	{
		new CodebookEntry(14, 4, 'C', 0, 999999),
		new CodebookEntry(0, 1, 'C', 0, 1),
		new CodebookEntry(2, 2, 'D', 4, 2),
		new CodebookEntry(6, 3, 'D', 16, 18),
		new CodebookEntry(15, 4, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable10 = 
	{
		new CodebookEntry(0, 2, 'C', 0, 999999),
		new CodebookEntry(1, 2, 'C', 0, 0),
		new CodebookEntry(2, 2, 'I', 4, 0),
		new CodebookEntry(6, 3, 'I', 8, 8),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable11 = 
	{
		new CodebookEntry(0, 1, 'C', 0, 2),
		new CodebookEntry(2, 2, 'D', 3, 3),
		new CodebookEntry(6, 3, 'D', 8, 11),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable12 = 
	{
		new CodebookEntry(2, 2, 'D', 8, 0),
		new CodebookEntry(0, 1, 'D', 12, 256),
		new CodebookEntry(6, 3, 'D', 16, 4352),
		new CodebookEntry(14, 4, 'D', 24, 69888),
		new CodebookEntry(15, 4, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable13 = 
	{
		new CodebookEntry(0, 1, 'C', 0, 0),
		new CodebookEntry(2, 2, 'D', 4, 1),
		new CodebookEntry(6, 3, 'D', 8, 17),
		new CodebookEntry(7, 3, 'O', 16, 0)
	};
	
	public static CodebookEntry[] codeTable14 = 
	{
		new CodebookEntry(0, 1, 'C', 0, 1),
		new CodebookEntry(2, 2, 'D', 5, 2),
		new CodebookEntry(6, 3, 'D', 8, 34),
		new CodebookEntry(7, 3, 'O', 16, 0)
	};
	
	public static CodebookEntry[] codeTable15 = 
	{
		new CodebookEntry(2, 2, 'D', 8, 0),
		new CodebookEntry(0, 1, 'D', 16, 256),
		new CodebookEntry(6, 3, 'D', 24, 65792),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable16 = 
	{
		new CodebookEntry(0, 1, 'I', 4, 0),
		new CodebookEntry(2, 2, 'I', 6, 8),
		new CodebookEntry(6, 3, 'I', 8, 40),
		new CodebookEntry(14, 4, 'I', 16, 168),
		new CodebookEntry(15, 4, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable17 = 
	{
		new CodebookEntry(0, 1, 'D', 4, 0),
		new CodebookEntry(2, 2, 'D', 6, 16),
		new CodebookEntry(6, 3, 'D', 8, 80),
		new CodebookEntry(14, 4, 'D', 16, 336),
		new CodebookEntry(15, 4, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable18 = 
	{
		new CodebookEntry(0, 1, 'D', 12, 0),
		new CodebookEntry(2, 2, 'D', 16, 4096),
		new CodebookEntry(6, 3, 'D', 24, 69632),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable19 = 
	{
		new CodebookEntry(0, 2, 'I', 8, 0),
		new CodebookEntry(1, 2, 'I', 11, 128),
		new CodebookEntry(2, 2, 'I', 13, 1152),
		new CodebookEntry(3, 2, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable20 = 
	{
		new CodebookEntry(0, 1, 'I', 3, 0),
		new CodebookEntry(2, 2, 'I', 6, 4),
		new CodebookEntry(6, 3, 'I', 10, 36),
		new CodebookEntry(14, 4, 'I', 14, 548),
		new CodebookEntry(15, 4, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable21 = 
	{
		new CodebookEntry(0, 1, 'C', 0, 1),
		new CodebookEntry(2, 2, 'D', 7, 2),
		new CodebookEntry(6, 3, 'D', 12, 130),
		new CodebookEntry(14, 4, 'D', 16, 4226),
		new CodebookEntry(15, 4, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable22 = 
	{
		new CodebookEntry(0, 1, 'C', 0, 1),
		new CodebookEntry(2, 2, 'C', 0, 3),
		new CodebookEntry(12, 4, 'C', 0, 2),
		new CodebookEntry(13, 4, 'D', 4, 4),
		new CodebookEntry(14, 4, 'D', 8, 20),
		new CodebookEntry(15, 4, 'O', 16, 0)
	};
	
	public static CodebookEntry[] codeTable23 = 
	{
		new CodebookEntry(0, 1, 'C', 0, 0),
		new CodebookEntry(2, 2, 'C', 0, 1),
		new CodebookEntry(6, 3, 'C', 0, 3),
		new CodebookEntry(28, 5, 'D', 4, 0),
		new CodebookEntry(29, 5, 'D', 8, 16),
		new CodebookEntry(30, 5, 'O', 16, 0)
	};
	
	public static CodebookEntry[] codeTable24 = 
	{
		new CodebookEntry(0, 1, 'D', 5, 0),
		new CodebookEntry(2, 2, 'D', 8, 32),
		new CodebookEntry(3, 2, 'O', 12, 0)
	};
	
	public static CodebookEntry[] codeTable25 = 
	{
		new CodebookEntry(15, 4, 'C', 0, 0),
		new CodebookEntry(14, 4, 'D', 12, 0),
		new CodebookEntry(2, 2, 'D', 16, 4096),
		new CodebookEntry(0, 1, 'D', 24, 69632),
		new CodebookEntry(6, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable26 = 
	{
		new CodebookEntry(0, 2, 'I', 12, 0),
		new CodebookEntry(1, 2, 'I', 16, 2048),
		new CodebookEntry(2, 2, 'I', 20, 34816),
		new CodebookEntry(3, 2, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable27 = 
	{
		new CodebookEntry(0, 1, 'D', 17, 0),
		new CodebookEntry(1, 1, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable28 = 
	{
		new CodebookEntry(0, 1, 'I', 13, 0),
		new CodebookEntry(2, 2, 'I', 16, 4096),
		new CodebookEntry(3, 2, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable29 = 
	{
		new CodebookEntry(0, 1, 'D', 20, 0),
		new CodebookEntry(1, 1, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable30 = 
	{
		new CodebookEntry(0, 1, 'I', 14, 0),
		new CodebookEntry(2, 2, 'I', 17, 8192),
		new CodebookEntry(3, 2, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable31 = 
	{
		new CodebookEntry(0, 1, 'D', 8, 0),
		new CodebookEntry(2, 2, 'D', 11, 256),
		new CodebookEntry(6, 3, 'D', 14, 2304),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable32 = 
	{
		new CodebookEntry(0, 1, 'D', 8, 0),
		new CodebookEntry(2, 2, 'D', 12, 256),
		new CodebookEntry(3, 2, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable33 = 
	{
		new CodebookEntry(0, 1, 'D', 9, 0),
		new CodebookEntry(2, 2, 'D', 11, 512),
		new CodebookEntry(6, 3, 'D', 16, 2560),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable34 = 
	{
		new CodebookEntry(0, 1, 'C', 0, 3),
		new CodebookEntry(6, 3, 'C', 0, 6),
		new CodebookEntry(2, 2, 'D', 4, 0),
		new CodebookEntry(14, 4, 'D', 8, 16),
		new CodebookEntry(15, 4, 'O', 18, 0)
	};
	
	public static CodebookEntry[] codeTable35 = 
	{
		new CodebookEntry(30, 5, 'C', 0, 0),
		new CodebookEntry(0, 2, 'C', 0, 1),
		new CodebookEntry(1, 2, 'C', 0, 2),
		new CodebookEntry(2, 2, 'D', 4, 3),
		new CodebookEntry(6, 3, 'D', 6, 19),
		new CodebookEntry(14, 4, 'D', 8, 83),
		new CodebookEntry(62, 6, 'D', 14, 339),
		new CodebookEntry(63, 6, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable36 = 
	{
		new CodebookEntry(0, 1, 'H', 4, 0),
		new CodebookEntry(2, 2, 'H', 8, 16),
		new CodebookEntry(12, 4, 'H', 12, 272),
		new CodebookEntry(13, 4, 'D', 12, 0),
		new CodebookEntry(14, 4, 'D', 16, 4096),
		new CodebookEntry(30, 5, 'D', 24, 69632),
		new CodebookEntry(31, 5, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable37 = 
	{
		new CodebookEntry(0, 2, 'I', 8, 0),
		new CodebookEntry(1, 2, 'I', 11, 128),
		new CodebookEntry(2, 2, 'I', 13, 1152),
		new CodebookEntry(3, 2, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable38 = 
	{
		new CodebookEntry(0, 1, 'I', 3, 0),
		new CodebookEntry(2, 2, 'I', 6, 4),
		new CodebookEntry(6, 3, 'I', 10, 36),
		new CodebookEntry(14, 4, 'I', 14, 548),
		new CodebookEntry(15, 4, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable39 = 
	{
		new CodebookEntry(0, 1, 'D', 5, 0),
		new CodebookEntry(1, 1, 'O', 8, 0)
	};
	
	public static CodebookEntry[] codeTable40 = 
	{
		new CodebookEntry(0, 2, 'I', 8, 0),
		new CodebookEntry(1, 2, 'I', 11, 128),
		new CodebookEntry(2, 2, 'I', 13, 1152),
		new CodebookEntry(3, 2, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable41 = 
	{
		new CodebookEntry(0, 1, 'D', 12, 0),
		new CodebookEntry(2, 2, 'D', 16, 4096),
		new CodebookEntry(6, 3, 'D', 24, 69632),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable42 = 
	{
		new CodebookEntry(0, 1, 'I', 12, 0),
		new CodebookEntry(2, 2, 'I', 16, 2048),
		new CodebookEntry(6, 3, 'I', 24, 34816),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	private static CodebookEntry[] codeTable43 = 
	{
		new CodebookEntry(6, 3, 'D', 12, 0),
		new CodebookEntry(2, 2, 'D', 16, 4096),
		new CodebookEntry(0, 1, 'D', 24, 69632),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	private static CodebookEntry[] codeTable44 = 
	{
		new CodebookEntry(0, 1, 'I', 12, 0),
		new CodebookEntry(2, 2, 'I', 16, 2048),
		new CodebookEntry(6, 3, 'I', 24, 34816),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable45 = 
	{
		new CodebookEntry(0, 1, 'I', 12, 0),
		new CodebookEntry(2, 2, 'I', 16, 2048),
		new CodebookEntry(6, 3, 'I', 24, 34816),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable46 = 
	{
		new CodebookEntry(0, 1, 'C', 0, 1),
		new CodebookEntry(2, 2, 'D', 7, 2),
		new CodebookEntry(6, 3, 'D', 12, 130),
		new CodebookEntry(14, 4, 'D', 16, 4226),
		new CodebookEntry(15, 4, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable47 = 
	{
		new CodebookEntry(2, 2, 'D', 8, 0),
		new CodebookEntry(0, 1, 'D', 16, 256),
		new CodebookEntry(6, 3, 'D', 24, 65792),
		new CodebookEntry(7, 3, 'O', 32, 0)
	};
	
	public static CodebookEntry[] codeTable48 = 
	{
		new CodebookEntry(0, 1, 'C', 0, 0),
		new CodebookEntry(2, 2, 'I', 2, 0),
		new CodebookEntry(6, 3, 'I', 4, 2),
		new CodebookEntry(14, 4, 'I', 8, 10),
		new CodebookEntry(30, 5, 'I', 16, 138),
		new CodebookEntry(31, 5, 'O', 32, 0)
	};
	
	static
	{
		// Tables that are built but never referenced.
		CodebookEntry[] unusedSignedTable = 
		{
			new CodebookEntry(0, 2, 'I', 8, 0),
			new CodebookEntry(1, 2, 'I', 11, 128),
			new CodebookEntry(2, 2, 'I', 14, 1152),
			new CodebookEntry(3, 2, 'O', 32, 0)
		};
		CodebookEntry[] unusedSmallSignedTable = 
		{
			new CodebookEntry(0, 1, 'I', 3, 0),
			new CodebookEntry(2, 2, 'I', 6, 4),
			new CodebookEntry(6, 3, 'I', 10, 36),
			new CodebookEntry(14, 4, 'I', 14, 548),
			new CodebookEntry(15, 4, 'O', 32, 0)
		};
		CodebookEntry[] unusedOffsetTable = 
		{
			new CodebookEntry(0, 1, 'C', 0, 1),
			new CodebookEntry(2, 2, 'D', 7, 2),
			new CodebookEntry(6, 3, 'D', 12, 130),
			new CodebookEntry(14, 4, 'D', 16, 4226),
			new CodebookEntry(15, 4, 'O', 32, 0)
		};
		CodebookEntry[] unusedDeltaTable = 
		{
			new CodebookEntry(2, 2, 'D', 8, 0),
			new CodebookEntry(0, 1, 'D', 16, 256),
			new CodebookEntry(6, 3, 'D', 24, 65792),
			new CodebookEntry(7, 3, 'O', 32, 0)
		};
		CodebookEntry[] unusedStepTable = 
		{
			new CodebookEntry(0, 1, 'C', 0, 0),
			new CodebookEntry(2, 2, 'I', 2, 0),
			new CodebookEntry(6, 3, 'I', 4, 2),
			new CodebookEntry(14, 4, 'I', 8, 10),
			new CodebookEntry(30, 5, 'I', 16, 138),
			new CodebookEntry(31, 5, 'O', 32, 0)
		};
	}
	
	/**
	 * Leaves no data, so the first read throws the no-data error.
	 */
	public VorbisFloorDecoder()
	{
		data = null;
		bitLength = 0;
		bitPos = 0;
		lastValue = 0;
	}
	
	/**
	 * Any exception from the stream is dropped, leaving the decoder without data.
	 */
	public VorbisFloorDecoder(DataInputStream stream)
	{
		int size;
		byte[] buffer;
		int i;
		
		try
		{
			// Reads only the byte count that available() reports at this moment; bytes arriving
			// later are not part of the stream.
			size = stream.available();
			buffer = new byte[size];
			
			for (i = 0; i < size; i++)
			{
				buffer[i] = stream.readByte();
			}
			
			// Assigned only after every byte is read, so a failure inside the loop leaves data
			// null and bitLength 0.
			data = buffer;
			// Bit count is the byte count times eight, e.g. 3 bytes give 24 bits.
			bitLength = size << 3;
			bitPos = 0;
		}
		catch (Exception e)
		{
		}
	}
	
	// Reads up to 32 bits, most significant bit first; the position only moves when advance is set.
	public final int readBits(int count, boolean advance)
	{
		int byteIndex;
		int bitOffset;
		int result;
		int remaining;
		
		try
		{
			// A count of 0, a negative count or a count above 32 reads nothing, returns 0 and
			// leaves the position where it was.
			if ((count > 0) && (count <= 32))
			{
				// Rejects the whole read before touching the position when fewer than count bits
				// remain, e.g. bitPos 20, count 8 and bitLength 24 throws.
				if ((data == null) || ((bitPos + count) > bitLength))
				{
					throw new Exception(noDataError);
				}
				byteIndex = (bitPos / 8);
				bitOffset = (bitPos % 8);
				
				// The position may move before the bits are assembled because byteIndex and
				// bitOffset were already taken from the old position.
				if (advance)
				{
					bitPos += count;
				}
				result = 0;
				
				// A read starting inside a byte first takes that byte's low 8 - bitOffset bits;
				// with bitPos 5 and count 6 it takes the low 3 bits of byte 0, then the loop adds
				// the top 3 bits of byte 1.
				if (bitOffset != 0)
				{
					result = data[byteIndex++] & (255 >>> bitOffset);
					remaining = (8 - bitOffset);
					
					// When the read ends inside the same byte, the surplus low bits are shifted
					// away; bitPos 1 and count 3 keep bits 1 to 3 of byte 0, and count turns
					// negative so the loop is skipped.
					if (remaining > count)
					{
						result >>>= (remaining - count);
					}
					count -= remaining;
				}
				
				while (count > 0)
				{
					if (count >= 8)
					{
						// Whole bytes are appended eight bits at a time; in a 32-bit read the
						// first bit lands in the sign bit, so the result can be negative.
						result = (result << 8) | (data[byteIndex++] & 255);
						count -= 8;
					}
					else
					{
						// A final partial byte contributes only its top count bits and does not
						// advance byteIndex, since nothing follows it.
						result = (result << count) | ((data[byteIndex] & 255) >>> (8 - count));
						count = 0;
					}
				}
				return result;
			}
			return 0;
		}
		catch (Throwable thrown)
		{
			// The no-data exception is checked, and sneakyThrow lets it leave this method without
			// a throws clause; the floor methods catch it as Exception.
			throw sneakyThrow(thrown);
		}
	}
	
	// Matches the next prefix code against the table and stores the decoded value in lastValue.
	private CodebookEntry readCode(CodebookEntry[] table)
	{
		int count;
		int bits;
		int value;
		CodebookEntry result = null;
		// Cleared first so that every early null return leaves 0 behind.
		lastValue = 0;
		
		if (table == null)
		{
			return null;
		}
		count = table.length;
		
		if (count <= 0)
		{
			return null;
		}
		// Codes are compared within a window of at most 16 bits, or fewer near the end of the
		// data.
		bits = (bitLength - bitPos);
		
		if (bits <= 0)
		{
			return null;
		}
		
		if (bits > 16)
		{
			bits = 16;
		}
		// Peeks without advancing, because the code length is only known after a match.
		value = readBits(bits, false);
		
		for (int i = 0; i < count; i++)
		{
			CodebookEntry elem = table[i];
			
			// An entry matches when its code equals the top codeLength bits of the window; with a
			// 16-bit window starting 110, an entry with code 6 and codeLength 3 matches because
			// value >>> 13 is 6.
			if (elem.code == (value >>> (bits - elem.codeLength)))
			{
				result = elem;
				break;
			}
		}
		
		if (result == null)
		{
			return null;
		}
		// Code bits are consumed before the value bits are read, so if the value read fails the
		// code stays consumed.
		bitPos += result.codeLength;
		value = 0;
		
		if (result.valueBits > 0)
		{
			value = readBits(result.valueBits, true);
		}
		
		// C yields its base alone, D adds the unsigned value bits to the base, and O yields the
		// raw value bits; entries with no value bits use 0 for the bits.
		if (result.kind == 'C')
		{
			lastValue = result.baseValue;
		}
		else if (result.kind == 'D')
		{
			lastValue = value + result.baseValue;
		}
		else if (result.kind == 'I')
		{
			if ((value >>> (result.valueBits - 1)) != 0)
			{
				value |= (-1 << result.valueBits);
				lastValue = value - result.baseValue;
			}
			else
			{
				lastValue = value + result.baseValue;
			}
		}
		else if (result.kind == 'H')
		{
			// H is the D rule scaled by 100, e.g. value 3 with base 16 gives 1900.
			lastValue = (value + result.baseValue) * 100;
		}
		else if (result.kind == 'h')
		{
			if ((value >>> (result.valueBits - 1)) != 0)
			{
				value |= (-1 << result.valueBits);
				lastValue = (value - result.baseValue) * 100;
			}
			else
			{
				lastValue = (value + result.baseValue) * 100;
			}
		}
		else if (result.kind == 'O')
		{
			lastValue = value;
		}
		return result;
	}
	
	/**
	 * Decodes one code and, unless the entry is O, combines it with the reference: reference 100
	 * and decoded 7 give 93 when subtract is set and 107 otherwise. A null reference returns the
	 * decoded number as it is. A null result from readCode, caused by a null or empty table, no
	 * remaining bits or no match, throws the no-code error.
	 */
	public final int decodeInt(CodebookEntry[] table, Integer reference, boolean subtract)
	{
		CodebookEntry entry;
		
		try
		{
			entry = readCode(table);
			
			if (entry == null)
			{
				throw new Exception(noCodeError);
			}
			
			if ((entry.kind != 'O') && (reference != null))
			{
				if (subtract)
				{
					lastValue = reference.intValue() - lastValue;
				}
				else
				{
					lastValue = reference.intValue() + lastValue;
				}
			}
			return lastValue;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Wraps one decoded number in a new BitValue: O stores the raw bits through setIntValue, and
	 * any other kind adds the number to the reference's value as a long, or stores it alone when
	 * the reference is null.
	 */
	public final BitValue decodeAmplitude(CodebookEntry[] table, Amplitude reference, boolean subtract)
	{
		CodebookEntry entry;
		BitValue result;
		
		try
		{
			result = new BitValue();
			entry = readCode(table);
			
			if (entry == null)
			{
				throw new Exception(noCodeError);
			}
			
			if (entry.kind == 'O')
			{
				result.setIntValue(lastValue);
			}
			else if (reference != null)
			{
				result.setValue(reference.getValue() + lastValue);
			}
			else
			{
				result.setValue((long) lastValue);
			}
			return result;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Rebuilds a ladder of price levels in recentValues around center, in units of snapshot.scale,
	 * with flagX levels below and flagY above. One level is decoded against the current price, and
	 * every other level sits one scale step from its neighbour unless a mask bit marks a gap whose
	 * size is coded explicitly. Example with center 5, both counts 5, scale 10, price 1000 and no
	 * mask: decoded 103 stores 1030 at slot 4, slots 3 to 0 get 1020 down to 990, and slots 5 to 9
	 * get 1040 up to 1080, all shifted by offset.
	 */
	private void decodeFloorValues(int center, QuoteSnapshot snapshot, int offset)
	{
		int shiftBits = 4;
		int base;
		int mode;
		int decoded;
		int start;
		int mask;
		int packed;
		
		// Width of the single-gap index in mode 1: 4 bits, 5 for the wider layout, and 2 for
		// options whatever the layout.
		if (center == 10)
		{
			shiftBits++;
		}
		
		if (snapshot.isOption())
		{
			shiftBits = 2;
		}
		
		try
		{
			// Current price in scale units; integer division drops any remainder.
			base = (snapshot.currentPrice / snapshot.scale);
			// Two-bit gap mode, read before the anchor level: 1 names one explicit gap, 2 reads
			// one bit per gap, and 0 or 3 leaves every gap at one step.
			mode = readBits(2, true);
			
			decoded = decodeInt(codeTable10, new Integer(base), false);
			
			// 999999 marks "keep the current price" at the center slot
			if (decoded == (base + 999999))
			{
				// That slot is the center itself, holding the current price rounded down to the
				// scale.
				start = center;
				snapshot.recentValues[offset + center] = (base * snapshot.scale);
			}
			else
			{
				// With no levels below, the anchor is the center slot; otherwise it is the slot
				// just below.
				if (snapshot.flagX == 0)
				{
					start = center;
				}
				else
				{
					start = (center - 1);
				}
				snapshot.recentValues[offset + start] = (decoded * snapshot.scale);
			}
			mask = 0;
			
			if (mode == 1)
			{
				// Mode 1 marks exactly one gap, e.g. index bits 0011 set bit 3.
				mask = (1 << readBits(shiftBits, true));
			}
			else if (mode == 2)
			{
				// Mode 2 reads one bit per gap between the flagX + flagY levels and shifts them so
				// that bit j lines up with the gap between slot j and slot j + 1; with center 5
				// and flagX 3 the bits start at gap 2.
				packed = readBits((snapshot.flagX + snapshot.flagY) - 1, true);
				mask = (packed << (center - snapshot.flagX));
			}
			
			// Levels below the start step down by one scale unit unless the mask marks an explicit value.
			for (int j = (start - 1); j >= (center - snapshot.flagX); j--)
			{
				// Bit j covers the gap above slot j, so the explicit size is subtracted from slot
				// j + 1 in scale units.
				if ((mask & (1 << j)) != 0)
				{
					decoded = (snapshot.recentValues[offset + j + 1] / snapshot.scale);
					decoded = decodeInt(codeTable11, new Integer(decoded), true);
					snapshot.recentValues[offset + j] = (decoded * snapshot.scale);
				}
				else
				{
					snapshot.recentValues[offset + j] = (snapshot.recentValues[offset + j + 1] - snapshot.scale);
				}
			}
			
			// Levels above the start step up likewise.
			for (int j = start; j < ((center + snapshot.flagY) - 1); j++)
			{
				// Here bit j also covers the gap above slot j, so the explicit size is added to
				// slot j to give slot j + 1.
				if ((mask & (1 << j)) != 0)
				{
					decoded = (snapshot.recentValues[offset + j] / snapshot.scale);
					decoded = decodeInt(codeTable11, new Integer(decoded), false);
					snapshot.recentValues[offset + j + 1] = (decoded * snapshot.scale);
				}
				else
				{
					snapshot.recentValues[offset + j + 1] = (snapshot.recentValues[offset + j] + snapshot.scale);
				}
			}
			return;
		}
		catch (Exception ex)
		{
			// A read failure ends the ladder where it stopped; slots already written keep their
			// values, and the caller continues.
			return;
		}
	}
	
	/**
	 * Decodes a full level ladder and one volume per level. Layout 0 uses center 5 and writes
	 * slots 5 to 14; any other layout uses center 10 and slots 0 to 19. A leading bit chooses
	 * between explicit level counts and the default of center levels on each side, the ladder bits
	 * come next, and then one volume per level from the lowest to the highest.
	 */
	public final void decodeFloorCurve(QuoteSnapshot snapshot, byte layout)
	{
		int center = 5;
		int countBits = 4;
		int offset;
		byte custom;
		
		if (layout != 0)
		{
			center = 10;
			countBits = 5;
		}
		
		try
		{
			if (layout == 0)
			{
				offset = 5;
			}
			else
			{
				offset = 0;
			}
			custom = (byte)readBits(1, true);
			
			if (custom != 0)
			{
				// Each count takes countBits - 1 bits: 0 to 7 for layout 0 and 0 to 15 otherwise.
				snapshot.flagX = (byte)readBits(countBits - 1, true);
				snapshot.flagY = (byte)readBits(countBits - 1, true);
			}
			else
			{
				snapshot.flagX = (byte)center;
				snapshot.flagY = (byte)center;
			}
			// That call swallows its own failures, so the volume loop still runs even after the
			// ladder was cut short.
			decodeFloorValues(center, snapshot, offset);
			
			// Volumes are decoded with no reference, from codeTable43 for options and from
			// codeTable05 otherwise.
			for (int j = (center - snapshot.flagX); j < (center + snapshot.flagY); j++)
			{
				if (snapshot.isOption())
				{
					snapshot.dailyVolumes[offset + j] = decodeAmplitude(codeTable43, null, false);
				}
				else
				{
					snapshot.dailyVolumes[offset + j] = decodeAmplitude(codeTable05, null, false);
				}
			}
			return;
		}
		catch (Exception ex)
		{
			return;
		}
	}
	
	/**
	 * Builds target from previous, with a two-bit mode choosing how: 0 copies levels and volume
	 * objects, 1 copies levels, 2 edits the previous levels, and 3 decodes a fresh ladder. In
	 * modes 1 to 3 the volumes are rebuilt. Each new level that equals an old level on the same
	 * side of the center takes the old volume. The volume traded since previous is taken off the
	 * level at the current price, and coded deltas are added on top.
	 */
	public final void copyFloorState(QuoteSnapshot target, QuoteSnapshot previous, byte layout)
	{
		int offset;
		byte lowerCount;
		byte upperCount;
		byte mode;
		long[] deltas;
		int center = 5;
		int indexBits = 4;
		int span;
		int selector;
		
		if (layout != 0)
		{
			center = 10;
			indexBits = 5;
		}
		// span is the number of level slots: 10 for layout 0 and 20 otherwise.
		span = (center << 1);
		offset = 0;
		lowerCount = previous.flagX;
		upperCount = previous.flagY;
		
		// Only layout 0 caps the previous counts at center; the counts become the target's counts
		// in modes 0 and 1 and bound the old levels in the edit and volume steps.
		if (layout == 0)
		{
			offset = (offset + 5);
			
			if (lowerCount > center)
			{
				lowerCount = (byte)center;
			}
			
			
			if (upperCount > center)
			{
				upperCount = (byte)center;
			}
		}
		
		try
		{
			mode = (byte)readBits(2, true);
			
			if (mode == 0)
			{
				for (int k = 0; k < span; k++)
				{
					// Volume entries are object references, so after this copy target and previous
					// share the same volume objects, and a later setValue through either snapshot
					// changes both.
					target.recentValues[offset + k] = previous.recentValues[offset + k];
					target.dailyVolumes[offset + k] = previous.dailyVolumes[offset + k];
				}
				target.flagX = lowerCount;
				target.flagY = upperCount;
			}
			else
			{
				// Indexed by absolute slot like recentValues, so with offset 5 only slots 5 to 14
				// can receive values and the rest end as 0.
				deltas = new long[20];
				
				for (int k = 0; k < 20; k++)
				{
					deltas[k] = 0L;
				}
				
				if (mode == 1)
				{
					// Mode 1 keeps the previous levels but not their volumes, which are rebuilt
					// below.
					for (int k = 0; k < span; k++)
					{
						target.recentValues[offset + k] = previous.recentValues[offset + k];
					}
					target.flagX = lowerCount;
					target.flagY = upperCount;
				}
				else
				{
					// Same count rule as decodeFloorCurve: explicit counts of indexBits - 1 bits
					// each, or center on both sides.
					selector = (byte)readBits(1, true);
					
					if (selector != 0)
					{
						target.flagX = (byte)readBits(indexBits - 1, true);
						target.flagY = (byte)readBits(indexBits - 1, true);
					}
					else
					{
						target.flagX = (byte)center;
						target.flagY = (byte)center;
					}
					
					
					if (mode == 2)
					{
						// Values 0 to 7 select a one-slot shift, and 8 to 15 select an edit list
						// of selector - 8 edits.
						selector = readBits(4, true);
						
						if (selector < 8)
						{
							// Shift the previous levels by one slot and fill the freed position.
							int pos = -1;
							int end = -1;
							
							// Each case names the freed slot pos and the far end of the shifted
							// run. 0 moves every level up from slot 0, 1 moves the upper half up
							// from center, and 2 moves the lower half up. 3 moves the lower half
							// down to free center - 1, 4 moves the upper half down to free the top
							// slot, and 5 moves every level down. Selectors 6 and 7 keep both at
							// -1, so nothing is shifted.
							if (selector == 0)
							{
								pos = 0;
								end = (span - 1);
							}
							else if (selector == 1)
							{
								pos = center;
								end = (span - 1);
							}
							else if (selector == 2)
							{
								pos = 0;
								end = (center - 1);
							}
							else if (selector == 3)
							{
								pos = (center - 1);
								end = 0;
							}
							else if (selector == 4)
							{
								pos = (span - 1);
								end = center;
							}
							else if (selector == 5)
							{
								pos = (span - 1);
								end = 0;
							}
							
							for (int l = 0; l < span; l++)
							{
								target.recentValues[offset + l] = previous.recentValues[offset + l];
							}
							
							// Moving up copies slot l to l + 1 for l from pos to end - 1: with pos
							// 0 and end 9, slots 1 to 9 take old slots 0 to 8 and old slot 9 falls
							// off. Moving down copies slot l + 1 to l for l from end to pos - 1.
							if (pos < end)
							{
								for (int l = pos; l < end; l++)
								{
									target.recentValues[offset + l + 1] = previous.recentValues[offset + l];
								}
							}
							else
							{
								for (int l = end; l < pos; l++)
								{
									target.recentValues[offset + l] = previous.recentValues[offset + l + 1];
								}
							}
							// The freed slot is filled from a step in scale units. The constant
							// 999999 clears it to 0; otherwise it is the slot below plus step
							// times scale, or slot 1 minus that amount for the bottom slot.
							int step = decodeInt(codeTable09, null, false);
							
							if (step == 999999)
							{
								target.recentValues[offset + pos] = 0;
							}
							else
							{
								if (pos > 0)
								{
									target.recentValues[offset + pos] = (target.recentValues[offset + pos - 1] + (step * target.scale));
								}
								else
								{
									target.recentValues[offset + 0] = (target.recentValues[offset + 1] - (step * target.scale));
								}
							}
							
							// Slots above the new upper count are cleared, e.g. center 5 and flagY
							// 3 clear slots 8 and 9.
							for (int l = (center + target.flagY); l < span; l++)
							{
								target.recentValues[offset + l] = 0;
							}
						}
						else
						{
							int editCount = (selector - 8);
							
							if (editCount == 0)
							{
								// Zero edits copy the previous levels up to the new upper bound.
								for (int l = 0; l < (center + target.flagY); l++)
								{
									target.recentValues[offset + l] = previous.recentValues[offset + l];
								}
							}
							else
							{
								// Apply a list of edits: kind 1 drops a previous level, kind 0 inserts a new one.
								int edits = 0;
								// Each edit is a position of indexBits bits and a kind bit; only
								// inserts carry a value, and the next edit is read only after this
								// one has been applied.
								int editPos = readBits(indexBits, true);
								int editKind = readBits(1, true);
								int editValue = 0;
								
								if (editKind == 0)
								{
									editValue = decodeInt(codeTable09, null, false);
								}
								
								int outIndex = 0;
								int inIndex = 0;
								// The output runs to the new upper bound, and the input runs to
								// the old, capped upper bound.
								int outEnd = (center + target.flagY);
								int inEnd = (center + upperCount);
								
								while (outIndex < outEnd)
								{
									boolean consumed = false;
									
									// A delete position counts previous slots: old slot editPos is
									// skipped, and no output slot advances.
									if (editPos == inIndex && editKind == 1)
									{
										inIndex++;
										consumed = true;
									}
									else if ((editPos == outIndex) && (editKind == 0))
									{
										// An insert position counts output slots and is built like
										// the shifted-in slot above, except that slot 0 is taken
										// from the current price minus value times scale.
										if (editValue == 999999)
										{
											target.recentValues[offset + outIndex] = 0;
										}
										else
										{
											if (outIndex > 0)
											{
												target.recentValues[offset + outIndex] = (target.recentValues[offset + outIndex - 1] + (editValue * target.scale));
											}
											else
											{
												target.recentValues[offset + 0] = (target.currentPrice - (editValue * target.scale));
											}
										}
										outIndex++;
										consumed = true;
									}
									else
									{
										// A plain copy takes the next previous level; once the
										// previous levels run out, the output slot keeps whatever
										// it held.
										if (inIndex < inEnd)
										{
											target.recentValues[offset + outIndex] =
												previous.recentValues[offset + inIndex];
										}
										outIndex++;
										inIndex++;
									}
									
									// Applied edits are counted; an edit whose position the loop
									// never reaches stays pending and stops any later edits from
									// being read.
									if (consumed)
									{
										edits++;
										
										if (edits < editCount)
										{
											editPos = readBits(indexBits, true);
											editKind = readBits(1, true);
											editValue = 0;
											
											if (editKind == 0)
											{
												editValue = decodeInt(codeTable09, null, false);
											}
										}
										else
										{
											// -1 matches no index, so the rest of the loop only
											// copies.
											editPos = -1;
										}
									}
								}
							}
						}
					}
					else
					{
						// Mode 3 decodes a fresh ladder exactly as decodeFloorCurve does, but
						// without its volumes.
						decodeFloorValues(center, target, offset);
					}
				}
				
				// Skipped when the previous snapshot had no levels, so in that case volumes come
				// only from the coded deltas.
				if ((lowerCount > 0) || (upperCount > 0))
				{
					int newIndex = center - target.flagX;
					int oldIndex = center - lowerCount;
					
					// Walks the new and old levels from their lowest populated slots like a merge
					// of two ascending lists: equal prices advance both sides, a higher new price
					// advances the old side, and a lower one advances the new side. E.g. old 100,
					// 110, 120 and new 110, 120, 130 carry the volumes of 110 and 120 across,
					// provided each pair sits on the same side of the center.
					while (newIndex < (center + target.flagY) && oldIndex < (center + upperCount))
					{
						if (target.recentValues[offset + newIndex] == previous.recentValues[offset + oldIndex])
						{
							// Volumes carry over only when both levels lie on the same side of the center.
							if (!((newIndex < center) && (oldIndex < center)) && !((newIndex >= center) && (oldIndex >= center)))
							{
								newIndex++;
								oldIndex++;
								continue;
							}
							deltas[offset + newIndex] = previous.dailyVolumes[offset + oldIndex].getValue();
							newIndex++;
							oldIndex++;
							continue;
						}
						
						if (target.recentValues[offset + newIndex] > previous.recentValues[offset + oldIndex])
						{
							oldIndex++;
							continue;
						}
						newIndex++;
					}
					
					// The volume traded since previous, target.volume minus previous.volume, is
					// taken off the level at the current price, checked first just below the
					// center and then at the center.
					if (target.recentValues[offset + (center - 1)] == target.currentPrice)
					{
						deltas[offset + (center - 1)] = (deltas[offset + (center - 1)] - (target.volume.getValue() - previous.volume.getValue()));
					}
					else if (target.recentValues[offset + center] == target.currentPrice)
					{
						deltas[offset + center] = (deltas[offset + center] - (target.volume.getValue() - previous.volume.getValue()));
					}
				}
				new Amplitude();
				
				// 0 reads a short list of positioned deltas, and 1 reads a mask with one bit per
				// level.
				byte useMask = (byte)readBits(1, true);
				
				if (useMask == 0)
				{
					// Up to three deltas, each at a slot index of indexBits bits that is counted
					// from offset.
					int count = readBits(2, true);
					
					for (int k = 0; k < count; k++)
					{
						int position = readBits(indexBits, true);
						Amplitude delta;
						
						if (target.isOption())
						{
							delta = decodeAmplitude(codeTable44, null, false);
						}
						else
						{
							delta = decodeAmplitude(codeTable06, null, false);
						}
						deltas[offset + position] = (deltas[offset + position] + delta.getValue());
					}
				}
				else
				{
					// One bit per level, shifted so that bit k stands for slot k; e.g. center 5,
					// flagX 3 and flagY 2 read 5 bits and move them up 2 to cover slots 2 to 6.
					int mask = readBits(target.flagX + target.flagY, true);
					mask <<= (center - target.flagX);
					
					for (int k = 0; k < span; k++)
					{
						if ((mask & (1 << k)) != 0)
						{
							Amplitude delta;
							
							if (target.isOption())
							{
								delta = decodeAmplitude(codeTable44, null, false);
							}
							else
							{
								delta = decodeAmplitude(codeTable06, null, false);
							}
							deltas[offset + k] = (deltas[offset + k] + delta.getValue());
						}
					}
				}
				
				// All 20 volume objects are overwritten in place with the accumulated totals, so
				// every entry of target.dailyVolumes must be non-null here.
				for (int k = 0; k < 20; k++)
				{
					target.dailyVolumes[k].setValue(deltas[k]);
				}
			}
			return;
		}
		catch (Exception ex)
		{
			// A failure leaves target with whatever was written before it.
			return;
		}
	}
	
	/**
	 * Decodes a single price level and the volumes around it into fixed slots 8 to 11. The price
	 * is coded relative to the current price and stored at slots 9 and 10, followed by one volume
	 * for both slots. A final bit chooses whether a second volume goes below at slot 8 or above at
	 * slot 11.
	 */
	public final void decodeFloorDefaults(QuoteSnapshot snapshot)
	{
		byte side;
		
		try
		{
			snapshot.recentValues[9] = (decodeInt(codeTable03, new Integer(snapshot.currentPrice / snapshot.scale), false) * snapshot.scale);
			snapshot.recentValues[10] = snapshot.recentValues[9];
			
			snapshot.dailyVolumes[9] = decodeAmplitude(codeTable04, null, false);
			// Slots 9 and 10 hold the same volume object, so a change through either slot is seen
			// by both.
			snapshot.dailyVolumes[10] = snapshot.dailyVolumes[9];
			
			side = (byte)readBits(1, true);
			
			if (side != 0)
			{
				snapshot.dailyVolumes[8] = decodeAmplitude(codeTable04, null, false);
			}
			else
			{
				snapshot.dailyVolumes[11] = decodeAmplitude(codeTable04, null, false);
			}
			return;
		}
		catch (Exception ex)
		{
			return;
		}
	}
	
	/**
	 * Updates the slot 8 to 11 layout of decodeFloorDefaults against previous: the price is coded
	 * relative to previous slot 9, and each volume is coded relative to the matching previous
	 * volume through codeTable05. The side bit picks which of slots 8 and 11 gets a new volume;
	 * the other is set to 0 in place.
	 */
	public final void decodeFloorUpdate(QuoteSnapshot target, QuoteSnapshot previous)
	{
		byte side;
		
		try
		{
			// Previous slot 9 is brought to scale units with target.scale, e.g. 1030 with scale 10
			// gives a reference of 103.
			target.recentValues[9] = (decodeInt(codeTable03, new Integer(previous.recentValues[9] / target.scale), false) * target.scale);
			target.recentValues[10] = target.recentValues[9];
			
			target.dailyVolumes[9] = decodeAmplitude(codeTable05, previous.dailyVolumes[9], false);
			target.dailyVolumes[10] = target.dailyVolumes[9];
			
			side = (byte)readBits(1, true);
			
			if (side != 0)
			{
				target.dailyVolumes[8] = decodeAmplitude(codeTable05, previous.dailyVolumes[8], false);
				// setIntValue changes the existing object in slot 11 rather than replacing it.
				target.dailyVolumes[11].setIntValue(0);
			}
			else
			{
				target.dailyVolumes[11] = decodeAmplitude(codeTable05, previous.dailyVolumes[11], false);
				target.dailyVolumes[8].setIntValue(0);
			}
			return;
		}
		catch (Exception ex)
		{
			return;
		}
	}
	
	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to the type parameter is unchecked and erased, so the throwable is rethrown
		// unchanged, checked or not. The RuntimeException return type only lets callers write
		// throw sneakyThrow(...), and the method never returns.
		throw (T) thrown;
	}
}
