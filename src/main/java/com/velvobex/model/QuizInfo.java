/*
 * Describes a quiz as a stored record mapped from response keys, plus local-only fields for its
 * chosen chapters and download state. Static helpers look a quiz up or update it by scanning all
 * stored quizzes for a matching id and saving the first match.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class QuizInfo extends ActiveRecordBase {

	@ModelMapper(JsonKey = "id", IsUnique = true)
	public int id=0;

	@ModelMapper(JsonKey = "test_title")
	public String test_title="";

	@ModelMapper(JsonKey = "instructions")
	public String instructions = "";

	@ModelMapper(JsonKey = "question_limit")
	public int question_limit=0;

	@ModelMapper(JsonKey = "time_limit")
	public String time_limit="";

	@ModelMapper(JsonKey = "standard_id")
	public int standard_id=0;

	@ModelMapper(JsonKey = "subject_id")
	public int subject_id=0;

	@ModelMapper(JsonKey = "class_id")
	public int class_id=0;

	@ModelMapper(JsonKey = "add_date")
	public String add_date="";

	@ModelMapper(JsonKey = "tags")
	public String tags="";

	@ModelMapper(JsonKey = "test_type")
	public int test_type=0;

	@ModelMapper(JsonKey = "standard")
	public int standard=0;

	@ModelMapper(JsonKey = "subject")
	public String subject = "";

	@ModelMapper(JsonKey = "student_appear")
	public boolean StudentAppear = false;

	@ModelMapper(JsonKey = "completed")
	public int completed = 0;
	
	
	/**
	 * chap_no, DownLoaded, downloadTime and isinOfflineMode have no ModelMapper key; the first
	 * three are set through the updateQuizinfo helpers.
	 */
	public String chap_no = "";
	
	public boolean DownLoaded=false;
	
	public long downloadTime=0;
	
	public boolean isinOfflineMode = false;
	/**
	 * Splits chap_no on commas and converts each part with Utils.ConvertToInt, so "3,5,8" gives
	 * [3, 5, 8]; an empty chap_no gives an empty list.
	 */
	public ArrayList<Integer> getChapterNumbers(){
		ArrayList<Integer> chapters=new ArrayList<Integer>();
		if(chap_no.length()>0){
			String[] arr = chap_no.split(",");
			for (String ch : arr) {
				chapters.add(Utils.ConvertToInt(ch));
			}
			return chapters;
		}
		return chapters;
	}
	
	public static void updateQuizinfo(String chapnumbers,int id){
		try {
			// Saves the comma-separated chapter list on the first quiz whose id matches; no match
			// changes nothing.
			List<QuizInfo> lst = VelvoBexApplication.Connection().findAll(QuizInfo.class);
			for (QuizInfo quizInfo : lst) {
				if(quizInfo.id==id)
				{
					quizInfo.chap_no=chapnumbers;
					quizInfo.save();
					break;
				}
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Records download state and time on the first quiz whose id matches; no match changes
	 * nothing, and a storage error is only printed.
	 */
	public static void updateQuizinfo(boolean download,  long time,int id){
		try {
			List<QuizInfo> lst = VelvoBexApplication.Connection().findAll(QuizInfo.class);
			for (QuizInfo quizInfo : lst) {
				if(quizInfo.id==id){
					quizInfo.DownLoaded=download;
					quizInfo.downloadTime=time;
					quizInfo.save();
					break;
				}
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}
	
	public static QuizInfo getquizeByid(long id) {
		
		QuizInfo info = null;
		try {
			// Looks up by the connection's record id, whereas getQuizeByQuizId matches the mapped
			// id field; returns null when the lookup throws.
			info = VelvoBexApplication.Connection().findByID(QuizInfo.class, id);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public static QuizInfo getQuizeByQuizId(int id){
		QuizInfo info = null;
		try {
			List<QuizInfo> list = VelvoBexApplication.Connection().findAll(QuizInfo.class);
			if(list!=null && list.size()>0){
				for (QuizInfo quizInfo : list) {

					// Logs every comparison until a match is found.
					Utils.LogInfo("QUIZ ID : "+String.valueOf(id)+" != DB QUIZ ID : " +String.valueOf(quizInfo.id));
					if(quizInfo.id==id){
						info=quizInfo;
						break;
					}
				}
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return info;
	}
		
	
}
