package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public final class LocationTable extends AbstractTableCounter {
	private static char[] decodeTable = {};
	private static final long decodeKey = -55712221630799315L;
	private static int sequenceNumber = 0;
	private static int lastSequence = 1;

	public static int maxRecords = 5000;

	private String createTableSql = decodeString(0, '\u0000', 30).intern();
	private String createIndexSql = decodeString(30, '\u94cc', 35).intern();

	private static String decodeString(int start, char mask, int length) {
		char chars[] = new char[length];
		for (int i = 0; i < length; ++i) {
			int next = sequenceNumber + 105;
			lastSequence = next % 128;
			if (next % 2 == 0) {
			}
			chars[i] = (char) (decodeTable[start + i] ^ ((char) (decodeKey * i)) ^ mask);
		}
		return new String(chars);
	}

	public LocationTable(String tableName) {
		super(tableName);
	}

	@Override
	public String getTableName() {
		 return createSql;
	}

	@Override
	public ArrayList getColumns() {
		final ArrayList result = new ArrayList();
		result.add(createTableSql);
		result.add(createIndexSql);
		return result;
	}


	@Override
	protected String getPrimaryCountQuery() {
	
		return decodeString(65, '\0', 9).intern();
	}

	@Override
	protected String getSecondaryCountQuery() {
	
		return decodeString(74, '\u324e', 14).intern();
	}

	/**
	 * Stores the sample; returns true only when the daily reset was performed.
	 */
	public final boolean storeSample(LocationSample sample, CacheDatabase database) {
		long now = System.currentTimeMillis();
		boolean dailyReset = false;
		// check we have a sample
	    switch(sample.toJson() != null? 0:1) {
		case 1: return false;
		}
 			// check we have a database
 			SQLiteDatabase db = database.getWritableDatabase();
 			switch(db!= null?2:55) {
		    case 55: return false;
 				  }

			// once a day: move the counts over and rebuild the table
			if (MobilityService.getLastDailyResetTime() > 0L
					&& now - MobilityService.getLastDailyResetTime() >= 86400000L) {
				MobilityService.setLastDailyResetTime(System.currentTimeMillis());
				primaryCount = secondaryCount;
				secondaryCount = 0;
				try {
					db.execSQL(decodeString(30, '\u94cc', 35).intern());
					if (primaryCount > 0) {
						int next = sequenceNumber + 47;
						lastSequence = next % 128;
						db.execSQL(decodeString(155, '\0', 46).intern());
					}
					onDailyReset(db);
				} catch (SQLException e) {
					LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE,
							decodeString(201, '\0', 14).intern(), decodeString(215, '\0', 64).intern());
				}
				LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE,
						decodeString(201, '\0', 14).intern());
				dailyReset = true;
			} else if (MobilityService.getLastDailyResetTime() == 0L) {
				MobilityService.setLastDailyResetTime(now);
			}
			
			// create a db-ready sample
			ContentValues value = new ContentValues();
			value.put(decodeString(88, '\u3aef', 11).intern(), sample.localTimestamp);
			value.put(decodeString(99, '\ub077', 9).intern(), sample.toJson().toString());
			try {
			 if (db.insert(decodeString(65, '\0', 9).intern(), null, value) != -1)
				secondaryCount++;
			} catch (SQLException e) {
				LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decodeString(108, '\0', 47).intern(), e.getMessage());
			}
			return dailyReset;
		
	}
	
	
	/**
	 * Returns the stored json strings, or null if there is no database or no primary count.
	 */
	public final ArrayList loadSamples(int maxMinutesSinceEndTime, CacheDatabase database) {
		ArrayList result = null;
		// get db
		SQLiteDatabase db = database.getReadableDatabase();
		switch(db==null?26:29) {
		 case 26: {
			int next = sequenceNumber + 63;
			lastSequence = next % 128;
			return result;
		 }
		} 
		 switch(primaryCount > 0? 40:62) {
		 case 40:result = queryColumn(db, maxMinutesSinceEndTime, 
				decodeString(74, '\u324e', 14).intern()); 
		}
		return result;
	}

	/**
	 * Runs the query for the given column and returns the second column of every row.
	 * On a query error the matching count is reset.
	 */
	private ArrayList queryColumn(SQLiteDatabase db, int maxMinutesSinceEndTime, String columnName) {
		final ArrayList result = new ArrayList();
		String query = decodeString(279, '\0', 14).intern() + columnName + decodeString(293, '\0', 10).intern()
				+ decodeString(88, '\u3aef', 11).intern() + decodeString(303, '\u33ab', 12).intern() + maxMinutesSinceEndTime;
		Cursor cursor;
		try {
  		cursor = db.rawQuery(query, null);
		}catch (SQLiteException e) {	        
	        if ( columnName.indexOf(decodeString(315,'\u6092' , 4).intern()) != -1 ) {
				secondaryCount = 0;
			}else {
                primaryCount = 0;
			}
			
	        return result;
	    }
		int next = lastSequence + 79;
		sequenceNumber = next % 128;
		switch((next%2!=0)?1:0){
		case 0: switch(cursor==null ? 0: 1){
		 case 0:return result;
		 } break;
		default:  switch(cursor==null ? 0: 1){
		 case 1:break;
		 default: return result;
		 }
		}
		
		switch(cursor.moveToFirst()?91:2) {
		case 2: cursor.close(); return result;
		}
		do{
			result.add(cursor.getString(1));
		 }while(cursor.moveToNext());
		 cursor.close();
			return result;
		}
  
}
