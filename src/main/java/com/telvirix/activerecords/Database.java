package com.telvirix.activerecords;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

/**
 * Opens the SQLite file and creates one table per class of the builder. A new version drops and
 * recreates every table, so stored rows are lost on upgrade.
 */
public class Database extends SQLiteOpenHelper {

	private static DatabaseBuilder s_builder = null;

	/**
	 * Must be called before ActiveRecordBase.open.
	 */
	public static void setBuilder(DatabaseBuilder builder) {
		s_builder = builder;
	}

	Database(Context ctx, String dbName, int dbVersion) {
		super(ctx, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<? extends ActiveRecordBase> c : s_builder.m_classes) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + ActiveRecordBase.tableName(c)
					+ " (_id INTEGER PRIMARY KEY");
			for (Field f : ActiveRecordBase.columns(c)) {
				Class<?> t = f.getType();
				String type = "TEXT";
				if (t == int.class || t == long.class || t == boolean.class)
					type = "INTEGER";
				else if (t == double.class || t == float.class)
					type = "REAL";
				sql.append(", ").append(CamelNotationHelper.toSQLName(f.getName())).append(' ').append(type);
			}
			db.execSQL(sql.append(')').toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<? extends ActiveRecordBase> c : s_builder.m_classes)
			db.execSQL("DROP TABLE IF EXISTS " + ActiveRecordBase.tableName(c));
		onCreate(db);
	}
}
