package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class LoginRequest extends Packet
{
	private String text;
	public Vector rows;
	public byte status;
	public byte[] buffer;
	public short recordCount;
	public Vector records;
	/** 登录帐号, 密码, 认证方式: 发送时放在公共数据块里 */
	public String accountNo;
	public String password;
	public byte authType;

	public LoginRequest( int type ) {
		this.command = type;
		recordCount = 0;
		setReady(true);
	}

	public final byte[] buildBytes( int i ) throws IOException {
		flagA = authType;
		strA = accountNo;
		strB = password;
		return super.buildBytes( i );
	}

	public final void writeBody( DataOutputStream stream ) throws IOException {
		buffer = new byte[10];
		buffer[4] = 11;
		buffer[5] = 49;
		buffer[9] = 72;
		stream.write(buffer, 0, 10);
	}

	public final void readBody( DataInputStream stream ) throws IOException {
		status = stream.readByte();
		if ( status != 0 ) {
			int textLength = Integer.parseInt( StreamUtils.readString(stream, 2, false) );
			text = StreamUtils.readString( stream, textLength, false );
			errorText = text;
			if ( command == 114 ) {
				int blockLength = Integer.parseInt( StreamUtils.readString(stream, 4, false) ); //length of the record block
				Integer.parseInt( StreamUtils.readString(stream, 4, false) ); //read and ignored
				byte[] in = StreamUtils.readBytes( stream, blockLength-4 );
				String data = new String( in, "UTF-8" );
				rows = new Vector();

				int lineEnd;
				while ( (lineEnd = data.indexOf("\r\n")) >= 0 ) {
					Vector row;
					if ( (row = TextUtil.split(data.substring(0, lineEnd), '|')) != null ) { //add one record
						rows.addElement(row);
					}

					if ( (data = data.substring(lineEnd+2)).startsWith("|") ) { //skip to next record
						data = data.substring(1);
					}
				}
			}

			Packet.lookupField( StreamUtils.readString(stream, 14, false) );
			Packet.lookupField( StreamUtils.readString(stream, 14, false) );
			recordCount = Short.parseShort( StreamUtils.readString(stream, 3, false) ); //get record count
			if ( recordCount > 0 ) {
				records = new Vector();
			}

			for ( int i = 0; i < recordCount; ++i ) {
				String field = StreamUtils.readString( stream, 4, false );
				records.addElement( Packet.lookupField(field) );
				records.addElement( new Byte(stream.readByte()) );
				String value = StreamUtils.readString( stream, Integer.parseInt(StreamUtils.readString(stream, 2, false)), false );
				records.addElement(value);
				Integer flag = new Integer( stream.readByte() );
				records.addElement(flag);
			}

		} else {
			stream.read( buffer, 0, 10 );
		}
	}
}
