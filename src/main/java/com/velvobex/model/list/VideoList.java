/*
 * Loads a chapter's videos for a ModelDelegate. It answers from the local VideoInfo table unless
 * that table is empty, bypassed, or shouldLoadNewData asks for fresh data; in those cases it calls
 * the "load-videos" service. load stores the delegate in m_delegate, and the service reply comes
 * back through CallFinish or CallFailure, which report to that delegate. CallFinish saves each
 * returned video before handing the full list over.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.VideoInfo;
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

public class VideoList extends BaseModel<VideoInfo> implements ServiceHelper.ServiceHelperDelegate{

	private ModelDelegates.ModelDelegate<VideoInfo> m_delegate = null;
	
	public VideoList() {
		super(VideoInfo.class);
	}
	
	/**
	 * Throws when delegate is null. start and limit reach only the network request, so the cached
	 * path returns every stored video of the chapter.
	 */
	public void load(int start , int limit,int chapter_id,boolean isFromMore,ModelDelegates.ModelDelegate<VideoInfo> delegate) throws Exception
	{
		if(delegate == null)
		{
			throw new Exception("Delegate can not be null.");
		}
		
		m_delegate = delegate;
		
		loadFromDB(chapter_id);
		
		// Dropping the cached list forces a network fetch for "more" requests.
		if(isFromMore)
			m_modelList = null;
		
		if(m_modelList != null && !shouldLoadNewData())
		{
			m_delegate.ModelLoaded(m_modelList);
		}
		else if (NetworkConnectivity.isConnected()) 
		{
			final ServiceHelper service = new ServiceHelper("load-videos");
			service.addParam("chapter_id", chapter_id);
			service.addParam("start", start);
			service.addParam("limit", limit);
			// Passes this as the callback, so results arrive in CallFinish or CallFailure.
			service.call(this);
		}
		else
		{
			m_delegate.ModelLoadFailedWithError("Please check your internet connection");
		}
	}
	/**
	 * Leaves m_modelList as it was when the query finds no rows or fails; errors are logged, not
	 * thrown.
	 */
	public void loadFromDB(int chap_id) 
	{
		try
		{
			final List<VideoInfo> list = VelvoBexApplication.Connection().findByColumn(VideoInfo.class, CamelNotationHelper.toSQLName("Chapter_id"),  String.valueOf(chap_id));
			if (list != null && list.size() > 0) {
				m_modelList = new ArrayList<VideoInfo>(list);
			}

		} catch (Exception e) 
		{
			Utils.LogException(e);
		}
	}
	/**
	 * A throwaway instance exists only to reach the inherited ClearDB for the VideoInfo table.
	 */
	public static void clearDB()
	{
		VideoList list = new VideoList();
		list.ClearDB(VideoInfo.class);
	}
	/**
	 * Runs the same query as loadFromDB without touching any instance. It returns an empty list,
	 * never null, when nothing is stored or the query fails.
	 */
	public static ArrayList<VideoInfo> getVideosByChapId(int chap_id)
	{
		ArrayList<VideoInfo>m_list = new ArrayList<VideoInfo>();
		try
		{
			final List<VideoInfo> list = VelvoBexApplication.Connection().findByColumn(VideoInfo.class, CamelNotationHelper.toSQLName("Chapter_id"),  String.valueOf(chap_id));
			if (list != null && list.size() > 0) {
				m_list = new ArrayList<VideoInfo>(list);
			}

		} catch (Exception e) 
		{
			Utils.LogException(e);
		}
		return m_list;
	}
	@Override
	public void CallFailure(String ErrorMessage) 
	{
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}

	@Override
	public void CallFinish(ServiceResponse res) 
	{
		// Replaced before parsing, so a parse failure hands ModelLoaded an empty or partial list.
		m_modelList = new ArrayList<VideoInfo>();
		try 
		{
			if(!res.isError())
			{
				final JSONArray videolist = new JSONObject(res.RawResponse).getJSONArray("VideoList");

				
				for(int i=0;i<videolist.length();i++)
				{
					final JSONObject data = videolist.getJSONObject(i);
					if (data != null) 
					{
						final JSONObject chapter = data.getJSONObject("Data");
						final ModelMapHelper<VideoInfo> mapper = new ModelMapHelper<VideoInfo>();
						
						VideoInfo info= mapper.getObject(VideoInfo.class, chapter);
						
						if (info != null) 
						{
							try
							{
								// if model already exists then return same object from local DB
								info = isExists(info);
								// save object in DB
								info.save();
							}
							catch(ActiveRecordException e) 
							{
								// A failed save is only printed; the item is still added to the
								// list.
								e.printStackTrace();
							}
							m_modelList.add(info);
						}
					}
				}
				// Reached only when every item parsed. A JSONException skips the timestamp but
				// still delivers whatever was built.
				updateCurrentTimestampLoaded();
			}
			else
			{
				if(m_delegate != null)
					m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
				// An error response ends here without calling ModelLoaded.
				return;
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}

		if(m_delegate != null)
			m_delegate.ModelLoaded(m_modelList);
	}

}
