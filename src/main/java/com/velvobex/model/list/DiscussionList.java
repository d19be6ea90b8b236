/*
 * Keeps one shared list of class discussions and answers filtered or sorted views of it. The list
 * is filled from the local store or from the load-discussions service, keyed by the user's class
 * id. m_mainlist is static, so every instance, the one returned by Instance and the static ClearDB
 * all read and replace the same list. m_delegate belongs to the instance whose load started the
 * request. CallFinish rebuilds the list and the stored discussions, and refills the stored
 * comments from each discussion's CommentList.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.CommentInfo;
import com.velvobex.model.DiscussionInfo;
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

public class DiscussionList extends BaseModel<DiscussionInfo> implements ServiceHelper.ServiceHelperDelegate
{
	private ModelDelegates.ModelDelegate<DiscussionInfo> m_delegate = null;
	private static volatile DiscussionList _instance = null;
	/**
	 * Shared across instances: Instance creates it empty, loadDiscussion and CallFinish replace
	 * it, and ClearDB sets it to null.
	 */
	private static ArrayList<DiscussionInfo> m_mainlist = null; 
	public DiscussionList()
	{
		super(DiscussionInfo.class);
	}
	public static DiscussionList Instance(){
		
		// The first call creates the instance and an empty shared list; later calls return the
		// same instance.
		if (_instance == null) 
        {
            synchronized (DiscussionList.class)
            {
                    _instance = new DiscussionList();
                    m_mainlist = new ArrayList<DiscussionInfo>();
            }
        }
        return _instance;
	}
	public void load(ModelDelegates.ModelDelegate<DiscussionInfo> delegate) throws Exception
	{ 
		if (delegate == null) throw new Exception("Delegate can not be null.");
		m_delegate = delegate;
		loadDiscussion();
		// Because Instance starts m_mainlist empty rather than null, fresh data with no stored
		// rows delivers an empty list instead of calling the service.
		if (m_mainlist != null && !shouldLoadNewData()) m_delegate.ModelLoaded(m_mainlist);
		else if(NetworkConnectivity.isConnected())
		{
			UserInfo info = UserInfo.getUser();
			ServiceHelper helper = new ServiceHelper("load-discussions");
			helper.addParam("class_id",info.ClassId);
		    helper.call(this);
		}
		else m_delegate.ModelLoadFailedWithError("Please check your internet connection");
	}
	
	public void loadDiscussion()
	{
		try
		{
			List<DiscussionInfo> list = VelvoBexApplication.Connection().findAll(DiscussionInfo.class);
			// The stored rows become m_mainlist, so a restarted app serves them while fresh.
			if(list!=null && list.size()>0)
				m_mainlist = new ArrayList<DiscussionInfo>(list);
		}
		catch (Exception e)
		{
			Utils.LogException(e);
		}
	}
	
	public DiscussionInfo getDiscussionFromDB(int DiscId)
	{
	    try
		{
			List<DiscussionInfo> list = VelvoBexApplication.Connection().findByColumn(DiscussionInfo.class, CamelNotationHelper.toSQLName("Discussion_ID"), String.valueOf(DiscId));
			// Returns the first row with that Discussion_ID, or null when none matches or the
			// query throws.
			if(list!=null && list.size()>0) return list.get(0);
		}
		catch (Exception e)
		{
			Utils.LogException(e);
		}
		return null;
	}

	public static void ClearDB()
	{
		DiscussionList list = new DiscussionList();
		list.ClearDB(DiscussionInfo.class);
		m_mainlist = null;
	}
	
	@Override
	public void CallFinish(ServiceResponse res) 
	{
		try
		{
			if (!res.isError())
			{
				// ClearDB nulls m_mainlist, so the list must be recreated right after it, before
				// any add.
				ClearDB();
				 m_mainlist = new ArrayList<DiscussionInfo>();
				// Comment rows are handled here, before the loop, so the comments saved below come
				// only from this reply.
				VelvoBexApplication.Connection().deleterecord(CommentInfo.class);
				JSONObject root = new JSONObject(res.RawResponse);
				JSONArray discussionlist = root.getJSONArray("DiscussionsList");
				for (int i = 0; i < discussionlist.length(); i++)
				{
					JSONObject data = discussionlist.getJSONObject(i);
					if(data != null)
					{
						JSONObject discussion = data.getJSONObject("Data");
						ModelMapHelper<DiscussionInfo> mapper = new ModelMapHelper<DiscussionInfo>();
						DiscussionInfo info = mapper.getObject(DiscussionInfo.class, discussion);
			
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
							m_mainlist.add(info);
						}
						// If the key is not an array here, getJSONArray throws and the remaining
						// discussions are skipped.
						if(discussion.has("CommentList"))
						{
							JSONArray comments = discussion.getJSONArray("CommentList");
							for(int j=0;j<comments.length();j++)
							{
								JSONObject comment = comments.getJSONObject(j);
								ModelMapHelper<CommentInfo> c_mapper = new ModelMapHelper<CommentInfo>();
								CommentInfo c_info = c_mapper.getObject(CommentInfo.class, comment);
								
								if(c_info != null)
								{
									try {
										// A failed comment save is ignored and the next comment is
										// tried.
										c_info.save();
									}
									catch (Exception e) 
									{
									}
								}
							}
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
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		// After a parse or database error the delegate still gets m_mainlist, holding only the
		// discussions added before the failure.
		if (m_delegate != null) m_delegate.ModelLoaded(m_mainlist);
	}
	@Override
	public void CallFailure(String ErrorMessage) 
	{
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}
	
	public ArrayList<DiscussionInfo> getdiscussionBysubject(String subject){
		ArrayList<DiscussionInfo> m_list = new ArrayList<DiscussionInfo>();
		// Requires m_mainlist to be non-null, which it is not after ClearDB until a load refills
		// it; the subject match ignores case.
		for(DiscussionInfo dis : m_mainlist)
			if(dis.Subject.equalsIgnoreCase(subject))
					m_list.add(dis);
		return m_list;
	}
	
	public ArrayList<DiscussionInfo> getdiscussionMostRecent(){
		// temp is m_mainlist itself, not a copy, so the sort reorders the shared list for every
		// later reader too.
		ArrayList<DiscussionInfo> temp = m_mainlist;
		Utils.Instance().sortDiscussionBydate(temp);
		return temp;
	}
	
	public ArrayList<DiscussionInfo> getDiscussionByComment(){
		// Also sorts the shared list in place; whichever of these two sorts ran last decides its
		// order.
		ArrayList<DiscussionInfo> temp = m_mainlist;
		Utils.Instance().sortbyCommentSize(temp);
		return temp;
	}
		
	public ArrayList<DiscussionInfo> getdiscussionByUserId(){
		UserInfo info = UserInfo.getUser();
		ArrayList<DiscussionInfo> m_list = new ArrayList<DiscussionInfo>();
		// Keeps only discussions whose Login_id matches the signed-in user's Login_Id.
		for(DiscussionInfo dis : m_mainlist)
			if(dis.Login_id == info.Login_Id)
					m_list.add(dis);
		return m_list;
	}
}
