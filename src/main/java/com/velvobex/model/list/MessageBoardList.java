/*
 * Fetches message board entries for the user's class from the "message-board" service and stores
 * them. Each successful response replaces the whole table. load hands over stored rows when
 * present and shouldLoadNewData returns false, and otherwise requests the service. getMessages
 * returns a copy of the current list and reads the stored rows first when no list is held.
 */
package com.velvobex.model.list;

import com.velvobex.model.BaseModel;
import com.velvobex.model.MessageBoardInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardList extends BaseModel<MessageBoardInfo>
		implements ServiceHelper.ServiceHelperDelegate {

	private ModelDelegates.ModelDelegate<MessageBoardInfo> m_delegate = null;

	public MessageBoardList() {
		super(MessageBoardInfo.class);
	}

	public void load(ModelDelegates.ModelDelegate<MessageBoardInfo> delegate) throws Exception {
		if (delegate == null) {
			throw new Exception("Delegate can not be null.");
		}
		m_delegate = delegate;

		loadFromDB();

		if (m_modelList != null && !shouldLoadNewData()) {

			m_delegate.ModelLoaded(m_modelList);
		} else {
			if (NetworkConnectivity.isConnected()) {
				UserInfo userInfo = UserInfo.getUser();
				ServiceHelper ih = new ServiceHelper("message-board");
				ih.addParam("class_id", userInfo.ClassId);
				ih.addParam("student_id", userInfo.Login_Id);
				ih.call(this);
			}else
			{
				m_delegate.ModelLoadFailedWithError("Please check your internet connection");
			}
		}

	}

	/**
	 * This no-argument static method sits beside the inherited ClearDB(Class). It builds a fresh
	 * instance and passes it the model class.
	 */
	public static void ClearDB() {
		MessageBoardList messageBoardList = new MessageBoardList();
		messageBoardList.ClearDB(MessageBoardInfo.class);
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		m_modelList = new ArrayList<MessageBoardInfo>();
		try {
			if (!res.isError()) {

				// The table is emptied before parsing. If the JSON fails partway, the table holds
				// only the entries saved before the failure.
				ClearDB();

				JSONObject jsonObj = new JSONObject(res.RawResponse);
				JSONArray subjectList = jsonObj.getJSONArray("MessageList");

				for (int i = 0; i < subjectList.length(); i++) {

					JSONObject data = subjectList.getJSONObject(i);
					if (data != null) {
					JSONObject subject = data.getJSONObject("Data");
					ModelMapHelper<MessageBoardInfo> mapper = new ModelMapHelper<MessageBoardInfo>();
					MessageBoardInfo info = mapper.getObject(
							MessageBoardInfo.class, subject);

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
		// An empty response delivers an empty list. After an error response the delegate gets no
		// ModelLoaded call.
		if (m_delegate != null)
			m_delegate.ModelLoaded(m_modelList);
	}

	@Override
	public void CallFailure(String ErrorMessage) {
		m_delegate.ModelLoadFailedWithError(ErrorMessage);

	}
	
	public ArrayList<MessageBoardInfo> getMessages(){
		ArrayList<MessageBoardInfo> m_list = new ArrayList<MessageBoardInfo>();
		// If loadFromDB still leaves m_modelList null, the loop below throws NullPointerException.
		if(m_modelList == null)loadFromDB();
		// The items are copied into a new list, so changes a caller makes to the returned list do
		// not alter m_modelList. The items themselves are shared.
		for (MessageBoardInfo messageBoardInfo : m_modelList) {
			m_list.add(messageBoardInfo);
		}
		return m_list;
	}
}
