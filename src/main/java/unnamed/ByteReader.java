/*
 * Reads fixed-size fields from a DataInputStream: a 4-byte tag that ends at its first zero byte,
 * and a block of bytes that becomes null if any read fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class ByteReader
{
	public static String readTag(DataInputStream lmt)
		throws IOException
		{
		StringBuffer sb = new StringBuffer();
		int i;
		
		int readLen = 0;
		for(i = 0; i < 4; i++) 
		{
			int c = (char)lmt.readByte(); 
			readLen++;
			if (c == 0)
				break;
			else
				sb.append((char)c);
		}

		// Keeps the stream aligned to 4 bytes per tag. For example, if a zero byte ends the tag
		// after 1 byte, the remaining 3 bytes are skipped.
		int remainder = (4-readLen);
		lmt.skip(remainder); // empty bytes.

		return sb.toString();  
		}

	public static byte[] readBytes(DataInputStream reader, int countToRead)
	{
		byte[] retVal = null;
		try{
			retVal = new byte[countToRead];
			for (int i = 0; i < countToRead; i++)
				retVal[i] = reader.readByte();
			return retVal;
		}
		catch (Exception e){
			retVal = null;
			e.printStackTrace();
		}
		return retVal;
	}

}
