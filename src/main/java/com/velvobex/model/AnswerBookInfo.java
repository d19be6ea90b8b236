/*
 * Stores one graded question of a quiz as an active record; the ModelMapper keys map its fields to
 * JSON. It also counts results per quiz or per chapter. The two list loaders fetch rows through
 * the application's connection. Each count method calls one loader and tallies the rows whose
 * answer_status matches a fixed phrase, ignoring case. Store errors are printed and leave the list
 * empty, so the counts then read 0.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class AnswerBookInfo extends ActiveRecordBase {

	/**
	 * IsUnique marks question_id as the key that identifies a record among mapped rows.
	 */
	@ModelMapper(IsUnique = true, JsonKey = "question_id")
	public int question_id = 0;
	@ModelMapper(JsonKey = "question")
	public String question = "";
	@ModelMapper(JsonKey = "your_answer")
	public String your_answer = "";
	@ModelMapper(JsonKey = "answer_status")
	public String answer_status = "";
	@ModelMapper(JsonKey = "correct_answer")
	public String correct_answer = "";
	@ModelMapper(JsonKey = "qimage")
	public String question_graph = "";
	@ModelMapper(JsonKey = "answer_description")
	public String answer_description = "";
	@ModelMapper(JsonKey = "aimage")
	public String answer_graph = "";
	@ModelMapper(JsonKey = "chapter_no")
	public String Chapter_No = "";
	@ModelMapper(JsonKey = "question_no")
	public int question_no = 0;
	
	/**
	 * aimage and quiz_id have no ModelMapper annotation; quiz_id is the value both loaders filter
	 * on.
	 */
	public String aimage = "";
	public int quiz_id = 0;
	/**
	 * Loads every AnswerBookInfo row, then keeps those whose quiz_id matches; the list is empty
	 * when none match or the load fails.
	 */
	public static ArrayList<AnswerBookInfo> getAnswerBookListByQuizId(int quiz_id){
		ArrayList<AnswerBookInfo> m_list  = new ArrayList<AnswerBookInfo>();
		try {
			List<AnswerBookInfo> list = VelvoBexApplication.Connection().findAll(AnswerBookInfo.class);
			
			for (AnswerBookInfo a : list) {
				if(a.quiz_id == quiz_id)
					m_list.add(a);
			}
					
			
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return m_list;
		
	}
	/**
	 * Chapter number comes first, then quiz id; both are bound as strings to the Chapter_No and
	 * quiz_id columns in that order.
	 */
	public static ArrayList<AnswerBookInfo> getAnswerBookListByChapterId(int chap_no, int quiz_id){
		ArrayList<AnswerBookInfo> m_list  = new ArrayList<AnswerBookInfo>();
		try {
			
			List<AnswerBookInfo> list = VelvoBexApplication.Connection().find(AnswerBookInfo.class,
					CamelNotationHelper.toSQLName("Chapter_No") +"=? and " + CamelNotationHelper.toSQLName("quiz_id") + "=?",
					new String[]{String.valueOf(chap_no),String.valueOf(quiz_id)});	
			// A null or empty result keeps the new empty list, so callers never get null.
			if (list != null && list.size() > 0) {
				m_list = new ArrayList<AnswerBookInfo>(list);
			}
					
			
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return m_list;
		
	}
	

	/**
	 * The test id is used as the quiz id. With statuses "Correct answered", "wrong ANSWERED" and
	 * "Correct answered", this returns 2.
	 */
	public static int getTotalCorrect(int test_id){
		ArrayList<AnswerBookInfo> m_list = getAnswerBookListByQuizId(test_id);
		ArrayList<AnswerBookInfo> m_answerArray = new ArrayList<AnswerBookInfo>();
		for (AnswerBookInfo a : m_list) {
			if(a.answer_status.equalsIgnoreCase("Correct answered"))
				m_answerArray.add(a);
		}
		return m_answerArray.size();
	}
	public static int getTotalWrong(int test_id){
		ArrayList<AnswerBookInfo> m_list = getAnswerBookListByQuizId(test_id);
		ArrayList<AnswerBookInfo> m_answerArray = new ArrayList<AnswerBookInfo>();
		for (AnswerBookInfo a : m_list) {
			if(a.answer_status.equalsIgnoreCase("Wrong answered"))
				m_answerArray.add(a);
		}
		return m_answerArray.size();
	}
	public static int getTotalMissed(int test_id){
		ArrayList<AnswerBookInfo> m_list = getAnswerBookListByQuizId(test_id);
		ArrayList<AnswerBookInfo> m_answerArray = new ArrayList<AnswerBookInfo>();
		for (AnswerBookInfo a : m_list) {
			if(a.answer_status.equalsIgnoreCase("Not answered"))
				m_answerArray.add(a);
		}
		return m_answerArray.size();
		
	}
	/**
	 * The arguments are taken as (test_id, chap_no) but passed to the loader as (chap_no,
	 * test_id); keep this order when editing.
	 */
	public static int getTotalCorrectByChap(int test_id, int chap_no){
		ArrayList<AnswerBookInfo> m_list = getAnswerBookListByChapterId(chap_no, test_id);
		ArrayList<AnswerBookInfo> m_answerArray = new ArrayList<AnswerBookInfo>();
		for (AnswerBookInfo a : m_list) {
			if(a.answer_status.equalsIgnoreCase("Correct answered"))
				m_answerArray.add(a);
		}
		return m_answerArray.size();
		
	}
	public static int getTotalWrongByChap(int test_id, int chap_no){
		ArrayList<AnswerBookInfo> m_list = getAnswerBookListByChapterId(chap_no, test_id);
		ArrayList<AnswerBookInfo> m_answerArray = new ArrayList<AnswerBookInfo>();
		for (AnswerBookInfo a : m_list) {
			if(a.answer_status.equalsIgnoreCase("Wrong answered"))
				m_answerArray.add(a);
		}
		return m_answerArray.size();
	}
	public static int getTotalMissedByChap(int test_id, int chap_no){
		ArrayList<AnswerBookInfo> m_list = getAnswerBookListByChapterId(chap_no, test_id);
		ArrayList<AnswerBookInfo> m_answerArray = new ArrayList<AnswerBookInfo>();
		for (AnswerBookInfo a : m_list) {
			if(a.answer_status.equalsIgnoreCase("Not answered"))
				m_answerArray.add(a);
		}
		return m_answerArray.size();
		
	}
	
	
}
