/*
 * Stores per-subject score-card rows for a test. parseGraphChapters maps each SubjectDetails
 * entry, derives the missed and wrong counts, tags the row with the test id and saves it.
 * clearDBbytest_id removes one stored row for a given test.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.FltScoreCardSubjectDetails;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FLTScoreCardSubjectDetalsList extends BaseModel<FltScoreCardSubjectDetails>
{
	public FLTScoreCardSubjectDetalsList()
	{
		super(FltScoreCardSubjectDetails.class);
	}
	
	public static void clearDB()
	{
		FLTScoreCardSubjectDetalsList list = new FLTScoreCardSubjectDetalsList();
		list.ClearDB(FltScoreCardSubjectDetails.class);
	}
	public static boolean clearDBbytest_id(int test_id){
		try
		{
			List<FltScoreCardSubjectDetails> list = VelvoBexApplication.Connection().find(FltScoreCardSubjectDetails.class,CamelNotationHelper.toSQLName("Test_Id")+"=?",new String[]{ ""+test_id});
			// Only the first matching row is deleted; true means one was found and deleted without
			// an exception, false means none matched or an error occurred.
			if(list!=null && list.size()>0) {
				FltScoreCardSubjectDetails info = list.get(0);
				info.delete();
				return true;
			}
		}
		catch (Exception e)
		{
			Utils.LogException(e);
		}
		return false;
	}
	
	public void parseGraphChapters(JSONObject obj,int test_id)
	{
		try
		{
			JSONArray TestDetails = obj.getJSONArray("SubjectDetails");
			for (int i = 0; i < TestDetails.length(); i++)
			{
				JSONObject deatil = TestDetails.getJSONObject(i);
				ModelMapHelper<FltScoreCardSubjectDetails> testdetailsmapper = new ModelMapHelper<FltScoreCardSubjectDetails>();
				FltScoreCardSubjectDetails subject = testdetailsmapper.getObject(FltScoreCardSubjectDetails.class, deatil);
				if(subject != null){
					// Derived counts, e.g. 50 questions, 40 attended and 32 correct give missed 10
					// and wrong 8.
					subject.missed =  subject.subject_questions - subject.attended; 
					subject.wrong = subject.attended - subject.correct;
					try
					{
						subject.Test_Id = test_id;
						subject = isExists(subject);
						subject.save();
					}
					catch (Exception e) 
					{
					}
				}
			}
		}
		catch (JSONException e)
		{
			// A JSON error stops the loop; subjects saved before it stay stored.
			e.printStackTrace();
		}
	}
}
