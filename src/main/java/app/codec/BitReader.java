package app.codec;

import java.io.DataInputStream;

// The decoder under the name the tick page gives it, with the tables of a tick reply.
public final class BitReader extends VorbisFloorDecoder
{
	public static final CodebookEntry[] INDEX = codeTable46;	// counts
	public static final CodebookEntry[] INT_A = codeTable47;	// first price, absolute
	public static final CodebookEntry[] INT_B = codeTable48;	// next prices, relative to the previous one
	public static final CodebookEntry[] INT_C = codeTable35;	// trades per tick
	public static final CodebookEntry[] TIME30S = codeTable34;	// seconds since the previous tick
	public static final CodebookEntry[] AMT_A = codeTable36;	// stock tick volume
	public static final CodebookEntry[] AMT_D = codeTable31;	// futures tick volume
	public static final CodebookEntry[] AMT_E = codeTable42;	// open interest
	
	public BitReader(DataInputStream stream)
	{
		super(stream);
	}
}
