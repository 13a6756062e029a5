/*
 * Opens the service's SQLite cache file at schema version 6. onCreate runs one SQL statement per
 * supplied TableSchema, and onUpgrade and onDowngrade both rebuild through onCreate. The
 * getReadableDatabase and getWritableDatabase overrides turn an open failure into a deleted file,
 * a log entry and a null return.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * SQLite helper that creates and upgrades the service's tables.
 */
public final class CacheDatabase extends SQLiteOpenHelper
{

  private static char[] keyTable =
  { };

  private static long key = -2844845755486513653L;

  private ArrayList tables = null;
  private MobilityService service;

  /**
   * constructor that stores the table information
   * 
   * @param context
   *          the service instance
   * @param list
   *          array of TableSchema to define each table
   */
  public CacheDatabase(MobilityService context, ArrayList list)
  {
    // Version 6 makes SQLiteOpenHelper call onUpgrade for a file stored at a lower version and
    // onDowngrade for a higher one; null selects the default cursor factory.
    super(
        context,
        decode(0, '\u8233', 16).intern(),
        null,
        6);
    service = context;
    tables = list;
  }

  private static int decodeState = 1;

  /**
   * Builds size characters, each keyTable[offset + i] XOR i * key XOR mask narrowed to char;
   * decode(16, '\0', 19) reads entries 16 through 34.
   */
  private static String decode(int offset, char mask, int size)
  {
    int index;
    // Decode string stored in 'keyTable' of specific length, beginning with
    // offset.
    char[] builder;

    {
      builder = new char[size];
      index = 0;
    }
    for (;;)
    {
      if (index >= size)
      {
        break;
      }
      builder[index] = (char) (keyTable[offset + index]
          ^ index * key ^ mask);
      ++index;
    }
    return new String(builder);

  }

  @Override
  public final void onCreate(SQLiteDatabase db)
  {
    if (tables != null)
    {
      for (Iterator i = tables.iterator(); i.hasNext();)
      {
        TableSchema table = (TableSchema) i.next();
        // The getTableName string is executed as a whole statement; a null tables list creates
        // nothing.
        db.execSQL(table.getTableName());
      }
    }

  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Each schema's getColumns strings run before onCreate re-issues the create statements; tables
    // is not null-checked here.
    for (Iterator i = tables.iterator(); i.hasNext();)
    {
      TableSchema table = (TableSchema) i.next();
      for (Iterator c = table.getColumns().iterator(); c.hasNext();)
      {
        if ((decodeState + 15) % 2 != 0)
        {
        }

        db.execSQL((String) c.next());
      }
    }

    MobilityService.onDatabaseUpgrade();
    onCreate(db);
    LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE,
        decode(16, '\0', 19).intern());

  }

  @Override
  public final void onDowngrade(SQLiteDatabase db, int oldVersion,
      int newVersion)
  {
    // Deletes the file under the constructor's name, then re-runs the create statements on the
    // open handle.
    service.getDatabasePath(
        decode(0, '\u8233', 16).intern()).delete();
    onCreate(db);
    LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE,
        decode(35, '\uace0', 21).intern());
  }

  @Override
  public final SQLiteDatabase getReadableDatabase()
  {
    SQLiteDatabase db = null;
    // On SQLException the file is deleted, the message is logged and null is returned, so callers
    // must handle null.
    try
    {
      db = super.getReadableDatabase();

    } catch (SQLException e)
    {
      if (db != null)
      {
        db.close();
      }
      service
          .getDatabasePath(
              decode(0, '\u8233', 16).intern())
          .delete();
      LogManager.getInstance().log(
          ServiceLoggingSettings.LogType.DATABASE,
          decode(56, '\0', 43).intern(),
          e.getMessage());
    }
    return db;
  }

  @Override
  public final SQLiteDatabase getWritableDatabase()
  {
    SQLiteDatabase db = null;
    // Same recovery as getReadableDatabase.
    try
    {
      db = super.getWritableDatabase();
    } catch (SQLException e)
    {
      if (db != null)
      {
        db.close();
      }
      service
          .getDatabasePath(
              decode(0, '\u8233', 16).intern())
          .delete();
      LogManager.getInstance().log(
          ServiceLoggingSettings.LogType.DATABASE,
          decode(56, '\0', 43).intern(),
          e.getMessage());
    }
    return db;
  }

}
