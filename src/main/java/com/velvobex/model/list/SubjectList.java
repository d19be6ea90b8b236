/*
 * Loads the subjects for the user's standard, using stored SubjectInfo rows when they exist and
 * are fresh and otherwise calling "load-subjects" with the standard id. A successful response
 * clears the table and is parsed entry by entry from each item's Data object into saved rows,
 * which then go to the delegate stored by load(). Static helpers read all stored subjects and look
 * up a subject id by name in a given list.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.SubjectInfo;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectList extends BaseModel<SubjectInfo> implements ServiceHelper.ServiceHelperDelegate {

	private ModelDelegates.ModelDelegate<SubjectInfo> m_delegate = null;

	public SubjectList() {
		super(SubjectInfo.class);
	}

	public void load(ModelDelegates.ModelDelegate<SubjectInfo> delegate) throws Exception {
		if (delegate == null) {
			throw new Exception("Delegate can not be null.");
		}
		m_delegate = delegate;

		// SubjectList has no loadFromDB of its own, so the inherited version decides what
		// m_modelList holds here.
		loadFromDB();
		if (m_modelList != null && !shouldLoadNewData()) {
			m_delegate.ModelLoaded(m_modelList);
		} else {
			if (NetworkConnectivity.isConnected()) {
				UserInfo info = UserInfo.getUser();
				ServiceHelper helper = new ServiceHelper("load-subjects");
				helper.addParam("standard_id", info.StandardId);
				helper.call(this);
			} else {
				m_delegate.ModelLoadFailedWithError("Please check your internet connection");
			}
		}
	}
	
	/**
	 * This static ClearDB shares its name with the inherited ClearDB(Class); the call inside
	 * resolves to the inherited overload by its argument.
	 */
	public static void ClearDB() {
		SubjectList list = new SubjectList();
		list.ClearDB(SubjectInfo.class);
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		JSONObject obj;
		// Reset before the error check, so after a service error the list is empty.
		m_modelList = new ArrayList<SubjectInfo>();
		try {
			if (!res.isError()) {
				SubjectList.ClearDB();
				obj = new JSONObject(res.RawResponse);
				JSONArray subjectList = obj.getJSONArray("SubjectList");
				// A missing Data object throws JSONException and ends the loop; subjects saved
				// before it remain and are reported.
				for (int i = 0; i < subjectList.length(); i++) {
					JSONObject data = subjectList.getJSONObject(i);
					if (data != null) {
						JSONObject subject = data.getJSONObject("Data");
						ModelMapHelper<SubjectInfo> subjects_mapper = new ModelMapHelper<SubjectInfo>();

						SubjectInfo info = subjects_mapper.getObject(SubjectInfo.class, subject);

						if (info != null) {
							try {
								info = isExists(info);
								// A failed save is only printed; the subject is still added to the
								// list.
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
				if (m_delegate != null) {
					m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
				}
				// Returning here keeps the delegate from also getting ModelLoaded after the error.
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

	/**
	 * Case-insensitive match on Subject returning the first hit's Subject_ID, e.g. "maths" matches
	 * "Maths"; returns 0 when nothing matches or the list is empty, and a null Subject in the list
	 * throws.
	 */
	public static int getSubjectIdbySubject(ArrayList<SubjectInfo> m_list, String subject) {
		int subId = 0;
		for (SubjectInfo s : m_list) {
			if (s.Subject.equalsIgnoreCase(subject)) {
				subId = s.Subject_ID;
				break;
			}
		}
		return subId;
	}

	/**
	 * Never returns null: the list is empty when the table has no rows or the query fails.
	 */
	public static ArrayList<SubjectInfo> getSubjects() {
		ArrayList<SubjectInfo> m_list = new ArrayList<SubjectInfo>();
		try {
			List<SubjectInfo> lst = VelvoBexApplication.Connection().findAll(SubjectInfo.class);
			if ((lst != null) && (lst.size() > 0))
				m_list = new ArrayList<SubjectInfo>(lst);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return m_list;

	}
}
