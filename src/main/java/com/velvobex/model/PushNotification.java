/*
 * Registers the device for push messages by sending the login id, registration id, IMEI and device
 * type Android to the push-notification service, then forwards the outcome to the caller's
 * delegate.
 */
package com.velvobex.model;

import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;

public class PushNotification {

	/**
	 * Static and shared by every call, so a second registration started before the first answers
	 * sends both results to the newer delegate.
	 */
	public static ModelDelegates.CallDelegate m_delegate=null;
	public PushNotification() {
	}
	
	public static void SaveRegistrationId(String registration_id,String imei,ModelDelegates.CallDelegate delegate)throws Exception{
		
		if(delegate==null)
		{
			throw new Exception("Delegate could not be null.");
		}
		m_delegate=delegate;
		
		UserInfo info=UserInfo.getUser();
		
		ServiceHelper helper=new ServiceHelper("push-notification");
		helper.addParam("login_id", info.Login_Id);
		helper.addParam("registration_id", registration_id);
		helper.addParam("imei_id", imei);
		helper.addParam("device_type", "Android");
		helper.call(new ServiceHelper.ServiceHelperDelegate() {
			
			@Override
			public void CallFinish(ServiceResponse res) {
				if(!res.isError())
				{
					m_delegate.CallSuccessfully(res);
				}
				else {
					m_delegate.CallFailedWithError(res.getErrorMessage());
				}
				
			}
			
			@Override
			public void CallFailure(String ErrorMessage) {
				m_delegate.CallFailedWithError(ErrorMessage);				
			}
		});
		
		
	}
 
}
