/*
 * Reads and stores score card test detail records that belong to one parent score card id.
 * loadFromDB fills m_modelList with the rows whose FltScoreCardDbId matches. parseTestDetails maps
 * each entry of a TestDetails array to a record and passes entries that carry subject details on
 * to FLTScoreCardSubjectDetalsList. It then stamps each record with the parent id and saves it.
 * clearDB empties the whole table through a throwaway instance.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.FltScoreCardTestDetails;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FLTScoreCardTestDetailsList extends BaseModel<FltScoreCardTestDetails> {

	public FLTScoreCardTestDetailsList() {
		super(FltScoreCardTestDetails.class);
	}

	public void loadFromDB(long id) {
		List<FltScoreCardTestDetails> list;
		try {
			list = VelvoBexApplication
					.Connection()
					.find(FltScoreCardTestDetails.class,
							CamelNotationHelper.toSQLName("FltScoreCardDbId") + "=?",
							new String[] { String.valueOf(id) });

			// A null or empty result leaves m_modelList as it was, so a list from an earlier load
			// stays in place.
			if (list != null && list.size() > 0) {
			m_modelList = new ArrayList<FltScoreCardTestDetails>(list);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

	public static void clearDB() {
		FLTScoreCardTestDetailsList fltScoreCardTestDetailsList = new FLTScoreCardTestDetailsList();
		fltScoreCardTestDetailsList.ClearDB(FltScoreCardTestDetails.class);
	}

	public void parseTestDetails(JSONObject obj, long id) {

		try {
			JSONArray testDetails = obj.getJSONArray("TestDetails");
			for (int i = 0; i < testDetails.length(); i++) {
				JSONObject deatil = testDetails.getJSONObject(i);
				ModelMapHelper<FltScoreCardTestDetails> testdetailsmapper = new ModelMapHelper<FltScoreCardTestDetails>();
				FltScoreCardTestDetails Testdetail = testdetailsmapper
						.getObject(FltScoreCardTestDetails.class, deatil);
				// The check searches the entry's whole JSON text, so it matches SubjectDetails
				// wherever it appears, including inside nested values.
				if (Testdetail != null && deatil.toString().contains("SubjectDetails")) {
					FLTScoreCardSubjectDetalsList subjectDetailsList = new FLTScoreCardSubjectDetalsList();
					subjectDetailsList.parseGraphChapters(deatil, Testdetail.test_id);
				}
				if (Testdetail != null) {
					try {
						// The parent id is set just before saving so that loadFromDB(id) can find
						// this row later.
						Testdetail.FltScoreCardDbId = id;
						Testdetail.save();
					} catch (Exception e) {
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
