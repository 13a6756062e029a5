package fenronor.pd.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

public class TermsAndConditions extends Activity {

	private static int lengthOffset;
	private static int indexOffset;
	private static byte[] table;
	private static int charOffset;
	private static int flowCounter;
	private static int flowState;

	private final String text = decode(-1578315719, -541620112, (short) -20, -1280691419).intern();

	static {
		initTables();
		flowCounter = 0;
		flowState = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final TermsAndConditions activity = this;
		
		AlertDialog alert = new AlertDialog.Builder(this).create();

		alert.setTitle(decode(-1578315709, -541617624, (short) 82, -1280693891).intern());
		
		alert.setMessage(decode(-1578315719, -541620112, (short) -20, -1280691419).intern());

		alert.setButton(decode(-1578315720, -541617608, (short) 1, -1280693902).intern(),new DialogInterface.OnClickListener() {
			private static char gridSize = '\u0004';
			private static char[] grid = {};
			private static int keyCounter = 0;
			private static int keyState = 1;

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				SharedPreferences settings = activity.getSharedPreferences(decodeText((byte) 50, 6, "").intern(), 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(decodeText((byte) 9, 10, "").intern(), false);
				editor.commit();
				MobilityService.t = false;
				activity.finish();
			}

			// Decodes the characters pairwise through the lookup grid.
			private static String decodeText(byte shift, int length, String source) {
				int next = keyCounter + 49;
				keyState = next % 128;
				char[] chars = source.toCharArray();
				char[] lookup = grid;
				char size = gridSize;
				char[] result = new char[length];
				if (length % 2 != 0) {
					next = keyState + 91;
					keyCounter = next % 128;
					length--;
					result[length] = (char) (chars[length] - shift);
				}
				if (length > 1) {
					for (int pos = 0; pos < length; pos += 2) {
						next = keyCounter + 65;
						keyState = next % 128;
						char first = chars[pos];
						char second = chars[pos + 1];
						if (first == second) {
							result[pos] = (char) (first - shift);
							result[pos + 1] = (char) (second - shift);
						}
						else {
							int row1 = first / size;
							int col1 = first % size;
							int row2 = second / size;
							int col2 = second % size;
							if (col1 != col2) {
								if (row1 == row2) {
									next = keyState + 77;
									keyCounter = next % 128;
									result[pos] = lookup[(col1 + size - 1) % size + row1 * size];
									result[pos + 1] = lookup[(col2 + size - 1) % size + row2 * size];
								}
								else {
									result[pos] = lookup[row1 * size + col2];
									result[pos + 1] = lookup[col1 + row2 * size];
								}
							}
							else {
								result[pos] = lookup[((row1 + size - 1) % size) * size + col1];
								result[pos + 1] = lookup[((row2 + size - 1) % size) * size + col2];
							}
						}
					}
				}
				return new String(result);
			}
		});
		alert.setButton2(decode(-1578315717, -541617603, (short) -67, -1280693901).intern(),new DialogInterface.OnClickListener() {
					
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		alert.show();
	}

	// Builds a string by accumulating table deltas backwards from the start index.
	private static String decode(int first, int position, short delta, int size) {
		StringBuilder m = new StringBuilder();
		int length = size + lengthOffset;
		boolean fromTable;
		if (length != -1) {
			fromTable = false;
		}
		else {
			int next = flowCounter + 125;
			flowState = next % 128;
			fromTable = true;
		}
		if (fromTable) {
			int next = flowState + 113;
			flowCounter = next % 128;
			if (table != null) {
				length = (byte) (table[indexOffset + position] + lengthOffset);
			}
			else {
				length = (short) (((short[]) null)[indexOffset + position] + lengthOffset);
			}
		}
		if (length > 0) {
			int index = indexOffset + (position + length - 2) + (fromTable ? 1 : 0);
			char g = (char) (charOffset + first);
			m.append(g);
			for (int count = 1; count < length; count++) {
				if (table != null) {
					int next = flowState + 93;
					flowCounter = next % 128;
					g = (char) ((byte) (table[index] + delta) + g);
				}
				else {
					g = (char) ((short) (((short[]) null)[index] + delta) + g);
				}
				index--;
				m.append(g);
			}
			return m.toString();
		}
		return m.toString();
	}

	private static void initTables() {
		table = new byte[]{};
		lengthOffset = 1280693908;
		charOffset = 1578315785;
		indexOffset = 541620112;
	}
}
