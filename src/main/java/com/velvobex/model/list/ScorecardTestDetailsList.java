/*
 * Reads and writes ScoreCardTestDetails rows tagged with a subject string: loadFromDB queries them
 * by the subject column, and parseTestDetails maps each entry of a TestDetails array, forwards any
 * chapter data to GraphChaptersList and saves the row with the given subject.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.ScoreCardTestDetails;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store for test details grouped by subject. It has no service call of its own and is filled
 * through parseTestDetails() from a response parsed elsewhere.
 */
public class ScorecardTestDetailsList extends BaseModel<ScoreCardTestDetails> {

	private ModelDelegates.ModelDelegate<ScoreCardTestDetails> m_delegate = null;

	public ScorecardTestDetailsList() {
		super(ScoreCardTestDetails.class);
	}

	/**
	 * Leaves m_modelList untouched when no rows match; String.valueOf turns a null subject into
	 * the text "null" for the query.
	 */
	public void loadFromDB(String subject) {
		try {
			List<ScoreCardTestDetails> list = VelvoBexApplication
					.Connection()
					.find(ScoreCardTestDetails.class,
							CamelNotationHelper.toSQLName("subject") + "=?",
							new String[] { String.valueOf(subject) });
			if ((list != null) && (list.size() > 0)) {
				m_modelList = new ArrayList<ScoreCardTestDetails>(list);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

	public static void clearDB() {
		ScorecardTestDetailsList list = new ScorecardTestDetailsList();
		list.ClearDB(ScoreCardTestDetails.class);
	}
	
	public void parseTestDetails(JSONObject obj, String subject) {
		try {
			// A missing TestDetails key throws JSONException and nothing is saved; a malformed
			// entry ends the loop, and rows saved before it stay.
			JSONArray testDetails = obj.getJSONArray("TestDetails");
			for (int i = 0; i < testDetails.length(); i++) {
				JSONObject deatil = testDetails.getJSONObject(i);
				ModelMapHelper<ScoreCardTestDetails> testdetailsmapper = new ModelMapHelper<ScoreCardTestDetails>();
				ScoreCardTestDetails Testdetail = testdetailsmapper.getObject(ScoreCardTestDetails.class, deatil);

				// Chapter parsing runs before the save and uses the test_id mapped from the entry
				// itself.
				if (Testdetail != null && deatil.toString().contains("ChapterDetails")) {
					GraphChaptersList chaptersList = new GraphChaptersList();
					chaptersList.parseGraphChapters(deatil, Testdetail.test_id);
				}

				if (Testdetail != null) {
					try {
						// The caller's subject overwrites any mapped value; save errors are
						// ignored and the loop moves on to the next entry.
						Testdetail.subject = subject;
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
