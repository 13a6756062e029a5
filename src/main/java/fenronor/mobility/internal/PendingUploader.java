/*
 * Uploads queued files that are listed in a local SQLite table. uploadAll reads every row through
 * UploadDbHelper and skips rows whose retry count has reached their maximum. Each remaining file
 * is POSTed with OkHttp, and on a successful response deleteUpload removes both the file and its
 * row. fileFor and deleteUpload resolve files in the same private app directory, so a record's
 * fileName must name a file there. Table, column and log strings are built at run time by decode.
 */
package fenronor.mobility.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Singleton
public final class PendingUploader {
    private static long decodeKey = -8558114690048793738L;
    private static int branchState = 0;
    private static int branchSeed = 1;
    private final Context context;
    public final UploadDbHelper dbHelper;
    private final Logger logger;
    private final DeviceState deviceState;

    @Inject
    public PendingUploader(@NonNull Context context, UploadDbHelper dbHelper, Logger logger, DeviceState deviceState) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.logger = logger;
        this.deviceState = deviceState;
    }

    @NonNull
    public final File fileFor(String name) {
        // getDir creates the directory if it does not exist yet, so a first call still returns a
        // usable path.
        File dir = context.getDir(decode("").intern(), Context.MODE_PRIVATE);
        return new File(dir, name);
    }

    public final void deleteUpload(@NonNull SQLiteDatabase database, @NonNull UploadContract.UploadRecord record) {
        String fileName = record.fileName;
        File dir = context.getDir(decode("").intern(), Context.MODE_PRIVATE);
        // The result of delete is ignored, so a missing file does not stop the row from being
        // deleted.
        new File(dir, fileName).delete();
        database.delete(decode("").intern(),
                decode("").intern(), new String[]{String.valueOf(record.getId())});
    }

    // The first char is the per-string key; every following char is XORed with it and the class key.
    public static String decode(String encoded) {
        char[] input = encoded.toCharArray();
        char key = input[0];
        // The output is one char shorter than the input because the key char is consumed, and the
        // char cast keeps only the low 16 bits of the long XOR.
        char[] output = new char[input.length - 1];
        for (int index = 1; index < input.length; index++) {
            output[index - 1] = (char) (int) (input[index] ^ index * key ^ decodeKey);
        }
        return new String(output);
    }

    public final void uploadAll() {
        // While offline the method does nothing, and every row stays queued for a later call.
        if (deviceState.isConnected()) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            Cursor cursor = database.query(decode("").intern(),
                    UploadContract.UploadRecord.COLUMNS, null, null, null, null, null);
            // A null cursor is logged and ends the pass without touching any row.
            if (cursor == null) {
                int next = branchState + 83;
                branchSeed = next % 128;
                logger.log(decode("").intern());
                return;
            }
            // An empty result still needs its cursor closed before returning.
            if (cursor.getCount() == 0) {
                logger.log(decode("").intern());
                cursor.close();
                return;
            }
            // One client is shared by every request in this pass.
            OkHttpClient client = new OkHttpClient();
            while (cursor.moveToNext()) {
                int next = branchSeed + 63;
                branchState = next % 128;
                UploadContract.UploadRecord record = new UploadContract.UploadRecord();
                record.readCursor(cursor);
                logger.log(decode("").intern(), record.getId(), record.retryCount, record.getMaxRetries(),
                        record.getUrl(), record.fileName);
                // Rows at or past their retry limit are skipped but not deleted, so they remain in
                // the table.
                if (record.retryCount >= record.getMaxRetries()) {
                    logger.log(decode("").intern(), record.getId());
                    continue;
                }
                File file = fileFor(record.fileName);
                RequestBody body = RequestBody.create(MediaType.parse(record.mimeType), file);
                Request.Builder builder = new Request.Builder();
                builder.url(record.getUrl()).post(body);
                Response response;
                try {
                    // execute blocks until the response arrives, so uploadAll must not run on
                    // Android's main thread.
                    response = client.newCall(builder.build()).execute();
                } catch (IOException e) {
                    // On a network failure the row and its file are kept for the next pass.
                    logger.log(decode("").intern(), e.getMessage());
                    continue;
                }
                if (!response.isSuccessful()) {
                    logger.log(decode("").intern(), response.message());
                }
                response.close();
                // Only a 2xx response removes the file and row; isSuccessful reads the stored
                // status code, which is still available after close.
                if (response.isSuccessful()) {
                    deleteUpload(database, record);
                }
            }
            cursor.close();
        }
    }
}
