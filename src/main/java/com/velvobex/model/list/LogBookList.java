/*
 * Fetches the answer log book for one quiz from the "logbook" service and caches it in a table
 * that holds one quiz at a time. The rows do not carry the quiz id, so the static loadedQuizId
 * records which quiz the table holds. load reuses the stored rows only when that id matches and
 * the data is fresh. quizid carries the requested id to CallFinish, which clears the table, saves
 * each AnswerList entry and then records the id.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.LogBookInfo;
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

public class LogBookList extends BaseModel<LogBookInfo> implements
		ServiceHelper.ServiceHelperDelegate {

	private ModelDelegates.ModelDelegate<LogBookInfo> m_delegate = null;
	/**
	 * Set only when a request is sent. CallFinish copies it into loadedQuizId.
	 */
	private int quizid = 0;
	// The quiz whose answers the table holds, since the rows do not name it.
	private static int loadedQuizId = 0;

	public LogBookList() {
		super(LogBookInfo.class);
	}

	/**
	 * Stored rows are returned only while fresh and loaded for the same QuizId.
	 */
	public void load(ModelDelegates.ModelDelegate<LogBookInfo> delegate,int QuizId) throws Exception {
		if (delegate == null) {
			throw new Exception("Delegate can not be null.");
		}
		m_delegate = delegate;

		loadFromDB();

		// For example, loadedQuizId starts at 0, so a first load(…, 7) goes to the network even if
		// rows remain in the table. After success it holds 7. A later call for 7 then reuses the
		// fresh rows, while a call for 8 fetches again.
		if (m_modelList != null && !shouldLoadNewData() && QuizId == loadedQuizId) {

			m_delegate.ModelLoaded(m_modelList);
		} else {
			if (NetworkConnectivity.isConnected()) {
				quizid = QuizId;
				UserInfo userInfo = UserInfo.getUser();
				ServiceHelper ih = new ServiceHelper("logbook");
				ih.addParam("login_id", userInfo.Login_Id);
				ih.addParam("quiz_id", QuizId);
				ih.call(this);
			}else
			{
				m_delegate.ModelLoadFailedWithError("Please check your internet connection");
			}
		}

	}

	@Override
	public void loadFromDB() {
		try {

			List<LogBookInfo> list = VelvoBexApplication.Connection()
					.findAll(LogBookInfo.class);
			
			if (list != null && list.size() > 0) {
				
				m_modelList = new ArrayList<LogBookInfo>(list);
			}

		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	public static void clearDB() {
		LogBookList logBookList = new LogBookList();
		logBookList.ClearDB(LogBookInfo.class);
	}

	@Override
	public void CallFinish(ServiceResponse res) {

		m_modelList = new ArrayList<LogBookInfo>();
		try {
			if (!res.isError()) {
				// Stored log book rows are cleared, so the table holds this quiz's answers only.
				clearDB();

				JSONObject jsonObj = new JSONObject(res.RawResponse);
				JSONArray subjectList = jsonObj.getJSONArray("AnswerList");

				for (int i = 0; i < subjectList.length(); i++) {

					JSONObject data = subjectList.getJSONObject(i);
					if (data != null) {
					JSONObject subject = data.getJSONObject("Data");
					ModelMapHelper<LogBookInfo> mapper = new ModelMapHelper<LogBookInfo>();
					LogBookInfo info = mapper.getObject(LogBookInfo.class,
							subject);

					if (info != null) {
						try {
							info = isExists(info);
							info.save();
						} catch (ActiveRecordException e) {
							e.printStackTrace();
						}
						m_modelList.add(info);
					}
					}

				}
				// This is reached only after every entry is processed. A JSON exception skips it
				// and the timestamp update, so the next load fetches again.
				loadedQuizId = quizid;
				updateCurrentTimestampLoaded();
			} else {
				if (m_delegate != null)
					m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a JSON failure the delegate receives the list empty or partly filled. An error
		// response returns above.
		if (m_delegate != null)
			m_delegate.ModelLoaded(m_modelList);
	}

	@Override
	public void CallFailure(String ErrorMessage) {
		// No null check is made here. load sets m_delegate before any request.
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}

}
