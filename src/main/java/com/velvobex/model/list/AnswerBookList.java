/*
 * Supplies the answer-book rows for one quiz to a ModelDelegate. It uses the local store when the
 * stored data is fresh and already holds that quiz, and otherwise calls the answer-book service.
 * load decides the source. When it goes to the network, CallFinish or CallFailure later answers
 * the same delegate, so load must run first to set m_delegate and quizid. CallFinish rebuilds
 * m_modelList from the reply, stamps every row with the remembered quiz id and saves it before
 * reporting.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.AnswerBookInfo;
import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerBookList extends BaseModel<AnswerBookInfo> implements ServiceHelper.ServiceHelperDelegate
{
	private ModelDelegates.ModelDelegate<AnswerBookInfo> m_delegate = null;
	/**
	 * Quiz id of the pending request, set by load just before the service call; CallFinish copies
	 * it onto every parsed row.
	 */
	private int quizid = 0;
	public AnswerBookList()
	{
		super(AnswerBookInfo.class);
	}
	public void load(ModelDelegates.ModelDelegate<AnswerBookInfo> delegate,int QuizId) throws Exception
	{
		if (delegate == null) throw new Exception("Delegate can not be null.");
		m_delegate = delegate;
		loadFromDB();
		// The cached path hands back every stored row, not only those of QuizId; the quiz check
		// only decides whether the store can be used at all. loadFromDB leaves m_modelList
		// unchanged when the table is empty.
		if (m_modelList != null && !shouldLoadNewData() && QuizIdisExists(QuizId)) m_delegate.ModelLoaded(m_modelList);
		else if(NetworkConnectivity.isConnected())
		{	quizid = QuizId;
			UserInfo info = UserInfo.getUser();
			ServiceHelper helper = new ServiceHelper("answer-book");
			helper.addParam("login_id",info.Login_Id); 
			helper.addParam("quiz_id",QuizId);
		    helper.call(this);
		}
		else m_delegate.ModelLoadFailedWithError("Please check your internet connection");
	}
	@Override
	public void loadFromDB()
	{
		try
		{
			List<AnswerBookInfo> list = VelvoBexApplication.Connection().findAll(AnswerBookInfo.class);
			if(list!=null && list.size()>0) 
				m_modelList = new ArrayList<AnswerBookInfo>(list);
			
		}
		catch (Exception e)
		{
			Utils.LogException(e);
		}
	}
	
	public static void clearDB()
	{
		AnswerBookList list = new AnswerBookList();
		list.ClearDB(AnswerBookInfo.class);
	}
	
	public boolean QuizIdisExists(int quiz_id){
		List<AnswerBookInfo> list;
		boolean yes = false;
		try {
			list = VelvoBexApplication.Connection().findAll(AnswerBookInfo.class);
			// Without braces, this condition guards the whole for loop, so a null or empty result
			// skips the scan and returns false, as does a database error.
			if(list!=null && list.size()>0) 
			
			for(AnswerBookInfo a  : list){
				if(a.quiz_id == quiz_id){
					yes = true;
					break;
				}
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return yes;
	}
	@Override
	public void CallFinish(ServiceResponse res) 
	{
		m_modelList = new ArrayList<AnswerBookInfo>();
		try
		{
			if (!res.isError())
			{
				JSONObject root = new JSONObject(res.RawResponse);
				JSONArray answerList = root.getJSONArray("AnswerList");
				// clearDB runs only after the reply parsed and held an AnswerList array, so a
				// malformed reply reaches the catch before it.
				clearDB();
				for (int i = 0; i < answerList.length(); i++)
				{
					JSONObject data = answerList.getJSONObject(i);
					if(data != null)
					{
						JSONObject answer = data.getJSONObject("Data");
						ModelMapHelper<AnswerBookInfo> mapper = new ModelMapHelper<AnswerBookInfo>();
						AnswerBookInfo info = mapper.getObject(AnswerBookInfo.class, answer);
			
						if(info!= null)
						{
							try {
								info = isExists(info);
								info.quiz_id = quizid;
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
			// A parse error reports failure here, so rows saved before it are stored but not
			// delivered.
			if (m_delegate != null) m_delegate.ModelLoadFailedWithError(e.getMessage());
			return;
		}
		if (m_delegate != null) m_delegate.ModelLoaded(m_modelList);
	}
	@Override
	public void CallFailure(String ErrorMessage) 
	{
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}
}
