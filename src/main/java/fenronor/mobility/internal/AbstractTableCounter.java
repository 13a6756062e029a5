/*
 * Keeps two row counts for a CacheDatabase, each taken from a table name that a subclass returns.
 * refreshCounts opens a readable database, trying twice, and counts the rows of each table. If the
 * primary count fails, it runs the create statement given to the constructor and leaves
 * primaryCount unchanged. If the secondary count fails, secondaryCount is set to zero. Log texts
 * come from decodeString, which reads static state that refreshCounts also writes.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public abstract class AbstractTableCounter implements TableSchema
{
  private static int[] countKey = {};
  private static int countStateAlt = 0;
  private static int countState = 1;

  protected int secondaryCount;
  protected int primaryCount;
  protected final String createSql;


  public AbstractTableCounter(final String createSqlStatement)
  {
    createSql = createSqlStatement;
  }

  public final void refreshCounts(final CacheDatabase database)
  {
    SQLiteDatabase db = database.getReadableDatabase();
    if (db == null) {
      // With countState at its initial 1, countStateAlt becomes 50; decodeString later reads this
      // value.
      countStateAlt = (countState + 49) % 128;
      // retry once before giving up
      db = database.getReadableDatabase();
      if (db == null) {
        LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE,
                decodeString( new int[]{}, 24 ).intern());
        return;
      }
    }
    try {
      // queryNumEntries returns a long, and the cast truncates it to int.
      primaryCount = (int) DatabaseUtils.queryNumEntries(db, getPrimaryCountQuery());
    } catch (SQLiteException ignore) {
      // If the count fails, for example because the table does not exist, the create statement
      // runs and primaryCount keeps its previous value, which is 0 before the first success.
      execSqlSafely(db);
    }

    try {
      secondaryCount = (int) DatabaseUtils.queryNumEntries(db, getSecondaryCountQuery());
    } catch (SQLiteException ignore) {
      secondaryCount = 0;
    }
  }

  /**
   * Catches SQLException and IllegalStateException, logs them and returns, so refreshCounts
   * continues to the secondary count.
   */
  protected final void execSqlSafely(final SQLiteDatabase db)
  {
    try {
      db.execSQL(createSql);
    } catch (SQLException ignore) {
      LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE,
              decodeString( new int[]{}, 26 ).intern());
    } catch (IllegalStateException ignore) {
      LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE,
              decodeString( new int[]{}, 26 ).intern());
    }
  }

  // Decodes an obfuscated string, two ints (four chars) per cipher block.
  private static String decodeString( int[] encoded, int length ) {
      char[] block = new char[4];
      char[] output = new char[encoded.length << 1];
      // The clone means that any change made to key during the call does not reach countKey.
      int[] key = (int[])countKey.clone();

      // Each pair of ints gives four chars, taken from the high and low 16 bits of each int.
      for( int index = 0; index < encoded.length; index += 2 ) {
         countState = ( countStateAlt + 75 ) % 128;

         block[0] = (char)( encoded[index] >>> 16 );
         block[1] = (char)encoded[index];
         block[2] = (char)( encoded[index + 1] >>> 16 );
         block[3] = (char)encoded[index + 1];
         FeistelCipher.encipherBlock( block, key );
         output[index << 1] = block[0];
         output[( index << 1 ) + 1] = block[1];
         output[( index << 1 ) + 2] = block[2];
         output[( index << 1 ) + 3] = block[3];
      }

      // output holds twice as many chars as encoded has ints, and length selects its leading part.
      return new String( output, 0, length );
   }

  protected abstract String getPrimaryCountQuery();
  protected abstract String getSecondaryCountQuery();
}
