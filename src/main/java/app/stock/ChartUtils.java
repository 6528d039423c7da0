package app.stock;

/**
 * The settings and drawing helpers of Strings, under the name the chart and list pages use.
 */
public class ChartUtils extends Strings {
}
