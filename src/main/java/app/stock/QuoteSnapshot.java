/*
 * Holds one instrument's quote as public fields and turns them into display values. getField maps
 * numeric field codes to raw fields or to figures derived on demand, such as volume ratio,
 * percentage changes and turnover, and fieldLabel gives captions for some of those codes. Static
 * helpers classify an integer contract id by digit ranges (isIndexCode, isBondCode, isFundCode,
 * isWarrantCode, isFuturesCode) and format scaled integers with the decimals each class needs. The
 * static marketType is set from a trading date and selects session lengths and lunch-break
 * handling for the volume ratio; a change sets ChartUtils.refreshing. A trailing group of members
 * forwards to these under other names.
 */
package app.stock;

import app.codec.Amplitude;

public class QuoteSnapshot {
	public int contractId;
	public String title;
	public int[] slots;
	public String subtitle;
	public String note;
	public String remark;
	public short shortValue;
	public int scale;
	public int time;
	public int prevClose;
	public int prevSettle;
	public int lastPrice;
	public int bidVolume;
	public int askVolume;
	public int currentPrice;
	public int openPrice;
	public int bidPrice;
	public int askPrice;
	/**
	 * When nonzero, getField(40) returns this value as is instead of computing the volume ratio;
	 * reset clears it.
	 */
	public int cachedRatio;
	/**
	 * A nonzero value short-circuits getField(91); zero makes it compute turnover from volume and
	 * floatShares.
	 */
	public int turnover;
	/**
	 * Same role for getField(92), which otherwise adds sellVolume to volume.
	 */
	public int turnover5;
	/**
	 * A nonzero value is returned by getField(46) directly; zero makes it derive the figure from
	 * bidVolume, askVolume and prevClose.
	 */
	public int amplitude;
	public Amplitude volume;
	public Amplitude amount;
	public long netChange;
	public long dailyHoldingChange;
	public long holdingVolume;
	public long fiveDayHoldingChange;
	public long tenDayHoldingChange;
	public long adjustedPrice;
	public long basisDiff;
	public long basisRate;
	public long unusedG;
	public long mainNetBuy;
	public long fiveDayNetBuy;
	public int mainStrongBuy;
	public int tenDayHoldingAdd;
	public int twentyDayHoldingAdd;
	public int bigOrderRatio;
	public int dealCount;
	public Amplitude openInterest;
	public Amplitude currentHand;
	public byte flag;
	public int neutralCount;
	public int buyCount;
	public int sellCount;
	public Amplitude floatShares;
	public Amplitude avgVolume;
	public Amplitude sellVolume;
	public byte flagX;
	public byte flagY;
	public int[] recentValues;
	public Amplitude[] dailyVolumes;
	public int customA;
	public int customB;
	public int customC;
	public int customD;
	public int customE;
	public int customF;
	/**
	 * Shared by every snapshot: 0, 1 or 2 as chosen by setTradingDate, read by tradingMinutes and
	 * by the session clamping in getField(40).
	 */
	public static int marketType;
	public Amplitude extraAmount;
	public int cachedIndex;
	public int resetFlag;
	public String message;
	// the order book arrays under the names the ten-level page gives them
	public int[] counts;
	public Amplitude[] amounts;
	/**
	 * Ids matched exactly, one by one, in isSpecialContract.
	 */
	private static int[] specialContracts = new int[]{1, 1399001, 1399106, 1399101, 2, 1399002, 1399107, 3, 1399003, 1399108, 1399300, 10, 16, 1399004, 11, 1399305};

