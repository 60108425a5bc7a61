/*
 * Stores monitored sites and their check results in a SQLite database with two tables: sites,
 * which holds the URL and content pattern, and state, which holds one row per check. Each static
 * method opens the file through initDB into the shared static db field, runs one statement or
 * query, and closes it again. Times are stored as Unix seconds, and read results are packed into
 * six-slot string lists in the positional order the ModSites constructor takes. The tables are
 * created only by SQLiteOpenHelper's onCreate, so createDataBase or open must run once before the
 * static methods touch a fresh file.
 */
package com.jalderen.mysitealive.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.jalderen.mysitealive.model.ModSites;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String DB_PATH = "";

    /**
     * Log tag used by getState.
     */
    private static final String TAG = "nice";

    private static final String DATABASE_NAME = "mysitealive_sqlite.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Instance connection opened by openDataBase and open, and released by close.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Reassigned by every initDB call and closed at the end of each static method.
     */
    private static SQLiteDatabase db = null;

    /**
     * content holds the text pattern to search for on the page; added is Unix seconds.
     */
    private static final String SQL_CREATE_SITES =
            "CREATE TABLE IF NOT EXISTS  sites (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, content TEXT NOT NULL, added INTEGER );";


    /**
     * One row per check; site_id points at sites.id, response holds the HTTP code and load_time
     * holds the measured load time.
     */
    private static final String SQL_CREATE_STATE =
            "CREATE TABLE IF NOT EXISTS  state (id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, added INTEGER, load_time INTEGER, response INTEGER, content TEXT NOT NULL );";


    public static void  initDB(Context context){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * site_id and response are parsed into the SQL text as ints, so a non-numeric value throws
     * NumberFormatException before anything is written; only content is bound as a parameter.
     */
    public static void insertState (Context mContext, String site_id, long load_time, String response, String content) {
        initDB(mContext);
        long now_time = System.currentTimeMillis() / 1000;
        String sql = "INSERT INTO state (site_id,added,load_time,response,content) VALUES (" +
                Integer.parseInt(site_id) + "," + now_time + "," + load_time + "," + Integer.parseInt(response) + ",?)";
        db.execSQL(sql, new Object[]{sanitizeText(content)});
        db.close();
    }

    public static void getState(Context context){
        initDB(context);
        Cursor cursor;
        String selectQuery = "SELECT id,site_id,added,load_time,response,content FROM state";
        cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Each row is logged as its six columns joined by spaces.
                Log.e(TAG, "id="+cursor.getString(0).trim() + " "+cursor.getString(1).trim() + " "+cursor.getString(2).trim() + " "+cursor.getString(3).trim() + " "
                        + cursor.getString(4).trim() + " "+cursor.getString(5).trim());
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    public static void insertSite (Context mContext, String mUrl, String mContent) {
        initDB(mContext);
        // Insertion time in Unix seconds; url and content are bound after their double quotes
        // become single quotes.
        long now_time = System.currentTimeMillis() / 1000;
        String sql = "INSERT INTO sites (url,content,added) VALUES (?,?,"+now_time+")";
        db.execSQL(sql, new Object[]{sanitizeText(mUrl), sanitizeText(mContent)});
        db.close();
    }

    public static void editSite (Context mContext, String mUrl, String mContent, String id) {
        initDB(mContext);
        String sql = "UPDATE sites SET url = ?,content = ? WHERE id = ?";
        // The string id is bound as a parameter; if it matches no row, nothing changes.
        db.execSQL(sql, new Object[]{sanitizeText(mUrl), sanitizeText(mContent), id});
        db.close();
    }

    public static void deleteSite (Context mContext, String id) {
        initDB(mContext);
        String sql = "DELETE FROM sites WHERE id = ?";
        // Only the site row is removed; its state rows keep their site_id.
        db.execSQL(sql, new Object[]{id});
        db.close();
    }

    public static ArrayList<ModSites> getSites(Context context){
        initDB(context);
        ArrayList<ModSites> sites = new ArrayList<>();
        Cursor cursor;

        String selectQuery = "SELECT id,url,content,added FROM sites";
        cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Slots are positional: url, two blanks, added, content and id; getStateBySite
                // fills the same six slots differently.
                ArrayList<String> list = new ArrayList<> ();
                list.add(cursor.getString(1).trim()); //url
                list.add("");
                list.add("");
                list.add(cursor.getString(3).trim()); //added
                list.add(cursor.getString(2).trim()); // content
                list.add(cursor.getString(0).trim()); //id
                sites.add(new ModSites(list));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return sites;
    }

    /**
     * Counts one site's checks newer than a Unix-seconds cutoff, grouped by response code; rows
     * with codes 200, 200 and 404 give {"200"=2, "404"=1}, and a cutoff of 0 includes every row.
     */
    public static Map<String,Integer> getResponseCode(Context context, int time, int site)
    {
        initDB(context);
        Map<String,Integer> result = new HashMap<>();
        Cursor cursor;

        String selectQuery = "SELECT response, count(*) " +
                "FROM state WHERE site_id = "+site+" AND added > "+time+" group by response ";
        cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                result.put(cursor.getString(0).trim(),  Integer.parseInt(cursor.getString(1).trim()));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return result;
    }

    public static ArrayList<ModSites> getStateBySite(Context context, int time, int site)
    {
        initDB(context);
        ArrayList<ModSites> sites = new ArrayList<> ();
        Cursor cursor;
        // The added column is formatted by SQLite as "dd.mm HH:MM" in UTC, since no localtime
        // modifier is used; rows come oldest first.
        String selectQuery = "SELECT strftime('%d.%m %H:%M', datetime(added, 'unixepoch')) as dat,load_time,response,content FROM state WHERE site_id = "+site+" AND added > "+time + " " +
                "ORDER BY added";
        cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ArrayList<String> list = new ArrayList<> ();
                // Slot layout: blank, response, content, load_time, formatted added time, blank.
                list.add("");
                list.add(cursor.getString(2).trim()); // response
                list.add(cursor.getString(3).trim()); // content
                list.add(cursor.getString(1).trim()); // load_time
                list.add(cursor.getString(0).trim()); // added
                list.add("");
                sites.add(new ModSites(list));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return sites;
    }

    public DBHelper(Context context) throws IOException {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // DB_PATH is static and is reset by each constructor call; both branches end in
        // "/databases/".
        if(Build.VERSION.SDK_INT >= 17){
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        }
        else
        {
            DB_PATH = context.getFilesDir().getParentFile().getPath() + "/databases/";
        }

    }

    /**
     * Creates the database file if it does not exist yet.
     * */

    public void createDataBase() throws IOException{
        boolean mDataBaseExist = checkDataBase();
        if(!mDataBaseExist) {
            // Opening through the helper creates the file and calls onCreate, which builds both
            // tables.
            this.getReadableDatabase();
            this.close();
        }
    }

    /**
     * Check if the database file already exists.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
        File dbFile = new File(DB_PATH + DATABASE_NAME);
        return dbFile.exists();
    }


    public void open() throws SQLException {
        // The raw connection opened here is closed again by close(), then myDataBase is replaced
        // by the helper-managed connection.
        openDataBase();
        close();
        myDataBase = this.getReadableDatabase();
    }


    //Open the database, so we can query it
    public boolean openDataBase() throws SQLException {
        // CREATE_IF_NECESSARY makes an empty file without tables if none exists.
        myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return myDataBase != null;
    }


    @Override
    public synchronized void close() {
        // The raw connection is closed before the helper's own.
        if(myDataBase != null)
            myDataBase.close();
        super.close();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use IF NOT EXISTS, so existing tables and rows are left untouched.
        db.execSQL(SQL_CREATE_SITES);
        db.execSQL(SQL_CREATE_STATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Double quotes are stored as single quotes.
    private static String sanitizeText(String text) {
        // A null argument throws NullPointerException, so callers must pass non-null strings.
        return text.replaceAll("\"", "'");
    }

}
