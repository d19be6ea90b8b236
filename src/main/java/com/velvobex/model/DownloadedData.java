/*
 * Tracks files downloaded for offline use, each keyed by an id and a type string. Expired entries
 * remove both the local file and the stored row. These fields carry no JSON mapping, so records
 * are only created and read locally.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;

import java.io.File;
import java.util.List;

public class DownloadedData extends ActiveRecordBase {

	public int Downloaded_id = 0;
	public String Type = "";
	public long downloaded_time = 0;
	public String LocalFilePath = "";

	/**
	 * Scans every stored row and returns the first whose Downloaded_id matches, whatever its Type.
	 * It returns null when nothing matches or the query throws.
	 */
	public static DownloadedData getDownloadDataById(int id) {
		try {
			List<DownloadedData> list = VelvoBexApplication.Connection()
					.findAll(DownloadedData.class);
			if (list.size() > 0) {
				for (DownloadedData data : list) {
					if (data.Downloaded_id == id)
						return data;
				}
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A row matches only if both the id and the type match; the type is compared
	 * case-insensitively.
	 */
	public static boolean isExist(String type, int download_id) {
		try {
			List<DownloadedData> list = VelvoBexApplication.Connection()
					.findAll(DownloadedData.class);
			for (DownloadedData data : list) {
				if (data.Downloaded_id == download_id
						&& data.Type.equalsIgnoreCase(type))
					return true;
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * An entry expires once 7 days, or 604,800,000 ms, have passed since downloaded_time. For
	 * example, downloaded_time 0 is expired at any clock reading after 604,800,000. An expired
	 * entry's file and row are deleted as a side effect, and true is returned even if the row
	 * delete throws.
	 */
	public boolean isExpired() {
		long aWeek = 7L * 24L * 60L * 60L * 1000L;
		long downloadTime = downloaded_time + aWeek;
		if (downloadTime < System.currentTimeMillis()) {
			try {
				File file = new File(LocalFilePath);
				file.delete();
				delete();
			} catch (ActiveRecordException e) {
				e.printStackTrace();
			}
			return true;
		} else
			return false;
	}
}
