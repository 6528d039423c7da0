/*
 * Subclass of ItemPair that only forwards its two BigIntValue arguments.
 */
package unnamed;

// TextPanel
// ItemPair 的子类，未添加任何成员
public final class TextPanel extends ItemPair
{
	public TextPanel(BigIntValue modulus, BigIntValue exponent)
	{
		super(modulus, exponent);
	}
}
