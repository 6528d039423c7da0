package app.stock;

/**
 * 手机号编码: the phone number sent with a request is encoded with the session number from the login reply.
 * Encoding twice gives the text back. The codec's types (Codec.BitReader, Codec.BitValue) come from app.codec.Codec.
 */
public final class Codec extends app.codec.Codec {
   private Codec() {
   }

   public static String encode(String text, String key) {
      if(key.length() == 0) {
         return text;
      }

      char[] chars = text.toCharArray();
      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] ^ (key.charAt(i % key.length()) & 0x0F));
      }

      return new String(chars);
   }
}
