/*
 * Requests the question-of-the-day winner for the user's login id from the qod-winner service and
 * forwards success or error to the caller's delegate.
 */
package com.velvobex.model;

import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;

public class QuizWinner {
	
	/**
	 * Static, so a call made before an earlier one answers sends both results to the newest
	 * delegate.
	 */
	public static ModelDelegates.CallDelegate m_delegate=null;
	
	public QuizWinner() {
	}
	
	public static void showResult(ModelDelegates.CallDelegate delegate)throws Exception{
		if(delegate==null)
		{
			throw new Exception("Delegate could not be null.");
		}
		m_delegate=delegate;
		
		UserInfo info=UserInfo.getUser();
		
		ServiceHelper helper=new ServiceHelper("qod-winner");
		helper.addParam("login_id", info.Login_Id);
		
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
