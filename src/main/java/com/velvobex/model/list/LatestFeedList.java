/*
 * Keeps the latest feed items for the current user's class, read from the stored table or from the
 * "latest-feeds" service in pages set by start and limit. load checks the stored rows first.
 * CallFinish maps the Data object of each FeedList entry, saves it, collects it into a fresh
 * m_modelList and records the load time. getLatestFeedBySubjectId filters the in-memory list by
 * subject.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.LatestFeedInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.SubjectInfo;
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

public class LatestFeedList extends BaseModel<LatestFeedInfo> implements
		ServiceHelper.ServiceHelperDelegate {

	private ModelDelegates.ModelDelegate<LatestFeedInfo> m_delegate = null;

	public LatestFeedList() {
		super(LatestFeedInfo.class);
	}

	public void load(int start, int limit, boolean isFromMore,
			ModelDelegates.ModelDelegate<LatestFeedInfo> delegate) throws Exception {
		if (delegate == null) {
			throw new Exception("Delegate can not be null.");
		}
		m_delegate = delegate;

		loadFromDB();
		// Dropping the stored rows forces a paging request to the network even when fresh rows are
		// in the table.
		if(isFromMore)
		{
			m_modelList = null;
		}

		if (m_modelList != null && !shouldLoadNewData()) {

			m_delegate.ModelLoaded(m_modelList);
		} else {
			if (NetworkConnectivity.isConnected()) {
				UserInfo userInfo = UserInfo.getUser();
				ServiceHelper ih = new ServiceHelper("latest-feeds");
				ih.addParam("class_id", userInfo.ClassId);
				ih.addParam("student_id", userInfo.Login_Id);
				ih.addParam("start", start);
				ih.addParam("limit", limit);
				ih.call(this);
			}else
			{
				m_delegate.ModelLoadFailedWithError("Please check your internet connection");
			}
		}

	}

	/**
	 * Reads every stored feed row without filtering. An empty result leaves m_modelList unchanged.
	 */
	@Override
	public void loadFromDB() {
		try {

			List<LatestFeedInfo> list = VelvoBexApplication.Connection()
					.findAll(LatestFeedInfo.class);
			
			if (list != null && list.size() > 0) {
					m_modelList = new ArrayList<LatestFeedInfo>(list);
			}

		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	public static void clearDB() {
		LatestFeedList latestFeedList = new LatestFeedList();
		latestFeedList.ClearDB(LatestFeedInfo.class);
	}

	@Override
	public void CallFinish(ServiceResponse res) {

		// The list is replaced before the error check. An error response therefore leaves
		// m_modelList as an empty list.
		m_modelList = new ArrayList<LatestFeedInfo>();
		try {
			if (!res.isError()) {

				// Stored rows are not cleared first, as they are in LogBookList, so each saved
				// item joins those already in the table.
				JSONObject jsonObj = new JSONObject(res.RawResponse);
				JSONArray subjectList = jsonObj.getJSONArray("FeedList");

				for (int i = 0; i < subjectList.length(); i++) {

					JSONObject data = subjectList.getJSONObject(i);
					if (data != null) {
					// A missing Data key throws JSONException, which ends the loop. The items
					// already added are still delivered below.
					JSONObject subject = data.getJSONObject("Data");
					ModelMapHelper<LatestFeedInfo> mapper = new ModelMapHelper<LatestFeedInfo>();
					LatestFeedInfo info = mapper.getObject(
							LatestFeedInfo.class, subject);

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
				updateCurrentTimestampLoaded();
			} else {
				if (m_delegate != null)
					m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs on success and after a JSON failure, which gives an empty or partial list. An
		// error response returns above.
		if (m_delegate != null)
			m_delegate.ModelLoaded(m_modelList);
	}

	/**
	 * No null check is made here. load sets m_delegate before any request.
	 */
	@Override
	public void CallFailure(String ErrorMessage) {
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}

	public ArrayList<LatestFeedInfo> getLatestFeedBySubjectId(
			ArrayList<SubjectInfo> subjectInfos, String selectedSubject) {

		// This needs m_modelList filled by load or loadFromDB first, because iterating a null list
		// throws NullPointerException.
		int subjectid = SubjectList.getSubjectIdbySubject(subjectInfos,
				selectedSubject);
		ArrayList<LatestFeedInfo> m_list = new ArrayList<LatestFeedInfo>();
		for (LatestFeedInfo c : m_modelList) {
			if (c.Subject_Id == subjectid ) {
				m_list.add(c);
			}
		}
		return m_list;
	}

}
