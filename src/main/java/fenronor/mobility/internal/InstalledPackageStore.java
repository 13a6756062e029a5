package fenronor.mobility.internal;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class InstalledPackageStore
{
  private static char[] decodeKey = {};
  private static long decodeSeed = -2700644728629005304L;

  private static final String[] queryArgs = { decodeString( 45, '\u0000', 9 ).intern() };

  private DatabaseHelper helper;

  public InstalledPackageStore(DatabaseHelper dbHelper)
  {
    helper = dbHelper;
  }

  public final ArrayList<Integer> collectPackageIds(@NonNull PackageManager pm)
  {
    List<PackageInfo> packages;
    try {
      packages = pm.getInstalledPackages(0);
    } catch (Throwable t) {
      return null;
    }
    ArrayList<Integer> result = null;
    ArrayList<String> all = new ArrayList<>(packages.size());
    for (final PackageInfo pInfo : packages) {
      all.add(pInfo.packageName);
    }

    ArrayList<String> installed = loadStoredPackageNames();

    if (installed == null || installed.isEmpty()) {
      insertAllPackages(packages);
      result = QueryUtils.hashAll(all);
    } else {
      ArrayList<String> newPackages = (ArrayList<String>)all.clone();
      newPackages.removeAll(installed);
      installed.removeAll(all);
      insertNewPackages(newPackages, pm);
      result = QueryUtils.hashAll(installed);
      markPackagesDeleted(result);
      result.addAll(QueryUtils.hashAll(newPackages));
    }
    return result;
  }

  // Decodes an obfuscated string from the key table.
  private static String decodeString(int offset, char mask, int length)
  {
    char[] chars = new char[length];
    for (int index = 0; index < length; index++) {
      chars[index] = (char) (int) (decodeKey[offset + index] ^ index * decodeSeed ^ mask);
    }
    return new String(chars);
  }

  public final Cursor queryPackages(final String[] projection, final ArrayList<Integer> list)
  {
    final SQLiteDatabase db = helper.getReadableDatabase();
    Cursor result = null;
    try {
      result = db.query(decodeString( 0, '\u0000', 10 ).intern(),
          projection,
          QueryUtils.buildRepeatedString(list.size()),
          QueryUtils.toStringArray(list),
          null, null, null);
    } catch (SQLiteException ignore) {}
    return result;
  }

  public final Cursor queryAll(final String[] projection)
  {
    final SQLiteDatabase db = helper.getReadableDatabase();
    Cursor result = null;
    try {
      result = db.query(decodeString( 0, '\u0000', 10 ).intern(),
                        projection,
                        null, null, null, null, null);
    } catch (SQLiteException ignore) {}
    return result;
  }

  @Nullable private ArrayList<String> loadStoredPackageNames()
  {
    final String where = decodeString( 10, '\u0000', 8 ).intern();
    final SQLiteDatabase db = helper.getReadableDatabase();

    ArrayList<String> installed = null;
    try {
      final Cursor cursor = db.query(decodeString( 0, '\u0000', 10 ).intern(),
          ServiceNames.defaultProviders,
          where, queryArgs, null, null, null);
      if (cursor != null) {
        installed = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
          installed.add(cursor.getString(0));
        }
        cursor.close();
      }
    } catch (SQLiteException ignore) {}
    return installed;
  }

  private void insertNewPackages(ArrayList<String> newPackages, PackageManager pm) {
    if (!newPackages.isEmpty()) {
      final int apiVersion = Build.VERSION.SDK_INT;
      final SQLiteDatabase db = helper.getWritableDatabase();
      db.beginTransaction();
      try {
        final ContentValues cv = new ContentValues();
        for (final String pack : newPackages) {
          final PackageInfo pInfo;
          try {
            pInfo = pm.getPackageInfo(pack, 0);
          } catch (Throwable ignore) {
            continue;
          }
          fillPackageValues(apiVersion, cv, pInfo);
          db.insert(decodeString( 0, '\u0000', 10 ).intern(), null, cv);
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
  }

  private void insertAllPackages(List<PackageInfo> packages)
  {
    final int apiVersion = Build.VERSION.SDK_INT;
    final SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();
    try {
      final ContentValues cv = new ContentValues();
      for (final PackageInfo pInfo : packages) {
        fillPackageValues(apiVersion, cv, pInfo);
        db.insert(decodeString( 0, '\u0000', 10 ).intern(), null, cv);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  private static void fillPackageValues(final int apiVersion, final ContentValues cv, final PackageInfo pInfo)
  {
    final boolean isSystem      = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    final boolean isStopped     = apiVersion >= Build.VERSION_CODES.HONEYCOMB_MR1
        && (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    final long firstInstall     = (apiVersion < Build.VERSION_CODES.GINGERBREAD) ? 0 : pInfo.firstInstallTime;
    final long lastUpdate       = (apiVersion < Build.VERSION_CODES.GINGERBREAD) ? 0 : pInfo.lastUpdateTime;

    cv.put(decodeString( 18, '\ucb33', 3 ).intern(), pInfo.packageName.hashCode());
    cv.put(decodeString( 21, '\u0000', 12 ).intern(), pInfo.packageName);
    cv.put(decodeString( 33, '\ua825', 6 ).intern(), isSystem);
    cv.put(decodeString( 39, '\u0e4f', 6 ).intern(), decodeString( 45, '\u0000', 9 ).intern());
    cv.put(decodeString( 54, '\u0000', 16 ).intern(), firstInstall);
    cv.put(decodeString( 70, '\u1d42', 14 ).intern(), lastUpdate);
    cv.put(decodeString( 84, '\u0000', 7 ).intern(), isStopped);
    cv.put(decodeString( 91, '\u0000', 14 ).intern(), Integer.valueOf(0));
    cv.put(decodeString( 105, '\u3efe', 13 ).intern(), Integer.valueOf(0));
    cv.put(decodeString( 118, '\u0000', 7 ).intern(), Integer.valueOf(0));
  }

  private void markPackagesDeleted(ArrayList<Integer> uninstalled)
  {
    if (!uninstalled.isEmpty()) {
      final String where = decodeString( 125, '\u03c9', 6 ).intern();
      final SQLiteDatabase db =  helper.getWritableDatabase();
      db.beginTransaction();
      try {
        final ContentValues cv = new ContentValues();
        for (final Integer id : uninstalled) {
          cv.put(decodeString( 39, '\u0e4f', 6 ).intern(), decodeString( 131, '\u0000', 11 ).intern());
          db.update(decodeString( 0, '\u0000', 10 ).intern(), cv, where, new String[] { String.valueOf(id) });
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
  }

  public final void recreateTable()
  {
    final SQLiteDatabase db = helper.getWritableDatabase();
    db.execSQL(decodeString( 142, '\u0000', 31 ).intern());
    helper.onCreate(db);
  }
}