	/**
	 * Clears the per-tick values for reuse while keeping contractId, title, note, remark, scale,
	 * floatShares, avgVolume, sellVolume, the holding and net-buy longs and the custom fields. It
	 * relies on the constructor's array sizes of 50 and 20.
	 */
	public final void reset() {
		this.subtitle = "";
		this.time = 0;
		for(int i = 0; i < 50; ++i) {
			this.slots[i] = 0;
		}

		this.prevClose = 0;
		this.prevSettle = 0;
		this.lastPrice = 0;
		this.bidVolume = 0;
		this.askVolume = 0;
		this.currentPrice = 0;
		this.openPrice = 0;
		this.cachedRatio = 0;
		this.turnover = 0;
		this.amplitude = 0;
		// The Amplitude holders are zeroed in place rather than replaced.
		this.volume.setValue(0);
		this.amount.setValue(0);
		this.openInterest.setValue(0);
		this.currentHand.setValue(0);
		this.flag = 0;
		this.neutralCount = 0;
		this.buyCount = 0;
		this.sellCount = 0;
		this.flagX = 0;
		this.flagY = 0;

		for(int i = 0; i < 20; ++i) {
			this.recentValues[i] = 0;
			// Fresh objects replace the entries instead of zeroing them; because amounts is the
			// same array, it sees the new entries too.
			this.dailyVolumes[i] = new Amplitude();
		}

		this.cachedIndex = 0;
		this.resetFlag = 0;
	}

	// picks the session layout in use on the given yyyymmdd date
	public static void setTradingDate(int date) {
		// Worked cases: 20110306 gives 0, 20110307 gives 1, 20120305 gives 2. Only an actual
		// change sets ChartUtils.refreshing.
		int previous = marketType;
		if (date < 20110307) {
			marketType = 0;
		} else if (date >= 20120305) {
			marketType = 2;
		} else {
			marketType = 1;
		}

		if (previous != marketType) {
			ChartUtils.refreshing = true;
		}

	}

	/**
	 * Session length in minutes by market digit (contractId / 1000000): markets 3 and 5 get 330,
	 * 300 or 240 for marketType 2, 1 or 0; market 4 gets 270; every other market gets 240.
	 */
	public static int tradingMinutes(short market) {
		switch (market) {
			case 3:
			case 5: {
				return marketType == 2 ? 330 : (marketType == 1 ? 300 : 240);
			}
			case 4: {
				return 270;
			}
			default:
				return 240;
		}
	}

