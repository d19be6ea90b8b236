package com.telvirix.activerecords;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Base of every stored model, and also the connection: open() returns an instance whose only
 * role is to run queries. Each public non-static field is a column named by
 * CamelNotationHelper.toSQLName, except fields starting with m_ or s_. The row key is the
 * automatic _id column (getID()); a field named id is an ordinary column. ArrayList fields are
 * stored as a JSON array text. Only objects from newEntity or a find can be saved.
 */
public class ActiveRecordBase {

	private SQLiteDatabase m_Database = null;
	private long _id = 0;

	/**
	 * Opens or creates the file with the tables of the builder given to Database.setBuilder.
	 */
	public static ActiveRecordBase open(Context ctx, String dbName, int dbVersion) throws ActiveRecordException {
		ActiveRecordBase conn = new ActiveRecordBase();
		try {
			conn.m_Database = new Database(ctx, dbName, dbVersion).getWritableDatabase();
		} catch (RuntimeException e) {
			throw new ActiveRecordException(e.toString());
		}
		return conn;
	}

	/**
	 * Row id, 0 until the first save.
	 */
	public long getID() {
		return _id;
	}

	/**
	 * A new unsaved object attached to this connection.
	 */
	public <T extends ActiveRecordBase> T newEntity(Class<T> type) throws ActiveRecordException {
		T entity;
		try {
			entity = type.newInstance();
		} catch (Exception e) {
			throw new ActiveRecordException(e.toString());
		}
		((ActiveRecordBase) entity).m_Database = m_Database;
		return entity;
	}

	/**
	 * Rows matching whereClause (with ? bound to whereArgs, which may be null), in _id order.
	 */
	public <T extends ActiveRecordBase> List<T> find(Class<T> type, String whereClause, String[] whereArgs) throws ActiveRecordException {
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = m_Database.query(tableName(type), null, whereClause, whereArgs, null, null, "_id");
			while (c.moveToNext()) {
				T entity = newEntity(type);
				ActiveRecordBase row = entity;
				row._id = c.getLong(c.getColumnIndexOrThrow("_id"));
				for (Field f : columns(type))
					row.read(f, c, c.getColumnIndexOrThrow(CamelNotationHelper.toSQLName(f.getName())));
				list.add(entity);
			}
		} catch (ActiveRecordException e) {
			throw e;
		} catch (Exception e) {
			throw new ActiveRecordException(e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * All rows, in _id order; empty, never null, when there are none.
	 */
	public <T extends ActiveRecordBase> List<T> findAll(Class<T> type) throws ActiveRecordException {
		return find(type, null, null);
	}

	/**
	 * Rows whose column (an SQL name) equals value.
	 */
	public <T extends ActiveRecordBase> List<T> findByColumn(Class<T> type, String column, String value) throws ActiveRecordException {
		return find(type, column + " = ?", new String[] { value });
	}

	/**
	 * The row with this _id, or null.
	 */
	public <T extends ActiveRecordBase> T findByID(Class<T> type, long id) throws ActiveRecordException {
		List<T> list = find(type, "_id = ?", new String[] { String.valueOf(id) });
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Deletes every row of the table.
	 */
	public <T extends ActiveRecordBase> void delete(Class<T> type) throws ActiveRecordException {
		try {
			m_Database.delete(tableName(type), null, null);
		} catch (RuntimeException e) {
			throw new ActiveRecordException(e.toString());
		}
	}

	/**
	 * Same as delete(Class): every row of the table goes.
	 */
	public <T extends ActiveRecordBase> void deleterecord(Class<T> type) throws ActiveRecordException {
		delete(type);
	}

	/**
	 * Inserts the row the first time, then updates it by _id.
	 */
	public void save() throws ActiveRecordException {
		if (m_Database == null)
			throw new ActiveRecordException("Object is not attached to a database");
		try {
			ContentValues values = new ContentValues();
			for (Field f : columns(getClass())) {
				String name = CamelNotationHelper.toSQLName(f.getName());
				Object o = f.get(this);
				if (o instanceof Integer)
					values.put(name, (Integer) o);
				else if (o instanceof Long)
					values.put(name, (Long) o);
				else if (o instanceof Boolean)
					values.put(name, (Boolean) o ? 1 : 0);
				else if (o instanceof Double)
					values.put(name, (Double) o);
				else if (o instanceof Float)
					values.put(name, (Float) o);
				else if (o instanceof ArrayList)
					values.put(name, new JSONArray((ArrayList<?>) o).toString());
				else
					values.put(name, (String) o);
			}
			if (_id == 0)
				_id = m_Database.insertOrThrow(tableName(getClass()), null, values);
			else
				m_Database.update(tableName(getClass()), values, "_id = ?", new String[] { String.valueOf(_id) });
		} catch (Exception e) {
			throw new ActiveRecordException(e.toString());
		}
	}

	/**
	 * Deletes this row; a later save inserts it again.
	 */
	public void delete() throws ActiveRecordException {
		if (m_Database == null)
			throw new ActiveRecordException("Object is not attached to a database");
		try {
			m_Database.delete(tableName(getClass()), "_id = ?", new String[] { String.valueOf(_id) });
		} catch (RuntimeException e) {
			throw new ActiveRecordException(e.toString());
		}
		_id = 0;
	}

	/**
	 * Copies every column value except _id from src, an object of the same class.
	 */
	public void copyFrom(ActiveRecordBase src) {
		try {
			for (Field f : columns(getClass()))
				f.set(this, f.get(src));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	static String tableName(Class<?> type) {
		return CamelNotationHelper.toSQLName(type.getSimpleName());
	}

	/**
	 * The column fields of a model class.
	 */
	static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.getName().startsWith("m_") && !f.getName().startsWith("s_"))
				list.add(f);
		}
		return list;
	}

	private void read(Field f, Cursor c, int i) throws Exception {
		Class<?> t = f.getType();
		if (t == int.class)
			f.setInt(this, c.getInt(i));
		else if (t == long.class)
			f.setLong(this, c.getLong(i));
		else if (t == boolean.class)
			f.setBoolean(this, c.getInt(i) != 0);
		else if (t == double.class)
			f.setDouble(this, c.getDouble(i));
		else if (t == float.class)
			f.setFloat(this, c.getFloat(i));
		else if (t == ArrayList.class) {
			// A NULL column gives an empty list, so readers can iterate without a check.
			ArrayList<String> list = new ArrayList<String>();
			if (!c.isNull(i)) {
				JSONArray array = new JSONArray(c.getString(i));
				for (int j = 0; j < array.length(); j++)
					list.add(array.getString(j));
			}
			f.set(this, list);
		} else
			f.set(this, c.getString(i));
	}
}
