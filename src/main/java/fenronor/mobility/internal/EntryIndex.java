package fenronor.mobility.internal;

import java.util.ArrayList;

public final class EntryIndex
{
	public final class Range
	{

		int minX;
		int maxX;
		int minY;
		int maxY;
		double minLat;
		double maxLat;
		double maxLon;
		double minLon;
		long id;
		private EntryIndex owner;
		private String label;
		int compressedModeA;
		int compressedModeB;

		@Override
		public final String toString()
		{
			return decodeText(false, "", new int[]{}).intern() + minX
					+ decodeText(true, "", new int[]{}).intern() + maxX
					+ decodeText(false, "", new int[]{}).intern() + minY
					+ decodeText(true, "", new int[]{}).intern() + maxY
					+ decodeText(false, "", new int[]{}).intern() + label
					+ decodeText(true, "", new int[]{}).intern() + id
					+ decodeText(true, "", new int[]{}).intern() + compressedModeA
					+ decodeText(false, "", new int[]{}).intern() + compressedModeB
					+ decodeText(false, "", new int[]{}).intern();
		}

		public Range(int minX, int maxX, int minY, int maxY, double minLat,
				double maxLon, double maxLat, double minLon, long id,
				String label, int compressedModeA, int compressedModeB)
		{
			super();
			owner = EntryIndex.this;
			this.minX = minX;
			this.maxX = maxX;
			this.minY = minY;
			this.maxY = maxY;
			this.minLat = minLat;
			this.maxLat = maxLat;
			this.maxLon = maxLon;
			this.minLon = minLon;
			this.id = id;
			this.label = label;
			this.compressedModeA = compressedModeA;
			this.compressedModeB = compressedModeB;
		}
		
		private static final char[] decodeKey = {};

		private static String decodeText(boolean encode, String input, int[] ints) {
			int chunkOffset = 0, chunkSize = 0;
			int goffset = 0;
			int offset = 0;
			int charOffset = 0;
			byte[] inputArr;
			try {
				inputArr = input.getBytes("");
			} catch (Throwable x) {
				throw rethrowUnchecked(x);
			}
			goffset = ints[charOffset];
			charOffset++;
			chunkSize = ints[charOffset];
			charOffset++;
			offset = ints[charOffset];
			charOffset++;
			chunkOffset = ints[charOffset];
			charOffset++;

			char[] chars = decodeKey;
			char[] encoded = new char[chunkSize];
			System.arraycopy(chars, goffset, encoded, 0, chunkSize);
			char[] encodeInt = encoded;

			if (inputArr != null) {
				char[] out = new char[chunkSize];
				int charCode = 0;
				for (int i = 0; i < chunkSize; i++) {
					int bit = inputArr[i];
					if (bit == 1)
						out[i] = (char) (((encodeInt[i] << 1) + 1) - charCode);
					else
						out[i] = (char) ((encodeInt[i] << 1) - charCode);
					charCode = out[i];
				}
				encodeInt = out;
			}

			// rotate the chunk left by chunkOffset characters
			if (chunkOffset > 0) {
				char[] swap = new char[chunkSize];
				System.arraycopy(encodeInt, 0, swap, 0, chunkSize);
				System.arraycopy(swap, 0, encodeInt, 0 + ((chunkSize - chunkOffset)
						- 0), chunkOffset);
				System.arraycopy(swap, chunkOffset, encodeInt, 0, chunkSize - chunkOffset
						- 0);
			}
			if (encode) {
				char tmp[] = new char[chunkSize];
				for (int i = 0; i < tmp.length; i++)
					tmp[i] = encodeInt[chunkSize - i - 1];
				encodeInt = tmp;
			}
			if (offset > 0) {
				for (int i = 0; i < chunkSize; i++) {
					encodeInt[i] -= offset;
				}
			}
			return new String(encodeInt);
		}

	}

	public String		description	= null;

	private String		error		= "";
	private ArrayList<Range>	entries;
	private ArrayList<Range>	wildcardEntries;
	
	private static final char[] decodeKey = {};
	private static final long   decodeMask = -5339456693535299008L;

	public EntryIndex()
	{
		entries = new ArrayList<Range>();
		wildcardEntries = new ArrayList<Range>();
	}

