/*
 * Loads the standards for the user's class, returning stored StandardsClassInfo rows when present
 * and fresh, and otherwise requesting "load-standards" with the class id. CallFinish and
 * CallFailure report through the delegate that load() stores. A successful response clears the
 * table, then each StandardList entry's Data object is mapped, saved and added to the list given
 * to the delegate.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.StandardsClassInfo;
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

public class StandardsList extends BaseModel<StandardsClassInfo> implements ServiceHelper.ServiceHelperDelegate {

	/**
	 * Set by load() and used by both service callbacks.
	 */
	private ModelDelegates.ModelDelegate<StandardsClassInfo> m_delegate = null;

	public StandardsList() {
		super(StandardsClassInfo.class);
	}

	public void load(ModelDelegates.ModelDelegate<StandardsClassInfo> delegate) throws Exception {
		if (delegate == null) {
			throw new Exception("Delegate can not be null.");
		}
		m_delegate = delegate;

		loadFromDB();
		// Stored rows are used only when present and shouldLoadNewData() reports them current;
		// otherwise a request is made.
		if (m_modelList != null && !shouldLoadNewData()) {
			m_delegate.ModelLoaded(m_modelList);
		} else {
			if (NetworkConnectivity.isConnected()) {
				UserInfo info = UserInfo.getUser();
				ServiceHelper helper = new ServiceHelper("load-standards");
				helper.addParam("class_id", info.ClassId);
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
			List<StandardsClassInfo> list = VelvoBexApplication.Connection().findAll(
					StandardsClassInfo.class);
			// An empty table leaves m_modelList as it was, so a fresh instance falls through to
			// the network.
			if ((list != null) && (list.size() > 0)) {
				m_modelList = new ArrayList<StandardsClassInfo>(list);
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}
	
	public static void clearDB() {
		StandardsList list = new StandardsList();
		list.ClearDB(StandardsClassInfo.class);
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		JSONObject obj;
		// The list is reset before the error check, so after a service error m_modelList is empty.
		m_modelList = new ArrayList<StandardsClassInfo>();
		try {
			if (!res.isError()) {
				clearDB();
				obj = new JSONObject(res.RawResponse);
				JSONArray standardList = obj.getJSONArray("StandardList");
				// An entry without a Data object throws and ends parsing; rows saved before it
				// stay, and the delegate receives the partial list.
				for (int i = 0; i < standardList.length(); i++) {
					JSONObject data = standardList.getJSONObject(i);
					if (data != null) {
						JSONObject standard = data.getJSONObject("Data");
						ModelMapHelper<StandardsClassInfo> mapper = new ModelMapHelper<StandardsClassInfo>();
						StandardsClassInfo info = mapper.getObject(StandardsClassInfo.class, standard);
						if (info != null) {
							try {
								info = isExists(info);
								// A failed save is only printed; the object is still added to the
								// list.
								info.save();
							} catch (ActiveRecordException e) {
								e.printStackTrace();
							}
							m_modelList.add(info);
						}
					}
				}
				// Skipped when parsing throws, so a partial load does not count as fresh.
				updateCurrentTimestampLoaded();
			} else {
				if (m_delegate != null) {
					m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
				}
				// Returning here stops ModelLoaded from following the error report.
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
		// Relies on load() having set the delegate; otherwise this throws NullPointerException.
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
	}

}
