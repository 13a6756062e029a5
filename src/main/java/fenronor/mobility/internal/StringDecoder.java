/*
 * Holds the service for other classes and deciphers packed ints into strings with a static decode.
 * decode splits each pair of ints into four 16-bit chars and enciphers that block through
 * FeistelCipher with a copy of the shared key. It then returns the first length chars.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

public final class StringDecoder {
   /**
    * Package-visible, so MetaStateController reaches the service through it to send broadcasts.
    */
   MobilityService service;
   private static int[] cipherKey = new int[]{};

   public StringDecoder(MobilityService service) {
      this.service = service;
   }

   // Deciphers packed string data two ints (four chars) at a time
   static String decode(int[] data, int length) {
      char[] block = new char[4];
      char[] output = new char[data.length << 1];
      // Copied so any change the cipher makes to the key stays within this call.
      int[] key = cipherKey.clone();
      int index = 0;

      while (true) {
         switch (index < data.length ? 50 : 8) {
            case 50:
               block[0] = (char) (data[index] >>> 16);
               block[1] = (char) data[index];
               block[2] = (char) (data[index + 1] >>> 16);
               block[3] = (char) data[index + 1];
               FeistelCipher.encipherBlock(block, key);
               output[index << 1] = block[0];
               output[(index << 1) + 1] = block[1];
               output[(index << 1) + 2] = block[2];
               output[(index << 1) + 3] = block[3];
               index += 2;
               continue;
            default:
               // data needs an even length, since each step reads data[index + 1], and length may
               // be at most twice data.length.
               return new String(output, 0, length);
         }
      }
   }
}
