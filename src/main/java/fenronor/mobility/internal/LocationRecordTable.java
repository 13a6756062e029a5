/*
 * Keeps location reports as JSON text in two SQLite tables whose row counts live in the inherited
 * primaryCount and secondaryCount fields. saveRecords rotates the tables when a day has passed
 * since the rotation time kept by MobilityService, then inserts each report into the table counted
 * by secondaryCount. loadRecords serves that table first and tops up from the one counted by
 * primaryCount, while readRecords reads only the latter. All SQL text, table and column names are
 * decoded at run time by decryptString.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * a table holding multiple serialized {@link LocationReport}'s
 */
public final class LocationRecordTable extends AbstractTableCounter {

    /**
     * Column definitions for getColumns, decoded once per instance; the second uses the same
     * offset, seed and length as the first statement run during rotation.
     */
    private String firstStatement = decryptString(0, '\0', 35).intern();

    private String secondStatement = decryptString(35, '\0', 40).intern();

    public LocationRecordTable(String node) {
	super(node);
    }

    @Override
    public final String getTableName() {
	return tableName;
    }

    @Override
    public final ArrayList getColumns() {
	ArrayList columns = new ArrayList();
	columns.add(firstStatement);
	columns.add(secondStatement);
	return columns;
    }

    /**
     * saves multiple {@link LocationReport}'s
     * 
     * @param reports
     *            the {@link LocationReport}'s
     * @return true if the tables were rotated, else false
     */
    public final boolean saveRecords(ArrayList reports, CacheDatabase db) {
	boolean result = false;
	// Taken once so the day check and the first-time stamp below use the same instant.
	long epoch = System.currentTimeMillis();
	SQLiteDatabase database = db.getWritableDatabase();
	if (database != null) {
	    // Rotate the tables once a day
	    if (MobilityService.getLastRotationTime() > 0 && epoch - MobilityService.getLastRotationTime() >= 86400000L) {
		// A stored time of zero means no rotation yet, so the first call only records the time;
		// otherwise, for example, a time t and now t+86400000 ms triggers rotation.
		MobilityService.setLastRotationTime(System.currentTimeMillis());
		// Counts shift before any SQL runs; refreshCounts, reached only when both statements
		// succeed and rows were moved, re-reads them from the database.
		primaryCount = secondaryCount;
		secondaryCount = 0;
		try {
		    database.execSQL(decryptString(35, '\0', 40).intern());
		    if (primaryCount > 0) {
			database.execSQL(decryptString(159, '\uc239', 56).intern());
			refreshCounts(database);
		    }
		} catch (SQLException e) {
		    Logger2.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decryptString(215, '\u242f', 18).intern(),
			    decryptString(233, '\0', 38).intern());
		}
		Logger2.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decryptString(215, '\u242f', 18).intern());
		// Reported as rotated even when a statement threw, since that exception is only logged.
		result = (true);
	    } else if (MobilityService.getLastRotationTime() == 0)
		// Set rotation time if not set yet
		MobilityService.setLastRotationTime(epoch);
	    // Insert reports to Db
	    for (Iterator it = reports.iterator(); it.hasNext();) {
		LocationReport report = (LocationReport) it.next();
		ContentValues values = new ContentValues();
		long time = report.fixTime;
		// Reports without a fix time are neither stored nor counted.
		if (time == 0)
		    continue;
		values.put(decryptString(75, '\0', 11).intern(), time);
		values.put(decryptString(86, '\u5f13', 15).intern(), report.toJson().toString());
		try {
		    // insert returns -1 on failure, so secondaryCount grows only by rows actually written.
		    if (database.insert(decryptString(101, '\uf776', 14).intern(), null, values) != -1)
			secondaryCount++;
		} catch (SQLException e) {
		    Logger2.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decryptString(115, '\u3ec4', 44).intern(),
			    e.getMessage());
		}
	    }
	}
	return result;
    }

    public final ArrayList loadRecords(int numberOfRecords, SQLiteDatabase db) {
	// Example: asking for 50 with secondaryCount 30 gives diff 20, so 30 rows come from the first
	// table and up to 20 from the other, which is skipped when primaryCount is 0.
	int diff = numberOfRecords - secondaryCount;
	ArrayList result;
	if (diff <= 0) {
	    result = queryNames(db, numberOfRecords, decryptString(101, '\uf776', 14).intern());
	} else {
	    result = queryNames(db, secondaryCount, decryptString(101, '\uf776', 14).intern());
	    if (primaryCount > 0)
		result.addAll(queryNames(db, diff, decryptString(271, '\u936c', 19).intern()));
	}
	return result;
    }

    private ArrayList queryNames(SQLiteDatabase db, int numberOfRecords, String name) {
	ArrayList result = new ArrayList();
	// numberOfRecords ends the query as its row limit, and the time column is the one used to
	// order or filter the rows.
	String query = decryptString(290, '\ua968', 14).intern() + name + decryptString(304, '\u4ae7', 10).intern()
		+ decryptString(75, '\0', 11).intern() + decryptString(314, '\u81ff', 12).intern() + numberOfRecords;
	Cursor cursor;
	try {
	    cursor = db.rawQuery(query, null);
	} catch (SQLiteException e) {
	    // A failed query zeroes the count of the table named, chosen by whether the name contains
	    // a decoded marker, so later loads skip that table.
	    if (name.indexOf(decryptString(326, '\u7b74', 4).intern()) != -1)
		secondaryCount = 0;
	    else
		primaryCount = 0;
	    return result;
	}
	if (cursor == null)
	    return result;
	if (cursor.moveToFirst()) {
	    do {
		// Only the second column of each row is kept.
		result.add(cursor.getString(1));
	    } while (cursor.moveToNext());
	}
	cursor.close();
	return result;
    }

    /**
     * Loads multiple {@link LocationReport}'s as a string list
     * 
     * @param numberOfRecords
     *            the maximum number of records
     * @return the stored records, or null if none are available
     */
    public final ArrayList readRecords(int numberOfRecords, CacheDatabase db) {
	SQLiteDatabase database = db.getReadableDatabase();
	ArrayList result = null;
	if (database != null) {
	    // Gives null, not an empty list, when no database is available or primaryCount is 0.
	    if (primaryCount > 0)
		result = queryNames(database, numberOfRecords, decryptString(271, '\u936c', 19).intern());
	}
	return result;
    }

    @Override
    protected final String getPrimaryCountQuery() {
	return decryptString(101, '\uf776', 14).intern();
    }

    @Override
    protected final String getSecondaryCountQuery() {
	return decryptString(271, '\u936c', 19).intern();
    }

    public static int maxRows = 10000;
    
    private static long xorSeed = 4627270428976291906L;
    
private static char[] xorKeys = {

};

private static int rotationBase = 1;

private static int rotationIndex = 0;

// Decodes a string from the key table; both branches do the same work
private static String decryptString(final int offset, final char seed, final int len) {
final char[] result = new char[len];
int i = 0;
while (i < len) {
int next = rotationBase + 117;
rotationIndex = next % 128;
if (next % 2 != 0) {
// Each char is the key entry XOR the seed XOR i times xorSeed, the product cut to its low 16 bits
// by the char cast.
result[i] = (char) (xorKeys[offset + i] ^ (char) (seed ^ i * xorSeed));
i++;
} else {
result[i] = (char) (xorKeys[offset+i] ^ (char) (seed ^ i * xorSeed));
i++;
}
}
return new String(result);
}


}
