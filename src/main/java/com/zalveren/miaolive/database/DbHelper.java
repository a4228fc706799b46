/*
 * Defines the SQLite schema of the local store, kept in miao.db at schema version 3: login
 * records, the recent-chat list, chat messages, a full-text city table and a blacklist. onCreate
 * builds every table for a fresh install. onUpgrade adds only the tables that older versions lack.
 */
package com.zalveren.miaolive.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade on existing installs, so any
        // new table must also be added in onUpgrade.
        super(context, "miao.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS login (" +
                "id integer primary key autoincrement, " +
                " uid text not null, " +
                " password text not null, " +
                " idx integer not null, " +
                " type integer not null, " +
                "time integer not null " +
                "); ");
        // from_id is the primary key, so the table holds one row per chat partner, and writers use
        // replace to overwrite that row.
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS chat_list (" +
                "from_id integer primary key, " +
                " from_name text not null, " +
                " from_head text not null, " +
                " from_sex integer not null, " +
                " from_level integer not null, " +
                "user_id integer not null, " +
                "content text not null, " +
                "time integer not null, " +
                "unread integer not null); ");
        // No primary key here, so every stored message becomes its own row.
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS chat_content (" +
                "from_id integer not null, " +
                " from_name text, " +
                " from_head text, " +
                " from_sex integer, " +
                " from_level integer, " +
                "to_id integer not null, " +
                " to_name text, " +
                " to_head text, " +
                " to_sex integer, " +
                " to_level integer, " +
                "content text not null, " +
                "is_read integer, " +
                "time integer not null " +
                "); ");
        // An FTS3 virtual table whose columns carry the search-suggestion column names;
        // LocalDataStore queries it through its projection map.
        sqLiteDatabase.execSQL("CREATE VIRTUAL TABLE city USING fts3 (" +
                " suggest_text_1 , suggest_text_2 " +
                "); ");
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS black_list (" +
                "id integer primary key autoincrement, " +
                " useridx integer not null, " +
                "blackidx integer not null, " +
                "name text not null, " +
                " head text not null, " +
                " time integer not null " +
                "); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The branches assume that a version-1 database has neither city nor black_list and that a
        // version-2 database lacks only black_list, so each creates what version 3 adds.
        if (oldVersion == 1) {
            db.execSQL("CREATE VIRTUAL TABLE city USING fts3 ( suggest_text_1 , suggest_text_2 ); ");
            db.execSQL(" CREATE TABLE IF NOT EXISTS black_list (" +
                    "id integer primary key autoincrement, " +
                    " useridx integer not null, " +
                    "blackidx integer not null, " +
                    "name text not null, " +
                    " head text not null, " +
                    " time integer not null " +
                    "); ");
        }
        if (oldVersion == 2) {
            db.execSQL(" CREATE TABLE IF NOT EXISTS black_list (" +
                    "id integer primary key autoincrement, " +
                    " useridx integer not null, " +
                    "blackidx integer not null, " +
                    "name text not null, " +
                    " head text not null, " +
                    " time integer not null " +
                    "); ");
        }
    }
}
