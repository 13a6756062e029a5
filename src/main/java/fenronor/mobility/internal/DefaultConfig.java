/*
 * Builds a fixed work-mode configuration by passing 0x64 and a string produced by decode to the
 * WorkModeConfig constructor.
 */
package fenronor.mobility.internal;

public final class DefaultConfig extends WorkModeConfig
{
    private static long key = -2018722942494943550L;

    protected DefaultConfig()
    {
        super(0x64, decode("").intern());
    }

    /**
     * Permutes the chars with CharPermuter using key, then XORs each char from index 4 onward with
     * one of the first four chars and with (i - 4) * key, and returns only the chars after the
     * first four.
     */
    private static String decode(String string)
    {
        char[] data = CharPermuter.permuteChars(key, string.toCharArray());
        for (int i = 4; i < data.length; i++)
        {
            data[i] = (char)(data[i] ^ data[i % 4] ^ (i - 4) * key);
        }

        return new String(data, 4, data.length - 4);
    }
}
