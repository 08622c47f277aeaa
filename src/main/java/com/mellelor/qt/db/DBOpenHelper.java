/*
 * Lazily creates one open helper per application context and hands out its writable database; on
 * first open, onCreate builds the table from UserAccountDao's SQL.
 */
package com.mellelor.qt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 账号数据库，表 t_user
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "user_account.db";
    private static DBOpenHelper helper;

    private final Context appContext;

    private DBOpenHelper(Context appContext) {
        // Schema version 1 with the default cursor factory.
        super(appContext, DB_NAME, null, 1);
        this.appContext = appContext;
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the helper; otherwise the cached one is reused.
        if (helper == null || helper.appContext != appContext) {
            helper = new DBOpenHelper(appContext);
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserAccountDao.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
