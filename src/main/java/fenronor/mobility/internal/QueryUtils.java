/*
 * Static helpers for building query text. One method assembles a string from fixed pieces repeated
 * by a count. Another turns strings into their hash codes, and a third turns integers into decimal
 * strings. The fixed pieces come from decodeString, which maps bytes through a static table.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class QueryUtils {

  @NonNull
  static String buildRepeatedString(int count) {
    StringBuilder builder = new StringBuilder();
    builder.append(decodeString("").intern()).append(decodeString("").intern()).append(decodeString("").intern()).append(decodeString("").intern());

    for(int index = 1; index < count; ++index) {
      switch((salt + 87) % 2) {
      }

      builder.append(decodeString("").intern()).append(decodeString("").intern());
    }

    return builder.append(decodeString("").intern()).toString();
  }

  @NonNull
  public static ArrayList<Integer> hashAll(Collection<String> values) {
    // Hashes keep the collection's iteration order, equal strings give equal hashes, and a null
    // element throws.
    ArrayList<Integer> hashes = new ArrayList<>(values.size());
    Iterator<String> iterator = values.iterator();

    while(iterator.hasNext()) {
      String value = iterator.next();
      hashes.add(value.hashCode());
    }

    return hashes;
  }

  /**
   * For example, [7, -3] becomes {"7", "-3"}. A null element becomes "null" because the Object
   * overload of valueOf is chosen.
   */
  static String[] toStringArray(ArrayList<Integer> values) {
    String[] result = new String[values.size()];
    int index = 0;

    for(int size = values.size(); index < size; ++index) {
      result[index] = String.valueOf(values.get(index));
    }

    return result;
  }

  // Decodes an obfuscated string: bytes are read in reverse and mapped through the table
  private static String decodeString(String data) {
    try {
      byte[] bytes = data.getBytes("ISO-8859-1");
      int index = 0;
      char[] lookup = table;
      int shift = offset;
      switch(primaryPath ? 0 : (secondaryPath ? 2 : 1)) {
        case 0: {
          switch((salt + 109) % 2) {
          }

          int length = bytes.length;
          char[] decoded = new char[length];

          while(index < length) {
            int value = bytes[length - 1 - index];
            decoded[index] = (char)(lookup[value + 127] - shift);
            ++index;
          }

          data = new String(decoded);
          break;
        }
        case 1: {
          int length = ((Object[])null).length;
          char[] decoded = new char[length];

          while(index < length) {
            int value = ((int[])null)[length - 1 - index];
            decoded[index] = (char)(lookup[value - 127] - shift);
            ++index;
          }

          data = new String(decoded);
          break;
        }
        default: {
          int length = ((Object[])null).length;
          char[] decoded = new char[length];

          while(index < length) {
            int value = ((char[])null)[length - 1 - index];
            decoded[index] = (char)(lookup[value - 127] - shift);
            ++index;
          }

          data = new String(decoded);
        }
      }
    } catch (UnsupportedEncodingException e) {
      // ISO-8859-1 is a standard charset, so this wrapper exists only to satisfy the checked
      // exception.
      throw new RuntimeException(e);
    }

    return data;
  }

  private static boolean secondaryPath = true;
  private static boolean primaryPath = true;
  private static char[] table = {};
  private static int offset = 1;
  private static int salt = 1;
}
