/*
 * Keeps a newest-first list of news records, shows a popup when the server pushes a new one, and
 * persists the list in a RecordCache so a new page starts with the saved entries. readFrom parses
 * each response in a fixed order: a flag byte, a counter, an optional record, then the server time
 * and market type. The last two feed isTradingTime, and a flip of its result from true to false
 * resets the current screen. writeTo sends back the last counter and an encoded host string, and
 * getKind reports the size of that payload.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class NewsPage extends Screen {
	/**
	 * Newest first: readFrom inserts at index 0 and first drops the tail once the size exceeds
	 * eight, so after any insert the list holds at most nine entries.
	 */
	private Vector news = new Vector();
	/**
	 * Time from the last response at which isTradingTime changed its result. Zero means it has not
	 * been set yet, and the first readFrom fills it from currentTime.
	 */
	private int lastTime;
	private int currentTime;
	private PromptScreen popup;
	
	public static int latestId = -1;

	public NewsPage() {
		loadNews();
	}

	/**
	 * Key 35 and codeMinus7 both open the name dialog, and codeMinus6 opens a list of the stored
	 * records. Both paths clear Screen.inputLocked, which readFrom sets when it shows the popup.
	 */
	protected final void handleKeyAction(int key) {
		if ((key == ChartUtils.codeMinus7) || (key == 35)) {

			Screen.inputLocked = false;
			MainCanvas.instance.openNameDialog();
		} else if (key == ChartUtils.codeMinus6) {
			Screen.inputLocked = false;
			ItemListScreen2 lp2= new ItemListScreen2(
                MainCanvas.instance.currentScreen.parent, this.news, 0);
			lp2.message = "股市直播";
			MainCanvas.instance.setScreen(lp2);
		}
	}

	/**
	 * Returns false only for times strictly inside the session window and outside its inclusive
	 * midday gap. For an option snapshot, 100000 gives false, while 120000 (in the gap) and 160000
	 * give true. With no snapshot, the last branch uses the slightly different bounds.
	 */
	private static boolean isTradingTime(int time) {
		QuoteSnapshot ds = MainCanvas.instance.currentScreen.dataSet;
		if (ds != null && (ds.isOption() || ds.shortValue == 19)) {
			if (time > 91500 && time < 151600) {
				if (time >= 113000 && time <= 130000) {

				} else {

					return false;
				}
			}
		} else if (ds != null && (ds.isEquity()
				|| ds.shortValue == 20)) {
			// True only for market type 1 or 2 outside its own ranges. For example, 140000 gives
			// false under either type, and 121000 gives true. Any other marketType gives false.
			boolean granted = ((QuoteSnapshot.marketType == 1) && ((time < 93000)
					|| (time > 163000) || ((time > 120000) && (time < 133000))));
			return granted
					|| ((QuoteSnapshot.marketType == 2) && ((time < 93000) || (time > 163000) || ((time > 120000) && (time < 130000))));
		} else {
			if (time > 91500 && time < 150100) {
				if (time >= 113100 && time <= 130000) {

				} else {

					return false;
				}
			}
		}

		return true;
	}

	public final boolean readFrom(DataInputStream in, NetworkThread listener) {
		try {
			byte param = in.readByte();
			int newTime=in.readInt();
			// Stored on every response, even when no record follows.
			latestId=newTime;
			// 是否有新消息
			if ((param & 0x01) != 0) {
				// repaintCount holds the last counter seen and is echoed by writeTo. Only a change
				// raises ChartUtils.refreshing.
				if (MainCanvas.repaintCount != newTime) {
					MainCanvas.repaintCount = newTime;
					ChartUtils.refreshing = true;
				}

				Record record = new Record();
				record.id = in.readInt();
				record.name = ChartUtils.readString(in);
				record.code = ChartUtils.readString(in);
				// Flag 3 means one more string follows. It is read and discarded so that the time
				// fields after it start at the right offset.
				int flag = in.readInt();
				if (flag == 3) {
					// 读出扩展信息并忽略
					ChartUtils.readString(in);
				}
				// A record whose name and code are both null or empty is dropped without saving
				// and without a popup.
				if ((record.name != null && record.name.length() > 0)
						|| (record.code != null && record.code.length() > 0)) {
					// 更新数据
					if (this.news.size() > 8)
						this.news.removeElementAt(this.news.size() - 1);

					this.news.insertElementAt(record, 0);
					saveNews();

						// The popup locks input until handleKeyAction clears the lock. Its text is
						// the name and code on two lines, with the name highlighted.
						Screen.inputLocked = true;
						this.popup = new PromptScreen(MainCanvas.instance.currentScreen);
						popup.show(record.name+"\n"+record.code, "详细", "关闭", 7);
						popup.highlightMatches(record.name, ChartUtils.cyanColor);
						popup.title = "股市直播";
						MainCanvas.instance.setScreen(popup);
				}
			}
			
		
			this.currentTime = in.readInt();
			if (this.lastTime == 0) {
				//初始化
				this.lastTime = this.currentTime;
			}
			QuoteSnapshot.updateMarketType( in.readInt());
			// Example: lastTime 100000 and currentTime 120000 on an option snapshot give false and
			// then true, so lastTime moves to 120000 with no reset. Only the true-to-false
			// direction calls resetScreen.
			boolean last = isTradingTime(this.lastTime);
			boolean current = isTradingTime(this.currentTime);
			if (last != current) {
				this.lastTime = this.currentTime;
				if ((last == true) && (current == false)) {
					MainCanvas.instance.currentScreen.resetScreen();
				}
			}
		} catch (Exception e) {
		}
		// Any read failure is swallowed, fields already applied stay applied, and true is still
		// returned.
		return true;
	}

	public final void writeTo(DataOutputStream out) {
		try {
			out.writeInt(MainCanvas.repaintCount);
			// The same encoded string is measured by getKind, so the two must stay in step.
			String sSSInfo = Codec.encode(ChartUtils.hostText, "" + ChartUtils.magicNumber);
			ChartUtils.writeString(out, sSSInfo);
		} catch (Exception e) {
		}
	}

    /**
     * Overwrites the single record keyed "bengbeng" with the key as UTF, the entry count, and then
     * id, name and code for each entry. loadNews reads this exact layout back, and any exception
     * makes the method return false.
     */
    private boolean saveNews() {
		RecordCache his = RecordCache.open("bengbenghis");
		try {
			String sTitle = "bengbeng";
			his.clearRecord(sTitle);
			ByteDataWriter rw = new ByteDataWriter();
			rw.writeUtf(sTitle);
			rw.writeInt(this.news.size());
			int recNum = news.size();
			for (int i = 0; i < recNum; i++) {
				Record rc = (Record) news.elementAt(i);
				rw.writeInt(rc.id);
				rw.writeUtf(rc.name);
				rw.writeUtf(rc.code);
			}
			rw.buffer.close();
            his.saveRecord(sTitle,rw.buffer.toByteArray());
			rw.reset();
			
		} catch (Exception e) {
			return false;
		}
		if (his != null)
            his.close();
		return true;
	}

	/**
	 * If the cache or the record is missing, the in-memory list is left as it is. Otherwise the
	 * list is cleared and refilled in stored order, and a failed read keeps the entries added
	 * before the failure.
	 */
	private void loadNews() {
		RecordCache his = RecordCache.open("bengbenghis");
		if (his == null)
			return;
		try {
			byte[] dt;
			String sTitle = "bengbeng";
			if ((dt = his.loadRecord(sTitle)) == null)
				return;
			news.removeAllElements();
			DataReader reader = new DataReader(" ", dt);
			// Skips the key string that saveNews writes first.
			reader.readString();
			int totalNew = reader.readInt();
			for (int i = 0; i < totalNew; i++) {
				Record rc = new Record();
				rc.id = reader.readInt();
				rc.name = reader.readString();
				rc.code = reader.readString();
				news.addElement(rc);
			}
			reader.close();

		} catch (Exception e) {
		} finally {
            his.close();
		}
	}
	
	public final int getKind() {
        String sSSInfo = Codec.encode(ChartUtils.hostText, "" + ChartUtils.magicNumber);
		// 4 bytes for the int that writeTo writes, plus the measured length of the encoded string.
		return 4 + ChartUtils.utfLength(sSSInfo);
	}
	public final short getState() {
		return 1507;

	}

	public final int getMode() {

		return 60;
	}
}
