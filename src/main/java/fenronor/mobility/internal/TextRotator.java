/*
 * Holds a secret and a token, and offers transform, which scrambles the first N chars of a text by
 * shifting their values, rotating them and optionally reversing them.
 */
package fenronor.mobility.internal;

public final class TextRotator
{
	final String token;
	final String secret;
	private final int ttlMillis = 90000;
	private static int shift = 7;

	public TextRotator(String secret, String token)
	{
		this.token = token;
		this.secret = secret;
	}

	/**
	 * Adds blockRnd, subtracts shift (7), rotates left by offset, then optionally reverses the
	 * order. For example, "abcd" with N 4, blockRnd 7 and offset 1 gives "bcda". This requires N ≤
	 * text length and offset ≤ N. Char arithmetic wraps modulo 65536.
	 */
	static String transform(String text, int N, int blockRnd, int offset, boolean reverse)
	{
		char[] chars = text.toCharArray();
		char[] shifted = new char[N];

		for (int i = 0; i < N; i++)
		{
			shifted[i] = (char) (chars[i] + blockRnd);
		}

		for(int i=0;i<N;i++) {
			shifted[i] -= shift;
		}

		if (offset > 0)
		{
			char[] copy = new char[N];
			System.arraycopy(shifted, 0, copy, 0, N);
			System.arraycopy(copy, 0, shifted, N - offset, offset);
			System.arraycopy(copy, offset, shifted, 0, N - offset);
		}

		if (reverse)
		{
			chars = new char[N];

			for (int i = 0; i < N; i++)
			{
				chars[i] = shifted[N - i - 1];
			}
		}
		else
		{
			chars = shifted;
		}

		return new String(chars);
	}
}
