package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public final class EventStore {
    private static char[] keyChars;
    private static long keySeed;
    public static int baseFlag;
    public static int decodeState;
    private static EventStore instance;
    private Context context;
    public DatabaseHelper helper;

    private EventStore(final Context context) {
        this.context = context;
        helper = new DatabaseHelper(context);
    }

    public static EventStore getInstance(final MobilityService service) {
        if (instance == null) {
            instance = new EventStore(service);
        }
        return instance;
    }

    public static String decode(final int n, final char c, final int n2) {
        final char[] chars = new char[n2];
        int n3 = 0;
        while (n3 < n2) {
            final int next = EventStore.baseFlag + 101;
            EventStore.decodeState = next % 128;
            if (next % 2 == 0) {}
            chars[n3] = (char)(EventStore.keyChars[n + n3] ^ n3 * EventStore.keySeed ^ c);
            ++n3;
        }
        return new String(chars);
    }

    public final void insertEntries(final ArrayList list, final int type) {
        for (int index = 0; index < list.size(); index++) {
            final String value = (String) list.get(index);
            if ((MobilityService.logMask & MobilityService.dbLogBit) > 0) {
                Log.i(decode(22, '\u577f', 5).intern(), decode(27, '\ucfb7', 11).intern() + value + decode(38, '\0', 1).intern() + type);
            }
            final SQLiteDatabase database = helper.getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put(decode(0, '\0', 2).intern(), Integer.valueOf(type));
            values.put(decode(39, '\uaa07', 4).intern(), value);
            database.insert(decode(43, '\u1b12', 8).intern(), null, values);
        }
    }
    
    static {
        EventStore.keyChars = "".toCharArray();
        EventStore.keySeed = -3024905333692624246L;
        EventStore.baseFlag = 0;
        EventStore.decodeState = 1;
        EventStore.instance = null;
    }
    
    public static final class DatabaseHelper extends SQLiteOpenHelper
    {
        private static int shift = 191;
        private static int seedState;
        private static int stateCounter;
        
        DatabaseHelper(final Context context) {
            super(context,
					decodeString("",15,289,10,false)
			                    .intern()
                    , null, 1);
        }
        
        @Override
        public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(
			decodeString("",45,263,17,false)
                    .intern()
            		);
            sqLiteDatabase.execSQL(
			decodeString("",77,260,73,false)
                    .intern()
            		);
        }
        
        private static String decodeString(final String s, final int n, final int n2, final int n3, final boolean b) {
            final int start = seedState + 93;
            stateCounter = start % 128;
            if (start % 2 == 0) {}
            final char[] source = s.toCharArray();
            final char[] decoded = new char[n];
            int n4 = 0;
            while (n4 < n) {
                final int step = stateCounter + 99;
                seedState = step % 128;
                if (step % 2 != 0) {}
                decoded[n4] = (char)(source[n4] + n2);
                decoded[n4] -= shift;
                ++n4;
            }
            // rotate left by n3 positions
            if (n3 > 0) {
                final int step = stateCounter + 21;
                seedState = step % 128;
                if (step % 2 != 0) {}
                final char[] copy = new char[n];
                System.arraycopy(decoded, 0, copy, 0, n);
                System.arraycopy(copy, 0, decoded, n - n3, n3);
                System.arraycopy(copy, n3, decoded, 0, n - n3);
            }
            final char[] result;
            if (b) {
                final int step = stateCounter + 81;
                seedState = step % 128;
                if (step % 2 != 0) {}
                result = new char[n];
                int i = 0;
                while (i < n) {
                    final int next = seedState + 75;
                    stateCounter = next % 128;
                    if (next % 2 == 0) {}
                    result[i] = decoded[n - i - 1];
                    ++i;
                }
            } else {
                result = decoded;
            }
            return new String(result);
        }
        
        @Override
        public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
            if ((MobilityService.logMask & MobilityService.dbLogBit) > 0) {
                Log.w(
                        	decodeString("",8,281,6,false)
                        	.intern()
                        	,
                        	decodeString("",32,287,27,false)
                        .intern()
                		+
                				oldVersion +
                		decodeString("",4,263,3,true)
                        .intern()
                        + newVersion +
                        	decodeString("",33,282,32,false)
                        	.intern()
                		);
            }
            sqLiteDatabase.execSQL(decodeString("",29,269,19,false).intern());
            sqLiteDatabase.execSQL(decodeString("",27,265,10,true).intern());
            this.onCreate(sqLiteDatabase);
        }
        
        static {
            DatabaseHelper.seedState = 0;
            DatabaseHelper.stateCounter = 1;
        }
    }
}
