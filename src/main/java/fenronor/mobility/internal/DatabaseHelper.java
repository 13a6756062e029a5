/*
 * SQLite helper whose schema comes from a list of Labeled table definitions: onCreate runs each
 * definition's description as SQL, and onUpgrade runs each label, both in list order. The readable
 * and writable getters wrap the superclass versions. On an SQLException they delete the database
 * file, log the message and return null instead of throwing. The database name and the deleted
 * path come from the same decode argument, so they name the same file.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class DatabaseHelper extends SQLiteOpenHelper {
	   private ArrayList tables;
	   private final MobilityService service;

	   public DatabaseHelper(MobilityService service, ArrayList tables) {
	      super(service, decode("").intern(), null, 1);
	      this.tables = tables;
	      this.service = service;
	   }

	   @Override
	   public final void onCreate(SQLiteDatabase database) {
	      Iterator iterator = tables.iterator();

	      while (iterator.hasNext()) {
	         // Every element must be a Labeled or the cast throws; a failing statement stops the
	         // loop, leaving later tables uncreated.
	         database.execSQL(((Labeled) iterator.next()).getDescription());
	      }

	   }

	   @Override
	   public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	      Iterator iterator = tables.iterator();

	      while (iterator.hasNext()) {
	         // Runs the label strings, not the descriptions, and never looks at oldVersion or
	         // newVersion, so every table gets the same statement on any upgrade.
	         database.execSQL(((Labeled) iterator.next()).getLabel());
	      }

	   }

	   @Override
	   public final SQLiteDatabase getReadableDatabase() {
	      // Stays null when the superclass throws, so callers must handle a null return.
	      SQLiteDatabase database = null;

	      try {
	         database = super.getReadableDatabase();
	      } catch (SQLException e) {
	         if (database != null) {
	            database.close();
	         }

	         // Drop the broken database file so it is recreated on next open
	         service.getDatabasePath(decode("").intern()).delete();
	         LogManager.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decode("").intern(), e.getMessage());
	      }

	      // Null after a failure; the next call retries against a freshly created file.
	      return database;
	   }

	   @Override
	   public final SQLiteDatabase getWritableDatabase() {
	      SQLiteDatabase database = null;

	      try {
	         database = super.getWritableDatabase();
	      } catch (SQLException e) {
	         if (database != null) {
	            database.close();
	         }

	         // Drop the broken database file so it is recreated on next open
	         service.getDatabasePath(decode("").intern()).delete();
	         LogManager.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decode("").intern(), e.getMessage());
	      }

	      return database;
	   }
	   
	   private static long decodeKey = -6586536117816880460L;
	   
	   // Decodes an obfuscated string constant; the first four chars are the key prefix
	   private static String decode(String encoded) {
	      char[] raw = encoded.toCharArray();
	      // CharMixer.mix first transforms the raw chars with the key. The loop then XORs each
	      // char from index 4 on with one of the first four chars and a position-scaled key, and
	      // the four-char prefix is left out of the result.
	      char[] chars = CharMixer.mix(decodeKey, raw);

	      for (int i = 4; i < chars.length; ++i) {
	         chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * decodeKey);
	      }

	      return new String(chars, 4, chars.length - 4);
	   }

	}
