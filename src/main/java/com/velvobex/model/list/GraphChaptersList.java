/*
 * Converts the ChapterDetails array of a JSON object into GraphChapterDetails rows for one test.
 * Missed and wrong counts are derived for each chapter before it is saved, and clearDB empties the
 * table.
 */
package com.velvobex.model.list;

import com.velvobex.model.BaseModel;
import com.velvobex.model.GraphChapterDetails;
import com.telvirix.modelmapper.ModelMapHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphChaptersList extends BaseModel<GraphChapterDetails> {

	public GraphChaptersList() {
		super(GraphChapterDetails.class);
	}

	public static void clearDB() {
		GraphChaptersList group = new GraphChaptersList();
		group.ClearDB(GraphChapterDetails.class);
	}

	public void parseGraphChapters(JSONObject obj, int test_id) {

		try {
			JSONArray testDetails = obj.getJSONArray("ChapterDetails");
			for (int i = 0; i < testDetails.length(); i++) {
				JSONObject deatil = testDetails.getJSONObject(i);
				ModelMapHelper<GraphChapterDetails> testdetailsmapper = new ModelMapHelper<GraphChapterDetails>();
				GraphChapterDetails chapters = testdetailsmapper.getObject(
						GraphChapterDetails.class, deatil);
				if (chapters != null) {
					// For example, 20 chapter questions, 15 attended and 12 correct give missed 5
					// and wrong 3.
					chapters.missed = chapters.chapter_questions - chapters.attended;
					chapters.wrong = chapters.attended - chapters.correct;
					try {
						// The test id is stamped on each row so the chapters can be found by test
						// later. A failed save skips only that row.
						chapters.Test_Id = test_id;
						chapters.save();
					} catch (Exception e) {
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
