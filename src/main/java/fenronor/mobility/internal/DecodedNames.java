/*
 * Implements Labeled by returning interned strings that decode deciphers with BlockDecipher and
 * the four static char keys shared by both getters.
 */
package fenronor.mobility.internal;

public final class DecodedNames implements Labeled {
   private static char key4 = '\u71e1';
   private static char key1 = '\u5815';
   private static char key3 = '\u3288';
   private static char key2 = '\ue738';

   @Override
   public final String getDescription() {
      return decode("").intern();
   }

   @Override
   public final String getLabel() {
      return decode("").intern();
   }

   // Deciphers the input two chars at a time; the first decoded char holds the length.
   private static String decode(String encoded) {
      char[] input = encoded.toCharArray();
      char[] output = new char[input.length];
      char[] block = new char[2];

      // The input needs an even length, because each step reads index + 1.
      for(int index = 0; index < input.length; index += 2) {
         block[0] = input[index];
         block[1] = input[index + 1];
         BlockDecipher.decipherBlock(block, key1, key2, key3, key4);
         output[index] = block[0];
         output[index + 1] = block[1];
      }

      // If output[0] deciphers to 5, chars 1 through 5 are returned.
      int length = output[0];
      return new String(output, 1, length);
   }
}
