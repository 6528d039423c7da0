package app.stock;

/**
 * The settings and drawing helpers of Strings, under the name the stock detail page uses.
 */
public class Globals extends Strings {
}
