/*
 * Loads the current user's classmates for a ModelDelegate, from stored rows when loadFromDB finds
 * them and they are fresh, otherwise from the get-class-mates service keyed by login id.
 * CallFinish runs clearDB, then maps each ClassMateList entry's Data object, saves it and collects
 * it; CallFailure passes the service message on. Both report to the delegate set by load, so load
 * must be called first.
 */
package com.velvobex.model.list;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ChatInfo;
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

public class ChatList extends BaseModel<ChatInfo> implements ServiceHelper.ServiceHelperDelegate
{
	private ModelDelegates.ModelDelegate<ChatInfo> m_delegate = null;
	public ChatList()
	{
		super(ChatInfo.class);
	}
	public void load(ModelDelegates.ModelDelegate<ChatInfo> delegate) throws Exception
	{
		if (delegate == null) throw new Exception("Delegate can not be null.");
		m_delegate = delegate;
		loadFromDB();
		// loadFromDB here is the inherited one; the cached branch needs it to leave m_modelList
		// non-null and needs shouldLoadNewData to report fresh data.
		if (m_modelList != null && !shouldLoadNewData()) m_delegate.ModelLoaded(m_modelList);
		else if(NetworkConnectivity.isConnected())
		{
			UserInfo info = UserInfo.getUser();
			ServiceHelper helper = new ServiceHelper("get-class-mates");
			helper.addParam("login_id",info.Login_Id);
		    helper.call(this);
		}
		else m_delegate.ModelLoadFailedWithError("Please check your internet connection");
	}
	
	public static void clearDB()
	{
		ChatList list = new ChatList();
		list.ClearDB(ChatInfo.class);
	}

	@Override
	public void CallFinish(ServiceResponse res) 
	{
		m_modelList = new ArrayList<ChatInfo>();
		try
		{
			if (!res.isError())
			{
				// clearDB has already run when a parse error is caught below, and the delegate
				// then gets only the rows parsed in this call.
				clearDB();
				JSONObject root = new JSONObject(res.RawResponse);
				JSONArray chatlist = root.getJSONArray("ClassMateList");
				for (int i = 0; i < chatlist.length(); i++)
				{
					JSONObject data = chatlist.getJSONObject(i);
					if(data != null)
					{
						JSONObject chat = data.getJSONObject("Data");
						ModelMapHelper<ChatInfo> mapper = new ModelMapHelper<ChatInfo>();
						ChatInfo info = mapper.getObject(ChatInfo.class, chat);
			
						if(info != null)
						{
							try {
								// The object returned by isExists is the one saved and listed, in
								// place of the freshly mapped one.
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
		// Reached on success and on a parse error, always with the list built in this call. A
		// service error returns above.
		if (m_delegate != null) m_delegate.ModelLoaded(m_modelList);
	}
	@Override
	public void CallFailure(String ErrorMessage) 
	{
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}
}
