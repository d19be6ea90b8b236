/*
 * Loads the test papers for one subject, reusing stored TestPaperInfo rows only when they are
 * fresh and their first row carries the requested subject id, and otherwise calling
 * "load-testpapers" with the user's standard and class ids and the subject id. A successful
 * response clears the table before saving the new rows, so later calls compare against the subject
 * most recently fetched. CallFinish maps each TestPapersList entry's Data object, saves it and
 * reports the list to the delegate stored by load().
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.TestPaperInfo;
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

public class TestPaperList extends BaseModel<TestPaperInfo> implements ServiceHelper.ServiceHelperDelegate {

	private ModelDelegates.ModelDelegate<TestPaperInfo> m_delegate = null;

	public TestPaperList() {
		super(TestPaperInfo.class);
	}

	/**
	 * The delegate is required. Stored papers are returned only for the SubjectId they were
	 * loaded for. Without a connection the delegate gets an error.
	 */
	public void load(ModelDelegates.ModelDelegate<TestPaperInfo> delegate, int SubjectId) throws Exception {
		if (delegate == null) {
			throw new Exception("Delegate can not be null.");
		}
		m_delegate = delegate;

		loadFromDB();
		// Only the first row's Subject_id is checked, e.g. asking for subject 7 when the stored
		// rows were fetched for 5 sends a new request even if the data is fresh.
		if (m_modelList != null && !shouldLoadNewData() && m_modelList.size() > 0 && m_modelList.get(0).Subject_id == SubjectId) {
			m_delegate.ModelLoaded(m_modelList);
		} else {
			if (NetworkConnectivity.isConnected()) {
				UserInfo info = UserInfo.getUser();
				ServiceHelper helper = new ServiceHelper("load-testpapers");
				helper.addParam("standard_id", info.StandardId);
				helper.addParam("class_id", info.ClassId);
				helper.addParam("subject_id", SubjectId);
				helper.call(this);
			} else {
				m_delegate.ModelLoadFailedWithError("Please check your internet connection");
			}
		}
	}

	// override this method to define it's custom loading stuff.
	@Override
	public void loadFromDB() {
		try {
			// Reads every stored paper regardless of subject; the subject check is done by the
			// caller in load().
			List<TestPaperInfo> list = VelvoBexApplication.Connection().findAll(
					TestPaperInfo.class);
			if ((list != null) && (list.size() > 0)) {
				m_modelList = new ArrayList<TestPaperInfo>(list);
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	public static void clearDB() {
		TestPaperList list = new TestPaperList();
		list.ClearDB(TestPaperInfo.class);	
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		JSONObject obj;
		// Reset before the error check, so after a service error the list is empty.
		m_modelList = new ArrayList<TestPaperInfo>();
		try {
			if (!res.isError()) {
				clearDB();
				obj = new JSONObject(res.RawResponse);
				JSONArray testpapersList = obj.getJSONArray("TestPapersList");
				for (int i = 0; i < testpapersList.length(); i++) {
					JSONObject data = testpapersList.getJSONObject(i);
					if (data != null) {
						// An entry without a Data object throws and stops parsing, and the
						// delegate gets the papers collected before it.
						JSONObject testpaper = data.getJSONObject("Data");
						ModelMapHelper<TestPaperInfo> mapper = new ModelMapHelper<TestPaperInfo>();
						TestPaperInfo info = mapper.getObject(TestPaperInfo.class, testpaper);
						if (info != null) {
							try {
								// There is no isExists step here; the mapped object is saved as it
								// is, and a failed save is only printed.
								info.save();
							} catch (ActiveRecordException e) {
								e.printStackTrace();
							}
							m_modelList.add(info);
						}
					}
				}
				// Skipped when parsing throws, so a partial load does not mark the data as fresh.
				updateCurrentTimestampLoaded();
			} else {
				if (m_delegate != null) {
					m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
				}
				// Returning here prevents ModelLoaded from following the error report.
				return;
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
		// Throws NullPointerException if load() has not set the delegate.
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}

}
