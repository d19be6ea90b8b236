package com.velvobex.model;

import com.velvobex.model.helper.ServiceResponse;

import java.util.ArrayList;

/**
 * Callbacks through which models report the result of a load, save or service call.
 */
public class ModelDelegates {

	/**
	 * Result of a list load.
	 */
	public interface ModelDelegate<T> {
		public void ModelLoaded(ArrayList<T> list);

		public void ModelLoadFailedWithError(String error);
	}

	/**
	 * Result of a single-object load.
	 */
	public interface LoadModelDelegate<T> {
		public void ModelLoaded(T obj);

		public void ModelLoadFailedWithError(String error);
	}

	/**
	 * Result of sending an object to the service.
	 */
	public interface SaveDataDelegate<T> {
		public void DataSavedSuccessfully(T obj);

		public void DataSavedFailedWithError(String error);
	}

	public interface LoginDelegate {
		public void LoginDidSuccess();

		public void LoginFailedWithError(String error);
	}

	/**
	 * Raw reply of a service call.
	 */
	public interface CallDelegate {
		public void CallSuccessfully(ServiceResponse res);

		public void CallFailedWithError(String error);
	}

	/**
	 * Result of saving the answers of an MCQ test.
	 */
	public interface SaveMcqDelegate {
		public void SaveMcqSuccessfully(String successMessage);

		public void SaveMcqFailedWithError(String error);
	}

	/**
	 * Latest version published for the app.
	 */
	public interface VersionChecklDelegate {
		public void CallSuccessfully(int versionCode, String versionName, boolean forceUpdate);

		public void CallFailedWithError(String error);
	}
}
