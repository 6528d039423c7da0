package app.stock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder {
   private static boolean[] safeChars = new boolean[256];
   private static String charset = "";

   static {
      for(int i = 97; i <= 122; ++i) {
         safeChars[i] = true;
      }

      for(int i = 65; i <= 90; ++i) {
         safeChars[i] = true;
      }

      for(int i = 48; i <= 57; ++i) {
         safeChars[i] = true;
      }

      safeChars[32] = true;
      safeChars[45] = true;
      safeChars[95] = true;
      safeChars[46] = true;
      safeChars[42] = true;
      charset = System.getProperty("microedition.encoding");
      if (charset == null || charset.trim().length() == 0) {
         charset = "UTF-8";
      }

   }

   private UrlEncoder() {
   }

   public static String encode(String s) {
      String encoding = charset;
      return encodeWithCharset(s, encoding);
   }

   private static String encodeWithCharset(String s, String charset) {
      boolean modified = false;
      boolean needToChange = false;
      StringBuffer out = new StringBuffer(s.length());
      ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
      OutputStreamWriter writer = null;

      try {
         writer = new OutputStreamWriter(buf, charset);
      } catch (UnsupportedEncodingException e) {
         try {
            writer = new OutputStreamWriter(buf, UrlEncoder.charset);
         } catch (UnsupportedEncodingException e1) {
         }
      }

      for(int i = 0; i < s.length(); ++i) {
         char c;
         if ((c = s.charAt(i)) < 256 && safeChars[c]) {
            if (c == 32) {
               c = 43;
               modified = true;
            }

            out.append((char)c);
            needToChange = true;
         } else {
            try {
               if (needToChange) {
                  writer = new OutputStreamWriter(buf, charset);
                  needToChange = false;
               }

               if (writer != null) {
                  writer.write(c);
               }

               // keep a surrogate pair together
               char ch;
               if (c >= '\ud800' && c <= '\udbff' && i + 1 < s.length() && (ch = s.charAt(i + 1)) >= '\udc00' && ch <= '\udfff') {
                  writer.write(ch);
                  ++i;
               }

               writer.flush();
            } catch (IOException e) {
               buf.reset();
               continue;
            }

            byte[] ba = buf.toByteArray();

            for(int j = 0; j < ba.length; ++j) {
               out.append('%');
               char ch;
               if (isAsciiLetter(ch = toHexDigit(ba[j] >> 4 & 15, 16))) {
                  ch = (char)(ch - 32);
               }

               out.append(ch);
               if (isAsciiLetter(ch = toHexDigit(ba[j] & 15, 16))) {
                  ch = (char)(ch - 32);
               }

               out.append(ch);
            }

            buf.reset();
            modified = true;
         }
      }

      return modified ? out.toString() : s;
   }

   private static boolean isAsciiLetter(char c) {
      return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
   }

   private static char toHexDigit(int h, int radix) {
      if (h < 16 && h >= 0) {
         return h < 10 ? (char)(h + 48) : (char)(h + 87);
      } else {
         return '\u0000';
      }
   }
}