	public EntryIndex(String config)
	{
		entries = new ArrayList<Range>();
		wildcardEntries = new ArrayList<Range>();
		try
		{
			if (config != null && config.length() > 0)
			{
				if (entries != null)
					entries.clear();
				if (wildcardEntries != null)
					wildcardEntries.clear();

				String[] ranges = config.split(decodeString(1, '\u0000', 4).intern());
				if (ranges.length >= 5)
				{
					for (int i = 0; i < ranges.length; i++)
					{
						String[] rangeLine = ranges[i].split(decodeString(1, '\u0000', 5).intern());
						String[] bounds = rangeLine[4].split(decodeString(1, '\u0000', 6).intern());
						double minlon = Double.valueOf((bounds[0].split(decodeString(1, '\u36AD', 0x7).intern())[0]));
						double maxlon = Double.valueOf((bounds[0].split(decodeString(1, '\u36AD', 0x7).intern())[1]));
						double minlat = Double.valueOf((bounds[1].split(decodeString(1, '\u36AD', 0x7).intern())[0]));
						double maxlat = Double.valueOf((bounds[1].split(decodeString(1, '\u36AD', 0x7).intern())[1]));

						if ((minlon != -1000) && (minlat != -1000))
						{
							int minx = Integer.valueOf(rangeLine[0]);
							int maxx = Integer.valueOf(rangeLine[1]);
							int miny = Integer.valueOf(rangeLine[2]);
							int maxy = Integer.valueOf(rangeLine[3]);
							long entryId = Integer.valueOf(rangeLine[7]);
							String label = rangeLine[5];
							int compressedModeA = Integer.valueOf(rangeLine[9]);
							int compressedModeB = Integer.valueOf(rangeLine[10]);

							entries.add(new Range(minx, maxx, miny, maxy, minlon, maxlon, minlat, maxlat, entryId, label, compressedModeA, compressedModeB));
						}
						else
						{
							int minx = Integer.valueOf(rangeLine[0]);
							int maxx = Integer.valueOf(rangeLine[1]);
							int miny = Integer.valueOf(rangeLine[2]);
							int maxy = Integer.valueOf(rangeLine[3]);
							long entryId = Integer.valueOf(rangeLine[7]);
							int compressedModeA = Integer.valueOf(rangeLine[9]);
							int compressedModeB = Integer.valueOf(rangeLine[10]);
							wildcardEntries.add(new Range(minx, maxx, miny, maxy, 0, 0, 0, 0, entryId, decodeString(4, '\uEBE6', 0x0).intern(), compressedModeA,
									compressedModeB));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// the parse error is appended to every later description
			error = e.toString();

		}
	}
	
	private static String decodeString(int length, char c, int off) {
		char[] decodeArr = decodeKey;
		long xorM = decodeMask;
		char[] res = new char[length];
		for (int i = 0; i < length; ++i) {
			res[i] = (char) (decodeArr[off + i] ^ (i * xorM) ^ c);
		}
		return new String(res);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable exception) throws T {
		throw (T) exception;
	}

	public final long findEntryId(double lat, double lon, int x, int y, long defaultId, int[] compressedMode)
	{
		long entryId = -1;
		// the last matching entry wins
		for (int i = 0; i < entries.size(); ++i)
		{
			Range entry = entries.get(i);
			if (!((lat < entry.minLat) && (lat > entry.maxLat) && (lon < entry.minLon) && (lon > entry.maxLon)))
			{
				continue;
			}
			else
			{
				if (x < entry.minX)
					continue;
				if (x > entry.maxX)
					continue;
				if (y < entry.minY)
					continue;
				if (y > entry.maxY)
					continue;
	
				entryId = entry.id;
				compressedMode[0] = entry.compressedModeA;
				compressedMode[1] = entry.compressedModeB;
				description = entry.toString();
			}
		}

		// fall back to the entries without coordinates
		if (entryId == -1)
		{
			for (int i = 0; i < wildcardEntries.size(); ++i)
			{
				Range entry = wildcardEntries.get(i);
				if (x < entry.minX)
					continue;
				if (x > entry.maxX)
					continue;
				if (y < entry.minY)
					continue;
				if (y > entry.maxY)
					continue;

				entryId = entry.id;
				compressedMode[0] = entry.compressedModeA;
				compressedMode[1] = entry.compressedModeB;
				description = entry.toString();
			}
		}
		if (entryId == -1)
		{
			description = decodeString(8, '\u0000', 8).intern() + x
					+ decodeString(5, '\uE22F', 16).intern() + y
					+ decodeString(4, ')', 21).intern() + lat
					+ decodeString(4, '\u0000', 25).intern() + lon
					+ decodeString(7, '\u0000', 29).intern() + entries.size()
					+ decodeString(10, '\u0000', 36).intern() + wildcardEntries.size();
		}
		else
			defaultId = entryId;
		description += error;
		return defaultId;
	}
}
