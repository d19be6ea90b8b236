/*
 * Keeps a question of the day locally and fetches it from the load-qod service for the user's
 * standard, class and a given date. loadFromService passes this object as callback; CallFinish
 * maps the first response entry and stores it only when no question is stored yet, so deleteQOD
 * has to run first for a new one to replace the old. SaveQODToService reports the chosen answer
 * and time spent to a caller-supplied delegate.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapHelper;
import com.telvirix.modelmapper.ModelMapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionOfTheDay extends ActiveRecordBase implements ServiceHelper.ServiceHelperDelegate {

	@ModelMapper(JsonKey = "id")
	public int QODId=0;
	@ModelMapper(JsonKey = "quiz_date")
	public String QuizDate="";
	@ModelMapper(JsonKey = "question")
	public String Question="";
	@ModelMapper(JsonKey = "question_graph")
	public String Question_graph="";
	@ModelMapper(JsonKey = "option1")
	public String OptionOne="";
	@ModelMapper(JsonKey = "option2")
	public String OptionTwo="";
	@ModelMapper(JsonKey = "option3")
	public String OptionThree="";
	@ModelMapper(JsonKey = "option4")
	public String OptionFour="";
	@ModelMapper(JsonKey = "right_answer")	
	public String Right_answer="";
	@ModelMapper(JsonKey = "answer_given")
	public boolean answer_given=false;
	
	/**
	 * Not mapped from the response; starts at 0.
	 */
	public int selected_answer=0;
	
	public static QuestionOfTheDay getQOD(){
		
		try {
			// Returns the first stored row, or null when none exists or the query fails.
			List<QuestionOfTheDay> list = VelvoBexApplication.Connection().findAll(QuestionOfTheDay.class);
			if(list!=null && list.size()>0){
				return list.get(0);
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
		
		return null;
	}
	
	
	public void loadFromService(String date)
	{
		try {
			ServiceHelper helper=new ServiceHelper("load-qod");
			UserInfo info=UserInfo.getUser();
			helper.addParam("standard_id", info.StandardId);
			helper.addParam("class_id", info.ClassId);
			helper.addParam("quiz_date", date);
			helper.addParam("login_id", info.Login_Id);
			helper.call(this);
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}
	
	
	public static void deleteQOD(){
		try {
			List<QuestionOfTheDay> list = VelvoBexApplication.Connection().findAll(QuestionOfTheDay.class);
			// Deletes stored rows one at a time; a storage error stops the loop and is printed.
			for (QuestionOfTheDay questionOfTheDay : list) {
				questionOfTheDay.delete();
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void CallFinish(ServiceResponse res) {
		if(!res.isError())
		{
			try {
				JSONObject ResponseRoot = new JSONObject(res.RawResponse);
				JSONArray qodlist = ResponseRoot.getJSONArray("QODList");
				// Reads only the first QODList entry; an empty list or a missing Data key throws
				// and is logged, leaving storage unchanged.
				JSONObject qod_json =qodlist.getJSONObject(0).getJSONObject("Data");
				ModelMapHelper<QuestionOfTheDay> mapper = new ModelMapHelper<QuestionOfTheDay>();
				QuestionOfTheDay qod = mapper.getObject(QuestionOfTheDay.class, qod_json);
				QuestionOfTheDay dbObj = getQOD();
				// A fresh entity is filled through copyFrom rather than saving the mapped object
				// directly; when a question is already stored it is kept and the new one dropped.
				if(dbObj==null)
				{
					dbObj=VelvoBexApplication.Connection().newEntity(QuestionOfTheDay.class);
					dbObj.copyFrom(qod);
					dbObj.save();
				}
			} catch (Exception e) {
				Utils.LogException(e);
			}
		}
		
	}


	/**
	 * Failures are ignored; no caller is notified.
	 */
	@Override
	public void CallFailure(String ErrorMessage) {
		
	}
	
	public static void SaveQODToService(int qodId,int ansId,long duration,ServiceHelper.ServiceHelperDelegate del)
	{
		try {
			ServiceHelper helper=new ServiceHelper("save-qod");
			helper.addParam("student_id", UserInfo.getUser().Login_Id);
			helper.addParam("answer_id", ansId);
			helper.addParam("question_id", qodId);
			// The duration goes out as its decimal string, so 4500 is sent as "4500".
			helper.addParam("time_spent", String.valueOf(duration));
			helper.call(del);
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

}
