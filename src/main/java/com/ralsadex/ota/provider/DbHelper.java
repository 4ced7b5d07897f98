/*
 * Builds and migrates the SQLite database behind the OTA provider, which holds firmware download
 * tasks, reports, app entries, global flags and an unread count. getInstance hands out one shared
 * helper. onCreate creates the five tables and seeds the global and unread rows. onUpgrade applies
 * version steps in ascending order: most add a column only when checkColumnExists fails to find
 * it, while step 10 rebuilds the app table. Table and column names come from the Ota contract
 * classes, so renaming a constant there changes the schema built here.
 */
package com.ralsadex.ota.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ralsadex.ota.provider.Ota.App;
import com.ralsadex.ota.provider.Ota.Firmware;
import com.ralsadex.ota.provider.Ota.Report;
import com.ralsadex.ota.provider.Ota.UnreadNumber;
import com.ralsadex.ota.utils.Logger;

public class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";

    static final String DATABASE_NAME = "ota.db";

    // version 6 install Flag column
    static final int DATABASE_VERSION_6 = 6;
    // version 7 adding "description" column
    static final int DATABASE_VERSION_7 = 7;
    // version 8, adding appContent column
    static final int DATABASE_VERSION_8 = 8;
    // version 9, adding md5, is_start, service controller
    static final int DATABASE_VERSION_9 = 9;

    static final int DATABASE_VERSION_10 = 10;

    static final int DATABASE_VERSION_11 = 11;
    
    
    public static final String UNREAD_NUMBER_TABLE = "unreadNumTable";
    public static final String APP_TABLE = "app";
    public static final String TASK_TABLE = "firmware";
    public static final String REPORT_TABLE = "report";
    public static final String GLOBAL_TABLE = "global";

    // Current version of database. be careful write the new version number.
    // Once should only increase the version number.
    private static final int DATABASE_VERSION = DATABASE_VERSION_11;

    private final Context mContext;

    /**
     * Created lazily by getInstance and kept for the life of the process; the context passed on
     * the first call is the one the helper keeps.
     */
    private static DbHelper sInstance = null;

    /**
     * Creates a new DatabaseHelper for the given context.
     * 
     * @param context the current context.
     */
    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Return a singleton helper for the combined database.
     */
    static synchronized DbHelper getInstance(Context context) {
        // The method is synchronized, so concurrent first callers cannot each construct a helper;
        // later calls ignore their context argument.
        if (sInstance == null) {
            sInstance = new DbHelper(context);
        }
        return sInstance;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base implementation throws on a downgrade, so opening a database written by a newer
        // version fails instead of being migrated.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onConfigure(SQLiteDatabase db){
        super.onConfigure(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("unread", " onCreate");
        // Tables are created before the default loaders run, because both loaders insert into
        // tables that must already exist.
        createFirmwareTables(db);
        createReportTables(db);
        createAppTables(db);
        createGlobalTable(db);
        loadDefaultGlobalSettings(db);
        createUnreadNumTables(db);
        loadDefaultUnreadNum(db);
    }

    /**
     * upgrade database when version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ".");

        // Each guarded step runs only when the stored version predates it; for example, oldVersion
        // 8 skips steps 6 to 8 and runs steps 9, 10 and 11.
        if (oldVersion < DATABASE_VERSION_6) {
            upgradeDatabaseToVersion6(db);
        }
        if (oldVersion < DATABASE_VERSION_7) {
            upgradeDBToVersion7(db);
        }
        if (oldVersion < DATABASE_VERSION_8) {
            upgradeDBToVersion8(db);
        }
        
        //must after version 6
        upgradeDBToVersion7(db);
        // This and the call above run on every upgrade whatever the old version, but each adds its
        // column only when the app table's SQL lacks it, so a repeat call changes nothing.
        upgradeDBToVersion8(db);

        if (oldVersion < DATABASE_VERSION_9){
            upgradeDBToVersion9(db);
        }
        if (oldVersion < DATABASE_VERSION_10){
            // The app table is rebuilt from the current schema, which already includes
            // isFirstDownload; for oldVersion 9 the version 11 step then finds that column and
            // adds nothing.
            upgradeDBToVersion10(db);
        }
        if (oldVersion < DATABASE_VERSION_11){
            upgradeDBToVersion11(db);
        }
    }

    /**
     * upgrade database to version 7
     */
    private void upgradeDBToVersion7(SQLiteDatabase db){

        // checkColumnExists searches the table's stored CREATE text, which SQLite rewrites after
        // ADD COLUMN, so a column added by an earlier run is seen and not added twice.
        boolean exist = checkColumnExists(db,"app","description");
        if (!exist){
            Logger.debug(TAG,"insert column description");
            db.execSQL("ALTER TABLE app ADD COLUMN description TEXT");
        }
    }

    private void upgradeDBToVersion8(SQLiteDatabase db){
        boolean exist = checkColumnExists(db,"app","appContent");
        if (!exist){
            Logger.debug(TAG,"insert column appContent");
            db.execSQL("ALTER TABLE app ADD COLUMN appContent TEXT");
        }
    }

    private void upgradeDBToVersion9(SQLiteDatabase db){

        boolean exist = checkColumnExists(db,"app","md5");
        if (!exist){
            Logger.debug(TAG,"insert column md5");
            db.execSQL("ALTER TABLE app ADD COLUMN md5 TEXT");
        }

        exist = checkColumnExists(db,"app","isStart");
        if (!exist){
            Logger.debug(TAG,"insert column isStart");
            db.execSQL("ALTER TABLE app ADD COLUMN isStart INTEGER");
        }
        exist = checkColumnExists(db,"app","service");
        if (!exist){
            Logger.debug(TAG,"insert column service");
            db.execSQL("ALTER TABLE app ADD COLUMN service TEXT");
        }
        // Reruns the version 7 and 8 steps; these do nothing when description and appContent
        // already exist.
        upgradeDBToVersion7(db);
        upgradeDBToVersion8(db);

    }

    private void upgradeDBToVersion10(SQLiteDatabase db){
        Logger.debug(TAG,"add app_id constraint unique");
        // Dropping the table discards every stored app row; the recreated table makes APP_ID NOT
        // NULL UNIQUE.
        db.execSQL("DROP TABLE " + APP_TABLE);
        createAppTables(db);
    }
    
    private void upgradeDBToVersion11(SQLiteDatabase db){
        
        boolean exist = checkColumnExists(db,"app","isFirstDownload");
        if (!exist){
            Logger.debug(TAG,"insert column isFirstDownload");
            db.execSQL("ALTER TABLE app ADD COLUMN isFirstDownload INTEGER DEFAULT 0");

            // Logs the result of checking again, confirming that the ALTER reached the stored
            // schema.
            Logger.debug(TAG,"insert"+checkColumnExists(db,"app","isFirstDownload"));
        }
    }

    /**
     * upgrade database to version 2
     * @param db the database
     */
    private void upgradeDatabaseToVersion2(SQLiteDatabase db) {

        db.execSQL("ALTER TABLE app ADD COLUMN notify INTEGER DEFAULT 0");
    }

    /**
     * upgrade database to version 6
     * @param db the database
     */
    private void upgradeDatabaseToVersion6(SQLiteDatabase db) {

        boolean exist = checkColumnExists(db,"app","installFlag");
        if (!exist){
            Logger.debug(TAG,"insert column installFlag");
            db.execSQL("ALTER TABLE app ADD COLUMN installFlag INTEGER DEFAULT 0");
        }
    }
   

    /**
     * Inserts a single row whose unreadNum is 0; _id is autoincremented, so this adds a new row
     * each time it runs.
     */
    private void loadDefaultUnreadNum(SQLiteDatabase db){
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement("INSERT OR IGNORE INTO " + UNREAD_NUMBER_TABLE
                    + "(unreadNum) VALUES(?);");
            stmt.bindLong(1,0);
            stmt.execute();
        }
        finally {
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Populates the default values for new definitions in the global.
     *
     * @param db the database
     */
    private void loadDefaultGlobalSettings(SQLiteDatabase db) {
        // Compiles one statement and rebinds it three times, seeding firmware_new, app_new and
        // last_check_time with 0. The statement's OR IGNORE overrides the column's ON CONFLICT
        // REPLACE, so a name that already exists keeps its value.
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement("INSERT OR IGNORE INTO " + GLOBAL_TABLE
                    + "(name,value) VALUES(?,?);");
            // Firmware new version flag default is not new.
            stmt.bindString(1, "firmware_new");
            stmt.bindLong(2, 0L);
            stmt.execute();
            // App new version flag default is not new.
            stmt.bindString(1, "app_new");
            stmt.bindLong(2, 0L);
            stmt.execute();
            stmt.bindString(1, "last_check_time");
            stmt.bindLong(2, 0L);
            stmt.execute();
        } finally {
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Because name is UNIQUE ON CONFLICT REPLACE, a plain insert of an existing name deletes the
     * old row and inserts a new one with a fresh _id.
     */
    private void createGlobalTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + GLOBAL_TABLE + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name" + " TEXT UNIQUE ON CONFLICT REPLACE,"
                + "value" + " INTEGER"
                + ");");
    }

    /**
     * ID is a TEXT primary key supplied by the caller, namely the download task's own id, so
     * inserting a second row with the same id fails.
     */
    private void createFirmwareTables(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE " + TASK_TABLE + " ("
                + Firmware.ID
                + " TEXT PRIMARY KEY,"
                + Firmware.PAUSED_REASON + " INTEGER,"
                + Firmware.CURRENTBYTES + " INTEGER,"
                + Firmware.TOTALBYTES + " INTEGER,"
                + Firmware.STATE + " TEXT,"
                + Firmware.URL_BEST + " TEXT,"
                + Firmware.UPDATE_INFO_JSON + " TEXT,"
                + Firmware.DOWNLOAD_INFO_JSON + " TEXT,"
                + Firmware.DOWNLOAD_TASKS_JSON + " TEXT"
                + ");");

    }

    private void createReportTables(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE " + REPORT_TABLE + " ("
                + Report._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Report.PARAM + " TEXT,"
                + Report.ORIGIN + " INTEGER"
                + ");");
    }

    /**
     * _id is the local row key, while APP_ID is the server's id and is NOT NULL UNIQUE, so each
     * server app maps to at most one row. notify, cancel_status, installFlag and isFirstDownload
     * default to 0 when an insert omits them.
     */
    private void createAppTables(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE " + APP_TABLE + " ("
                + App.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + App.APP_ID + " INTEGER NOT NULL UNIQUE,"                
                + App.PACKAGE_NAME + " TEXT,"
                + App.APK + " TEXT,"
                + App.ICON + " TEXT,"
                + App.NAME + " TEXT,"
                + App.DESCRIPTION + " TEXT,"
                + App.CONTENT + " TEXT,"
                + App.SIZE + " INTEGER,"
                + App.UPDATE_STATUS + " INTEGER,"
                + App.UPDATE_IS_FOLLOW + " INTEGER,"
                + App.VERSION_CODE + " TEXT,"
                + App.VERSION_NAME + " TEXT,"
                + App.COLUMN_CONTROL + " INTEGER,"
                + App.COLUMN_DATA + " TEXT,"
                + App.COLUMN_MD5 + " TEXT,"
                + App.DOWNLOAD_SIZE + " INTEGER,"
                + App.COLUMN_START + " INTEGER,"
                + App.COLUMN_SERVICE + " TEXT,"
                + App.COLUMN_NOTIFY + " INTEGER DEFAULT 0,"
                + App.CANCEL_STATUS + " INTEGER NTEGER DEFAULT 0,"
                + App.COLUMN_INSTALLFLAG + " INTEGER NTEGER DEFAULT 0,"
                + App.ISFIRSTDOWNLOAD + " INTEGER DEFAULT 0"
                + ");");
    }
    
    /**
     * Holds the unread counter row seeded by loadDefaultUnreadNum.
     */
    private void createUnreadNumTables(SQLiteDatabase db) {
        
        db.execSQL("CREATE TABLE " + UNREAD_NUMBER_TABLE + " ("
                + UnreadNumber._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + UnreadNumber.UNREADNUM + " INTEGER NTEGER DEFAULT 0"
                + ");");
    }
    
    

    /**
     * Returns true when sqlite_master has a row named tableName whose SQL contains columnName
     * anywhere, matched by LIKE without regard to ASCII case; for example, "md5" is found once
     * "md5 TEXT" is in the stored CREATE text. The caller then skips its ALTER.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName
            , String columnName) {
        boolean result = false ;
        Cursor cursor = null ;

        try{
            //query 1 row
            cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?"
                    , new String[]{tableName , "%" + columnName + "%"} );
            if(null != cursor && cursor.moveToFirst() ) {
                result = true ;
            }

        }catch (Exception e){
            // Any query error is logged and leaves result false, so the caller goes on to attempt
            // the ALTER.
            Log.e(TAG, "checkColumnExists2..." + e.getMessage()) ;
        }finally{
            if(null != cursor && !cursor.isClosed()){
                cursor.close() ;
            }
        }

        return result ;
    }

}
