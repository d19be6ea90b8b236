/*
 * Loads the chapters of one subject for a ModelDelegate. It reads stored rows filtered by subject
 * id first. When nothing is stored or the data is stale, it calls the load-chapters service with
 * the user's standard, class and the subject id. Replies arrive in CallFinish or CallFailure,
 * which report to the delegate that load saved. Unlike the calendar and chat lists, CallFinish
 * clears nothing before saving, so parsed chapters are added to the store through isExists and
 * save.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ChapterInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterList extends BaseModel<ChapterInfo> implements ServiceHelper.ServiceHelperDelegate
{
	private ModelDelegates.ModelDelegate<ChapterInfo> m_delegate = null;
	public ChapterList()
	{
		super(ChapterInfo.class);
	}
	public void load(ModelDelegates.ModelDelegate<ChapterInfo> delegate,int SubjectId) throws Exception
	{
		if (delegate == null) throw new Exception("Delegate can not be null.");
		m_delegate = delegate;
		
		//load from database
		loadFromDB(SubjectId);
		// The freshness test from shouldLoadNewData is not tied to SubjectId; only the query in
		// loadFromDB is. If no rows match, m_modelList keeps whatever this instance held before.
		if (m_modelList != null && !shouldLoadNewData()) m_delegate.ModelLoaded(m_modelList);
		else if(NetworkConnectivity.isConnected())
		{	
			UserInfo info = UserInfo.getUser();
			ServiceHelper helper = new ServiceHelper("load-chapters");
			helper.addParam("standard_id",info.StandardId);
			helper.addParam("class_id",info.ClassId);
			helper.addParam("subject_id",SubjectId);
		    helper.call(this);
		}
		else m_delegate.ModelLoadFailedWithError("Please check your internet connection");
	}
	
	public void loadFromDB(int SubjectId)
	{
		try
		{
			// The column name comes from CamelNotationHelper and the id is bound as a query
			// argument, e.g. subject 7 binds "7".
			List<ChapterInfo> list = VelvoBexApplication.Connection().find(ChapterInfo.class,CamelNotationHelper.toSQLName("Subject_id")+"=?",new String[]{ String.valueOf(SubjectId)});
			if(list!=null && list.size()>0) 
				m_modelList = new ArrayList<ChapterInfo>(list);
		}
		catch (Exception e)
		{
			Utils.LogException(e);
		}
	}
	
	public static void clearDB()
	{
		ChapterList list = new ChapterList();
		list.ClearDB(ChapterInfo.class);
	}

	@Override
	public void CallFinish(ServiceResponse res) 
	{
		// Replaced before parsing, so a service error leaves this instance holding an empty list.
		m_modelList = new ArrayList<ChapterInfo>();
		try
		{
			if (!res.isError())
			{
				JSONObject root = new JSONObject(res.RawResponse);
				JSONArray chapterList = root.getJSONArray("ChapterList");
				for (int i = 0; i < chapterList.length(); i++)
				{
					JSONObject data = chapterList.getJSONObject(i);
					if(data != null)
					{
						JSONObject chapter = data.getJSONObject("Data");
						ModelMapHelper<ChapterInfo> mapper = new ModelMapHelper<ChapterInfo>();
						ChapterInfo info = mapper.getObject(ChapterInfo.class, chapter);
			
						if(info != null)
						{
							try {
								info = isExists(info);
								info.save();
							} 
							catch (ActiveRecordException e) 
							{
								e.printStackTrace();
							}
							m_modelList.add(info);
						}
					}
				}
				updateCurrentTimestampLoaded();
			}
			else
			{
				if (m_delegate != null) m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
				return;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Reached on success and after a parse error, when the delegate gets only the rows parsed
		// before the failure.
		if (m_delegate != null) m_delegate.ModelLoaded(m_modelList);
	}
	@Override
	public void CallFailure(String ErrorMessage) 
	{
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}
}
