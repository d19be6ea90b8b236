package com.telvirix.modelmapper;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a new database-attached model from a JSON object through the fields' ModelMapper keys,
 * so the result can be saved directly.
 */
public class ModelMapHelper<T extends ActiveRecordBase> {

	/**
	 * Numbers may come as text and booleans as true/false, 0/1 or their text. A key that is
	 * missing or null leaves the field's own default, and keys without a field are ignored.
	 * Returns null only when the entity cannot be created.
	 */
	public T getObject(Class<T> type, JSONObject json) throws JSONException {
		T obj;
		try {
			obj = VelvoBexApplication.Connection().newEntity(type);
			for (Field f : type.getFields()) {
				ModelMapper map = f.getAnnotation(ModelMapper.class);
				if (map == null || json.isNull(map.JsonKey()))
					continue;
				String key = map.JsonKey();
				Class<?> t = f.getType();
				if (map.IsArray()) {
					JSONArray array = json.getJSONArray(key);
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++)
						list.add(array.getString(i));
					f.set(obj, list);
				} else if (t == int.class)
					f.setInt(obj, json.optInt(key, f.getInt(obj)));
				else if (t == long.class)
					f.setLong(obj, json.optLong(key, f.getLong(obj)));
				else if (t == double.class)
					f.setDouble(obj, json.optDouble(key, f.getDouble(obj)));
				else if (t == float.class)
					f.setFloat(obj, (float) json.optDouble(key, f.getFloat(obj)));
				else if (t == boolean.class) {
					String value = json.getString(key);
					f.setBoolean(obj, value.equalsIgnoreCase("true") || value.equals("1"));
				} else
					f.set(obj, json.getString(key));
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		return obj;
	}
}
