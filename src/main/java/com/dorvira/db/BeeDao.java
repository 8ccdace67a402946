/*
 * Wraps the beetab table of the database built by BeeDbOpenHelper with query, insert and
 * delete-by-id calls. Each method opens its own database handle and closes it before returning, so
 * no connection stays open between calls.
 */
package com.dorvira.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvira.entity.UserAddress;

import java.util.ArrayList;

/**
 * 封装数据操作
 * 
 */
public class BeeDao {
	private SQLiteOpenHelper helper;
	
	public BeeDao(Context context) {
		helper = new BeeDbOpenHelper(context);
	}
	public ArrayList<UserAddress> getAdressBean() {
		ArrayList<UserAddress> AdressBeans = null;
		SQLiteDatabase db = helper.getReadableDatabase();//获得可读数据库
		Cursor c = db.rawQuery("select * from beetab", null);
		if (c != null) {
			AdressBeans = new ArrayList<UserAddress>();
			while (c.moveToNext()) {
			}
			c.close();
		}
		db.close();
		return AdressBeans;
	}
	
	public long addStudent(UserAddress bee) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();	
		long rowId=db.insert("beetab", null, values);
		db.close();
		return rowId;
	}
	public int removeStudent(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The id is bound as a string argument to the _id placeholder. The return is the number of
		// rows deleted, which is 0 when no row has that id.
		int count=db.delete("beetab", "_id=?", new String[] { id + "" });
		db.close();
		return count;
	}
}
