package fenronor.mobility.internal;

public final class ServiceNames {
  public String providerKey;
  public String providerName;
  public static final String[] fallbackProviders;
  public static final String[] defaultProviders;

  static {
    String[] knownProviders = new String[]{decode(0, '\u0000', 3).intern(), decode(3, '\u30c7', 12).intern(), decode(15, '\u39fd', 6).intern(), decode(21, '\u68fb', 6).intern(), decode(27, '\u0000', 16).intern(), decode(43, '\u0000', 14).intern(), decode(57, '\u3438', 7).intern(), decode(64, '\u4f52', 14).intern(), decode(78, '\u0000', 13).intern(), decode(91, '\u3be6', 7).intern()};

    fallbackProviders = new String[]{decode(3, '\u30c7', 12).intern(), decode(21, '\u68fb', 6).intern()};
    defaultProviders = new String[]{decode(3, '\u30c7', 12).intern()};
  }

  // Decodes an obfuscated string from the key table
  private static String decode(int offset, char mask, int length) {
    char[] buffer = new char[length];
    int index = 0;

    while(true) {
      switch(index < length ? 1 : 0) {
        case 0:
          return new String(buffer);
        default:
          buffer[index] = (char)(keyChars[offset + index] ^ index * xorSeed ^ mask);
          ++index;
      }
    }
  }

  private static char[] keyChars = {};
  private static long xorSeed = -6661734753396314280L;

}
