package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.modelmapper.ModelMapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list models: a local cache of one model class. Its rows count as fresh for a week
 * after the last successful load from the service (the same period DownloadedData keeps files),
 * and the time of that load is kept in LoadedData.
 */
public class BaseModel<T extends ActiveRecordBase> {

	private static final long FRESH_PERIOD = 7L * 24L * 60L * 60L * 1000L;

	private Class<T> m_type;

	/**
	 * null means nothing is held, so load() goes to the service.
	 */
	protected ArrayList<T> m_modelList = null;

	public BaseModel(Class<T> type) {
		m_type = type;
	}

	/**
	 * Reads every stored row. An empty table leaves m_modelList unchanged.
	 */
	public void loadFromDB() {
		try {
			List<T> list = VelvoBexApplication.Connection().findAll(m_type);
			if (list.size() > 0)
				m_modelList = new ArrayList<T>(list);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when no load of this model class is recorded or the last one is older than a week.
	 */
	protected boolean shouldLoadNewData() {
		try {
			LoadedData data = getLoadedData(m_type);
			return data == null || data.loaded_time + FRESH_PERIOD < System.currentTimeMillis();
		} catch (ActiveRecordException e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Records that this model class was loaded from the service now.
	 */
	protected void updateCurrentTimestampLoaded() {
		try {
			LoadedData data = getLoadedData(m_type);
			if (data == null) {
				data = VelvoBexApplication.Connection().newEntity(LoadedData.class);
				data.Type = m_type.getName();
			}
			data.loaded_time = System.currentTimeMillis();
			data.save();
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored row with the same IsUnique field value as obj, with obj's values copied
	 * in so that save() updates it; otherwise obj itself.
	 */
	protected T isExists(T obj) throws ActiveRecordException {
		for (Field f : m_type.getFields()) {
			ModelMapper map = f.getAnnotation(ModelMapper.class);
			if (map != null && map.IsUnique()) {
				List<T> list;
				try {
					list = VelvoBexApplication.Connection().findByColumn(m_type,
							CamelNotationHelper.toSQLName(f.getName()), String.valueOf(f.get(obj)));
				} catch (IllegalAccessException e) {
					throw new ActiveRecordException(e.toString());
				}
				if (list.size() > 0) {
					T stored = list.get(0);
					stored.copyFrom(obj);
					return stored;
				}
			}
		}
		return obj;
	}

	/**
	 * Deletes every stored row of type and forgets its last load, so the next load() asks the
	 * service.
	 */
	protected void ClearDB(Class<T> type) {
		try {
			VelvoBexApplication.Connection().delete(type);
			LoadedData data = getLoadedData(type);
			if (data != null)
				data.delete();
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

	private LoadedData getLoadedData(Class<?> type) throws ActiveRecordException {
		List<LoadedData> list = VelvoBexApplication.Connection().findByColumn(LoadedData.class,
				CamelNotationHelper.toSQLName("Type"), type.getName());
		return list.size() > 0 ? list.get(0) : null;
	}
}