	/**
	 * Returns the value for a numeric field code, either a raw field or a figure derived on
	 * demand; codes with no case and outside 51..90 give 0. Percentages come back as integers with
	 * implied decimals, as traced in the cases below.
	 */
	public final long getField(short field) {
		switch (field) {
			// Signed imbalance between the two five-day volume sums in hundredths of a percent of
			// their total, rounded half up in magnitude: sums 600 and 400 give 10000 * 200 / 1000
			// = 2000, and swapped they give -2000. Equal sums or a zero total give 0.
			case -7: {
				long fiveDay = this.sumFiveDayVolumes();
				long nextFiveDay = this.sumNextFiveDayVolumes();
				long total = fiveDay + nextFiveDay;
				if (total > 0L) {
					if (fiveDay > nextFiveDay) {
						return (long) (10000.0D * (double) (fiveDay - nextFiveDay) / (double) total + 0.5D);
					}

					if (fiveDay < nextFiveDay) {
						return -((long) (10000.0D * (double) (nextFiveDay - fiveDay) / (double) total + 0.5D));
					}
				}

				return 0L;
			}
			case -6: {
				long fiveDay = this.sumFiveDayVolumes();
				long nextFiveDay = this.sumNextFiveDayVolumes();
				return fiveDay - nextFiveDay;
			}
			// Volume minus openInterest, floored at 0; a null holder makes the difference 0.
			case -5: {
				long difference = this.volume != null && this.openInterest != null ? this.volume.getValue() - this.openInterest.getValue() : 0L;
				return difference < 0L ? 0L : difference;
			}
			case -2:
				return (long) this.contractId;
			case -11:
			case 12:
				return this.netChange;
			case 0:
				return (long) this.prevClose;
			case 1:
				return (long) this.lastPrice;
			case 2:
				return (long) this.currentPrice;
			case 3:
				return (long) this.bidVolume;
			case 4:
				return (long) this.askVolume;
			case 5: {
				return this.volume != null ? this.volume.getValue() : 0L;
			}
			// For futures the stored amount is multiplied by 1000; other ids return it unchanged.
			case 6: {
				return this.amount != null ? (this.isFutures() ? this.amount.getValue() * 1000L : this.amount.getValue()) : 0L;
			}
			case 13: {
				return this.dailyHoldingChange;
			}
			case 14:
				return this.holdingVolume;
			case 15:
				return this.fiveDayHoldingChange;
			case 16:
				return this.tenDayHoldingChange;
			case 17:
				return this.adjustedPrice;
			case 18:
				return this.basisDiff;
			case 19:
				return this.basisRate;
			case 20:
				return this.mainNetBuy;
			case 21:
				return this.fiveDayNetBuy;
			case 22:
				return (long) this.mainStrongBuy;
			case 24:
				return (long) this.tenDayHoldingAdd;
			case 25:
				return (long) this.twentyDayHoldingAdd;
			case 26:
				return (long) this.bigOrderRatio;
			case 27: {
				return this.currentHand == null ? 0L : this.currentHand.getValue();
			}
			case 29: {
				return this.openInterest == null ? 0L : this.openInterest.getValue();
			}
			// Average price as amount / volume, or 0 with no volume. Bond ids with market digit 0
			// divide once more by 10, futures use amount * 1000 / (volume * 30), and other ids
			// divide directly.
			case 39: {
				long totalVolume = this.volume == null ? 0L : this.volume.getValue();
				if (totalVolume > 0L) {
					if (this.contractId / 1000000 == 0 && isBondCode(this.contractId)) {
						return this.amount.getValue() / totalVolume / 10L;
					} else {
						return this.isFutures() ? this.amount.getValue() * 1000L / (totalVolume * 30L) : this.amount.getValue() / totalVolume;
					}
				} else {
					return 0L;
				}
			}
			// Volume ratio scaled by 100: today's volume against the pace avgVolume implies for
			// the minutes traded so far. With market 1, time 100015, volume 3100 and avgVolume
			// 24000, the clock rounds to 10:01, elapsed is 30, the expected volume is 31 * (24000
			// / 240) = 3100, and the result is 100.
			case 40: {
				if (this.cachedRatio != 0) {
					return (long) this.cachedRatio;
				} else {
					long avgDaily = this.avgVolume == null ? 0L : this.avgVolume.getValue();
					if (avgDaily > 0L) {
						short market = (short) (this.contractId / 1000000);
						int minutesPerDay = tradingMinutes(market);
						int clock = this.time;
						// a time inside the lunch break counts as the end of the morning session
						if (market != 3 && market != 5) {
							if (clock > 113000 && clock < 130000) {
								clock = 113000;
							}
						} else if (marketType == 2) {
							if (clock > 120000 && clock < 130000) {
								clock = 120000;
							}
						} else if (clock > 120000 && clock < 133000) {
							clock = 120000;
						}

						// round hhmmss up to the next whole minute
						int hour = clock / 10000;
						int minute = clock / 100 % 100;
						// Any seconds count as a started minute: 100015 becomes 10:01, and 105930
						// becomes 11:00 through the minute-59 carry.
						if (clock % 100 != 0) {
							if (minute == 59) {
								hour = hour + 1;
								minute = 0;
							} else {
								++minute;
							}
						}

						// clamp hhmm into the trading sessions and count the minutes traded so far
						short hhmm = (short) (hour * 100 + minute);
						int elapsed;
						if (market != 3 && market != 5) {
							// Market 4 trades 9:16 to 11:30 and 13:01 to 15:15: elapsed is 134 at
							// 11:30, 135 at 13:01 and 269 at 15:15.
							if (market == 4) {
								if (hhmm < 916) {
									hhmm = 916;
								} else if (hhmm > 1130) {
									if (hhmm < 1301) {
										hhmm = 1301;
									} else if (hhmm > 1515) {
										hhmm = 1515;
									}
								}

								elapsed = hhmm <= 916 ? 0 : (hhmm <= 1130 ? (hhmm / 100 - 9) * 60 + (hhmm % 100 - 15) - 1 : (hhmm < 1301 ? 134 : (hhmm <= 1515 ? (hhmm / 100 - 13) * 60 + hhmm % 100 + 134 : 269)));
							} else {
								// Default sessions run 9:31 to 11:30 and 13:01 to 15:00: 9:31
								// gives 0, 11:30 gives 119, 13:01 gives 120 and 15:00 gives 239.
								if (hhmm < 931) {
									hhmm = 931;
								} else if (hhmm > 1130) {
									if (hhmm < 1301) {
										hhmm = 1301;
									} else if (hhmm > 1500) {
										hhmm = 1500;
									}
								}

								elapsed = hhmm < 931 ? 0 : (hhmm <= 1130 ? (hhmm / 100 - 9) * 60 + (hhmm % 100 - 30) - 1 : (hhmm < 1301 ? 119 : (hhmm <= 1500 ? 119 + (hhmm / 100 - 13) * 60 + hhmm % 100 : 239)));
							}
						} else if (marketType == 2) {
							// Markets 3 and 5 under marketType 2 run 9:31 to 12:00 then 13:01 to
							// 16:00, so 12:00 gives 149 and 16:00 gives 329.
							if (hhmm < 931) {
								hhmm = 931;
							} else if (hhmm > 1200) {
								if (hhmm < 1301) {
									hhmm = 1301;
								} else if (hhmm > 1600) {
									hhmm = 1600;
								}
							}

							elapsed = hhmm < 931 ? 0 : (hhmm <= 1200 ? (hhmm / 100 - 9) * 60 + (hhmm % 100 - 30) - 1 : (hhmm < 1301 ? 149 : (hhmm <= 1600 ? (hhmm / 100 - 13) * 60 + hhmm % 100 + 149 : 329)));
						} else {
							// The other layouts of markets 3 and 5 resume at 13:31, which gives
							// 150, and end at 16:00 with 299.
							if (hhmm < 931) {
								hhmm = 931;
							} else if (hhmm > 1200) {
								if (hhmm < 1331) {
									hhmm = 1331;
								} else if (hhmm > 1600) {
									hhmm = 1600;
								}
							}

							elapsed = hhmm < 931 ? 0 : (hhmm <= 1200 ? (hhmm / 100 - 9) * 60 + (hhmm % 100 - 30) - 1 : (hhmm < 1331 ? 149 : (hhmm <= 1600 ? (hhmm / 100 - 13) * 60 + hhmm % 100 + 119 : 299)));
						}

						// Adding 1 to elapsed keeps the divisor nonzero at the open; the double
						// division and + 0.5 round the ratio to the nearest integer.
						return (long) (this.volume.getValue() * 100L / ((elapsed + 1) * ((double) avgDaily / minutesPerDay)) + 0.5D);
					}

					return 0L;
				}
			}
			case 41: {
				// Price change against adjustedPrice for futures and prevClose otherwise; 0 when
				// either side is not positive.
				return this.isFutures() ? (this.currentPrice > 0 && this.adjustedPrice > 0L ? (long) this.currentPrice - this.adjustedPrice : 0L) : (this.currentPrice > 0 && this.prevClose > 0 ? (long) this.currentPrice - (long) this.prevClose : 0L);
			}
			case 42:
			case 93: {
				// Code 42 uses adjustedPrice for futures or prevClose otherwise, and code 93 uses
				// prevSettle. The result is in hundredths of a percent, rounded half away from
				// zero: 10500 against 10000 gives 100000 * 500 / 10000 = 5000, then (5000 + 5) /
				// 10 = 500; 9500 gives (-5000 - 5) / 10 = -500.
				int reference = field == 42 ? (this.isFutures() ? (int) this.adjustedPrice : this.prevClose) : this.prevSettle;
				if (this.currentPrice > 0 && reference > 0) {
					if (this.currentPrice > reference) {
						return (100000L * ((long) this.currentPrice - reference) / reference + 5L) / 10L;
					}

					if (this.currentPrice < reference) {
						return (100000L * ((long) this.currentPrice - reference) / reference - 5L) / 10L;
					}
				}

				return 0L;
			}
			case 46: {
				// Uses the stored amplitude when nonzero, else the gap between bidVolume and
				// askVolume relative to prevClose, scaled and rounded as in code 42; any
				// non-positive input gives 0.
				if (this.amplitude != 0) {
					return (long) this.amplitude;
				} else if (this.prevClose > 0 && this.bidVolume > 0 && this.askVolume > 0) {
					if (this.bidVolume > this.askVolume) {
						return (100000L * ((long) this.bidVolume - this.askVolume) / this.prevClose + 5L) / 10L;
					}

					if (this.bidVolume < this.askVolume) {
						return (100000L * ((long) this.bidVolume - this.askVolume) / this.prevClose - 5L) / 10L;
					}
				}

				return 0L;
			}
			case 48: {
				// Change of currentPrice against openPrice, scaled and rounded as in code 42.
				if (this.currentPrice > 0 && this.openPrice > 0) {
					if (this.currentPrice > this.openPrice) {
						return (100000L * ((long) this.currentPrice - this.openPrice) / this.openPrice + 5L) / 10L;
					}

					if (this.currentPrice < this.openPrice) {
						return (100000L * ((long) this.currentPrice - this.openPrice) / this.openPrice - 5L) / 10L;
					}
				}

				return 0L;
			}
			case 49:
				return (long) this.bidPrice;
			case 50:
				return (long) this.askPrice;
			case 91: {
				// Turnover in hundredths of a percent of floatShares: volume 500 with floatShares
				// 100000 gives 10000 * 500 / 100000 = 50.
				if (this.turnover != 0) {
					return (long) this.turnover;
				} else {
					long floatTotal = this.floatShares == null ? 0L : this.floatShares.getValue();
					return floatTotal > 0L ? (long) (10000.0D * (double) this.volume.getValue() / (double) floatTotal + 0.5D) : 0L;
				}
			}
			case 92: {
				// Adds sellVolume to volume before dividing by floatShares, otherwise as code 91.
				if (this.turnover5 != 0) {
					return (long) this.turnover5;
				} else {
					long floatTotal = this.floatShares == null ? 0L : this.floatShares.getValue();
					return floatTotal > 0L ? (long) (10000.0D * (double) (this.volume.getValue() + this.sellVolume.getValue()) / (double) floatTotal + 0.5D) : 0L;
				}
			}
			case 94:
				return (long) this.dealCount;
			case 97:
				return (long) this.neutralCount;
			case 98:
				return (long) this.buyCount;
			case 99:
				return (long) this.sellCount;
			case 990:
				return (long) this.customA;
			case 991:
				return (long) this.customB;
			case 992:
				return (long) this.customC;
			case 993:
				return (long) this.customD;
			case 994:
				return (long) this.customE;
			case 995:
				return (long) this.customF;
			default: {
				// Codes 51..70 read recentValues in reverse, with 51 giving index 19 and 70 giving
				// index 0; codes 71..90 read dailyVolumes the same way, and null entries read as
				// 0.
				if (field >= 51 && field <= 70) {
					return (long) this.recentValues[70 - field];
				} else if (field >= 71 && field <= 90) {
					return this.dailyVolumes[90 - field] != null ? this.dailyVolumes[90 - field].getValue() : 0L;
				} else {
					return 0L;
				}
			}
		}
	}

