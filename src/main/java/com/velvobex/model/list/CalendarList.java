/*
 * Loads the current user's calendar events for a ModelDelegate. It serves the stored rows when
 * loadFromDB finds them and shouldLoadNewData says they are still fresh, and otherwise calls the
 * calendar-events service. The service answers through CallFinish or CallFailure, which report to
 * the delegate that load stored, so load must run before either. CallFinish runs ClearDB, then
 * maps, saves and collects each EventList entry's Data object before handing the new list over.
 */
package com.velvobex.model.list;

import com.velvobex.model.BaseModel;
import com.velvobex.model.CalendarInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarList extends BaseModel<CalendarInfo> implements ServiceHelper.ServiceHelperDelegate
{
	private ModelDelegates.ModelDelegate<CalendarInfo> m_delegate = null;
	public CalendarList()
	{
		super(CalendarInfo.class);
	}
	public void load(ModelDelegates.ModelDelegate<CalendarInfo> delegate) throws Exception
	{
		if (delegate == null) throw new Exception("Delegate can not be null.");
		m_delegate = delegate;
		loadFromDB();
		if (m_modelList != null && !shouldLoadNewData()) m_delegate.ModelLoaded(m_modelList);
		else if(NetworkConnectivity.isConnected())
		{
			UserInfo info = UserInfo.getUser();
			ServiceHelper helper = new ServiceHelper("calendar-events");
			helper.addParam("login_id",info.Login_Id);
		    helper.call(this);
		}
		else m_delegate.ModelLoadFailedWithError("Please check your internet connection");
	}
	
	/**
	 * Static helper that builds a throwaway instance only to reach the inherited ClearDB(Class)
	 * overload for CalendarInfo.
	 */
	public static void ClearDB()
	{
		CalendarList list = new CalendarList();
		list.ClearDB(CalendarInfo.class);
	}

	@Override
	public void CallFinish(ServiceResponse res) 
	{
		// Reset first, so an error response leaves this instance with an empty list rather than
		// the cached one.
		m_modelList = new ArrayList<CalendarInfo>();
		try
		{
			if (!res.isError())
			{
				// ClearDB runs before the JSON is parsed, so it has already run when a malformed
				// reply is caught below.
				ClearDB();
				JSONObject root = new JSONObject(res.RawResponse);
				JSONArray calendarlist = root.getJSONArray("EventList");
				for (int i = 0; i < calendarlist.length(); i++)
				{
					JSONObject data = calendarlist.getJSONObject(i);
					if(data != null)
					{
						JSONObject calendar = data.getJSONObject("Data");
						ModelMapHelper<CalendarInfo> mapper = new ModelMapHelper<CalendarInfo>();
						CalendarInfo info = mapper.getObject(CalendarInfo.class, calendar);
			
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
		// Runs on success and after a parse error; an error response returns above.
		if (m_delegate != null) m_delegate.ModelLoaded(m_modelList);
	}
	@Override
	public void CallFailure(String ErrorMessage) 
	{
		// No null check: m_delegate is set by load, which throws on a null delegate before any
		// service call.
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}
}
