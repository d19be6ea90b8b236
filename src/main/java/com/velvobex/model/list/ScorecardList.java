/*
 * Loads score card details for one test, preferring stored rows for that test_id and otherwise
 * calling the "scorecard-1" service with the user's login id and the test id. load() stores the
 * delegate that both callbacks report through. On success CallFinish clears the test details and
 * graph chapter tables, maps the single TestDetails object, saves it, and passes any chapter data
 * to GraphChaptersList. getOverAllInfo is a separate static reader of every stored ScoreCardInfo
 * row.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.ScoreCardInfo;
import com.velvobex.model.ScoreCardTestDetails;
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

public class ScorecardList extends BaseModel<ScoreCardTestDetails> implements ServiceHelper.ServiceHelperDelegate {

	private ModelDelegates.ModelDelegate<ScoreCardTestDetails> m_delegate = null;

	public ScorecardList() {
		super(ScoreCardTestDetails.class);
	}

	public void load(int test_id, ModelDelegates.ModelDelegate<ScoreCardTestDetails> delegate) throws Exception {
		if (delegate == null) {
			throw new Exception("Delegate can not be null.");
		}
		m_delegate = delegate;

		// This loadFromDB sets m_modelList to null when the query returns no rows, so a list kept
		// from another test is not returned for this one.
		loadFromDB(test_id);
		if (m_modelList != null && !shouldLoadNewData()) {
			m_delegate.ModelLoaded(m_modelList);
		} else {
			if (NetworkConnectivity.isConnected()) {
				UserInfo info = UserInfo.getUser();
				ServiceHelper helper = new ServiceHelper("scorecard-1");
				helper.addParam("login_id", info.Login_Id);
				helper.addParam("test_id", test_id);
				helper.call(this);
			} else {
				m_delegate.ModelLoadFailedWithError("Please check your internet connection");
			}
		}
	}

	public void loadFromDB(int test_id) {
		try {
			List<ScoreCardTestDetails> list = VelvoBexApplication
					.Connection()
					.find(ScoreCardTestDetails.class,
							CamelNotationHelper.toSQLName("test_id") + "=?",
							new String[] { "" + test_id });
			if (list != null) {
				if (list.size() > 0) {
					m_modelList = new ArrayList<ScoreCardTestDetails>(list);
				} else {
					m_modelList = null;
				}
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	public static void clearDB() {
		ScorecardList list = new ScorecardList();
		list.ClearDB(ScoreCardTestDetails.class);
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		JSONObject obj;
		try {
			if (!res.isError()) {
				clearDB();
				GraphChaptersList.clearDB();
				m_modelList = new ArrayList<ScoreCardTestDetails>();
				obj = new JSONObject(res.RawResponse);
				// getJSONObject throws if TestDetails is absent; the catch below then still hands
				// the empty list to the delegate.
				JSONObject test_detail = obj.getJSONObject("TestDetails");

				ModelMapHelper<ScoreCardTestDetails> mapper = new ModelMapHelper<ScoreCardTestDetails>();
				ScoreCardTestDetails info = mapper.getObject(ScoreCardTestDetails.class, test_detail);
				if (info != null) {
					// A failed save is only printed, and the object is still added to the returned
					// list.
					try {
						info = isExists(info);
						info.save();
					} catch (ActiveRecordException e) {
						e.printStackTrace();
					}
					m_modelList.add(info);

					// Chapters are detected by a text search of the serialized object, so the key
					// name appearing anywhere inside it, even nested or as a value, triggers
					// parsing.
					if (test_detail.toString().contains("ChapterDetails")) {
						GraphChaptersList chaptersList = new GraphChaptersList();
						chaptersList.parseGraphChapters(test_detail, info.test_id);
					}
				}
				updateCurrentTimestampLoaded();
			} else {
				// There is no return after the error, so the delegate then also receives
				// ModelLoaded with m_modelList as loadFromDB left it, which may be null.
				if (m_delegate != null) {
					m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (m_delegate != null) {
			m_delegate.ModelLoaded(m_modelList);
		}
	}

	@Override
	public void CallFailure(String ErrorMessage) {
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}

	/**
	 * Copies every stored ScoreCardInfo row into a new list; on a database error, or a null result
	 * from findAll, it logs and returns the rows gathered so far, possibly none.
	 */
	public static ArrayList<ScoreCardInfo> getOverAllInfo() {
		ArrayList<ScoreCardInfo> m_list = new ArrayList<ScoreCardInfo>();
		try {
			List<ScoreCardInfo> list = VelvoBexApplication.Connection().findAll(ScoreCardInfo.class);
			for (ScoreCardInfo s : list) {
				m_list.add(s);
			}
			return m_list;
		} catch (Exception e) {
			Utils.LogException(e);
		}
		return m_list;
	}
}