	/**
	 * Caption for a field code; any code not listed gets an empty string.
	 */
	public static String fieldLabel(short field) {
		switch (field) {
			case 2:
				return "最新";
			case 5:
				return "总手";
			case 6:
				return "总额";
			case 12:
				return "现增仓";
			case 13:
				return "日增仓";
			case 14:
				return "持仓量";
			case 16:
				return "结算价";
			case 17:
				return "前结算";
			case 18:
				return "基差";
			case 19:
				return "基差%";
			case 20:
				return "主力净买";
			case 21:
				return "5日净买";
			case 22:
				return "主力强买";
			case 24:
				return "10日增仓";
			case 25:
				return "20日增仓";
			case 26:
				return "大单比率";
			case 27:
				return "现手";
			case 40:
				return "量比";
			case 41:
				return "涨跌";
			case 42:
				return "涨幅";
			case 46:
				return "震幅";
			case 48:
				return "涨速";
			case 91:
				return "换手";
			case 92:
				return "5日换手";
			case 93:
				return "5日涨幅";
			case -93:
				return "5日跌幅";
			case -42:
				return "跌幅";
			default:
				return "";
		}
	}

	public static String formatPrice(int price, int contractId) {
		return formatPriceText(price, contractId);
	}

	/**
	 * True for ids with hundred-thousands digit 5 that are not warrants, for ids whose contractId
	 * / 10000 lies in 115..118, and for market digit 9.
	 */
	public static boolean isFundCode(int contractId) {
		return contractId / 100000 == 5 && !isWarrantCode(contractId) ? true : (contractId / 10000 >= 115 && contractId / 10000 <= 118 ? true : contractId / 1000000 == 9);
	}

