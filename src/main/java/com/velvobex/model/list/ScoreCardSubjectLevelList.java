/*
 * Loads subject-level score cards for the current user, returning rows stored in the local
 * database when they exist and are fresh, and otherwise calling the "scorecard-screen-1" service
 * with the user's login id. load() stores the delegate, and the service callbacks CallFinish and
 * CallFailure report through it, so load() must run before either callback fires. On a successful
 * response CallFinish clears this table and several related score card tables. It then rebuilds
 * the list from up to three optional response sections, saving each row and passing that section's
 * data to ScoreCardSubjectLevelDataList, and finally refreshes the load timestamp and reports the
 * list.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.ScoreCardInfo;
import com.velvobex.model.SubjectLevelScoreCard;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCardSubjectLevelList extends BaseModel<SubjectLevelScoreCard> implements
		ServiceHelper.ServiceHelperDelegate {

	/**
	 * Set by load() and read by the service callbacks; it stays null until load() has run.
	 */
	private ModelDelegates.ModelDelegate<SubjectLevelScoreCard> m_delegate = null;

	public ScoreCardSubjectLevelList() {
		super(SubjectLevelScoreCard.class);
	}

	public void load(ModelDelegates.ModelDelegate<SubjectLevelScoreCard> delegate) throws Exception {
		if (delegate == null) {
			throw new Exception("Delegate can not be null.");
		}
		m_delegate = delegate;

		// loadFromDB only assigns m_modelList when rows exist, so with an empty table the list
		// keeps its previous value and a fresh instance goes on to the network branch.
		loadFromDB();
		// Stored rows are returned only when present and shouldLoadNewData() says they are still
		// current; failing either check leads to a service request.
		if (m_modelList != null && !shouldLoadNewData()) {
			m_delegate.ModelLoaded(m_modelList);
		} else {
			if (NetworkConnectivity.isConnected()) {
				UserInfo info = UserInfo.getUser();
				// The result comes back through CallFinish or CallFailure on this object, which is
				// why it passes itself to call().
				ServiceHelper helper = new ServiceHelper("scorecard-screen-1");
				helper.addParam("login_id", info.Login_Id);
				helper.call(this);
			} else {
				m_delegate.ModelLoadFailedWithError("Please check your internet connection");
			}
		}
	}

	@Override
	public void loadFromDB() {
		// Database errors are logged and swallowed, leaving m_modelList unchanged.
		try {
			List<SubjectLevelScoreCard> list = VelvoBexApplication.Connection()
					.findAll(SubjectLevelScoreCard.class);
			if ((list != null) && (list.size() > 0)) {
				m_modelList = new ArrayList<SubjectLevelScoreCard>(list);
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}
	
	/**
	 * Creates a throwaway instance only to reach the inherited ClearDB for the score card table.
	 */
	public static void clearDB() {
		ScoreCardSubjectLevelList list = new ScoreCardSubjectLevelList();
		list.ClearDB(SubjectLevelScoreCard.class);
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		JSONObject main;
		try {
			if (!res.isError()) {
				// Tables are cleared before parsing, so if the JSON fails to parse afterwards, the
				// tables stay empty and the delegate still gets the empty list built below.
				clearDB();
				ScorecardTestDetailsList.clearDB();
				GraphChaptersList.clearDB();
				ScoreCardSubjectLevelDataList.clearDB();
				VelvoBexApplication.Connection().delete(ScoreCardInfo.class);
				m_modelList = new ArrayList<SubjectLevelScoreCard>();
				main = new JSONObject(res.RawResponse);
				JSONObject flt = null;
				JSONObject aimt = null;
				JSONObject subject = null;
				ScoreCardSubjectLevelDataList datalist = new ScoreCardSubjectLevelDataList();
				// Each section is optional; a missing key leaves its variable null and that
				// section is skipped.
				if(main.has("section_1"))
					flt = main.getJSONObject("section_1");
				if(main.has("section_2"))
					aimt = main.getJSONObject("section_2");
				if (main.has("section_3"))
					subject = main.getJSONObject("section_3");
				if (flt != null) {
					ModelMapHelper<SubjectLevelScoreCard> flt_mapper = new ModelMapHelper<SubjectLevelScoreCard>();
					SubjectLevelScoreCard flt_info = flt_mapper.getObject(SubjectLevelScoreCard.class, flt);

					if (flt_info != null) {
						// The object returned by the inherited isExists is the one that is saved
						// and listed.
						flt_info = isExists(flt_info);
						flt_info.save();
						m_modelList.add(flt_info);
						// The first two sections share one data parser keyed by the row's Title,
						// while the third section uses parseDataforSubject.
						datalist.parseDataforfltandAimt(flt, flt_info.Title);
					}
				}

				if (aimt != null) {
					ModelMapHelper<SubjectLevelScoreCard> aimt_mapper = new ModelMapHelper<SubjectLevelScoreCard>();
					SubjectLevelScoreCard aimt_info = aimt_mapper.getObject(SubjectLevelScoreCard.class, aimt);

					if (aimt_info != null) {
						aimt_info = isExists(aimt_info);
						aimt_info.save();
						m_modelList.add(aimt_info);
						datalist.parseDataforfltandAimt(aimt,aimt_info.Title);
					}
				}

				if (subject != null) {

					ModelMapHelper<SubjectLevelScoreCard> subject_mapper = new ModelMapHelper<SubjectLevelScoreCard>();
					SubjectLevelScoreCard subject_info = subject_mapper.getObject(SubjectLevelScoreCard.class, subject);

					if (subject_info != null) {
						subject_info = isExists(subject_info);
						subject_info.save();
						m_modelList.add(subject_info);
						datalist.parseDataforSubject(subject, subject_info.Title);
					}
				}
				// Reached only when every step succeeds; an exception jumps past it, so the
				// timestamp is not refreshed on a partial load.
				updateCurrentTimestampLoaded();
			} else {
				if (m_delegate != null) {
					m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
				}
				// Returning here stops the delegate from also receiving ModelLoaded after the
				// error.
				return;
			}
		} catch (JSONException e) {
			// Parse and save errors are only printed, and control still reaches ModelLoaded with
			// whatever sections were added before the failure.
			e.printStackTrace();
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		if (m_delegate != null) {
			m_delegate.ModelLoaded(m_modelList);
		}
	}

	@Override
	public void CallFailure(String ErrorMessage) {
		// Relies on load() having run; with m_delegate still null this throws
		// NullPointerException.
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}
}
