/*
 * Stores one test's score card figures, all as strings except the id and the limits, and adds up
 * per-chapter results from GraphChapterDetails. Each count helper (getTotalCorrect, getTotalWrong,
 * getTotalMissed) and each mark helper reloads the chapters for the test id and sums one field.
 * getAllTotal and getAllTotalMark then combine those sums, so each combined call runs three
 * separate chapter lookups. Mark sums are formatted with Locale.US to two decimals, which keeps a
 * dot as the separator whatever the device locale.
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
import java.util.Locale;

public class ScoreCardTestDetails extends ActiveRecordBase
{
	@ModelMapper(IsUnique=true, JsonKey="test_id")
	public int test_id = 0;

	@ModelMapper(JsonKey="test_title")
	public String test_title = "";
	
	@ModelMapper(JsonKey="question_limit")
	public int question_limit = 0;
	
	@ModelMapper(JsonKey="time_limit")
	public int time_limit = 0;
	
	/**
	 * The JSON key differs from the field name: my_score fills my_test_avg_score, and
	 * class_average_score fills class_test_avg_score below.
	 */
	@ModelMapper(JsonKey="my_score")
	public String my_test_avg_score = "";
	
	@ModelMapper(JsonKey="my_test_avg_score_percentage")
	public String my_test_avg_score_percentage = "";
	
	@ModelMapper(JsonKey="class_test_avg_score_percentage")
	public String class_test_avg_score_percentage = "";
	
	@ModelMapper(JsonKey="class_average_score")
	public String class_test_avg_score = "";
	
	@ModelMapper(JsonKey="my_test_avg_time")
	public String my_test_avg_time = "";
	
	@ModelMapper(JsonKey="class_test_avg_time")
	public String class_test_avg_time = "";
	
	@ModelMapper(JsonKey="overall_ranking")
	public String overAllRanking = "";
	
	@ModelMapper(JsonKey="highest_score")
	public String highest_score = "";
	
	
	@ModelMapper(JsonKey="lowest_score")
	public String lowest_score = "";
	
	public String subject = "";
	
	
	public static ScoreCardTestDetails getScoreCardTestDetailsByTestID(int id)
	{
		ScoreCardTestDetails details = null;
		
		try 
		{
			// Matches on the unique test_id column and returns the first hit, or null when nothing
			// matches or the lookup throws ActiveRecordException.
			List<ScoreCardTestDetails> list = VelvoBexApplication.Connection().find(ScoreCardTestDetails.class
					, CamelNotationHelper.toSQLName("test_id")+"=?", new String[] { String.valueOf(id) });
			
			if (list != null && list.size() > 0) 
			{
				return list.get(0);
			}
			
		} catch (ActiveRecordException e) {
			
			e.printStackTrace();
		}
		
		return details;
	}
	
	
	public static ScoreCardTestDetails getScoreCardTestDetails()
	{
		ScoreCardTestDetails details = null;
		
		try 
		{
			// Returns the first stored row whatever its test, or null when the table is empty.
			List<ScoreCardTestDetails> list = VelvoBexApplication.Connection().findAll(ScoreCardTestDetails.class);
			
			if (list != null && list.size() > 0) 
			{
				return list.get(0);
			}
			
		} catch (ActiveRecordException e) {
			
			e.printStackTrace();
		}
		
		return details;
	}
	
	
	public static int getTotalCorrect(int test_id)
	{
		ArrayList<GraphChapterDetails> m_chaps = GraphChapterDetails.getAllChaptersByTestId(test_id);
		// Sums the correct count across all chapters of the test; an empty chapter list gives 0.
		int c = 0;
		
		for (GraphChapterDetails gc : m_chaps) 
		{
			c = c + gc.correct;
		}
		
		return c;
	}
	
	
	public static int getTotalWrong(int test_id)
	{
		ArrayList<GraphChapterDetails> m_chaps = GraphChapterDetails.getAllChaptersByTestId(test_id);
		int c = 0;
		
		for (GraphChapterDetails gc : m_chaps) 
		{
			c = c + gc.wrong;
		}
		
		return c;
	}
	
	
	public static int getTotalMissed(int test_id)
	{
		ArrayList<GraphChapterDetails> m_chaps = GraphChapterDetails.getAllChaptersByTestId(test_id);
		int c = 0;
		
		for (GraphChapterDetails gc : m_chaps) 
		{
			c = c + gc.missed;
		}
		
		return c;
	}
	
	
	public static int getAllTotal(int test_id)
	{
		int c, w, m;
		// Each helper reloads the chapters, so this total reads them three times; for example, 8
		// correct, 3 wrong and 1 missed give 12.
		c = getTotalCorrect(test_id);
		w = getTotalWrong(test_id);
		m = getTotalMissed(test_id);
		
		return c + w + m;
	}
	
	public static String getTotalCorrectMark(int test_id)
	{
		
		ArrayList<GraphChapterDetails> m_sub = GraphChapterDetails.getAllChaptersByTestId(test_id);
		float c = 0;
		
		for (GraphChapterDetails gc : m_sub) 
		{
			// Utils.ConvertToFloat converts each chapter's correct_mark string before it is added;
			// chapters with "4.5" and "3" give "7.50".
			c = c + Utils.ConvertToFloat(gc.correct_mark);
		}
		
		return String.format(Locale.US, "%.2f", c);
	}
	
	public static String getTotalWrongMark(int test_id)
	{
		
		ArrayList<GraphChapterDetails> m_sub = GraphChapterDetails.getAllChaptersByTestId(test_id);
		float c = 0;
		
		for (GraphChapterDetails gc : m_sub) 
		{
			c = c + Utils.ConvertToFloat(gc.wrong_mark);
		}
		
		return String.format(Locale.US, "%.2f", c);
	}
	
	public static String getTotalMissedMark(int test_id)
	{
		
		ArrayList<GraphChapterDetails> m_sub = GraphChapterDetails.getAllChaptersByTestId(test_id);
		float c = 0;
		
		for (GraphChapterDetails gc : m_sub) 
		{
			c = c + Utils.ConvertToFloat(gc.missed_mark);
		}
		
		return String.format(Locale.US, "%.2f", c);
	}
	
	public static String getAllTotalMark(int test_id)
	{
		String c, w, m;
		float total;
		
		// Each sum comes back already rounded to two decimals, so the net mark is computed from
		// rounded values; for example, correct "12.50" and wrong "2.25" give "10.25".
		c = getTotalCorrectMark(test_id);
		w = getTotalWrongMark(test_id);
		m = getTotalMissedMark(test_id);
		// net mark: correct minus wrong; missed marks are not counted
		total = Utils.ConvertToFloat(c) - Utils.ConvertToFloat(w);
				 
		return String.format(Locale.US, "%.2f", total);
	}
	
	

}
