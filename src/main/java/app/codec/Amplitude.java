package app.codec;

// A packed amplitude: base * 16^mul in one int, the signed 29-bit base in bits 0-28
// and the 3-bit exponent mul in bits 29-31 (the raw bits travel on the wire).
public class Amplitude
{
	private static final long MAX_BASE = 0x0FFFFFFF;
	private static final long MIN_BASE = -0x10000000;
	private static final int MAX_MUL = 7;
	
	private int raw;
	
	public Amplitude()
	{
		raw = 0;
	}
	
	public Amplitude(long value)
	{
		setValue(value);
	}
	
	// Stores the value, dividing it by 16 (rounded) until the base fits.
	public final void setValue(long value)
	{
		int mul = 0;
		long rest;
		
		while (((value > MAX_BASE) || (value < MIN_BASE)) && (mul < MAX_MUL))
		{
			rest = value % 16;
			value /= 16;
			
			if (rest >= 8)
			{
				value++;
			}
			else if (rest <= -8)
			{
				value--;
			}
			mul++;
		}
		raw = (mul << 29) | ((int) value & 0x1FFFFFFF);
	}
	
	public final long getValue()
	{
		long base = ((raw << 3) >> 3);
		return base << (4 * (raw >>> 29));
	}
	
	public final long value()
	{
		return getValue();
	}
	
	public final void setIntValue(int raw)
	{
		this.raw = raw;
	}
	
	public final int getIntValue()
	{
		return raw;
	}
	
	public final int rawValue()
	{
		return raw;
	}
	
	public final void add(long value)
	{
		setValue(getValue() + value);
	}
}
