/*
 * Keeps the recommended-app list in a local SQLite table so it can be shown again without a
 * network. saveApps appends rows inside one transaction, findAppInfos reads them back in insertion
 * order, and deleteApps empties the table. Each of the three opens the database and closes it
 * before returning. Rows are only appended, so saving the same list twice keeps both copies unless
 * deleteApps runs in between.
 */
package cn.cymevik.info.DaoImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.cymevik.info.set.beans.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐应用的本地保存(没网络时显示上次的列表)。
 */
public class AppDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "recommend_app.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which loses the saved list.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "app_info";

	public AppDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id only fixes the row order; app_id holds AppInfo's own id. install holds the boolean
		// as 1 or 0.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER, name TEXT,"
				+ " img_url TEXT, download_url TEXT, package_name TEXT, install INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep no data: the table is dropped and rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	// 保存列表(按列表顺序)
	public void saveApps(List<AppInfo> apps) {
		SQLiteDatabase db = getWritableDatabase();
		// If a put or an insert throws, setTransactionSuccessful is skipped and endTransaction
		// rolls back every row of this call. An empty list commits nothing.
		db.beginTransaction();
		try {
			for (AppInfo app : apps) {
				ContentValues values = new ContentValues();
				values.put("app_id", app.getId());
				values.put("name", app.getNameString());
				values.put("img_url", app.getImgUrlString());
				values.put("download_url", app.getDownloadUrl());
				values.put("package_name", app.getPackageNameString());
				values.put("install", app.isInstall() ? 1 : 0);
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	// 读出保存的列表,没有时为空列表
	public List<AppInfo> findAppInfos() {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		SQLiteDatabase db = getReadableDatabase();
		// Ordering by the autoincrement _id returns the rows in the order saveApps inserted them.
		Cursor c = db.query(TABLE, new String[] { "app_id", "name", "img_url", "download_url", "package_name", "install" },
				null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				AppInfo app = new AppInfo();
				app.setId(c.getInt(0));
				app.setNameString(c.getString(1));
				app.setImgUrlString(c.getString(2));
				app.setDownloadUrl(c.getString(3));
				app.setPackageNameString(c.getString(4));
				// Only a stored 1 reads as installed; any other value reads as false.
				app.setInstall(c.getInt(5) == 1);
				apps.add(app);
			}
		} finally {
			c.close();
			db.close();
		}
		return apps;
	}

	public void deleteApps() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE, null, null);
		db.close();
	}
}
