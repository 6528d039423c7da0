package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

import app.stock.ChartUtils;
import app.stock.QuoteSnapshot;

/** A 21101 full-quote reply body, written bit by bit from the decoder's tables, read back as QuoteListScreen.readFrom reads it. */
public class VorbisFloorDecoderTest {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private int pending;
    private int pendingBits;

    private void bits(int value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            pending = (pending << 1) | ((value >>> i) & 1);
            if (++pendingBits == 8) {
                bytes.write(pending);
                pending = 0;
                pendingBits = 0;
            }
        }
    }

    private void code(CodebookEntry[] table, int entry, int payload) {
        bits(table[entry].code, table[entry].codeLength);
        bits(payload, table[entry].valueBits);
    }

    private DataInputStream stream() {
        if (pendingBits > 0) {
            bits(0, 8 - pendingBits);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void fullQuoteWithFiveLevelBook() throws Exception {
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(600000);
        out.writeByte(2 | 4);
        out.writeInt(7);
        out.writeInt(10000);
        ChartUtils.writeString(out, "浦发银行");
        out.writeInt(0);
        out.flush();
        Amplitude shares = new Amplitude(5000000000L);
        code(VorbisFloorDecoder.codeTable07, 3, shares.getIntValue()); // float shares, raw
        code(VorbisFloorDecoder.codeTable04, 1, 100);    // 5-day average volume 4096+100
        code(VorbisFloorDecoder.codeTable07, 1, 1000);   // 4 days' volume 32768+1000
        bits(0, 1);                                      // full quote
        bits(0, 1);                                      // 5-level book
        bits(1, 1);                                      // prices in units of 10
        bits(103000, 18);
        code(VorbisFloorDecoder.codeTable03, 0, 3);      // open 1000+3
        code(VorbisFloorDecoder.codeTable02, 1, 4);      // high open+16+4
        code(VorbisFloorDecoder.codeTable02, 0, 5);      // low open-5
        code(VorbisFloorDecoder.codeTable02, 0, 10);     // last low+10
        bits(0, 1);                                      // a stock, not an index
        code(VorbisFloorDecoder.codeTable04, 0, 3000);   // volume
        code(VorbisFloorDecoder.codeTable07, 0, -1234 & 0xFFFF); // amount, relative to volume * mid price
        bits(1, 1);                                      // a book follows
        bits(0, 1);                                      // not the call auction
        bits(0, 1);                                      // five levels each side
        bits(1, 2);                                      // one wider gap
        code(VorbisFloorDecoder.codeTable10, 2, -1 & 0xF); // bid1 = last-1
        bits(2, 4);                                      // the gap below level 2
        code(VorbisFloorDecoder.codeTable11, 0, 0);      // 2 ticks
        for (int j = 0; j < 10; j++) {
            code(VorbisFloorDecoder.codeTable05, 0, j + 1); // (j+1) * 100
        }
        code(VorbisFloorDecoder.codeTable04, 0, 1500);   // active-buy volume
        code(VorbisFloorDecoder.codeTable05, 0, 3);      // last trade 300
        bits(2, 2);                                      // direction +1

        QuoteSnapshot dataSet = new QuoteSnapshot();
        dataSet.contractId = 600000;
        DataInputStream in = stream();
        assertEquals(dataSet.contractId, in.readInt());
        assertEquals(6, in.readByte());
        in.readInt();
        dataSet.prevClose = in.readInt();
        dataSet.title = ChartUtils.readString(in);
        in.readInt();
        VorbisFloorDecoder decoder = new VorbisFloorDecoder(in);
        dataSet.floatShares = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable07, null, false);
        dataSet.avgVolume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable04, null, false);
        dataSet.sellVolume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable07, null, false);
        assertEquals(0, decoder.readBits(1, true));
        byte layout = (byte) decoder.readBits(1, true);
        dataSet.scale = decoder.readBits(1, true) == 0 ? 1 : 10;
        dataSet.time = decoder.readBits(18, true);
        int open = decoder.decodeInt(VorbisFloorDecoder.codeTable03, new Integer(dataSet.prevClose / dataSet.scale), false);
        int high = decoder.decodeInt(VorbisFloorDecoder.codeTable02, new Integer(open), false);
        int low = decoder.decodeInt(VorbisFloorDecoder.codeTable02, new Integer(open), true);
        int last = decoder.decodeInt(VorbisFloorDecoder.codeTable02, new Integer(low), false);
        dataSet.lastPrice = open * dataSet.scale;
        dataSet.bidVolume = high * dataSet.scale;
        dataSet.askVolume = low * dataSet.scale;
        dataSet.currentPrice = last * dataSet.scale;
        assertEquals(0, decoder.readBits(1, true));
        dataSet.volume = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable04, null, false);
        Amplitude estimate = new Amplitude(dataSet.volume.value() * ((high + low) / 2) * dataSet.scale);
        dataSet.amount = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable07, estimate, false);
        assertEquals(1, decoder.readBits(1, true));
        assertEquals(0, decoder.readBits(1, true));
        decoder.decodeFloorCurve(dataSet, layout);
        dataSet.openInterest = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable04, null, false);
        dataSet.currentHand = decoder.decodeAmplitude(VorbisFloorDecoder.codeTable05, null, false);
        dataSet.flag = (byte) (decoder.readBits(2, true) - 1);

        assertEquals("浦发银行", dataSet.title);
        assertEquals(5000000000L, dataSet.floatShares.getValue());
        assertEquals(4196, dataSet.avgVolume.getValue());
        assertEquals(33768, dataSet.sellVolume.getValue());
        assertEquals(103000, dataSet.time);
        assertEquals(10030, dataSet.getField((short) 1));
        assertEquals(10230, dataSet.getField((short) 3));
        assertEquals(9980, dataSet.getField((short) 4));
        assertEquals(10080, dataSet.getField((short) 2));
        assertEquals(3000, dataSet.getField((short) 5));
        assertEquals(3000L * 1010 * 10 - 1234, dataSet.getField((short) 6));
        assertArrayEquals(new int[] {10020, 10030, 10040, 10060, 10070, 10080, 10090, 10100, 10110, 10120},
                Arrays.copyOfRange(dataSet.recentValues, 5, 15));
        for (int j = 0; j < 10; j++) {
            assertEquals((j + 1) * 100, dataSet.dailyVolumes[5 + j].getValue());
        }
        assertEquals(1500, dataSet.getField((short) 29));
        assertEquals(300, dataSet.getField((short) 27));
        assertEquals(1, dataSet.flag);
    }

    @Test
    public void streamThatEndsEarly() throws Exception {
        code(VorbisFloorDecoder.codeTable13, 1, 9);      // a count 1+9
        bits(6, 3);                                      // a volume code, its 12-bit payload cut short
        VorbisFloorDecoder decoder = new VorbisFloorDecoder(stream());
        assertEquals(10, decoder.decodeInt(VorbisFloorDecoder.codeTable13, null, false));
        try {
            decoder.decodeAmplitude(VorbisFloorDecoder.codeTable04, null, false);
            fail();
        } catch (Exception e) {
            assertEquals("ERROR_BITSTREAM_NODATA", e.getMessage());
        }
        decoder = new VorbisFloorDecoder(new DataInputStream(new ByteArrayInputStream(new byte[0])));
        try {
            decoder.decodeInt(VorbisFloorDecoder.codeTable21, null, false);
            fail();
        } catch (Exception e) {
            assertEquals("ERROR_BITSTREAM_NOCODE", e.getMessage());
        }
    }
}
