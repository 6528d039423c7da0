/*
 * Reads an XML-like reply from a UTF-8 stream into static fields. The first event must be a
 * Response start tag (type 64), otherwise a ParseException is thrown. Start tags (64) set state to
 * the recognized element name, text events (128) store their text in the matching field, and event
 * type 8 ends the parse. The results are static, so all instances and callers share the values of
 * the latest parse.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class ResponseParser {

	/**
	 * Text of each Field element, in order; the constructor replaces it, so a parser must be built
	 * before each parse.
	 */
	public static Vector fields=null;

	public static String reqType=null;

	public static String responseCode=null;
	public static String errorDesc=null;

	public static  String arrayBusinessType=null;

	public static String arrayRecordCount=null;
	/**
	 * Name of the last recognized start tag. An unrecognized tag leaves it set, so text inside it
	 * is stored under the earlier name.
	 */
	private String state = null;
	/**
	 * 构造函数.
	 * <p>
	 */
	public ResponseParser() {
		fields=new Vector();
	}
	public final void parse(InputStream inputStream) throws IOException {
		InputStreamReader r = new InputStreamReader(inputStream, "utf-8");
		ParserState st = new ParserState(r);
		st.skipEvents();
		
		String namespace = "Response";
		// Besides the type check, the tag name must equal "Response".
		if ((st.peek().type != 64) || ((namespace != null) && !namespace.equals(st.peek().getValue()))) 
		{
			throw new ParseException("unexpected: " + st.peek(), null, st.peek().index , -1);
		}	
		
		st.next();		
		while (true) 
		{
			ParseEvent event = st.next();
			// Type 8 is the only exit from the loop.
			if (event.type == 8) {
				return;
			}
			event.toString();
			ParseEvent tmpEvent = event;
			switch (event.type) {
				case 64:
					{
						if ("TimeStamp".equals(event.getValue())) {
					        state = "TimeStamp";
						}
						else if ("ReqType".equals(event.getValue())) {
					        state = "ReqType";
						}
						else if ("ResponseCode".equals(event.getValue())) {
					        state = "ResponseCode";
						}
						else if ("ErrorDesc".equals(event.getValue())) {
					        state = "ErrorDesc";
						}
						else if ("ArrayBusinessType".equals(event.getValue())) {
					        state = "ArrayBusinessType";
						}
						else if ("ArrayDataType".equals(event.getValue())) {
					        state = "ArrayDataType";
						}
						else if ("ArrayFieldCount".equals(event.getValue())) {
					        state = "ArrayFieldCount";
						}
						else if ("ArrayRecordCount".equals(event.getValue())) {
					        state = "ArrayRecordCount";
						}
						else if ("Field".equals(event.getValue())) {
					        state = "Field";
						}
						break;
					}
				case 128: 
					{
						String text = tmpEvent.getText();
						if ( "TimeStamp".equals(state)) 
						{
							
						} 
						else if ( "ReqType".equals(state)) 
						{
							reqType = text;
						} 
						else if ( "ResponseCode".equals(state)) 
						{
							responseCode = text;
						}
						else if ( "ErrorDesc".equals(state)) 
						{
							errorDesc= text;
						} 
						else if ( "ArrayBusinessType".equals(state)) 
						{
							arrayBusinessType =text;
						}
						else if ( "ArrayDataType".equals(state)) 
						{
							
						}
						else if ( "ArrayFieldCount".equals(state)) 
						{
							
						}
						else if ( "ArrayRecordCount".equals(state)) 
						{
							arrayRecordCount= text;
						}
						else if ( "Field".equals(state)) 
						{
							fields.addElement(text);
							new StringBuffer("ok   ----").append(text).toString();
							// State is cleared after one text event, so each Field element adds
							// exactly one entry.
							state = "";
						}
						break;
					}
			}
			
		}		
		
	}
}