	/**
	 * Picks the decimals from the id: three for isBShareCode ids, the ranges below and warrants,
	 * one for futures, two otherwise. With three decimals, 12345 gives 12.345; with one, 1234.5.
	 * Two decimals round by adding 5 first, so 12345 becomes 12350 and prints 12.35. Negative
	 * prices format their magnitude and prefix '-'.
	 */
	public static String formatPriceText(int price, int contractId) {
		boolean threeDecimals = isBShareCode(contractId);
		if (!threeDecimals) {
			// The ranges are 519000..519999, 1150000..1169999 except 1159000..1159999, any
			// hundred-thousands digit 5 outside 580000..589999, and contractId / 10000 from 15 to
			// 18.
			threeDecimals = contractId >= 519000 && contractId <= 519999 || contractId >= 1150000 && contractId <= 1169999 && contractId / 1000 != 1159 || contractId / 100000 == 5 && contractId / 10000 != 58 || contractId / 10000 >= 15 && contractId / 10000 <= 18;
		}

		if (threeDecimals || isWarrantCode(contractId)) {
			return price >= 0 ? String.valueOf(price / 1000) + '.' + ChartUtils.padNumber(price % 1000, 3) : '-' + String.valueOf(-price / 1000) + '.' + ChartUtils.padNumber(-price % 1000, 3);
		}
		if (isFuturesCode(contractId)) {
			return price >= 0 ? String.valueOf(price / 10) + '.' + ChartUtils.padNumber(price % 10, 1) : '-' + String.valueOf(-price / 10) + '.' + ChartUtils.padNumber(-price % 10, 1);
		} else {
			return price >= 0 ? String.valueOf((price + 5) / 1000) + '.' + ChartUtils.padNumber((price + 5) % 1000 / 10, 2) : '-' + String.valueOf((-price + 5) / 1000) + '.' + ChartUtils.padNumber((-price + 5) % 1000 / 10, 2);
		}
	}

