/*
 * Packet for command 115 that expects a reply and writes no body. readBody reads a 4-character
 * decimal length, then that many UTF-8 bytes of text. The text holds a record count before the
 * first '|', a second number that is parsed and dropped, a line skipped up to CRLF, a header line
 * that is split and dropped, and then rows terminated by CRLF with cells separated by '|'. If any
 * delimiter is missing the method returns early, leaving rows null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 对帐记录数据包.
 */
public final class TextCheckRecord extends Packet 
{
    public Vector rows; 
    /**
     * Taken from the first field and not checked against rows.size().
     */
    public int recordCount; 

    /**
     * 构造器.
     * <p>
     */
    public TextCheckRecord() {
        this.command = 115;
        setNeedsReply(true);
    }

    /**
     * 写数据.
     * <p>
     * @param	dos	待写入的数据流
     */
    public final void writeBody(DataOutputStream dos) {
    }

    /**
     * 读数据.
     * <p>
     * @param	dis	待读取的数据流
     * @throws	IOException	如果读取出现错误
     */
    public final void readBody(DataInputStream dis) throws IOException {

		//附加数据长度:4
		String strTextCheckRecord = StreamUtils.readString(dis, 4, false);
		new StringBuffer().append("strTextCheckRecord:").append(strTextCheckRecord).toString();
		// The four characters must form a decimal number, otherwise parseShort throws
		// NumberFormatException.
		short len = Short.parseShort(strTextCheckRecord);
		
		byte[] bytes = null;
		if(len>0)
		{
			bytes = StreamUtils.readBytes(dis, len);
			String recordString =  new String(bytes,"UTF-8");
			if(recordString.length() > 0)
			{
			 	int index = recordString.indexOf('|');
			 	if(index<0) return;
			 	recordCount = Integer.parseInt(recordString.substring(0,index));
				
			 	recordString = recordString.substring(index+1);
			 	index=recordString.indexOf('|');
			 	if(index<0) return;
			 	Integer.parseInt(recordString.substring(0,index));
			 	        	
			 	recordString = recordString.substring(index+1);
			 	index=recordString.indexOf("\r\n");
			 	if(index<0) return;
			 	recordString = recordString.substring(index+2);
			 	index=recordString.indexOf("\r\n");
			 	if(index<0) return;
			 	TextUtil.split(recordString.substring(0,index),'|');
			 	recordString = recordString.substring(index+2);
			 	Vector columns;
			 	rows = new Vector();
			 	// Example: "2|5|x\r\nA|B\r\n1|2\r\n3|4\r\n" gives recordCount 2 and rows [1,2],
			 	// [3,4]; text after the last CRLF is ignored.
			 	while((index = recordString.indexOf("\r\n")) >= 0)
			 	{
			 		if ((columns = TextUtil.split(recordString.substring(0,index),'|')) != null)
			 		{
			 		rows.addElement(columns);
			 		}
			 		recordString = recordString.substring(index + 2);
			 	}
			}
		}
    }
    
    
}
