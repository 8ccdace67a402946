/*
 * Creates and versions the local bee.db SQLite file at version 1. On first creation it builds the
 * beetab table and seeds it with two rows.
 */
package com.dorvira.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库助手类
 * 
 */
public class BeeDbOpenHelper extends SQLiteOpenHelper{
	public BeeDbOpenHelper(Context context) {
		super(context, "bee.db", null, 1); //数据库版本号每次递增
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not yet exist, so the two seed inserts
		// happen once per database creation.
		db.execSQL("create table if not exists beetab(_id integer primary key autoincrement,"
				+ "name text not null,"+"tel text not null,"
				+ "adress text not null)");
		db.execSQL("insert into beetab(name,tel,adress) values ('admin','123456','\ufffd\ufffd\ufffd')");
		db.execSQL("insert into beetab(name,tel,adress) values ('zhangsan','7777777','\ufffd\ufffd\ufffd\ufffd\ufffd')");
	}
	//如何数据库版本号增加 ，执行操作
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("test", "onUpgrade..................................");
	}
}
