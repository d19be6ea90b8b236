package com.telvirix.activerecords;

import java.util.ArrayList;

/**
 * The schema: the model classes that get a table each.
 */
public class DatabaseBuilder {

	/**
	 * Name of the database file; open() is given the same name.
	 */
	final String m_name;
	final ArrayList<Class<? extends ActiveRecordBase>> m_classes = new ArrayList<Class<? extends ActiveRecordBase>>();

	public DatabaseBuilder(String dbName) {
		m_name = dbName;
	}

	public void addClass(Class<? extends ActiveRecordBase> c) {
		m_classes.add(c);
	}
}
