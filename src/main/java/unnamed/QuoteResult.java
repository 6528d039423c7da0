/*
 * Requests a quote by code (command 902) and parses the fixed-width reply. The reply holds the
 * code, a 16-character name, one skipped byte and 27 trimmed value fields stored in fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class QuoteResult extends Packet {
   public String code;
   public String name;
   public String[] fields = new String[27];
   // the same fields, as the order form and the XML quote name them
   public String[] values = fields;
   public String[] items = fields;

   public QuoteResult() {
      this.command = 902;
      this.enable(true);
   }

   public final void writeBody(DataOutputStream out) throws IOException {
      StreamUtils.writeFixedString(out, Packet.padField(this.code, 8, (byte)32, 2), 8);
   }

   public final void readBody(DataInputStream in) throws IOException {
      // 8 characters, trimmed of padding.
      this.code = StreamUtils.readString(in, 8, false).trim();
      String text = StreamUtils.readString(in, 16, true);
      byte[] bytes = text.getBytes();
      int pairs = bytes.length / 2;

      // swaps each byte pair; the name below is still taken from the unswapped text
      for(int i = 0; i < pairs; ++i) {
         byte tmp = bytes[i << 1];
         bytes[i << 1] = bytes[(i << 1) + 1];
         bytes[(i << 1) + 1] = tmp;
      }

      this.name = new String(text);
      // One byte between the name and the values is read and discarded.
      in.readByte();
      // Widths of the 27 fields in order, 258 characters in total; the array length decides how
      // many fields are read.
      int[] widths = new int[]{9, 9, 9, 9, 10, 9, 10, 9, 10, 9, 10, 9, 10, 9, 10, 9, 9, 9, 9, 10, 9, 10, 9, 10, 9, 10, 14};

      for(int i = 0; i < widths.length; ++i) {
         String value = StreamUtils.readString(in, widths[i], false);
         // Stored trimmed. Values and items refer to this same array, so they see every write.
         this.fields[i] = Packet.trimField(value);
      }

   }
}
