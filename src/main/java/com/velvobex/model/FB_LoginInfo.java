/*
 * Performs a social-login exchange with the "fb-call" service using a preset fb_username. On
 * success it replaces the locally stored user with the one parsed from the reply. One shared
 * instance holds the delegate and serves as the service callback. fb_username must be set before
 * authenticate, and only the most recent delegate gets the result.
 */
package com.velvobex.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.tga.VelvoBexApplication;

import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;

public class FB_LoginInfo implements ServiceHelper.ServiceHelperDelegate {
	/**
	 * Being volatile lets the double-checked creation in Instance publish a fully built object to
	 * other threads.
	 */
	private static volatile FB_LoginInfo _instance = null;
	public String fb_username = "";

	SharedPreferences settings;
	public ModelDelegates.LoginDelegate m_loginDelegate = null;

	public static FB_LoginInfo Instance() {
		if (_instance == null) {
			synchronized (FB_LoginInfo.class) {
				if (_instance == null) {
					_instance = new FB_LoginInfo();
				}
			}
		}
		return _instance;
	}

	public void authenticate(ModelDelegates.LoginDelegate delegate) throws Exception {
		if (delegate == null)
			throw new Exception("Delegate could not be null.");

		// Overwrites any earlier delegate, so a second authenticate before a reply arrives
		// redirects the first reply too.
		m_loginDelegate = delegate;
		ServiceHelper helper = new ServiceHelper("fb-call");
		settings = PreferenceManager
				.getDefaultSharedPreferences(VelvoBexApplication
						.getContext());
		helper.addParam("fb_id", fb_username);
		helper.call(this);
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		if (!res.isError) {
			// Any occurrence of "error" in the raw text, even inside a field value, is reported as
			// "Record Not Found".
			if (res.RawResponse.contains("error"))
				m_loginDelegate.LoginFailedWithError("Record Not Found");
			else {
				UserInfo user = UserInfo.parse(res.RawResponse);
				user.UserName = fb_username;

				// The existing stored user is deleted before the new one is saved, so at most one
				// user row comes from this path. Save failures are only printed, and success is
				// still reported.
				UserInfo existingUser = UserInfo.getUser();
				if (existingUser != null) {
					try {
						existingUser.delete();
					} catch (ActiveRecordException e) {
						e.printStackTrace();
					}
				}

				try {
					user.save();
				} catch (ActiveRecordException e) {
					e.printStackTrace();
				}

				m_loginDelegate.LoginDidSuccess();
			}
		} else {
			m_loginDelegate.LoginFailedWithError(res.ErrorMessage);
		}
	}

	@Override
	public void CallFailure(String ErrorMessage) {
		m_loginDelegate.LoginFailedWithError(ErrorMessage);
	}
}
