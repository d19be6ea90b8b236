package com.velvobex.model;

import com.telvirix.activerecords.ActiveRecordBase;

/**
 * When a model's list was last loaded from the service: one row per model class, kept by
 * BaseModel to tell whether the stored rows are still fresh.
 */
public class LoadedData extends ActiveRecordBase {

	/**
	 * Full name of the model class.
	 */
	public String Type = "";
	public long loaded_time = 0;
}
