package app.codec;

// A packed amplitude as the quote pages name it; the decoder hands out its amplitudes
// as BitValues, so a decoded value fits Amplitude, BitValue and Codec.BitValue alike.
public class BitValue extends Codec.BitValue
{
	public BitValue()
	{
	}
	
	public BitValue(long value)
	{
		setValue(value);
	}
	
	public final void load(int raw)
	{
		setIntValue(raw);
	}
	
	public final void set(int raw)
	{
		setIntValue(raw);
	}
	
	public final long get()
	{
		return getValue();
	}
	
	public final int getExtra()
	{
		return getIntValue();
	}
}
