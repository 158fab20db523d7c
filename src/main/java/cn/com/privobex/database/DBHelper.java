package cn.com.privobex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	
    public static final String CACHE_TABLE = "app_cache";

    private static final String TAG = "DBHelper";
    private static String dbName = "app.db";
    public final ArrayList<String> mCreateSQLStrings = new ArrayList<String>();
    public final ArrayList<String> mUpgradSQLStrings = new ArrayList<String>();
    
    private static String initSQL = 
    		"CREATE TABLE IF NOT EXISTS " + CACHE_TABLE + " ("  +
    	    "    id INTEGER PRIMARY KEY, " +
            "    key NVARCHAR(255), " + 
            "    file NVARCHAR(255), " +
            "    size NUMERIC, " +
            "    status INTEGER, " +
            "    time NUMERIC, "  +
            "    last_modified TEXT, " +
            "    expire NUMERIC);";
    private static final String ADD_LAST_MODIFIED = " ALTER TABLE " + CACHE_TABLE + " ADD last_modified TEXT";
    /**
     * The CREATE runs before the ALTER so the table exists; the whole string is later split on
     * ";".
     */
    private static String upgradeSQL = initSQL +
    		ADD_LAST_MODIFIED + ";";   //更新添加新栏目
    private static boolean inited = false;

    public DBHelper(Context context, int version, String appDbName, String appInitSql, String appUpgradeSql) {
        // A null or blank name falls back to "app.db".
        super(context, appDbName == null || appDbName.trim().equals("") ? dbName : appDbName , null, version);
        inited = false;
        if(appInitSql != null && !appInitSql.trim().equals("")) {
            // These fields are static and shared, so every constructor call appends again.
            // Statements must hold no ";" of their own.
            DBHelper.initSQL += appInitSql;
            DBHelper.upgradeSQL += appInitSql;
        }
        if(appUpgradeSql != null && !appUpgradeSql.trim().equals("")) {
            DBHelper.upgradeSQL += appUpgradeSql;
        }
    }

    /**
     * 数据库初始化的时候使用的SQL语句地地方
     */
    public void addSql(String createSql, boolean addInUpgrade){
        if(!TextUtils.isEmpty(createSql)) {
            mCreateSQLStrings.add(createSql);
        }
        if(addInUpgrade){
            mUpgradSQLStrings.add(createSql);
        }
    }

    /**
     * 数据库升级的时候使用的SQL语句
     */
    public void addUpgradeSql(String sql){
        if(!TextUtils.isEmpty(sql)) {
            mUpgradSQLStrings.add(sql);
        }
    }

    /**
     * 初始化数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Initialize database");
        // split drops the trailing empty piece, so no blank statement runs; each piece gets its
        // ";" back.
        for (String sql : initSQL.split(";")) {
            Log.i(TAG, "execSQL: " + sql + ";");
            db.execSQL(sql + ";");
        }
        int size = mCreateSQLStrings.size();
        for(int i=0;i<size;i++){
            Log.i(TAG, "execSQL: " + mCreateSQLStrings.get(i) + ";");
            // Entries run unsplit, so each must be a single statement.
            db.execSQL(mCreateSQLStrings.get(i));
        }
        inited = true;
    }

    /**
     * 数据库更新
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrade database");
        for (String sql : upgradeSQL.split(";")) {
            // The leading space in ADD_LAST_MODIFIED survives split, so equals matches. A table
            // made by initSQL already has the column, and adding it again would fail.
            if (sql.equals(ADD_LAST_MODIFIED) && hasLastModified(db)) {
                continue;   //本类创建的表已有该栏目
            }
            Log.i(TAG, "execSQL: " + sql + ";");
            db.execSQL(sql + ";");
        }
        int size = mUpgradSQLStrings.size();
        for(int i=0;i<size;i++){
            Log.i(TAG, "execSQL: " + mUpgradSQLStrings.get(i) + ";");
            db.execSQL(mUpgradSQLStrings.get(i));
        }
        // onCreate runs again after upgrade, so extra create SQL must tolerate being repeated.
        onCreate(db);
        inited = true;
    }

    private static boolean hasLastModified(SQLiteDatabase db) {
        // LIMIT 0 returns the column names without reading any rows.
        Cursor cursor = db.rawQuery("SELECT * FROM " + CACHE_TABLE + " LIMIT 0", null);
        boolean has = cursor.getColumnIndex("last_modified") >= 0;
        cursor.close();
        return has;
    }

}
