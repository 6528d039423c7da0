package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 交易界面的资源读取.
 */
public final class TradeScreen {

	/** 读取图片资源, 不存在或读取失败时返回 null. */
	public static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			return null;
		}
	}
}
