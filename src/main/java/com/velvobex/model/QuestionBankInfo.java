/*
 * Holds quiz questions mapped from response keys and reads them back from the local database,
 * either filtered by a quiz's chapters and subject or all at once.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class QuestionBankInfo extends ActiveRecordBase {

	@ModelMapper(JsonKey = "id", IsUnique = true)
	public int Que_id = 0;

	@ModelMapper(JsonKey = "question")
	public String Question = "";

	@ModelMapper(JsonKey = "option1")
	public String OptionOne = "";

	@ModelMapper(JsonKey = "option2")
	public String OptionTwo = "";

	@ModelMapper(JsonKey = "option3")
	public String OptionThree = "";

	@ModelMapper(JsonKey = "option4")
	public String OptionFour = "";

	@ModelMapper(JsonKey = "right_answer")
	public String Right_answer = "";

	@ModelMapper(JsonKey = "question_graph")
	public String question_graph = "";

	@ModelMapper(JsonKey = "question_type")
	public int question_type =0;

	@ModelMapper(JsonKey = "ul")
	public String ul = "";

	@ModelMapper(JsonKey = "ll")
	public String ll = "";
	
	@ModelMapper(JsonKey = "answer_id")
	public String User_Ans = "";
	
	@ModelMapper(JsonKey = "qimage")
	public String qimage = "";

	@ModelMapper(JsonKey = "chapter_no")
	public int Chapter_no = 0;

	@ModelMapper(JsonKey = "subject_id")
	public int Subject_id = 0;
	
	/**
	 * Not mapped from the response; starts false.
	 */
	public boolean isNumeric=false;
	

	public static ArrayList<QuestionBankInfo> getRandomQuestions(QuizInfo quiz) {
		ArrayList<QuestionBankInfo> questions = new ArrayList<QuestionBankInfo>();
		StringBuilder where_clause = new StringBuilder();
		// The chapter list is inserted as given inside IN (...), so chap_no "3,5" with subject_id
		// 7 yields a clause matching chapters 3 and 5 of subject 7.
		where_clause
				.append(CamelNotationHelper.toSQLName("Chapter_no"))
				.append(" IN (").append(quiz.chap_no).append(") AND ")
				.append(CamelNotationHelper.toSQLName("Subject_id"))
				.append("=").append(String.valueOf(quiz.subject_id));
		int limit = quiz.question_limit;
		try {
			List<QuestionBankInfo> list = VelvoBexApplication.Connection().find(QuestionBankInfo.class, where_clause.toString(), null);
			if(list!=null){
				// Takes rows in the order find returns them, with no shuffling here, up to
				// question_limit; rows with an empty Question are skipped, so 12 rows, a limit of
				// 10 and one blank among the first 10 give 9 questions.
				int ListSize = list.size() < limit ? list.size(): limit;
				for (int i = 0; i < ListSize; i++) {
					QuestionBankInfo info = list.get(i);
					if (info.Question.length() > 0)
						questions.add(info);
				}
			}
		} catch (Exception e) {
			// On any error the questions gathered so far, possibly none, are returned.
			Utils.LogException(e);
		}
		return questions;
	}
	
	public static ArrayList<QuestionBankInfo> getlinearQuestionlist(){
		ArrayList<QuestionBankInfo> questions = new ArrayList<QuestionBankInfo>();
		try {
			// Copies every stored question into a new list; an empty list comes back when none
			// exist or the query fails.
			List<QuestionBankInfo> list = VelvoBexApplication.Connection().findAll(QuestionBankInfo.class);
			if(list!=null && list.size()>0){
				questions=new ArrayList<QuestionBankInfo>(list);
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
		return questions;
	}

}
