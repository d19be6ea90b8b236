/*
 * Keeps a user's answer to one question-bank entry within a quiz as an active record. Static
 * helpers save, look up, test and clear these records through the application's connection. Store
 * errors are printed or logged, and the helper returns its default: an empty list, null or false.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class AnswerInfo extends ActiveRecordBase {
	/**
	 * Defaults to "0" until an answer is set.
	 */
	public String answer = "0";
	public int Quiz_id = 0;
	public int QueBankInfo_id = 0;
	public String timestamp;
	public boolean isNumeric = false;
	/**
	 * Saves the given record; a failing lookup or save is printed and the call returns normally.
	 */
	public static void UpdateAnsInfo(AnswerInfo ans) {

		try {
			AnswerInfo info = VelvoBexApplication.Connection().findByID(AnswerInfo.class,
					ans.getID());
			
			ans.save();
			
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the quiz's answers and returns the first whose QueBankInfo_id matches; returns null
	 * when none match or an exception is logged.
	 */
	public static AnswerInfo getAnswerByQueId(int id, int quiz_id) {
		try {
			ArrayList<AnswerInfo> list = getAllAnswerByQuizId(quiz_id);
			for (AnswerInfo answerInfo : list) {
				if(answerInfo.QueBankInfo_id==id)
					return answerInfo;
			}
			
			
		} catch (Exception e) {
			Utils.LogException(e);
		}

		return null;
	}
	public static ArrayList<AnswerInfo> getAllAnswerByQuizId(int quiz_id) {
		ArrayList<AnswerInfo> m_list=new ArrayList<AnswerInfo>();
		try {
			// Filters in SQL on the Quiz_id column; the id is bound as a string.
			List<AnswerInfo> list = VelvoBexApplication.Connection().find(AnswerInfo.class,
					CamelNotationHelper.toSQLName("Quiz_id")+ "=?",
					new String[] { quiz_id+"" });
			if (list != null && list.size() > 0) {
				m_list = new ArrayList<AnswerInfo>(list);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return m_list;
	}

	/**
	 * Matches the question id across all quizzes, because Quiz_id is not part of the query.
	 */
	public static boolean isExist(int q_id) {
		boolean isExist = false;
		List<AnswerInfo> list;
		try {
			list = VelvoBexApplication.Connection().findByColumn(AnswerInfo.class,
					CamelNotationHelper.toSQLName("QueBankInfo_id"), String.valueOf(q_id));
			if (list.size() > 0)
				isExist = true;
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * Passes only the class with no condition, so it is not limited to a quiz or question.
	 */
	public static void deleteAnserInfo() {
		try {
			VelvoBexApplication.Connection().delete(AnswerInfo.class);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

}