	public static String formatFourDecimals(int value, int contractId) {
		// Four implied decimals, so 12345 prints as 1.2345, except isBShareCode ids, which get
		// three.
		return isBShareCode(contractId) ? (value >= 0 ? String.valueOf(value / 1000) + '.' + ChartUtils.padNumber(value % 1000, 3) : '-' + String.valueOf(-value / 1000) + '.' + ChartUtils.padNumber(-value % 1000, 3)) : (value >= 0 ? String.valueOf(value / 10000) + '.' + ChartUtils.padNumber(value % 10000, 4) : '-' + String.valueOf(-value / 10000) + '.' + ChartUtils.padNumber(-value % 10000, 4));
	}

	public static String formatThreeDecimals(int value, int contractId) {
		// Three implied decimals for every id, so 12345 prints as 12.345, with '-' prefixed to the
		// magnitude for negatives.
		return isBShareCode(contractId) ? (value >= 0 ? String.valueOf(value / 1000) + '.' + ChartUtils.padNumber(value % 1000, 3) : '-' + String.valueOf(-value / 1000) + '.' + ChartUtils.padNumber(-value % 1000, 3)) : (value >= 0 ? String.valueOf(value / 1000) + '.' + ChartUtils.padNumber(value % 1000, 3) : '-' + String.valueOf(-value / 1000) + '.' + ChartUtils.padNumber(-value % 1000, 3));
	}

