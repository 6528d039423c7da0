/*
 * Holds two BigIntValue references fixed at construction, on a RectPainter built with argument 0.
 */
package unnamed;

public class ItemPair extends RectPainter {
	private BigIntValue first;
	private BigIntValue second;
	public ItemPair(BigIntValue first, BigIntValue second) {
		super((byte) 0);
		this.first = first;
		this.second = second;
	}
	public final BigIntValue getFirst() {
		return this.first;
	}
	public final BigIntValue getSecond() {
		return this.second;
	}
}
