/*
 * A request page that asks the server about the trade host text and then either starts trading or
 * shows the server's message. getKind and writeTo encode the same text, so the declared length
 * matches the body written. readFrom reads a short result code. Zero hands the stored parameters
 * to the midlet's startTrade and sets the paused flag. Any other code reads a message string and
 * shows it in a prompt screen.
 */
package app.stock;

import cn.galvizo.StockMlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class NoticePage extends Screen
{
	/**
	 * 事务参数
	 */
	private Hashtable params = null;

	/**
	 * 构造函数
	 */
	public NoticePage(final BasePage parent, final Hashtable params)
	{
		super(parent);
		this.params = params;
	}

	/**
	 * 获取请求内容长度
	 *
	 * @return 长度
	 */
	public final int getKind()
	{
		// The UTF length of the encoded text is returned as the request content length.
		final String text = Codec.encode(Strings.hostText, "" + Strings.magicNumber);

		return Strings.utfLength(text);
	}

	/**
	 * 获取事务子类型
	 *
	 * @return 2
	 */
	protected final short getSubType()
	{
		return (short) 2;
	}

	/**
	 * 获取事务代码
	 *
	 * @return 201
	 */
	public final short getState()
	{
		return (short) 201;
	}

	/**
	 * 从输入流读取数据
	 */
	public final boolean readFrom(final DataInputStream is, final NetworkThread listener)
	{
		try
		{
			final short result = is.readShort();

			// A nonzero result carries a message string that is shown to the user. Zero means
			// trading may start.
			if (result != 0)
			{
				final String msg = Strings.readString(is);
				final PromptScreen prompt = new PromptScreen(this.parent);
				prompt.show(msg, "确定", null, 9);
				prompt.title = "温馨提示";
				MainCanvas.instance.setScreen(prompt);
			}
			else
			{
				StockMlet.getInstance().startTrade(this.params);
				Strings.paused = true;
			}

			// waiting is set for both outcomes, but it is skipped if reading throws.
			this.waiting = true;
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		// true is returned even when an IOException was caught and only printed.
		return true;
	}

	/**
	 * 把请求数据的内容写入输出流中
	 */
	public final void writeTo(final DataOutputStream os)
	{
		try
		{
			final String text = Codec.encode(Strings.hostText, "" + Strings.magicNumber);

			Strings.writeString(os, text);
		}
		catch (final Exception e)
		{
		}
	}

}