	public static String formatTwoDecimals(int value, int contractId) {
		// Two implied decimals without rounding, so 12345 prints as 123.45.
		return isBShareCode(contractId) ? (value >= 0 ? String.valueOf(value / 100) + '.' + ChartUtils.padNumber(value % 100, 2) : '-' + String.valueOf(-value / 100) + '.' + ChartUtils.padNumber(-value % 100, 2)) : (value >= 0 ? String.valueOf(value / 100) + '.' + ChartUtils.padNumber(value % 100, 2) : '-' + String.valueOf(-value / 100) + '.' + ChartUtils.padNumber(-value % 100, 2));
	}

	public static String formatVolume(long volume, int contractId) {
		// Ids outside the index, warrant, bond and futures checks are divided by 100 with half-up
		// rounding, so 1250 shows as 13; the rest print unchanged.
		return !isIndexCode(contractId) && !isWarrantCode(contractId) && !isBondCode(contractId) && !isFuturesCode(contractId) ? String.valueOf((volume + 50L) / 100L) : String.valueOf(volume);
	}

	public static boolean isIndexCode(int contractId) {
		// Index when the id is 1..8999, has hundred-thousands digit 8, or has contractId / 10000
		// equal to 139.
		return contractId > 0 && contractId < 9000 || contractId / 100000 == 8 || contractId / 10000 == 139;
	}

	public static boolean isBondCode(int contractId) {
		// Bond when the id is 9001..199999, or when contractId / 100000 is 11 outside
		// 1150000..1169999.
		return contractId > 9000 && contractId < 200000 || contractId / 100000 == 11 && (contractId < 1150000 || contractId > 1169999);
	}

	private static boolean isBShareCode(int contractId) {
		return contractId / 100000 == 9 || contractId / 10000 == 20;
	}

	public static boolean isWarrantCode(int contractId) {
		return contractId / 10000 == 58 || contractId / 10000 == 103;
	}

	public static boolean isFuturesCode(int contractId) {
		return contractId / 1000000 == 4;
	}

	public final boolean isFutures() {
		return this.contractId / 1000000 == 4;
	}

	public final boolean isSpecialContract() {
		for(int i = 0; i < specialContracts.length; ++i) {
			if (specialContracts[i] == this.contractId) {
				return true;
			}
		}

		return false;
	}

	public final boolean isSectorCode() {
		int group;
		// True for contractId 2001000 through 2003999.
		return (group = this.contractId / 1000) >= 2001 && group <= 2003;
	}

	public static boolean isHongKongCode(int contractId) {
		// Market digit 3 or 5, the same digits that tradingMinutes and getField(40) give their own
		// session layouts.
		return contractId / 1000000 == 3 || contractId / 1000000 == 5;
	}

	public final boolean isHongKong() {
		return this.contractId / 1000000 == 3 || this.contractId / 1000000 == 5;
	}

	// the names other pages give the members above
	public static boolean isOptionType(int contractId) {
		return isFuturesCode(contractId);
	}

	public final boolean isOption() {
		return isFutures();
	}

	public static boolean isEquityType(int contractId) {
		return isHongKongCode(contractId);
	}

	public final boolean isEquity() {
		return isHongKong();
	}

	public static boolean isSpotType(int contractId) {
		return isIndexCode(contractId);
	}

	public static boolean isSpecialCode(int contractId) {
		return isWarrantCode(contractId);
	}

	public static boolean isIndexType(int contractId) {
		return isFundCode(contractId);
	}

