package com.telvirix.common;

import com.velvobex.model.AnswerInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the mcq_json value of save-mcq from the answers stored for a quiz.
 */
public class JsonCreator {

	/**
	 * One object per stored AnswerInfo, e.g.
	 * [{"question_id":9001,"answer":"2","time_spent":"5300","is_numeric":0}, ...].
	 * answer is "1".."4" for a choice, the typed text for a numeric question, and "" or "0" when
	 * the question was skipped or cleared. time_spent is the ms of the first visit, "0" when
	 * unknown (answers restored from the server). Questions never visited have no row.
	 */
	public static String createJson(int quizId) {
		JSONArray array = new JSONArray();
		try {
			for (AnswerInfo ans : AnswerInfo.getAllAnswerByQuizId(quizId)) {
				JSONObject o = new JSONObject();
				o.put("question_id", ans.QueBankInfo_id);
				o.put("answer", ans.answer);
				o.put("time_spent", ans.timestamp == null ? "0" : ans.timestamp);
				o.put("is_numeric", ans.isNumeric ? 1 : 0);
				array.put(o);
			}
		} catch (JSONException e) {
			Utils.LogException(e);
		}
		return array.toString();
	}
}
