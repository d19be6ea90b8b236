/*
 * Sends locally stored SyncData records to the server from a background task, one POST per record,
 * and deletes each record after a non-error response. One shared instance is reached through
 * Instance(). A static running flag stops a second run from starting until the current one
 * finishes, and an optional delegate is told when a run ends. For successful save-mcq records it
 * also asks QuizList to load, using values parsed from that record's parameters.
 */
package com.telvirix.syncdata;

import android.os.AsyncTask;

import app.tga.VelvoBexApplication;

import com.velvobex.model.AnswerInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.QuizInfo;
import com.velvobex.model.SyncData;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.velvobex.model.list.QuizList;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class SyncProcess {

	/**
	 * Volatile so the double-checked locking in Instance() publishes a fully built object to other
	 * threads.
	 */
	private static volatile SyncProcess _instance = null;
	private static volatile boolean m_isRunning = false;
	private SyncProcessDelegate m_delegate = null;
	/**
	 * Shared across records: each save-mcq record overwrites these as its parameters are parsed,
	 * and its success callback reads them.
	 */
	int  quiz_type_for_mcq_only = 0;
	int subject_id = 0; 
	public interface SyncProcessDelegate {
		public void syncProcessCompleted();
	}

	private SyncProcess() {

	}

	/**
	 * The lock is taken only while no instance exists, and the inner check stops two threads that
	 * both saw null from creating two.
	 */
	public static SyncProcess Instance() {
		if (_instance == null) {
			synchronized (SyncProcess.class) {
				if (_instance == null) {
					_instance = new SyncProcess();
					m_isRunning = false;
				}
			}
		}
		return _instance;
	}

	public void startSyncProcess() {
		if (!m_isRunning)
			startSyncProcess(null);

	}

	/**
	 * A call made while a run is in progress is ignored, delegate included.
	 */
	public void startSyncProcess(SyncProcessDelegate _delegate) {

		if (!m_isRunning) {
			m_delegate = _delegate;
			Syncing m_synctask = new Syncing();
			m_synctask.execute();

		}

	}
	public void SaveAnswer() {
		try {
			List<AnswerInfo> m_list= VelvoBexApplication.Connection().findAll(AnswerInfo.class);
			if(m_list != null) {
			m_list.size();
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}
	class Syncing extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// onPreExecute runs inside execute(), so the flag is set before startSyncProcess
			// returns, and a second call from the main thread does nothing.
			m_isRunning = true;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				final List<SyncData> lst =VelvoBexApplication
						.Connection().findAll(SyncData.class);

				for (final SyncData syncData : lst) {

					// each pending record is sent with its own parameters only
					ArrayList<String> param = new ArrayList<String>();

					// Example: "subject_id=7##quiz_type=2" becomes two parameters, and for
					// save-mcq it sets subject_id to 7 and quiz_type_for_mcq_only to 2 (the text
					// after the first "=").
					String[] s = syncData.params.split("##");

					for (int i = 0; i < s.length; i++) {
						
						param.add(s[i]);
						if(syncData.serviceMethod.equalsIgnoreCase("save-mcq")) {
							
						if(s[i].contains("quiz_type")) {
							quiz_type_for_mcq_only =	Utils.ConvertToInt(s[i].split("=")[1]);
						}
						
						if(s[i].contains("subject_id")) {
							subject_id =	Utils.ConvertToInt(s[i].split("=")[1]);
						}
						}
					}

					// Each record is posted to its own stored serviceMethod.
					ServiceHelper helper = new ServiceHelper(
							syncData.serviceMethod, ServiceHelper.RequestMethod.POST);
					helper.setParams(param);
					helper.call(new ServiceHelper.ServiceHelperDelegate() {

						@Override
						public void CallFinish(ServiceResponse res) {

							if (!res.isError) {
								
								// A record is removed only here, so one whose call fails stays
								// stored and is sent again on a later run.
								SyncData.deleteSyncInfo(syncData);
								
								if(syncData.serviceMethod.equalsIgnoreCase("save-mcq")) {
								
								QuizList lst = new QuizList();
								try {
									lst.load(0, 50, subject_id, quiz_type_for_mcq_only , false, new ModelDelegates.ModelDelegate<QuizInfo>() {
										
										
										@Override
										public void ModelLoaded(ArrayList<QuizInfo> list) {
											
										}
										
										@Override
										public void ModelLoadFailedWithError(String error) {
											
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
									
								}
							}

						}

						@Override
						public void CallFailure(String ErrorMessage) {

						}
					});

				}

			} catch (ActiveRecordException e) {
				// If reading the stored records fails, nothing is sent, but onPostExecute still
				// clears the running flag.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clearing the flag lets the next startSyncProcess begin a new run.
			m_isRunning = false;
			if (m_delegate != null)
				m_delegate.syncProcessCompleted();
			super.onPostExecute(result);
		}
	}

}