	public static boolean isBondType(int contractId) {
		return isBondCode(contractId);
	}

	public final boolean isEarlyPeriod() {
		return isSectorCode();
	}

	public final boolean isSector() {
		return isSectorCode();
	}

	public static int getSessionMinutes(short market) {
		return tradingMinutes(market);
	}

	public static void updateMarketType(int date) {
		setTradingDate(date);
	}

	public final long getFieldValue(short field) {
		return getField(field);
	}

	public final long getValue(short field) {
		return getField(field);
	}

	public final long priceOf(short field) {
		return getField(field);
	}

	public static String label(short field) {
		return fieldLabel(field);
	}

	public static String formatByUnit(int price, int contractId) {
		return formatPriceText(price, contractId);
	}

	public static String formatWithPrecision(int value, int contractId) {
		return formatFourDecimals(value, contractId);
	}

	private long sumFiveDayVolumes() {
		// Sums dailyVolumes 5..9, the entries getField reads as codes 85..81; any null among them
		// makes the sum 0, as happens before reset has filled the array.
		return this.dailyVolumes[9] != null && this.dailyVolumes[8] != null && this.dailyVolumes[7] != null && this.dailyVolumes[6] != null && this.dailyVolumes[5] != null ? this.dailyVolumes[9].getValue() + this.dailyVolumes[8].getValue() + this.dailyVolumes[7].getValue() + this.dailyVolumes[6].getValue() + this.dailyVolumes[5].getValue() : 0L;
	}

	private long sumNextFiveDayVolumes() {
		// Sums entries 10..14, which getField reads as codes 80..76, with the same null rule.
		return this.dailyVolumes[10] != null && this.dailyVolumes[11] != null && this.dailyVolumes[12] != null && this.dailyVolumes[13] != null && this.dailyVolumes[14] != null ? this.dailyVolumes[10].getValue() + this.dailyVolumes[11].getValue() + this.dailyVolumes[12].getValue() + this.dailyVolumes[13].getValue() + this.dailyVolumes[14].getValue() : 0L;
	}

	static {
		// Until setTradingDate runs, the volume ratio and session lengths use the marketType 1
		// layout.
		QuoteSnapshot.marketType = 1;
	}

	/**
	 * Allocates the fixed arrays reset depends on: 50 slots and 20 entries each for recentValues
	 * and dailyVolumes. The dailyVolumes entries stay null until reset fills them, and getField
	 * guards those nulls.
	 */
	public QuoteSnapshot() {
		this.contractId = 0;
		this.slots = new int[50];
		this.title = "";
		this.subtitle = "";
		this.note = "";
		this.remark = "";
		// scale starts at 10, and reset leaves it unchanged.
		this.scale = 10;
		this.time = 0;
		this.prevClose = 0;
		this.prevSettle = 0;
		this.lastPrice = 0;
		this.bidVolume = 0;
		this.askVolume = 0;
		this.currentPrice = 0;
		this.openPrice = 0;
		this.turnover = 0;
		this.turnover5 = 0;
		this.amplitude = 0;
		this.volume = new Amplitude();
		this.amount = new Amplitude();
		this.openInterest = new Amplitude();
		this.currentHand = new Amplitude();
		this.neutralCount = 0;
		this.buyCount = 0;
		this.sellCount = 0;
		this.floatShares = new Amplitude();
		this.avgVolume = new Amplitude();
		this.sellVolume = new Amplitude();
		this.recentValues = new int[20];
		this.dailyVolumes = new Amplitude[20];
		// counts and amounts are the same arrays as recentValues and dailyVolumes, so a write
		// through either name shows up under the other.
		this.counts = this.recentValues;
		this.amounts = this.dailyVolumes;
		this.message = "";
		this.customA = 0;
		this.customB = 0;
		this.customC = 0;
		this.customD = 0;
		this.customE = 0;
		this.customF = 0;
		this.extraAmount = new Amplitude();
		this.cachedIndex = 0;
		this.resetFlag = 0;
	}
}
