package app.codec;

import java.io.DataInputStream;

// The decoder under the name the K-line chart gives it.
public final class Floor extends VorbisFloorDecoder
{
	public Floor(DataInputStream stream)
	{
		super(stream);
	}
}
