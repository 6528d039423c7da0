package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The stockquot.aspx reply that ExchMediator maps onto a QuoteResult, read by ResponseParser. */
public class ResponseParserTest {

    @Test
    public void quoteReplyFieldsAreReadInOrder() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<Response>\r\n  <TimeStamp>20121203</TimeStamp>"
                + "<ReqType>20</ReqType><ResponseCode>0</ResponseCode><ErrorDesc/>"
                + "<ArrayBusinessType>77</ArrayBusinessType><ArrayDataType/><ArrayFieldCount/>"
                + "<ArrayRecordCount>3</ArrayRecordCount>\r\n"
                + "<Field>600050</Field><Field>中国联通 &amp; A</Field><Field>4.05</Field></Response>";
        new ResponseParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        assertEquals("20", ResponseParser.reqType);
        assertEquals("0", ResponseParser.responseCode);
        assertEquals("77", ResponseParser.arrayBusinessType);
        assertEquals("3", ResponseParser.arrayRecordCount);
        assertEquals(3, ResponseParser.fields.size());
        assertEquals("600050", ResponseParser.fields.elementAt(0));
        assertEquals("中国联通 & A", ResponseParser.fields.elementAt(1));
    }
}
