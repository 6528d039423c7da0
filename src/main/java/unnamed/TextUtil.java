/*
 * Static helpers shared by the screens: a dialog builder, splitting by separator or by screen
 * width, space removal, zero padding and small byte-level helpers for building requests.
 * showDialog keeps only the latest dialog in a static field and sets its buttons by type code. It
 * places the dialog a quarter of the way down the screen at half the screen height, hands it to
 * the current page and repaints.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class TextUtil {
   private static PageDialog dialog;

   /**
    * The type is stored as the dialog's state, which listeners such as HistoryQueryScreen read
    * back to choose an action. The type also chooses the button labels and which buttons are
    * enabled. Types with no case of their own, such as 3, fall to the default.
    */
   public static void showDialog(int type, String title, String message, ResultListener listener) {
      dialog = null;
      dialog = new PageDialog(listener);
      dialog.setTitle(title);
      dialog.setState(type);
      switch(type) {
      case -1:
         dialog.setOkCancelVisible(false);
         dialog.setOkLabel("返回");
         dialog.setCancelLabel("登录");
         dialog.setButtonsEnabled(false, true);
         break;
      case 0:
         dialog.setOkCancelVisible(true);
         dialog.setButtonsEnabled(false, false);
         break;
      case 1:
         dialog.setOkCancelVisible(false);
         dialog.setOkLabel("转账");
         dialog.setCancelLabel("取消");
         dialog.setButtonsEnabled(false, true);
         break;
      case 2:
         dialog.setOkCancelVisible(true);
         dialog.setButtonsEnabled(false, false);
         break;
      case 4:
         dialog.setOkCancelVisible(true);
         dialog.setOkLabel("确定");
         dialog.setCancelLabel("取消");
         dialog.setButtonsEnabled(false, true);
         break;
      case 5:
         dialog.setOkCancelVisible(true);
         dialog.setOkLabel("确定");
         dialog.setCancelLabel("取消");
         dialog.setButtonsEnabled(false, true);
         break;
      case 6:
         dialog.setOkCancelVisible(true);
         dialog.setOkLabel("确定");
         dialog.setCancelLabel("取消");
         dialog.setButtonsEnabled(false, true);
         break;
      case 7:
         dialog.setOkCancelVisible(true);
         dialog.setOkLabel("买入");
         dialog.setMiddleLabel("卖出");
         dialog.setCancelLabel("取消");
         dialog.setButtonsEnabled(true, true);
         break;
      case 8:
         dialog.setOkCancelVisible(true);
         dialog.setButtonsEnabled(false, false);
         break;
      case 9:
         dialog.setOkCancelVisible(true);
         dialog.setOkLabel("关闭");
         dialog.setButtonsEnabled(false, false);
         break;
      case 10:
         dialog.setOkCancelVisible(true);
         dialog.setOkLabel("关闭");
         dialog.setButtonsEnabled(false, false);
         break;
      case 11:
         dialog.setOkCancelVisible(true);
         dialog.setOkLabel("关闭");
         dialog.setButtonsEnabled(false, false);
         break;
      case 12:
         dialog.setOkCancelVisible(true);
         dialog.setOkLabel("关闭");
         dialog.setButtonsEnabled(false, false);
         break;
      case 13:
         dialog.setOkCancelVisible(true);
         dialog.setOkLabel("确定");
         dialog.setButtonsEnabled(false, false);
         break;
      default:
         dialog.setOkCancelVisible(true);
         dialog.setButtonsEnabled(false, false);
      }

      // The dialog has 10-pixel side margins: on a 240x320 screen it sits at (10, 80) and is 220
      // wide and 160 high.
      dialog.layout(10, TradeCanvas.screenHeight / 4, TradeCanvas.screenWidth - 20, TradeCanvas.screenHeight / 2);
      dialog.setText(message);
      TradeController.getCanvas().getCurrentPage().setDialog(dialog);
      ((Canvas)TradeController.getCanvas()).repaint();
   }

   /**
    * Joins the parts with no separator and passes the result to the other overload.
    */
   public static void showDialog(int type, String title, String[] messageParts, ResultListener listener) {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < messageParts.length; ++i) {
         buffer.append(messageParts[i]);
      }

      showDialog(type, title, buffer.toString(), listener);
   }

   /**
    * The text must be non-empty, because its last character is read first. A separator is appended
    * when missing so the final field is emitted. Empty fields are kept: "a||b" gives a, an empty
    * string and b, while "a|b|" gives a and b.
    */
   public static Vector split(String text, char separator) {
      int length = text.length();
      Vector parts = new Vector();
      int start = 0;
      if(text.charAt(length - 1) != separator) {
         text = (new StringBuffer(String.valueOf(text))).append(separator).toString();
         ++length;
      }

      for(int i = 0; i < length; ++i) {
         if(text.charAt(i) == separator) {
            parts.addElement(text.substring(start, i));
            start = i + 1;
         }
      }

      return parts;
   }

   /**
    * Each pass removes one space by rebuilding the string around it, until indexOf finds none. " a
    * b " becomes "ab", and a string of only spaces becomes empty.
    */
   public static String removeSpaces(String text) {
      int spaceIndex;
      if((spaceIndex = text.indexOf(' ')) == -1) {
         return text;
      } else {
         StringBuffer buffer = new StringBuffer();

         for(; spaceIndex != -1; spaceIndex = (text = buffer.toString()).indexOf(' ')) {
            buffer = new StringBuffer();
            if(spaceIndex == 0) {
               if(text.length() > 1) {
                  buffer.append(text.substring(1));
               }
            } else {
               buffer.append(text.substring(0, spaceIndex));
               if(spaceIndex + 1 <= text.length() - 1) {
                  buffer.append(text.substring(spaceIndex + 1));
               }
            }
         }

         return buffer.toString();
      }
   }

   /**
    * Splits on separator and wraps any piece wider than the screen width with wrapText. An empty
    * piece is skipped only when its separator is at index 0, so a leading separator drops the
    * first piece while later empty pieces are kept. The text must be non-empty.
    */
   public static String[] splitByWidth(String text, Font font, char separator) {
      String source = text;
      int maxWidth = TradeCanvas.screenWidth;
      int length = source.length();
      if(source.charAt(length - 1) != separator) {
         source = (new StringBuffer(String.valueOf(source))).append(separator).toString();
         ++length;
      }

      Vector lines = new Vector();
      int start = 0;

      for(int i = 0; i < length; ++i) {
         if(source.charAt(i) == separator) {
            if(i != 0) {
               String part = source.substring(start, i);
               if(font.substringWidth(source, start, i - start) > maxWidth) {
                  Vector wrapped = wrapText(part, font, maxWidth);

                  for(int j = 0; j < wrapped.size(); ++j) {
                     lines.addElement(wrapped.elementAt(j));
                  }
               } else {
                  lines.addElement(part);
               }
            }

            start = i + 1;
         }
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * A leading piece is added only when the first match is not at index 0, and the text after the
    * last match is always added. Each step skips one character past the match. "a,b,c" gives a, b
    * and c, ",b" gives only b, and text with no match gives an empty array.
    */
   public static String[] splitString(String text, String separator) {
      Vector parts = new Vector();
      int index;
      if((index = text.indexOf(separator)) != -1 && index - 1 >= 0) {
         parts.addElement(text.substring(0, index));
      }

      while(index != -1) {
         String rest;
         int nextIndex;
         if((nextIndex = (rest = text.substring(index + 1)).indexOf(separator)) == -1) {
            parts.addElement(rest.substring(0, rest.length()));
         } else {
            parts.addElement(rest.substring(0, nextIndex));
         }

         index = nextIndex;
         text = rest;
      }

      String[] result = new String[0];
      if(parts.size() > 0) {
         result = new String[parts.size()];

         for(int i = 0; i < result.length; ++i) {
            result[i] = (String)parts.elementAt(i);
         }

         return result;
      } else {
         return result;
      }
   }

   /**
    * First splits on CRLF, then breaks each line at the longest prefix whose width is at most
    * maxWidth. With 10-pixel characters and maxWidth 30, "abcdefg" gives "abc", "def" and "g". An
    * empty line, such as one between two consecutive CRLFs, produces no entry.
    */
   public static Vector wrapText(String text, Font font, int maxWidth) {
      Vector lines = new Vector();
      String rest = text;

      while(rest != null) {
         int breakIndex;
         String line;
         if((breakIndex = rest.indexOf("\r\n")) >= 0) {
            line = rest.substring(0, breakIndex);
            rest = rest.substring(breakIndex + 2);
         } else {
            line = rest;
            rest = null;
         }

         int count = 0;
         int length;
         while(line != null && (length = line.length()) > 0) {
            int width = 0;
            // Grow the line one character at a time while it still fits
            while(width < maxWidth && (width = font.stringWidth(line.substring(0, count + 1))) <= maxWidth) {
               if(++count >= length) {
                  font.stringWidth(line);
                  break;
               }
            }

            if(count >= length) {
               lines.addElement(line);
               break;
            }

            lines.addElement(line.substring(0, count));
            line = line.substring(count);
            count = 0;
         }
      }

      return lines;
   }

   /**
    * Adds leading zeros until the decimal text reaches width, and leaves longer values as they
    * are: padLeft(4, 7) gives 0007 and padLeft(2, 123) gives 123.
    */
   public static String padLeft(int width, int value) {
      String pad = "0";
      String result = (new Integer(value)).toString();
      int missing = width - result.length();

      for(int i = 0; i < missing; ++i) {
         result = (new StringBuffer(String.valueOf(pad))).append(result).toString();
      }

      return result;
   }

   /**
    * Writes 16 zero bytes and returns the same stream so calls can be chained. An IOException is
    * printed and the stream is still returned.
    */
   public static DataOutputStream writePadding(DataOutputStream stream) {
      try {
         for(int i = 0; i < 16; ++i) {
            stream.writeByte(0);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      return stream;
   }

   /**
    * Appends the device id as an extra '|' field when one is set, then escapes the whole string,
    * so the result carries its separators in encoded form.
    */
   public static String buildClientInfo() {
      String info = "0002|5101|XCT_SF.CPS_JAVA_V1.2.5.120809";
      if(StockDatabase.getInstance().deviceId != null) {
         info = (new StringBuffer(String.valueOf(info))).append("|").append(StockDatabase.getInstance().deviceId).toString();
      }

      return escapeString(info);
   }

   // Percent-encodes '.' and '|'
   private static String escapeString(String text) {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         // Every other character is copied unchanged; '|' is written in the lowercase form %7c.
         switch(text.charAt(i)) {
         case '.':
            buffer.append("%2E");
            break;
         case '|':
            buffer.append("%7c");
            break;
         default:
            buffer.append(text.charAt(i));
         }
      }

      return buffer.toString();
   }

   // Little-endian int from the first four bytes
   public static int readInt(byte[] bytes) {
      int value = 0;

      for(int i = 0; i < 4; ++i) {
         // Byte i is masked to 0..255 and shifted left by 8 * i bits: bytes 1, 2, 0, 0 give 1 +
         // 512 = 513. The array needs at least four bytes.
         value += (bytes[i] & 255) << (i << 3);
      }

      return value;
   }

   /**
    * Returns the third-lowest byte: 0x123456 gives 0x12.
    */
   public static int getByte2(int value) {
      return value >>> 16 & 255;
   }

   /**
    * Returns the second-lowest byte: 0x123456 gives 0x34.
    */
   public static int getByte1(int value) {
      return value >>> 8 & 255;
   }
}
