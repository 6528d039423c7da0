/*
 * A fixed 12-byte record of two shorts and two ints: kind, level, offset and count. readFrom reads
 * the fields in the same order that writeTo writes them, and both methods swallow stream errors.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 会话状态项<br>
 */
public final  class SessionState
{
	/**
	 * 记录长度
	 */
	public static int RECORD_SIZE = 12;

	/**
	 * 页面类型
	 */
	short kind = 0;

	/**
	 * 页面级别
	 */
	short level = 0;

	/**
	 * 字段偏移
	 */
	int offset = 0;

	/**
	 * This is the fourth field, stored as an int after offset.
	 */
	int count = 0;

	/**
	 * 把被记录项的参数写入输出流
	 *
	 * @param os 输出流
	 */
	public final void writeTo(DataOutputStream os)
	{
		try
		{
			// The field order here must match readFrom. 2 + 2 + 4 + 4 bytes gives the 12-byte
			// record size.
			os.writeShort(this.kind);
			os.writeShort(this.level);
			os.writeInt(this.offset);
			os.writeInt(this.count);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 把被记录项的参数从输入流读取
	 *
	 * @param is 输入流
	 */
	public final void readFrom(DataInputStream is)
	{
		try
		{
			// If the stream ends early, the fields read so far keep their new values and the rest
			// keep their old ones.
			this.kind = is.readShort();
			this.level = is.readShort();
			this.offset = is.readInt();
			this.count = is.readInt();
		}
		catch (Exception e)
		{
		}
	}

}
