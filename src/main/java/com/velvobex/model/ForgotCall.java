/*
 * Sends a forgot-password request for a username and reports the service result to a
 * caller-supplied delegate. A response without an error goes to CallSuccessfully, while a response
 * error or a transport failure goes to CallFailedWithError.
 */
package com.velvobex.model;

import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;

public class ForgotCall {
    /**
     * This field is static and read when the response arrives, so a later load replaces the
     * delegate that any request still pending will notify.
     */
    public static ModelDelegates.CallDelegate m_delegate = null;

    public static void load(String username, ModelDelegates.CallDelegate del) throws Exception {

        if (del == null) {
            throw new Exception("Delegate could not be null.");
        }

        m_delegate = del;

        ServiceHelper helper = new ServiceHelper("forgot-password");
        helper.addParam("username", username);

        helper.call(new ServiceHelper.ServiceHelperDelegate() {
            @Override
            public void CallFinish(ServiceResponse res) {
                if (!res.isError()) {
                    m_delegate.CallSuccessfully(res);
                } else {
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
