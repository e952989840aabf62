/*
 * Stores the subscribed programa list in a single SQLite table of name, url and status. Each
 * static helper opens its own YzzDB, uses it for one read or one batch write, and closes the
 * database before returning, so callers never hold a connection.
 */
package cn.cymevik.info.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.cymevik.info.bean.Programa;

import java.util.ArrayList;
import java.util.List;

public class YzzDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "yzz";
	/**
	 * Raising this version runs onUpgrade, which drops the table and every saved subscription.
	 */
	private static final int DB_VERSION = 16;
	public static final String SUBCRIPTION_TABLE = "subscription";

	public YzzDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The status column is named stauts, and the reads and writes below use that same name.
		db.execSQL("create table if not exists  "
				+ SUBCRIPTION_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,tab_name NVARCHAR(20) , stauts INTEGER ,url NVARCHAR(150))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrade ignores both version numbers and rebuilds the table empty; no rows are carried
		// over.
		db.execSQL("Drop table if exists " + SUBCRIPTION_TABLE);
		db.execSQL("create table if not exists  "
				+ SUBCRIPTION_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,tab_name NVARCHAR(20) , stauts INTEGER,url NVARCHAR(150))");
	}

	public static List<Programa> getPrograma(Context context) {
		YzzDB mSQLiteOpenHelper = new YzzDB(context);
		SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
		List<Programa> result = new ArrayList<Programa>();
		String sql = "SELECT * FROM " + SUBCRIPTION_TABLE;
		Cursor cursor = db.rawQuery(sql, null);
		// An empty table skips the loop and returns an empty list.
		if (cursor.moveToFirst()) {
			do {
				Programa programa = new Programa();
				programa.setName(cursor.getString(cursor
						.getColumnIndex("tab_name")));
				programa.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				programa.setStatus(cursor.getInt(cursor.getColumnIndex("stauts")));
				result.add(programa);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return result;
	}
	
	public static void savePrograma(Context context, List<Programa> somePrograma) {
		YzzDB mSQLiteOpenHelper = new YzzDB(context);
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		// All rows go in one transaction. Nothing here checks for existing names, so saving an
		// entry twice adds a duplicate row.
		db.beginTransaction();
		for (int i = 0; i < somePrograma.size(); i++) {
			Programa mPrograma = somePrograma.get(i);
			ContentValues values = new ContentValues();
			values.put("tab_name", mPrograma.getName());
			values.put("url", mPrograma.getUrl());
			values.put("stauts",mPrograma.getStatus());
			db.insert(SUBCRIPTION_TABLE, null, values);
		}
		// Marking success before endTransaction is what commits the batch; without it the batch
		// would roll back.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public static void updatePrograma(Context context, List<Programa> somePrograma) {
		YzzDB mSQLiteOpenHelper = new YzzDB(context);
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		for (int i = 0; i < somePrograma.size(); i++) {
			Programa mPrograma = somePrograma.get(i);
			ContentValues values = new ContentValues();
			values.put("tab_name", mPrograma.getName());
			values.put("url", mPrograma.getUrl());
			values.put("stauts",mPrograma.getStatus());
			// Rows are matched by tab_name. An entry whose name is not stored changes nothing, and
			// every row sharing that name is overwritten.
			db.update(SUBCRIPTION_TABLE, values, "tab_name = ?", new String[] { mPrograma.getName() });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
}
