/*
 * Holds one quote-table value together with its field type, and draws it as coloured text on a
 * MIDP Graphics canvas. draw() picks a colour from type, and for some types from the sign of
 * value, from value against precision, or from direction. It then calls text() for the string and
 * passes both, with showSign, to Strings.drawText. text() branches on type to scale and format
 * value, and uses marketCode with QuoteSnapshot predicates and formatters to choose prefixes,
 * divisors and price precision. Nothing is cached, so every draw re-reads the public fields and
 * re-formats the text; a type with no branch in draw() is not painted.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

// One cell of a quote table: formats a numeric value according to its field type
// and draws it in a colour chosen by field type and trend
public final class PriceCell {

    public int marketCode = 0;    // market/stock identifier code
    public int extra = 0;         // auxiliary value; type 1004 uses it to pick a circled-digit suffix
    public short type = 0;        // field data type / display classification
    public int precision = 0;     // second argument for the trend colour of price fields; compared with value for type 16
    public long value = 0L;       // current numeric value
    /**
     * Used only by types -11, 27 and -8: it sets their colour and the marker shape, and for -11 it
     * chooses which label of each pair text() returns.
     */
    public byte direction = 0;    // trend direction: positive=up, negative=down
    /**
     * Types -9, -10 and -11 combine this with value as a sum and a difference.
     */
    public long baseValue = 0L;   // reference value for change computation
    public int showSign = 0;      // non-zero shows '+' on positive changes and shortens large percentages

    // Renders one data cell at (x, y) with the given column width
    // Dispatches to different colours based on the field type
    public final void draw(Graphics gc, int x, int y, int colW) {
        // Code cells of type -2 get cyanColor whatever the trend; the market prefix itself comes
        // from text().
        if (type == -2) {
            Strings.drawText(gc, text(), x, y, colW, Strings.cyanColor, showSign);
            return;
        }
        // Price-like types share one trend colour, from value truncated to int compared through
        // pickTrendColor with precision; text() formats most of these same types with
        // QuoteSnapshot.formatPrice.
        if (type == 0 || type == 1 || type == 3 || type == 4
                || type == 2
                || (type >= 51 && type <= 70)
                || type == 39 || type == 94
                || type == 50
                || type == 49) {
            // Price fields: colored based on comparison against the reference
            Strings.drawText(gc, text(), x, y, colW,
                    Strings.pickTrendColor((int) value, precision), showSign);
            return;
        }
        // Type -6 takes the trend colour of value against zero, 29 and -5 get fixed down and up
        // colours, and 5 and 71 to 90 fall through to yellowColor2.
        if (type == 5 || type == 29 || type == -5 || type == -6
                || (type >= 71 && type <= 90)) {
            int color;
            if (type == -6) {
                color = Strings.pickTrendColor((int) value, 0);
            } else if (type == 29) {
                color = Strings.downColor;
            } else if (type == -5) {
                color = Strings.upColor;
            } else {
                color = Strings.yellowColor2;
            }
            Strings.drawText(gc, text(), x, y, colW, color, showSign);
            return;
        }
        if (type == 6 || type == 992) {
            Strings.drawText(gc, text(), x, y, colW, Strings.cyanColor2, showSign);
            return;
        }
        if (type == 990 || type == 991 || type == 995) {
            Strings.drawText(gc, text(), x, y, colW, Strings.whiteColor, showSign);
            return;
        }
        if (type == 994 || type == 993) {
            Strings.drawText(gc, text(), x, y, colW, Strings.yellowColor, showSign);
            return;
        }
        // The colour depends only on the sign of value: zero is white, positive is upColor and
        // negative is downColor.
        if (type == 20 || type == 21) {   // trend direction fields
            int color;
            if (value == 0L) {
                color = Strings.whiteColor;
            } else if (value > 0L) {
                color = Strings.upColor;
            } else {
                color = Strings.downColor;
            }
            Strings.drawText(gc, text(), x, y, colW, color, showSign);
            return;
        }
        if (type == 22 || type == 24 || type == 25) {
            Strings.drawText(gc, text(), x, y, colW, Strings.whiteColor, showSign);
            return;
        }
        if (type == -105) {
            Strings.drawText(gc, text(), x, y, colW, Strings.cyanColor2, showSign);
            return;
        }
        if (type == -104) {
            Strings.drawText(gc, text(), x, y, colW, Strings.yellowColor2, showSign);
            return;
        }
        // Types -9 and -10 are shifted 10 pixels left and drawn white, while -11 keeps x and is
        // coloured from direction rather than value, matching the label text() picks from
        // direction.
        if (type == -9 || type == -10 || type == -11) {
            Strings.drawText(gc, text(), type == -11 ? x : x - 10, y, colW,
                    type == -11 ? Strings.pickTrendColor(direction, 0) : Strings.whiteColor, showSign);
            return;
        }
        if (type == 27 || type == -8) {
            // Trend mark left of the text, vertically centred in the row
            gc.setColor(Strings.pickTrendColor(direction, 0));
            // The colour set just above applies to the marker, which starts 5 pixels left of x
            // with its top 4 pixels above half the font height; the text then starts at x - 10 in
            // yellowColor2.
            Strings.drawFillMarker(gc, direction, x - 5, y + Strings.fontHeight / 2 - 4);
            Strings.drawText(gc, text(), x - 10, y, colW, Strings.yellowColor2, showSign);
            return;
        }
        // Percentage-change types are coloured by the sign of value, compared with zero through
        // pickTrendColor.
        if (type == 41 || type == 42 || type == 93 || type == 46 || type == 48 || type == -7 || type == 1003) {
            Strings.drawText(gc, text(), x, y, colW, Strings.pickTrendColor((int) value, 0), showSign);
            return;
        }
        if (type == 91 || type == 92) {
            Strings.drawText(gc, text(), x, y, colW, Strings.yellowColor2, showSign);
            return;
        }
        if (type == 40 || type == 26) {
            int color;
            if (type == 40) {
                color = Strings.yellowColor2;
            } else {
                // Auto-colored based on sign of the value
                if (value == 0L) {
                    color = Strings.whiteColor;
                } else if (value > 0L) {
                    color = Strings.upColor;
                } else {
                    color = Strings.downColor;
                }
            }
            Strings.drawText(gc, text(), x, y, colW, color, showSign);
            return;
        }
        if (type == 1000) {   // date field
            Strings.drawText(gc, text(), x, y, colW, Strings.whiteColor, showSign);
            return;
        }
        if (type == 1006 || type == 1007 || type == 1008 || type == 1012) {
            Strings.drawText(gc, text(), x, y, colW, Strings.yellowColor2, showSign);
            return;
        }
        if (type == 1010 || type == 1009) {
            Strings.drawText(gc, text(), x, y, colW, Strings.cyanColor2, showSign);
            return;
        }
        // These types are coloured by the sign of value through pickTrendColor against zero,
        // although text() scales them before display.
        if (type == 1001 || type == 1002 || type == 1004 || type == 1005) {
            Strings.drawText(gc, text(), x, y, colW, Strings.pickTrendColor((int) value, 0), showSign);
            return;
        }
        // Types 97, 98 and 99 use fixed colours that do not depend on value; text() prints their
        // raw digits.
        if (type == 97) {
            Strings.drawText(gc, text(), x, y, colW, Strings.upColor, showSign);
            return;
        }
        if (type == 98) {
            Strings.drawText(gc, text(), x, y, colW, Strings.whiteColor2, showSign);
            return;
        }
        if (type == 99) {
            Strings.drawText(gc, text(), x, y, colW, Strings.downColor, showSign);
            return;
        }
        // Types -100, 1011 and 7 are always light grey, whatever their sign.
        if (type == -100 || type == 1011 || type == 7) {
            Strings.drawText(gc, text(), x, y, colW, Strings.lightGrayColor, showSign);
            return;
        }
        if (type == 12 || type == 13 || type == 14
                || type == 16 || type == 17 || type == 18 || type == 19) {
            // Types 12, 13, 14 and 17 keep this grey; only 16, 18 and 19 are recoloured below, and
            // a value equal to the threshold counts as down.
            int color = Strings.lightGrayColor;
            if (type == 18 || type == 19) {
                // Colored based on value > 0
                color = value > 0L ? Strings.upColor : Strings.downColor;
            } else if (type == 16) {
                // Colored based on value > precision
                color = value > precision ? Strings.upColor : Strings.downColor;
            }
            Strings.drawText(gc, text(), x, y, colW, color, showSign);
            return;
        }
        // This is the last branch, so it needs no return of its own.
        if (type == -101 || type == -102 || type == -102 || type == -103) {
            Strings.drawText(gc, text(), x, y, colW, Strings.yellowColor, showSign);
        }
        // Other field types are not drawn
    }

    // Formats the cell's value as a display string based on the field type
    public final String text() {
        // Code display
        if (type == -1) {
            String result;
            // Option-type markets get a two-character prefix plus the last four digits; the others
            // show the last six, e.g. 1000123 % 1000000 = 123, padded to six by Strings.padNumber.
            if (QuoteSnapshot.isOptionType(marketCode)) {
                result = new StringBuffer().append("\u80a1\u6307").append(
                        Strings.padNumber((int) value % 10000, 4)).toString();
            } else {
                result = Strings.padNumber((int) value % 1000000, 6);
            }
            return result;
        }
        if (type == -2) {
            String result;
            // The order matters: option markets take "IF" first, then equity codes whose
            // marketCode / 1000000 is 3 take "H" (e.g. 3000005), and other equity codes take "HK".
            // This check must stay ahead of the general equity one or it would never be reached.
            if (QuoteSnapshot.isOptionType(marketCode)) {
                result = new StringBuffer().append("IF").append(Strings.padNumber((int) value % 10000, 4)).toString();
            } else if (QuoteSnapshot.isEquityType(marketCode) && marketCode / 1000000 == 3) {
                result = new StringBuffer().append("H").append(Strings.padNumber((int) value % 10000, 4)).toString();
            } else if (QuoteSnapshot.isEquityType(marketCode)) {
                result = new StringBuffer().append("HK").append(Strings.padNumber((int) value % 10000, 4)).toString();
            } else if (marketCode / 1000 >= 2001 && marketCode / 1000 <= 2003) {
                result = new StringBuffer().append("BK").append(Strings.padNumber((int) value % 10000, 4)).toString();
            } else {
                result = Strings.padNumber((int) value % 1000000, 6);
            }
            return result;
        }

        // Price-type fields
        if (type == 0 || type == 1 || type == 3 || type == 4 || type == 2
                || (type >= 51 && type <= 70)
                || type == 39 || type == 50 || type == 49 || type == 991) {
            // value is truncated to int before the market-specific price formatting.
            return QuoteSnapshot.formatPrice((int) value, marketCode);
        }

        // Types 27, 29, -5, -6 and, further down, -8 all format as volumes for this market.
        if (type == 27 || type == 29 || type == -5 || type == -6) {
            return QuoteSnapshot.formatVolume(value, marketCode);
        }

        // Volume/amount fields
        if (type == 5 || (type >= 71 && type <= 90)) {
            // Outside spot, special-code and option markets, the amount is divided by 100 with
            // rounding: 12349 becomes 12399 / 100 = 123, and 12350 becomes 124.
            long adjusted = value;
            if (!QuoteSnapshot.isSpotType(marketCode)) {
                if (!QuoteSnapshot.isSpecialCode(marketCode)) {
                    if (!QuoteSnapshot.isOptionType(marketCode)) {
                        adjusted = (adjusted + 50L) / 100L;
                    }
                }
            }
            return Strings.formatAmount(adjusted, showSign);
        }

        if (type == 6) {
            if (QuoteSnapshot.isOptionType(marketCode)) {
                return Strings.formatAmount(value, showSign);
            } else {
                // For non-option markets the value is divided by 1000 and the remainder dropped,
                // e.g. 45999 shows as 45.
                return Strings.formatAmount(value / 1000L, showSign);
            }
        }

        if (type == 20 || type == 21) {
            return Strings.formatAmount(value, showSign);
        }

        if (type == 22 || type == 24 || type == 25) {
            return String.valueOf(value);
        }

        // Types -101 and -105 use the precision formatter, and -102 and -103 use three decimals;
        // -104 first drops three digits, so 123456 is passed to the two-decimal formatter as 123.
        if (type == -101 || type == -105) {
            return QuoteSnapshot.formatWithPrecision((int) (value), marketCode);
        } else if (type == -102) {
            return QuoteSnapshot.formatThreeDecimals((int) (value), marketCode);
        } else if (type == -104) {
            return QuoteSnapshot.formatTwoDecimals((int) (value / 1000L), marketCode);
        } else if (type == -103) {
            return QuoteSnapshot.formatThreeDecimals((int) (value), marketCode);
        }

        if (type == -9 || type == -10 || type == -11) {
            String result = "";
            // Both results are computed in long and then truncated to int; type -9 prints sum and
            // type -10 prints diff.
            int sum = (int) (baseValue + value);
            int diff = (int) (baseValue - value);
            switch (type) {
                // Checks run in order: sum zero (e.g. baseValue -10, value 10), then diff zero
                // (baseValue 10, value 10), then sum against diff. Without int overflow, sum
                // equals diff only when value is 0 and exceeds it only when value is positive;
                // direction > 0 picks the first label of each pair, and zero or negative picks the
                // second.
                case -11:
                    if (sum == 0) {
                        result = "\u53cc\u5e73";
                    } else if (diff == 0) {
                        result = "\u53cc\u5f00";
                    } else if (sum == diff) {
                        if (direction > 0) {
                            result = "\u591a\u6362";
                        } else {
                            result = "\u7a7a\u6362";
                        }
                    } else if (sum > diff) {
                        if (direction > 0) {
                            result = "\u591a\u5f00";
                        } else {
                            result = "\u7a7a\u5f00";
                        }
                    } else {
                        if (direction > 0) {
                            result = "\u7a7a\u5e73";
                        } else {
                            result = "\u591a\u5e73";
                        }
                    }
                    break;
                case -10:
                    result = String.valueOf(diff);
                    break;
                case -9:
                    result = String.valueOf(sum);
                    break;
            }
            return result;
        }

        if (type == -8) {
            return QuoteSnapshot.formatVolume(value, marketCode);
        }

        if (type == 41) {
            String sign = "";
            // '+' is added only when showSign is non-zero and value is strictly positive, so zero
            // gets no sign.
            if (showSign != 0 && value > 0L) {
                sign = "+";
            }
            return new StringBuffer().append(sign)
                    .append(QuoteSnapshot.formatByUnit((int) (value), marketCode)).toString();
        }

        if (type == 42 || type == 93 || type == 46 || type == 48 || type == -7 || type == 1003) {
            int absVal;
            String sign;
            // value holds hundredths of a percent. With showSign, 1234 has absVal >= 1000 and
            // becomes "+12.3%" (truncated to one decimal); 567 becomes "+5.67%", or "5.67%" when
            // showSign is 0, and -1234 with showSign 0 becomes "-12.34%".
            if (value >= 0L) {
                absVal = (int) (value);
                sign = "";
                if (showSign != 0) {
                    sign = "+";
                }
            } else {
                absVal = -(int) value;
                sign = "-";
            }
            if (absVal >= 1000 && showSign != 0) {
                return new StringBuffer().append(sign).append(String.valueOf(absVal / 100))
                        .append('.').append(Strings.padNumber(absVal % 100 / 10, 1)).append('%').toString();
            } else {
                return new StringBuffer().append(sign).append(String.valueOf(absVal / 100))
                        .append('.').append(Strings.padNumber(absVal % 100, 2)).append('%').toString();
            }
        }

        if (type == 91 || type == 92 || type == 994) {
            // Two implied decimals followed by a percent sign, e.g. 1234 becomes "12.34%".
            return new StringBuffer().append(String.valueOf(value / 100L)).append('.')
                    .append(Strings.padNumber((int) value % 100, 2)).append('%').toString();
        }

        if (type == 40) {
            // Same two-decimal split with no percent sign: 1234 becomes "12.34".
            return new StringBuffer().append(String.valueOf(value / 100L))
                    .append('.').append(Strings.padNumber((int) value % 100, 2)).toString();
        }

        if (type == 26) {
            // Three implied decimals. The value is made positive first so the remainder is never
            // negative: -12345 gives prefix "-", 12345 / 1000 = 12 and 345, so "-12.345".
            int sign = value >= 0L ? 1 : -1;
            String prefix = sign > 0 ? "" : "-";
            return new StringBuffer().append(prefix).append(String.valueOf(sign * value / 1000L))
                    .append('.').append(Strings.padNumber((int) (sign * value) % 1000, 3)).toString();
        }

        if (type == 1000) {
            // Date stored as yyyymmdd
            return new StringBuffer().append(String.valueOf(value / 10000L))
                    .append('-').append(Strings.padNumber((int) value % 10000 / 100, 2))
                    .append('-').append(Strings.padNumber((int) value % 100, 2)).toString();
        }

        // Types 1006, 1007, 1008 and 1012 format identically, through formatAmount with showSign.
        if (type == 1006 || type == 1007 || type == 1008) {
            return Strings.formatAmount(value, showSign);
        } else if (type == 1012) {
            return Strings.formatAmount(value, showSign);
        }

        if (type == 1010 || type == 1009) {
            return Strings.formatAmount(value, showSign);
        } else if (type == 1001 || type == 1002) {
            // The divisor 1000000 is passed to formatScaled with the full long value.
            return Strings.formatScaled(value, 1000000L);
        } else if (type == 1004) {
            String result = QuoteSnapshot.formatByUnit((int) (value) * 10, 600000);
            // The suffix comes from extra: 1230 % 10000 = 1230, then / 100 = 12, then / 3 = 4,
            // which gives the fourth circled symbol. A result of 0 or above 4 adds nothing, e.g.
            // extra 250 gives 0.
            switch (extra % 10000 / 100 / 3) {
                case 1:
                    result = new StringBuffer().append(result).append("\u2460").toString();
                    break;
                case 2:
                    result = new StringBuffer().append(result).append("\u2461").toString();
                    break;
                case 3:
                    result = new StringBuffer().append(result).append("\u2462").toString();
                    break;
                case 4:
                    result = new StringBuffer().append(result).append("\u2463").toString();
                    break;
            }
            return result;
        } else if (type == 1005) {
            // The same unit formatting as 1004, but without a suffix.
            return QuoteSnapshot.formatByUnit((int) (value) * 10, 600000);
        } else if (type == 97 || type == 98 || type == 99 || type == 1011 || type == 7) {
            return String.valueOf(value);
        } else if (type == -100) {
            String result;
            if (value >= 0L) {
                // Rounds to the nearest ten, then shows two decimals of the remaining hundreds:
                // 12345 becomes 12350 / 10 = 1235, so "12.35". Negatives use 5 - value so that the
                // magnitude rounds the same way, e.g. -12345 becomes "-12.35".
                result = new StringBuffer()
                        .append(String.valueOf((value + 5L) / 10L / 100L))
                        .append('.')
                        .append(Strings.padNumber((int) ((value + 5L) / 10L % 100L), 2))
                        .toString();
            } else {
                result = new StringBuffer()
                        .append('-')
                        .append(String.valueOf((5L - value) / 10L / 100L))
                        .append('.')
                        .append(Strings.padNumber((int) ((5L - value) / 10L % 100L), 2))
                        .toString();
            }
            return result;
        } else if (type == 12 || type == 13 || type == 14 || type == 16 || type == 17
                || type == 18 || type == 19) {
            // Unlike the 42 group this never adds '+', but showSign still trims values of 1000 or
            // more to one decimal.
            if (type == 19) {
                int absVal;
                String sign;
                if (value > 0L) {
                    absVal = (int) (value);
                    sign = "";
                } else {
                    absVal = -(int) value;
                    sign = "-";
                }
                if (absVal >= 1000 && showSign != 0) {
                    return new StringBuffer().append(sign).append(String.valueOf(absVal / 100))
                            .append('.').append(Strings.padNumber(absVal % 100 / 10, 1)).append('%').toString();
                } else {
                    return new StringBuffer().append(sign).append(String.valueOf(absVal / 100))
                            .append('.').append(Strings.padNumber(absVal % 100, 2)).append('%').toString();
                }
            }
            // One implied decimal taken from the magnitude, e.g. -57 becomes "-5.7"; types 12, 13
            // and 14 fall through to plain digits below.
            if (type == 18 || type == 16 || type == 17) {
                int absVal = value >= 0L ? (int) (value) : -(int) value;
                String sign = "";
                if (value < 0L) {
                    sign = "-";
                }
                return new StringBuffer().append(sign).append(String.valueOf(absVal / 10))
                        .append('.').append(Strings.padNumber(absVal % 10, 1)).toString();
            }
            return String.valueOf(value);
        }

        if (type == 990) {
            return String.valueOf(value);
        }
        if (type == 992) {
            // Two implied decimals followed by a one-character unit suffix; 993 uses a
            // two-character suffix, and 995 uses none.
            return new StringBuffer().append(String.valueOf(value / 100L)).append('.')
                    .append(Strings.padNumber((int) value % 100, 2)).append('\u4ebf').toString();
        }
        if (type == 993) {
            return new StringBuffer().append(String.valueOf(value / 100L)).append('.')
                    .append(Strings.padNumber((int) value % 100, 2)).append("\u4e07\u4ebf").toString();
        }
        if (type == 995) {
            return new StringBuffer().append(String.valueOf(value / 100L)).append('.')
                    .append(Strings.padNumber((int) value % 100, 2)).toString();
        }

        // Any type not handled above formats as an empty string.
        return "";
    }
}
