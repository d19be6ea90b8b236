/*
 * Record for one test inside a subject-level score card, with scores and totals held as strings
 * and counts as ints. getInfobyTestId looks a row up by its id column and returns the first match.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.modelmapper.ModelMapper;

import java.util.List;

public class SubjectLevelScoreCardData extends ActiveRecordBase 
{
	
	public String Title = "";
	
	@ModelMapper(JsonKey="id")
	public int id = 0;
	
	@ModelMapper(JsonKey="test_title")
	public String test_title = "";
	
	@ModelMapper(JsonKey="quiz_type")
	public int quiz_type = 0;
	
	@ModelMapper(JsonKey="total_marks")
	public String total_marks = "";
	
	@ModelMapper(JsonKey="score")
	public String score = "";
	
	@ModelMapper(JsonKey="completed")
	public int completed = 0;
	
	@ModelMapper(JsonKey="subject")
	public String subject = "";
	
	@ModelMapper(JsonKey="total_tests")
	public int total_tests = 0;
	
	
	public static SubjectLevelScoreCardData getInfobyTestId(int id)
	{
		try 
		{
			List<SubjectLevelScoreCardData> lst = VelvoBexApplication.Connection().find(SubjectLevelScoreCardData.class, 
					CamelNotationHelper.toSQLName("id")+"=?", new String[]{String.valueOf(id)});
			
			if(lst != null && lst.size() > 0)
			{
				return lst.get(0);
			}
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		}
		
		// Reached when no row matches or the lookup threw ActiveRecordException, so callers must
		// handle null.
		return null;
	}

}
