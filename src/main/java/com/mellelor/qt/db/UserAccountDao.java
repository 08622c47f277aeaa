/*
 * Stores account names and passwords in the SQLite table t_user and reads them back, through
 * static methods that each fetch the database from DBOpenHelper.getDatabase. Small builder methods
 * supply the SQL text, and names travel as bound parameters. The two save paths, insert and
 * saveSyncAccount, run inside a transaction and look up existing rows by name with queryByName.
 * They then either update those rows or insert a new one stamped with the same time for create and
 * update. queryAll and getLastOne order by update_time, newest first.
 */
package com.mellelor.qt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mellelor.library.dw.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class UserAccountDao {

    /**
     * 创建数据库表
     */
    public static String createTableSql() {
        // user_id INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts that omit it get a
        // fresh id. SQLite picks affinity from the declared type text: "TEXT INTEGER" contains INT
        // and gets integer affinity, while the VARCHAR columns get text affinity.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("CREATE TABLE ");
        stringBuffer.append("t_user");
        stringBuffer.append("(");
        stringBuffer.append("user_id");
        stringBuffer.append(" INTEGER PRIMARY KEY,");
        stringBuffer.append("user_flag");
        stringBuffer.append(" TEXT INTEGER,");
        stringBuffer.append("user_name");
        stringBuffer.append(" TEXT VARCHAR(50) NOT NULL,");
        stringBuffer.append("user_password");
        stringBuffer.append(" TEXT VARCHAR(30) NOT NULL,");
        stringBuffer.append("create_time");
        stringBuffer.append(" TEXT VARCHAR(30),");
        stringBuffer.append("update_time");
        stringBuffer.append(" TEXT VARCHAR(30)");
        stringBuffer.append(");");
        return stringBuffer.toString();
    }


    /**
     * Upserts by name. An existing name gets a new password, flag and update_time on every row
     * with that name, and create_time is left alone. A new name gets one row with both times set
     * to now.
     */
    public static void insert(Context context, String userName, String password, int flag) {
        String nowTime = TimeUtil.getNowTimeString();
        SQLiteDatabase db = DBOpenHelper.getDatabase(context);
        db.beginTransaction();
        List<UserEntity> list = queryByName(context, userName);
        if (!list.isEmpty()) {
            UserEntity userEntity = list.get(0);
            ContentValues values = new ContentValues();
            values.put("user_password", password);
            values.put("user_flag", flag);
            values.put("update_time", nowTime);
            db.update("t_user", values,
                        "user_name = ?", new String[]{userEntity.getUserName()});
            Log.d("SQL", "数据库修改成功：" + userName);
        } else {
            // The flag is bound as a string, so 1 becomes "1"; the integer affinity of user_flag
            // stores it back as the number 1.
            db.execSQL(getInsertSql(), new Object[]{String.valueOf(flag), String.valueOf(userName),
                    String.valueOf(password), nowTime, nowTime});
            Log.d("SQL", "数据库插入成功：" + userName);
        }
        // setTransactionSuccessful must come before endTransaction, or the changes are rolled
        // back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Merges one account: returns without writing for a null entity or an empty name or password.
     * For an existing name, only the password and update_time change, and only when the password
     * differs; flag and create_time stay. A new name is inserted with the entity's own flag.
     */
    public static void saveSyncAccount(Context context, UserEntity userEntity) {
        if(userEntity == null){
            return;
        }
        String userName = userEntity.getUserName();
        String password = userEntity.getUserPassword();
        if(TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(password)){
            return;
        }
        String nowTime = TimeUtil.getNowTimeString();
        SQLiteDatabase db = DBOpenHelper.getDatabase(context);
        db.beginTransaction();
        List<UserEntity> list = queryByName(context, userEntity.getUserName());
        if (!list.isEmpty()) {
            for (UserEntity savedEntity : list) {
                // The query already matched userName, so the password test decides. With several
                // rows of one name, the update runs once per differing row and rewrites all of
                // them each time.
                if (userName.equals(savedEntity.getUserName())
                        && !password.equals(savedEntity.getUserPassword())) {
                    ContentValues values = new ContentValues();
                    values.put("user_password", userEntity.getUserPassword());
                    values.put("update_time", nowTime);
                    db.update("t_user", values,
                            "user_name = ?", new String[]{userEntity.getUserName()});
                    Log.d("SQL", "数据库修改成功：" + userName);
                }
            }
        } else {
            db.execSQL(getInsertSql(), new Object[]{String.valueOf(userEntity.getUserFlag()), userName,
                    password, nowTime, nowTime});
            Log.d("SQL", "数据库插入成功：" + userName);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void insert(Context context, ContentValues contentValues) {
        if (contentValues == null) {
            return;
        }
        String userName = contentValues.getAsString("user_name");
        String password = contentValues.getAsString("user_password");
        // user_flag must be present: getAsInteger returns null for a missing key, and unboxing
        // that into int throws NullPointerException.
        int flag = contentValues.getAsInteger("user_flag");
        insert(context, userName, password, flag);
    }

    /**
     * Deletes every row with that name, outside any transaction; nothing happens when no row
     * matches.
     */
    public static void deleteByName(Context context, String userName){
        SQLiteDatabase database = DBOpenHelper.getDatabase(context);
        database.delete("t_user", "user_name = ?", new String[]{userName});
        Log.d("SQL", "数据库删除成功：" + userName);
    }

    /**
     * Returns every row, newest update_time first; an empty table gives an empty list.
     */
    public static List<UserEntity> queryAll(Context context) {
        SQLiteDatabase db = DBOpenHelper.getDatabase(context);
        Cursor cursor = db.rawQuery(getSelectAllSql(), null);
        List<UserEntity> list = new ArrayList<UserEntity>();
        while (cursor.moveToNext()) {
            UserEntity entity = new UserEntity();
            entity.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            entity.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            entity.setUserFlag(cursor.getInt(cursor.getColumnIndex("user_flag")));
            entity.setUserPassword(cursor.getString(cursor.getColumnIndex("user_password")));
            entity.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
            entity.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
            list.add(entity);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the row with the largest update_time, or null when the table is empty; LIMIT 1 means
     * the loop body runs at most once.
     */
    public static UserEntity getLastOne(Context context) {
        SQLiteDatabase db = DBOpenHelper.getDatabase(context);
        String sql = getLastOneSql();
        Cursor cursor = db.rawQuery(sql, null);
        UserEntity entity = null;
        while (cursor.moveToNext()) {
            entity = new UserEntity();
            entity.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            entity.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            entity.setUserFlag(cursor.getInt(cursor.getColumnIndex("user_flag")));
            entity.setUserPassword(cursor.getString(cursor.getColumnIndex("user_password")));
            entity.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
            entity.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
        }
        cursor.close();
        return entity;
    }

    /**
     * Unlike queryAll, this does not read user_flag, so the returned entities carry UserEntity's
     * default for it. The save methods use only the name and password from these results.
     */
    public static List<UserEntity> queryByName(Context context, String name) {
        SQLiteDatabase db = DBOpenHelper.getDatabase(context);
        Cursor cursor = db.rawQuery(getSelectByNameSql(), new String[]{String.valueOf(name)});
        List<UserEntity> list = new ArrayList<UserEntity>();
        while (cursor.moveToNext()) {
            UserEntity entity = new UserEntity();
            entity.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            entity.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            entity.setUserPassword(cursor.getString(cursor.getColumnIndex("user_password")));
            entity.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
            entity.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
            list.add(entity);
        }
        cursor.close();
        return list;
    }

    // 用户名通过绑定参数传入
    private static String getSelectByNameSql() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("SELECT * FROM ");
        stringBuffer.append("t_user");
        stringBuffer.append(" u WHERE u.");
        stringBuffer.append("user_name");
        stringBuffer.append(" = ?;");
        return stringBuffer.toString();
    }

    private static String getSelectAllSql() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("SELECT * FROM ");
        stringBuffer.append("t_user");
        stringBuffer.append(" u ORDER BY u.");
        stringBuffer.append("update_time");
        stringBuffer.append(" DESC;");
        return stringBuffer.toString();
    }


    private static String getLastOneSql() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("SELECT * FROM ");
        stringBuffer.append("t_user");
        stringBuffer.append(" u ORDER BY u.");
        stringBuffer.append("update_time");
        stringBuffer.append(" DESC LIMIT 1;");
        return stringBuffer.toString();
    }

    // 参数顺序：user_flag, user_name, user_password, create_time, update_time
    private static String getInsertSql() {
        // user_id is left out of the column list so SQLite assigns it.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("INSERT INTO ");
        stringBuffer.append("t_user");
        stringBuffer.append("(");
        stringBuffer.append("user_flag");
        stringBuffer.append(",");
        stringBuffer.append("user_name");
        stringBuffer.append(",");
        stringBuffer.append("user_password");
        stringBuffer.append(",");
        stringBuffer.append("create_time");
        stringBuffer.append(",");
        stringBuffer.append("update_time");
        stringBuffer.append(") VALUES (?,?,?,?,?);");
        return stringBuffer.toString();
    }

}
