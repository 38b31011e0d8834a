package okserver.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lzy.okgo.request.BaseRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;

/**
 * 下载任务表（SQLite，数据库 okserver_download.db，表 download）。
 * <p>
 * One row per task key. The caller's data bean and the request (as a {@link DownloadRequest}) are
 * stored as Java-serialised blobs, so a task comes back after an app restart with the same
 * getData() type and the same request. Listeners are not stored.
 */
public class DownloadDBManager extends SQLiteOpenHelper {

    private static final String TAG = "DownloadDBManager";
    private static final String DB_NAME = "okserver_download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a helper that is only
     * partly built.
     */
    private static volatile DownloadDBManager instance;

    public static DownloadDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDBManager.class) {
                if (instance == null) {
                    // The application context is kept so that the process-long singleton holds no
                    // Activity; the given context is used only when that is null.
                    Context app = context.getApplicationContext();
                    instance = new DownloadDBManager(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    private DownloadDBManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // taskKey as primary key is what lets replace overwrite a task's earlier row instead of
        // adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "taskKey TEXT PRIMARY KEY, "
                + "url TEXT, "
                + "targetFolder TEXT, "
                + "targetPath TEXT, "
                + "fileName TEXT, "
                + "progress REAL, "
                + "totalLength INTEGER, "
                + "downloadLength INTEGER, "
                + "state INTEGER, "
                + "flag INTEGER, "
                + "createdAt INTEGER, "
                + "request BLOB, "
                + "data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored task; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Inserts or replaces the row of this task. */
    public synchronized void replace(DownloadInfo info) {
        // A task with no key has no row to write, so it is silently skipped.
        if (info == null || info.getTaskKey() == null) return;
        ContentValues cv = new ContentValues();
        cv.put("taskKey", info.getTaskKey());
        cv.put("url", info.getUrl());
        cv.put("targetFolder", info.getTargetFolder());
        cv.put("targetPath", info.getTargetPath());
        cv.put("fileName", info.getFileName());
        cv.put("progress", info.getProgress());
        cv.put("totalLength", info.getTotalLength());
        cv.put("downloadLength", info.getDownloadLength());
        cv.put("state", info.getState());
        cv.put("flag", info.getFlag());
        cv.put("createdAt", info.getCreatedAt());
        cv.put("request", toBytes(toDownloadRequest(info.getRequest())));
        cv.put("data", toBytes(info.getData()));
        // Database errors are logged and swallowed, so the caller's download goes on even when its
        // state is not saved.
        try {
            getWritableDatabase().replace(TABLE, null, cv);
        } catch (RuntimeException e) {
            Log.e(TAG, "replace " + info.getTaskKey(), e);
        }
    }

    public synchronized void delete(String taskKey) {
        if (taskKey == null) return;
        try {
            getWritableDatabase().delete(TABLE, "taskKey=?", new String[]{taskKey});
        } catch (RuntimeException e) {
            Log.e(TAG, "delete " + taskKey, e);
        }
    }

    /** All stored tasks, oldest first. States are returned as stored. */
    public synchronized List<DownloadInfo> getAll() {
        List<DownloadInfo> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Rows come back in ascending createdAt order. If a row fails midway, the tasks read
            // before it are still returned.
            c = getReadableDatabase().query(TABLE, null, null, null, null, null, "createdAt ASC");
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.setTaskKey(c.getString(c.getColumnIndex("taskKey")));
                info.setUrl(c.getString(c.getColumnIndex("url")));
                info.setTargetFolder(c.getString(c.getColumnIndex("targetFolder")));
                info.setTargetPath(c.getString(c.getColumnIndex("targetPath")));
                info.setFileName(c.getString(c.getColumnIndex("fileName")));
                info.setProgress(c.getFloat(c.getColumnIndex("progress")));
                info.setTotalLength(c.getLong(c.getColumnIndex("totalLength")));
                info.setDownloadLength(c.getLong(c.getColumnIndex("downloadLength")));
                info.setState(c.getInt(c.getColumnIndex("state")));
                info.setFlag(c.getInt(c.getColumnIndex("flag")));
                info.setCreatedAt(c.getLong(c.getColumnIndex("createdAt")));
                // A blob that cannot be read, for example because its class is no longer on the
                // classpath, leaves the request null rather than dropping the task.
                Object req = fromBytes(c.getBlob(c.getColumnIndex("request")));
                if (req instanceof DownloadRequest) {
                    info.setRequest(toBaseRequest((DownloadRequest) req));
                }
                Object data = fromBytes(c.getBlob(c.getColumnIndex("data")));
                if (data instanceof Serializable) {
                    info.setData((Serializable) data);
                }
                list.add(info);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getAll", e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    /** The serialisable description of a request, or null if there is none or its type is unknown. */
    public static DownloadRequest toDownloadRequest(BaseRequest request) {
        if (request == null) return null;
        String method = DownloadRequest.getMethod(request);
        // A method name of length zero is turned into null here, so no row ever stores a request
        // that could not be rebuilt.
        if (method.length() == 0) return null;
        DownloadRequest r = new DownloadRequest();
        r.method = method;
        r.url = request.getBaseUrl();
        r.cacheMode = request.getCacheMode();
        r.cacheKey = request.getCacheKey();
        r.cacheTime = request.getCacheTime();
        r.headers = request.getHeaders();
        r.params = request.getParams();
        return r;
    }

    /** Rebuilds a request from its stored description; null if the method is unknown. */
    public static BaseRequest toBaseRequest(DownloadRequest r) {
        if (r == null || r.url == null || r.method == null) return null;
        // createRequest returns null for a method name it does not handle, and the task then comes
        // back with no request.
        BaseRequest request = DownloadRequest.createRequest(r.url, r.method);
        if (request == null) return null;
        // Null fields are skipped, so the new request keeps whatever it was created with for those
        // settings.
        if (r.cacheMode != null) request.cacheMode(r.cacheMode);
        if (r.cacheKey != null) request.cacheKey(r.cacheKey);
        request.cacheTime(r.cacheTime);
        if (r.headers != null) request.headers(r.headers);
        if (r.params != null) request.params(r.params);
        return request;
    }

    private static byte[] toBytes(Object o) {
        // Null turns into a NULL column, and fromBytes turns that back into null.
        if (o == null) return null;
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.flush();
            return bytes.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "cannot serialise " + o.getClass().getName(), e);
            return null;
        } finally {
            // The stream is closed even after a failure; an error while closing is ignored,
            // because the bytes are already taken or the result is already null.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static Object fromBytes(byte[] b) {
        // An empty blob is treated the same as a missing one and is never handed to
        // ObjectInputStream.
        if (b == null || b.length == 0) return null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(b));
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "cannot read a stored object", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
