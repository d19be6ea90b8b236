/*
 * Reads score-card summaries and their per-test details from the local store, and turns them into
 * chart series. Details link to a card through their FltScoreCardDbId column. The value builders
 * add two entries per test, the user's figure then the class figure. The label builders add "T<n>"
 * followed by an empty string, so each label sits under a pair. For example, two tests give values
 * [my1, class1, my2, class2] and labels ["T1", "", "T2", ""].
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class FltScoreCardInfo extends ActiveRecordBase {

	@ModelMapper(JsonKey = "quiz_type")
	public String quiz_type = "";
	@ModelMapper(JsonKey = "total_test")
	public int total_test = 0;
	@ModelMapper(JsonKey = "given_test")
	public int given_test = 0;
	@ModelMapper(JsonKey = "my_quiz_avg_score")
	public int my_quiz_avg_score = 0;
	@ModelMapper(JsonKey = "my_quiz_avg_time")
	public int my_quiz_avg_time = 0;
	@ModelMapper(JsonKey = "class_quiz_avg_score")
	public int class_quiz_avg_score = 0;
	@ModelMapper(JsonKey = "class_quiz_avg_time")
	public int class_quiz_avg_time = 0;

	/**
	 * Returns null when no row is found or the lookup throws.
	 */
	public static FltScoreCardInfo getScoreCardInfoById(long id) {
		try {
			FltScoreCardInfo info = VelvoBexApplication.Connection()
					.findByID(FltScoreCardInfo.class, id);
			if (info != null)
				return info;
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The subject argument is the card's store id. Each score percentage is converted with
	 * Utils.ConvertToDouble.
	 */
	public static ArrayList<Double> getSubjectOverAllValuesForScore(long subject) {
		ArrayList<Double> values = new ArrayList<Double>();
		ArrayList<FltScoreCardTestDetails> m_list = getScoreCardTestDetaibySubject(subject);
		for (FltScoreCardTestDetails s : m_list) {
			values.add(Utils.ConvertToDouble(s.my_test_avg_score_percentage));
			values.add(Utils.ConvertToDouble(s.class_test_avg_score_percentage));
		}

		return values;
	}

	public static ArrayList<Double> getSubjectOverAllValuesForTime(long subject) {
		ArrayList<Double> values = new ArrayList<Double>();
		ArrayList<FltScoreCardTestDetails> m_list = getScoreCardTestDetaibySubject(subject);
		for (FltScoreCardTestDetails s : m_list) {
			values.add(Utils.ConvertToDouble(s.my_test_avg_time));
			values.add(Utils.ConvertToDouble(s.class_test_avg_time));
		}
		return values;
	}

	/**
	 * One label pair is added per test, whatever the values are.
	 */
	public static ArrayList<String> getSubjectOverAllHorLabelForScore(
			long subjectname) {
		ArrayList<String> subject = new ArrayList<String>();
		ArrayList<FltScoreCardTestDetails> m_list = getScoreCardTestDetaibySubject(subjectname);
		int i = 1;
		for (FltScoreCardTestDetails s : m_list) {
			subject.add("T" + String.valueOf(i));
			subject.add("");
			i++;
		}

		return subject;

	}

	/**
	 * A test is labelled only if both its own and the class average time are above 0, but the
	 * counter still advances. So if the second of three tests has a zero time, the labels are
	 * "T1", "", "T3", "".
	 */
	public static ArrayList<String> getSubjectOverAllHorLabelForTime(
			long subjectname) {
		ArrayList<String> subject = new ArrayList<String>();
		ArrayList<FltScoreCardTestDetails> m_list = getScoreCardTestDetaibySubject(subjectname);
		int i = 1;
		for (FltScoreCardTestDetails s : m_list) {
			if (Utils.ConvertToDouble(s.my_test_avg_time) > 0
					&& Utils.ConvertToDouble(s.class_test_avg_time) > 0) {
				subject.add("T" + String.valueOf(i));
				subject.add("");
			}
			i++;
		}
		return subject;
	}

	/**
	 * Queries details whose FltScoreCardDbId equals subject, as a bound parameter, and copies them
	 * into an ArrayList. On an error it returns an empty list, never null.
	 */
	public static ArrayList<FltScoreCardTestDetails> getScoreCardTestDetaibySubject(
			long subject) {
		ArrayList<FltScoreCardTestDetails> m_list = new ArrayList<FltScoreCardTestDetails>();
		try {
			List<FltScoreCardTestDetails> list = VelvoBexApplication
					.Connection().find(
							FltScoreCardTestDetails.class,
							CamelNotationHelper
									.toSQLName("FltScoreCardDbId") + "=?",
							new String[] { String.valueOf(subject) });
			for (FltScoreCardTestDetails scoreCardTestDetails : list) {
				m_list.add(scoreCardTestDetails);
			}
			return m_list;
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return m_list;
	}
}
