/*
 * Creates and migrates the app's SQLite database through one shared SQLiteOpenHelper. onCreate
 * builds each table from a column-to-type map via createTable, then adds the BookInfo columns that
 * map lacks, so a fresh install gets the same BookInfo columns as an upgraded one. onUpgrade
 * applies the version steps in order inside one transaction. The step helpers open nested
 * transactions and guard each ALTER TABLE with checkColumnExist, so a column already present is
 * skipped. getInstance hands out the single helper, and closeDB closes its database and drops it.
 */
package com.ixneren.microbookroom;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixneren.microbookroom.utils.ConstantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBOpenHelper extends SQLiteOpenHelper {

    //内置数据库
    private static final String DB_NAME = "Microbookroom.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion; onUpgrade also compares newVersion with 8.
     */
    private static final int DB_VERSION = 8;
    /**
     * Single helper handed out by getInstance and reset to null by closeDB.
     */
    private static DBOpenHelper instance;



    //字段类型
    private static final String COL_TYPE_TEXT = "TEXT";
    private static final String COL_TYPE_INT = "INT";
    /**
     * Used for ChapterInfo.PlayNum, so new chapter rows get -1 when no value is inserted.
     */
    private static final String COL_TYPE_INT_DEFAULT = "INT default -1";
    private static final String COL_TYPE_AUTO_ID = "INTEGER PRIMARY KEY";
    private static final String COL_TYPE_BIGINT = "BIGINT";
    private static final String COL_TYPE_BLOB = "BLOB";

    private DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so threads sharing the helper open the database one at a time.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //创建各表
        createUserInfo(db);
        createBookInfo(db);
        createChapterInfo(db);
        createBookMarkInfo(db);
        createCatalogInfo(db);
        createAudioEpisode(db);
        // createBookInfo has no bookKind, bookFrom or bookDownloadUrl columns, so this step adds
        // them and a new database matches an upgraded one.
        updateTableBookInfoBookKind(db);
    }
    /**
     * Counts sqlite_master entries for a table named BookInfo; the cursor is closed in finally
     * even when reading fails.
     */
    public boolean isTableExists(SQLiteDatabase db){
        Cursor cursor = db
                .rawQuery(
                        "select count(*) as c from sqlite_master where type ='table' and name ='BookInfo';",
                        null);
        try {
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } finally {
            cursor.close();
        }
        return false;
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Android nests transactions: the helpers' inner transactions join this one, and nothing
        // is committed until this outer one ends after setTransactionSuccessful.
        db.beginTransaction();
        // The blocks are cumulative. An upgrade from 2 runs the below-3, below-5 and below-6 steps
        // and then the version 8 step, in that order.
        if (oldVersion < 3) {
            // version 2->3
            dropOldCatalog(db);
            createCatalogInfo(db);
            createBookMarkInfo(db);
            copyBitmapFromDB2(db);
            updateTableBookInfo_DB3(db);
            updateBookState_DB3(db);
        }
        // Runs only for an upgrade from exactly 3. From below 3, updateTableBookInfo_DB3
        // already adds these two columns.
        if (oldVersion == 3) {
            updateTable_DB4(db);
        }
        if (oldVersion < 5) {
            updateTable_DB5(db);
        }
        // Runs for any upgrade from below 6, where AudioEpisode does not exist yet.
        if(oldVersion<6){
            createAudioEpisode(db);
        }
        // newVersion is always DB_VERSION, which is 8, so this runs on every upgrade; the column
        // checks inside make a repeat harmless.
        if(newVersion==8){
            updateTableBookInfoBookKind(db);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void updateTableBookInfoBookKind(SQLiteDatabase db) {
        db.beginTransaction();
        if (!checkColumnExist(db, "BookInfo", "bookKind")) {
            String sql = "ALTER TABLE BookInfo ADD bookKind Text";
            db.execSQL(sql);
        }
        if (!checkColumnExist(db, "BookInfo", "bookFrom")) {
            String sql = "ALTER TABLE BookInfo ADD bookFrom Text";
            db.execSQL(sql);
        }
        if (!checkColumnExist(db, "BookInfo", "bookDownloadUrl")) {
            String sql2 = "ALTER TABLE BookInfo ADD bookDownloadUrl Text";
            db.execSQL(sql2);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void updateTable_DB4(SQLiteDatabase db) {
        db.beginTransaction();
        if (!checkColumnExist(db, "BookInfo", "CurChapterId")) {
            String sql = "ALTER TABLE BookInfo ADD CurChapterId Text ";
            db.execSQL(sql);
        }
        if (!checkColumnExist(db, "ChapterInfo", "PlayNum")) {
            String sql = "ALTER TABLE ChapterInfo ADD PlayNum BigInt Default -1";
            db.execSQL(sql);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    //update DB5
    private void updateTable_DB5(SQLiteDatabase db) {
        db.beginTransaction();
        // readNumPer and readNum are reset only when the column is newly added, so existing counts
        // are not wiped on a rerun.
        if (!checkColumnExist(db, "BookInfo", "readNumPer")) {
            String sql = "ALTER TABLE BookInfo ADD readNumPer int ";
            db.execSQL(sql);
            String sql1 = "UPDATE BookInfo SET readNumPer=0,readNum=0";
            db.execSQL(sql1);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    //version 2->3 new columns, cover path moved to files
    private void updateTableBookInfo_DB3(SQLiteDatabase db) {
        // Also adds CurChapterId and PlayNum, which updateTable_DB4 adds for databases already at
        // version 3.
        db.beginTransaction();
        if (!checkColumnExist(db, "BookInfo", "BookCoverPath")) {
            String sql = "ALTER TABLE BookInfo ADD BookCoverPath Text ";
            db.execSQL(sql);
        }
        if (!checkColumnExist(db, "BookInfo", "Downloadurl")) {
            String sql = "ALTER TABLE BookInfo ADD Downloadurl Text ";
            db.execSQL(sql);
        }
        if (!checkColumnExist(db, "BookInfo", "CurChapterId")) {
            String sql = "ALTER TABLE BookInfo ADD CurChapterId Text ";
            db.execSQL(sql);
        }
        if (!checkColumnExist(db, "ChapterInfo", "PlayNum")) {
            String sql = "ALTER TABLE ChapterInfo ADD PlayNum BigInt Default -1";
            db.execSQL(sql);
        }
        if (!checkColumnExist(db, "ChapterInfo", "DownloadUrl")) {
            String sql = "ALTER TABLE ChapterInfo ADD Downloadurl Text ";
            db.execSQL(sql);
        }
        // Sets every row's cover path in SQL by concatenation. A bookId of b1 gives the SD card
        // path followed by /MicrobookRoom/Covers/b1.png.
        String sql = String.format("update bookInfo set BookCoverPath='%s'||bookId||'.png'", ConstantUtil.getSDCardPath()+ File.separator+"MicrobookRoom/Covers/");
        db.execSQL(sql);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    //udpate version 2->3 first by modifying book/chapter state
    private void updateBookState_DB3(SQLiteDatabase db){
        // remap the stored book download states
        String sql="update bookInfo set bookstate=4 where bookstate=6";
        // The order of the four updates keeps a row from moving twice. 5 becomes 0 before 2
        // becomes 5, and 2 becomes 5 before 1 becomes 2. A row at 2 ends at 5, not 0, and a row at
        // 1 ends at 2, not 5.
        db.execSQL(sql);
        sql="update bookInfo set bookstate=0 where bookstate=5";
        db.execSQL(sql);
        sql="update bookInfo set bookstate=5 where bookstate=2";
        db.execSQL(sql);
        sql="update bookInfo set bookstate=2 where bookstate=1";
        db.execSQL(sql);

        // remap the stored chapter download states the same way
        sql="update ChapterInfo set ChapterState=4 where ChapterState=6";
        db.execSQL(sql);
        // The same ordering rule as for the book states applies here.
        sql="update ChapterInfo set ChapterState=0 where ChapterState=5";
        db.execSQL(sql);
        sql="update ChapterInfo set ChapterState=5 where ChapterState=2";
        db.execSQL(sql);
        sql="update ChapterInfo set ChapterState=2 where ChapterState=1";
        db.execSQL(sql);
    }

    //get blob from book2 and save to .png file
    private void copyBitmapFromDB2(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Reads the thumb blob column kept in version 2. Each non-null blob is decoded and
            // written as a PNG named bookId.png at the cover path, replacing any existing file.
            cursor = db.rawQuery("SELECT BookId,thumb from bookinfo ", null);
            while (cursor.moveToNext()) {
                String bookid = cursor.getString(0);
                byte[] b = cursor.getBlob(1);
                if (b != null) {
                    // decodeByteArray returns null for data it cannot decode, and the compress
                    // call then throws. Any exception leaves the loop and is dropped, so the
                    // upgrade goes on without the remaining covers.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    //write file to local
                    String path = ConstantUtil.getCoverPath(bookid + ".png");
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 删除之前版本的目录存储
    private void dropOldCatalog(SQLiteDatabase db) {
        // Runs only on upgrades from below 3 and expects the Catalog table to exist there.
        String sql = "drop table Catalog";
        db.execSQL(sql);
    }

    /**
     * 判断某张表中是否存在某个字段
     *
     * @param tableName 表名
     * @param columnName 列名
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName,
                                     String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // 只取列信息，不取数据行
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

            // getColumnIndex returns -1 for a missing column. A failed query, such as one on an
            // unknown table, is caught and reported as false.
            result = (cursor != null && cursor.getColumnIndex(columnName) != -1);
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    private void createTable(SQLiteDatabase db,
                             Map<String, String> tableSchema, String tableName) {
        StringBuilder sb = new StringBuilder();
        // Builds "CREATE TABLE name (col type,col type)". For UserInfo this gives e.g. "CREATE
        // TABLE UserInfo (Id INTEGER PRIMARY KEY,UserName TEXT,...)". HashMap iteration sets the
        // column order, not the order of the put calls.
        sb.append("CREATE TABLE " + tableName + " (");
        String key = "", value = "";
        Iterator iter = tableSchema.entrySet().iterator();
        Map.Entry entry;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            key = entry.getKey().toString();
            value = entry.getValue().toString();
            sb.append(key + " " + value + ",");
        }

        // Removes only the comma after the last column.
        int index = sb.lastIndexOf(",");
        if (index == sb.length() - 1) {
            sb.deleteCharAt(sb.length() - 1);
        }

        sb.append(")");
        db.execSQL(sb.toString());
    }


    public static DBOpenHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared helper does not hold the caller's
            // Activity.
            instance = new DBOpenHelper(context.getApplicationContext());
        }
        return instance;
    }
    public void closeDB()
    {
        if (instance!=null)
        {
            try
            {
                // Closes the shared instance's database, then clears the singleton so the next
                // getInstance builds a new helper.
                instance.getWritableDatabase().close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            instance=null;
        }
    }
    /**
     * 书籍表
     */
    private void createBookInfo(SQLiteDatabase db) {
        // Holds every BookInfo column except the three added afterwards by
        // updateTableBookInfoBookKind.
        Map<String, String> tableSchema = new HashMap<String, String>();
        tableSchema.put("Id", COL_TYPE_AUTO_ID);
        // bookId
        tableSchema.put("BookId", COL_TYPE_TEXT);
        // bookname
        tableSchema.put("BookName", COL_TYPE_TEXT);
        // author
        tableSchema.put("Author", COL_TYPE_TEXT);
        // bookpath
        tableSchema.put("BookPath", COL_TYPE_TEXT);
        // coverPath
        tableSchema.put("BookCoverPath", COL_TYPE_TEXT);
        // size
        tableSchema.put("DownloadSize", COL_TYPE_BIGINT);
        // catalogId
        tableSchema.put("CatalogId", COL_TYPE_INT);
        // booktype
        tableSchema.put("bookType", COL_TYPE_INT);
        // readnum
        tableSchema.put("readNum", COL_TYPE_INT);

        // readnumPer
        tableSchema.put("readNumPer", COL_TYPE_INT);


        // filesize
        tableSchema.put("FileSize", COL_TYPE_BIGINT);
        // recentno
        tableSchema.put("RecentNo", COL_TYPE_BIGINT);
        // intro
        tableSchema.put("Intro", COL_TYPE_TEXT);
        // download state
        tableSchema.put("BookState", COL_TYPE_INT);
        // downloadUrl
        tableSchema.put("DownloadUrl", COL_TYPE_TEXT);
        // current chapter id
        tableSchema.put("CurChapterId", COL_TYPE_TEXT);
        createTable(db, tableSchema, "BookInfo");
    }

    /**
     * 段落表
     */
    private void createChapterInfo(SQLiteDatabase db) {
        Map<String, String> tableSchema = new HashMap<String, String>();
        tableSchema.put("ID", COL_TYPE_AUTO_ID);
        // chapterId
        tableSchema.put("ChapterId", COL_TYPE_TEXT);
        // chapterName
        tableSchema.put("ChapterName", COL_TYPE_TEXT);
        // bookId
        tableSchema.put("BookId", COL_TYPE_TEXT);
        // chapterPath
        tableSchema.put("ChapterPath", COL_TYPE_TEXT);
        // DownloadState
        tableSchema.put("ChapterState", COL_TYPE_INT);
        // filesize
        tableSchema.put("FileSize", COL_TYPE_BIGINT);
        // downloadsize
        tableSchema.put("DownloadSize", COL_TYPE_BIGINT);
        // downloadUrl
        tableSchema.put("DownloadUrl", COL_TYPE_TEXT);
        //playnum
        tableSchema.put("PlayNum", COL_TYPE_INT_DEFAULT);
        createTable(db, tableSchema, "ChapterInfo");
    }

    /**
     * 书签表
     */
    private void createBookMarkInfo(SQLiteDatabase db) {
        Map<String, String> tableSchema = new HashMap<String, String>();
        tableSchema.put("ID", COL_TYPE_AUTO_ID);
        // bookmarkname
        tableSchema.put("MarkName", COL_TYPE_TEXT);
        // pagenum
        tableSchema.put("PageNum", COL_TYPE_INT);
        // bookid
        tableSchema.put("BookId", COL_TYPE_TEXT);
        createTable(db, tableSchema, "BookMarkInfo");
    }

    /**
     * 目录表
     */
    private void createCatalogInfo(SQLiteDatabase db) {
        Map<String, String> tableSchema = new HashMap<String, String>();
        tableSchema.put("ID", COL_TYPE_AUTO_ID);
        // 书籍id
        tableSchema.put("bookId", COL_TYPE_TEXT);
        // 目录名称
        tableSchema.put("catalogName", COL_TYPE_TEXT);
        // 目录级别
        tableSchema.put("level", COL_TYPE_INT);
        // 段落index
        tableSchema.put("ParagraphIndex", COL_TYPE_INT);
        // offset偏移
        tableSchema.put("Offset", COL_TYPE_INT);
        // 长度
        tableSchema.put("Length", COL_TYPE_INT);
        createTable(db, tableSchema, "CatalogInfo");
    }

    /**
     * 创建用户表
     */
    private void createUserInfo(SQLiteDatabase db) {
        Map<String, String> tableSchema = new HashMap<String, String>();
        tableSchema.put("Id", COL_TYPE_AUTO_ID);
        tableSchema.put("UserName", COL_TYPE_TEXT);
        tableSchema.put("UserPassword", COL_TYPE_TEXT);
        tableSchema.put("Email", COL_TYPE_TEXT);
        tableSchema.put("Organization", COL_TYPE_TEXT);
        createTable(db, tableSchema, "UserInfo");
    }
    /**
     * 创建音频剧集表
     */
    private void createAudioEpisode(SQLiteDatabase db) {
        // Also created on any upgrade from below version 6.
        Map<String, String> tableSchema = new HashMap<String, String>();
        tableSchema.put("Id", COL_TYPE_AUTO_ID);
        tableSchema.put("EpisodeId", COL_TYPE_TEXT);
        tableSchema.put("AudioId", COL_TYPE_TEXT);
        tableSchema.put("EpisodeName", COL_TYPE_TEXT);
        createTable(db, tableSchema, "AudioEpisode");
    }
}
