/*
 * Gets the score card for one test, using stored rows when possible and otherwise the
 * "scorecard-2" service. load reads the rows for the test and hands them to the delegate when they
 * exist and shouldLoadNewData returns false. Otherwise it calls the service with this object as
 * callback. CallFinish deletes the stored record for the test, with its subject details, saves the
 * newly mapped TestDetails object and reports it. Test_id carries the requested id from load to
 * CallFinish, so load must run before the callback. getOverAllInfo is a separate static read of
 * every ScoreCardInfo row.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.FltScoreCardTestDetails;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.ScoreCardInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FLTScorecardList extends
		BaseModel<FltScoreCardTestDetails> implements
		ServiceHelper.ServiceHelperDelegate {

	private ModelDelegates.ModelDelegate<FltScoreCardTestDetails> m_delegate = null;
	/**
	 * Set by load and read in CallFinish to choose which stored rows to delete.
	 */
	int Test_id = 0;

	public FLTScorecardList() {
		super(FltScoreCardTestDetails.class);
	}

	public void load(int test_id,
			ModelDelegates.ModelDelegate<FltScoreCardTestDetails> delegate) throws Exception {
		if (delegate == null) {
			throw new Exception("Delegate can not be null.");
		}
		m_delegate = delegate;

		loadFromDB(test_id);
		// Assigned before the service call, so CallFinish sees the id of the request that produced
		// its response.
		Test_id = test_id;
		if (m_modelList != null && !shouldLoadNewData()) {

			m_delegate.ModelLoaded(m_modelList);
		} else {
			if (NetworkConnectivity.isConnected()) {
				UserInfo userInfo = UserInfo.getUser();
				ServiceHelper ih = new ServiceHelper("scorecard-2");
				ih.addParam("login_id", userInfo.Login_Id);
				ih.addParam("test_id", test_id);
				ih.call(this);
			}else
			{
				m_delegate.ModelLoadFailedWithError("Please check your internet connection");	
			}
		}
	}

	public void loadFromDB(int test_id) {
		List<FltScoreCardTestDetails> list;
		try {
			
			list = VelvoBexApplication
					.Connection()
					.find(FltScoreCardTestDetails.class,
							CamelNotationHelper.toSQLName("test_id")+"=?",
							new String[] { ""+test_id });
			// An empty result sets m_modelList to null, which makes load go to the network. A null
			// result leaves the old list unchanged.
			if (list != null) {
				if (list.size() > 0) {
					m_modelList = new ArrayList<FltScoreCardTestDetails>(list);
				} else {
					m_modelList = null;
				}
			}

		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	public static void clearDB() {
		FLTScorecardList scorecardObj = new FLTScorecardList();
		scorecardObj.ClearDB(FltScoreCardTestDetails.class);
	}

	// Deletes the first stored record for the test; returns true if one was deleted
	public static boolean ClearByTestId(int test_id) {
		boolean success = false;
		List<FltScoreCardTestDetails> list;
		try {
			list = VelvoBexApplication
					.Connection()
					.find(FltScoreCardTestDetails.class,
							CamelNotationHelper.toSQLName("test_id")+"=?",
							new String[] { ""+test_id });
			if (list != null && list.size() > 0) {
					FltScoreCardTestDetails model = list.get(0);
					model.delete();
					success = true;
			
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
		return success;

	}

	@Override
	public void CallFinish(ServiceResponse res) {
		try {
			if (!res.isError()) {

				// Subject details for the test are cleared only when a test detail row was
				// actually deleted.
				if(ClearByTestId(Test_id))
				{
					FLTScoreCardSubjectDetalsList.clearDBbytest_id(Test_id);
				}
				// The list is created before parsing, so a JSON failure further down still reaches
				// the ModelLoaded call below with an empty list.
				m_modelList = new ArrayList<FltScoreCardTestDetails>();

				JSONObject jsonObj = new JSONObject(res.RawResponse);
				JSONObject test_detail = jsonObj.getJSONObject("TestDetails");

				ModelMapHelper<FltScoreCardTestDetails> mapper = new ModelMapHelper<FltScoreCardTestDetails>();
				FltScoreCardTestDetails info = mapper.getObject(
						FltScoreCardTestDetails.class, test_detail);
				if (info != null)
				{
					try {
						info = isExists(info);
						info.save();
					} catch (ActiveRecordException e) {
						e.printStackTrace();
					}
					m_modelList.add(info);
					// This is a substring test on the whole object's text, as in
					// FLTScoreCardTestDetailsList.
					if (test_detail.toString().contains("SubjectDetails")) {
						FLTScoreCardSubjectDetalsList subjectDetailsList = new FLTScoreCardSubjectDetalsList();
						subjectDetailsList.parseGraphChapters(test_detail, info.test_id);
					}
				}

				updateCurrentTimestampLoaded();

			} else {
				// This branch does not return. If load had left stored rows in m_modelList, the
				// delegate also receives ModelLoaded with them below.
				if (m_delegate != null)
					m_delegate.ModelLoadFailedWithError(res.getErrorMessage());

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (m_delegate != null && m_modelList != null) {
			m_delegate.ModelLoaded(m_modelList);
		}
	}

	@Override
	public void CallFailure(String ErrorMessage) {
		// No null check is made here. m_delegate is always set by load before any request is sent.
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}

	public static ArrayList<ScoreCardInfo> getOverAllInfo() {
		ArrayList<ScoreCardInfo> m_list = new ArrayList<ScoreCardInfo>();
		try {
			List<ScoreCardInfo> list = VelvoBexApplication.Connection()
					.findAll(ScoreCardInfo.class);
			// Any failure, including a null result, is logged and returns the items collected so
			// far.
			for (ScoreCardInfo s : list) {
				m_list.add(s);
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
		return m_list;
	}
	
	
}
