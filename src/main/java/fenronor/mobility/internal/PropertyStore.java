/*
 * Singleton that holds one Properties table and saves it to, or loads it from, a private app file
 * through a MobilityService. The typed getters return the caller's default when a key is absent or
 * its text fails to parse. getObject decodes a Base64 value and deserializes it. File names and
 * log text come from decode, and save and load failures are sent to ErrorReporter. Nothing loads
 * automatically, so the getters return defaults until load runs; hasStoredFile lets a caller check
 * for the file first.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings.LogType;
import fenronor.pd.service.errorsreport.Error;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public final class PropertyStore
{
  private static final boolean logEnabled = true;
  private static final boolean decodeEnabled = true;
  
  public Properties properties = new Properties();
  private static PropertyStore instance = null;

  /**
   * Lookup table that decode indexes with each input byte shifted by 127.
   */
  private static final char[] keyChars = "".toCharArray();
  private static final int xorKey = 287;
  
  // Reverses the encoded bytes and maps each one through the key table.
  public static String decode(String encoded) {
    try {
      StringBuilder sb = new StringBuilder();
      byte[] xoredChars = encoded.getBytes("");
      int len = xoredChars.length;
      stepResult = (stepCounter + 85) % 128;
      for (int i = 0; i < len; i++) {
        stepCounter = (stepResult + 83) % 128;
        // With decodeEnabled true, byte b reads keyChars[b + 127], so byte -127 maps to index 0;
        // xorKey is then subtracted, not XORed, from the looked-up char.
        char toDecodeChar = (decodeEnabled ? keyChars[xoredChars[len - i - 1] + 127] : keyChars[xoredChars[len - i - 1] - 127]);
        char decodedChar = (char) (toDecodeChar - xorKey);
        sb.append(decodedChar);        
      }
      return sb.toString();
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }
  }
  
  // Rolling counters updated as a side effect of decoding and file checks.
  public static int stepCounter = 1;
  public static int stepResult = 0;
  
  private PropertyStore()
  {

  }

  /**
   * Creates the shared instance on the first call; later calls return the same object and its
   * properties table.
   */
  public static PropertyStore getInstance()
  {
    if (instance == null)
    {
      instance = new PropertyStore();
    }
    return instance;
  }

  public int getInt(String property, int def)
  {
    // The default is also passed as text, so a missing key parses back to def. A malformed value
    // throws inside the parse, the exception is swallowed, and def is returned unchanged: "12x"
    // with def 5 returns 5.
    String value = properties.getProperty(property, Integer.toString(def));

    try
    {
      def = Integer.parseInt(value);
    } catch (Exception e)
    {
    }
    return def;

  }

  public long getLong(String property, long def)
  {
    String value = properties.getProperty(property, Long.toString(def));
    try
    {
      def = Long.parseLong(value);
    } catch (Exception e)
    {
    }
    return def;

  }

  public Float getFloat(String property, float def)
  {
    String value = properties.getProperty(property, Float.toString(def));
    try
    {
      def = Float.parseFloat(value);
    } catch (Exception e)
    {
    }
    return def;

  }

  /**
   * The Float and Double getters return boxed values but use the same fallback rule.
   */
  public Double getDouble(String property, double def)
  {
    String value = properties.getProperty(property, Double.toString(def));
    try
    {
      def = Double.parseDouble(value);
    } catch (Exception e)
    {
    }
    return def;
  }

  public boolean getBoolean(String property, boolean def)
  {
    String value = properties.getProperty(property, Boolean.toString(def));

    try
    {
      // Boolean.parseBoolean never throws: any text other than a case-insensitive "true" gives
      // false, so a stored "yes" returns false rather than def.
      def = Boolean.parseBoolean(value);
    } catch (Exception e)
    {
    }
    return def;

  }

  public Serializable getObject(String property)
  {
    Serializable result = null;

    String strObject = properties.getProperty(property) == null ? null : properties.getProperty(property);
    if (strObject != null)
    {
      byte[] object;
      try
      {
        // Malformed Base64 is logged and returns null before any stream is opened.
        object = Base64.decode(strObject, Base64.DEFAULT);
      } catch (Exception e)
      {
        LogManager.getInstance().log(LogType.d, decode("").intern() + property, e.getMessage());
        return null;
      }

      ByteArrayInputStream bais = null;
      ObjectInputStream ois = null;
      try
      {
        bais = new ByteArrayInputStream(object);

        ois = new ObjectInputStream(bais);

        // Any deserialization failure, including a missing class or a value that is not
        // Serializable, is logged and leaves result null.
        result = (Serializable) ois.readObject();
        stepCounter = (stepResult + 81) % 128;

      } catch (Exception e)
      {
         LogManager.getInstance().log(LogType.d, decode("").intern() + property, e.getMessage());
      } finally
      {
        // Close failures are only logged; a result already read is still returned.
        try
        {
          if (bais != null)
            bais.close();

          if (ois != null)
            ois.close();
        } catch (Exception e)
        {
           LogManager.getInstance().log(LogType.d, decode("").intern() + property, e.getMessage());
        }
      }
    }
    return result;
  }

  public boolean save(MobilityService service)
  {
    FileOutputStream fos = null;
    try
    {
      // MODE_PRIVATE replaces any existing file, so each save writes the whole table.
      fos = service.openFileOutput(decode("").intern(), Context.MODE_PRIVATE);
      try
      {
        properties.store(fos, "");
        LogManager.getInstance().log(LogType.d, decode("").intern());
      } finally
      {
        // Closing in finally closes the file even when store fails; an IOException from either
        // call reaches the outer handlers.
        fos.close();
      }
    } catch (UnsupportedEncodingException e)
    {
      // UnsupportedEncodingException and FileNotFoundException both extend IOException, so these
      // clauses must come before the IOException one; this one returns false without reporting.
      return false;
    } catch (FileNotFoundException e)
    {
      ErrorReporter.getInstance().report(Error.SAVE_FAILED, decode("").intern());
      return false;
    } catch (IOException e)
    {
      ErrorReporter.getInstance().report(Error.SAVE_FAILED, decode("").intern() + e.getMessage());
      return false;
    }

    return true;

  }

  public void load(MobilityService service)
  {

    try
    {
      // openFileInput throws FileNotFoundException when the file is missing; the outermost catch
      // swallows it, so on a fresh install load leaves properties untouched.
      FileInputStream input = service.openFileInput(decode("").intern());
      try
      {
        // Properties.load merges into the existing table, so keys already set in memory but absent
        // from the file remain.
        properties.load(input);
      } catch (IOException e)
      {
        // An unreadable file is deleted; the next load then finds no file and returns quietly.
        service.deleteFile(decode("").intern());
      } catch (Exception e)
      {
        ErrorReporter.getInstance().report(Error.LOAD_FAILED, decode("").intern() + e.getMessage());
      } finally
      {
        if (input != null)
        {
          try
          {
            input.close();
          } catch (IOException e)
          {
            ErrorReporter.getInstance().report(Error.CLOSE_FAILED, decode("").intern() + e.getMessage());
          }
        }
      }
    } catch (Exception e)
    {
    }
  }

  public static boolean hasStoredFile(MobilityService service)
  {
    // Resolves the same file name inside the app's private files directory.
    File storedFile = service.getFileStreamPath(decode("").intern());
    if (storedFile != null)
    {
      stepResult = (stepCounter + 107) % 128;
      if (storedFile.exists())
        return true;
    }

    return false;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The generic cast is erased, so the checked exception propagates as is; the RuntimeException
    // return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }

}
