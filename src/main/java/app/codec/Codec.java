package app.codec;

import java.io.DataInputStream;

// The codec's types as the quote pages reach them through their Codec class
// (app.stock.Codec extends this one): Codec.BitReader is the decoder, Codec.BitValue an amplitude.
public class Codec
{
	public static class BitReader extends VorbisFloorDecoder
	{
		public BitReader(DataInputStream stream)
		{
			super(stream);
		}
	}
	
	public static class BitValue extends Amplitude
	{
	}
}
