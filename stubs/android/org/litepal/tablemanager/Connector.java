/* Stand-in for LitePal 1.x (org.litepal.tablemanager.Connector), written from this app's calls: holds the SQLite
 * database configured by assets/litepal.xml (dbname, version, mapping list), creates the tables of the mapped classes
 * and adds missing columns on upgrade. Own code on android.database.sqlite. */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.exceptions.DataSupportException;
import org.litepal.util.TableMeta;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps one application-wide database behind LOCK. The first open reads assets/litepal.xml, builds
 * the table of each mapped class, and builds other classes' tables on their first databaseFor
 * call. On a version change, this stub only adds missing columns. LitePal's upgrade also drops the
 * columns of removed fields and changes column types.
 */
public class Connector {

    private static final String TAG = "LitePal";

    /** One lock for every database access of this library (internal). */
    public static final Object LOCK = new Object();

    private static Context context;
    private static Helper helper;
    private static String dbName;
    private static int version;
    private static final List<String> mappings = new ArrayList<>();
    private static boolean mappedReady;
    private static final Set<Class<?>> readyClasses = new HashSet<>();

    /** Stores the application context (called by LitePal.initialize). */
    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        synchronized (LOCK) {
            if (app != context) {
                closeLocked();
                dbName = null;
                mappings.clear();
            }
            context = app;
        }
    }

    public static SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public static SQLiteDatabase getWritableDatabase() {
        synchronized (LOCK) {
            return openLocked();
        }
    }

    /** Opens the database and makes sure the table of the given class exists with all its columns (internal). */
    public static SQLiteDatabase databaseFor(Class<?> modelClass) {
        synchronized (LOCK) {
            SQLiteDatabase db = openLocked();
            if (modelClass != null && !readyClasses.contains(modelClass)) {
                TableMeta.of(modelClass).ensureTable(db);
                readyClasses.add(modelClass);
            }
            return db;
        }
    }

    private static void closeLocked() {
        if (helper != null) {
            try {
                helper.close();
            } catch (Exception e) {
                Log.w(TAG, "close failed", e);
            }
        }
        helper = null;
        mappedReady = false;
        readyClasses.clear();
    }

    private static SQLiteDatabase openLocked() {
        // A process has one Application; when it is another one than the stored context (a new test
        // application, or initialize() never called), follow it so no stale database is used.
        Context current = currentApplication();
        if (current != null && current != context) {
            init(current);
        }
        if (context == null) {
            throw new DataSupportException("LitePal.initialize(Context) has not been called");
        }
        if (dbName == null) {
            loadConfig();
        }
        if (helper == null) {
            helper = new Helper(context, dbName, version);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!mappedReady) {
            mappedReady = true;
            for (String name : mappings) {
                Class<?> cls = loadClass(name);
                if (cls == null) {
                    continue;
                }
                try {
                    TableMeta.of(cls).ensureTable(db);
                    readyClasses.add(cls);
                } catch (RuntimeException e) {
                    Log.e(TAG, "cannot create table for " + name, e);
                }
            }
        }
        return db;
    }

    private static Method currentApplicationMethod;
    private static boolean currentApplicationLookedUp;

    /** The process's Application (ActivityThread.currentApplication()), or null when not available. */
    private static Context currentApplication() {
        try {
            if (!currentApplicationLookedUp) {
                currentApplicationLookedUp = true;
                currentApplicationMethod = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return currentApplicationMethod == null ? null : (Context) currentApplicationMethod.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, true, context.getClassLoader());
        } catch (Throwable e) {
            try {
                return Class.forName(name);
            } catch (Throwable e2) {
                Log.e(TAG, "mapped class not found: " + name);
                return null;
            }
        }
    }

    /** Reads assets/litepal.xml: dbname, version and the mapping list. Missing file: litepal.db, version 1. */
    private static void loadConfig() {
        String name = null;
        int ver = 1;
        mappings.clear();
        InputStream in = null;
        try {
            in = context.getAssets().open("litepal.xml");
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = p.getName();
                if ("dbname".equalsIgnoreCase(tag)) {
                    name = attr(p, "value");
                } else if ("version".equalsIgnoreCase(tag)) {
                    String v = attr(p, "value");
                    try {
                        ver = Integer.parseInt(v);
                    } catch (Exception e) {
                        Log.w(TAG, "bad version in litepal.xml: " + v);
                    }
                } else if ("mapping".equalsIgnoreCase(tag)) {
                    String c = attr(p, "class");
                    if (c != null && c.length() > 0) {
                        mappings.add(c);
                    }
                }
            }
        } catch (IOException e) {
            // When litepal.xml is missing, this stub falls back to litepal.db at version 1,
            // whereas LitePal fails with a configuration-parsing exception.
            Log.w(TAG, "assets/litepal.xml not readable, using litepal.db: " + e);
        } catch (Exception e) {
            Log.e(TAG, "cannot parse assets/litepal.xml", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (name == null || name.length() == 0) {
            name = "litepal";
        }
        if (!name.endsWith(".db")) {
            name = name + ".db";
        }
        dbName = name;
        version = ver < 1 ? 1 : ver;
    }

    private static String attr(XmlPullParser p, String attrName) {
        for (int i = 0; i < p.getAttributeCount(); i++) {
            if (attrName.equalsIgnoreCase(p.getAttributeName(i))) {
                String v = p.getAttributeValue(i);
                return v == null ? null : v.trim();
            }
        }
        return null;
    }

    /** Tables are created and upgraded after every open (see openLocked), so the callbacks have nothing to do. */
    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context ctx, String name, int version) {
            super(ctx, name, null, version);
        }

        /**
         * This stub leaves onCreate and onUpgrade empty and builds tables after each open in
         * openLocked instead. LitePal's helper creates the mapped tables in onCreate and migrates
         * them in onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
