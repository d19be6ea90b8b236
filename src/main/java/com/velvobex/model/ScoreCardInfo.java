/*
 * Holds a per-subject score card summary (subject name, total and completed test counts) and
 * offers two static lookups against the application's record store. getScoreCards returns every
 * stored ScoreCardInfo row. getScoreCardTestDetaibySubject returns the ScoreCardTestDetails rows
 * whose subject column matches. Both print and swallow ActiveRecordException and return an empty
 * list in that case.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class ScoreCardInfo extends ActiveRecordBase
{
	@ModelMapper(JsonKey="subject_name")
	public String subject_name = "";
	
	@ModelMapper(JsonKey="total_tests")
	public int total_tests = 0;
	
	@ModelMapper(JsonKey="completed")
	public int completed = 0;

	public String Title = "";
	
	
	
	public static ArrayList<ScoreCardTestDetails> getScoreCardTestDetaibySubject(String subject)
	{
		ArrayList<ScoreCardTestDetails> m_list = new ArrayList<ScoreCardTestDetails>();
		
		try 
		{
			// CamelNotationHelper derives the column name from "subject", and the value is bound
			// through the ? placeholder.
			List<ScoreCardTestDetails> list = VelvoBexApplication.Connection().find(
					ScoreCardTestDetails.class, CamelNotationHelper.toSQLName("subject")+"=?", new String[]{String.valueOf(subject)});
				
			for (ScoreCardTestDetails carddetails : list) 
			{
				m_list.add(carddetails);
			}
			
		} catch (ActiveRecordException e) {
			
			e.printStackTrace();
		}
		
		return m_list;
	}
	
	

	public static ArrayList<ScoreCardInfo> getScoreCards()
	{
		ArrayList<ScoreCardInfo> m_list = new ArrayList<ScoreCardInfo>();
		
		try {
			List<ScoreCardInfo> list = VelvoBexApplication.Connection().findAll(ScoreCardInfo.class);
			
			if (list != null && list.size() > 0) {
				m_list = new ArrayList<ScoreCardInfo>(list);
			}
			
		} catch (ActiveRecordException e) {
			
			e.printStackTrace();
		}
		
		return m_list;
	}
	
	
}
