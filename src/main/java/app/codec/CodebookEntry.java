package app.codec;

// One prefix code of a decoder table: the code bits (read most significant bit first),
// then valueBits of payload, turned into a value by kind (see VorbisFloorDecoder.readCode).
public final class CodebookEntry
{
	public final int code;
	public final int codeLength;
	public final char kind;
	public final int valueBits;
	public final int baseValue;
	
	public CodebookEntry(int code, int codeLength, char kind, int valueBits, int baseValue)
	{
		this.code = code;
		this.codeLength = codeLength;
		this.kind = kind;
		this.valueBits = valueBits;
		this.baseValue = baseValue;
	}
}
