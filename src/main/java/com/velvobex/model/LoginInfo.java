/*
 * Runs sign-in for the app. The shared LoginInfo instance holds the entered credentials and a demo
 * flag, and authenticate sends either a login request or a demo request. The instance itself
 * receives the response through CallFinish or CallFailure. A successful response replaces the
 * stored UserInfo with the parsed one before the delegate is told of success. The password is sent
 * as a lowercase hex SHA-1 of a fixed prefix plus the password. SaveDemoData posts the demo
 * sign-up form separately and reports to its own delegate.
 */
package com.velvobex.model;

import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.NetworkConnectivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import org.json.JSONObject;

public class LoginInfo implements ServiceHelper.ServiceHelperDelegate {

    /**
     * volatile makes the double-checked creation in Instance publish a fully built object to other
     * threads.
     */
    private static volatile LoginInfo _instance = null;
    public String UserName = "";
    public String Password = "";
    public boolean isDemo;
    public ModelDelegates.LoginDelegate m_loginDelegate = null;

    /**
     * Uses double-checked locking: the second null test inside the lock stops two threads that
     * both saw null from creating two instances.
     */
    public static LoginInfo Instance() {
        if (_instance == null) {
            synchronized (LoginInfo.class) {
                if (_instance == null) {
                    _instance = new LoginInfo();
                }
            }
        }
        return _instance;
    }

    /**
     * Returns the hex digest of the prefixed password, or an empty string if SHA-1 or the
     * ISO-8859-1 charset is unavailable.
     */
    public String generateEncryptedPassword() {

        try {
            String concatedPwd = ("01rbwi81xwamt7208" + this.Password);
            return SHA1(concatedPwd);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    private String convertToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        Formatter fmt = new Formatter(sb);
        // %02x pads each byte to two digits, and Formatter treats negative bytes as unsigned, so a
        // 20-byte SHA-1 digest becomes 40 characters.
        for (byte b : data)
            fmt.format("%02x", b);
        return sb.toString();
    }

    private String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes every char as one byte, so text.length() matches the encoded byte
        // count.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Stores the delegate before checking connectivity, since both the offline branch and the
     * later response callbacks report through m_loginDelegate.
     */
    public void authenticate(ModelDelegates.LoginDelegate l_del) throws Exception {
        if (l_del == null) {
            throw new Exception("Delegate could not be null.");
        }

        this.m_loginDelegate = l_del;

        if (NetworkConnectivity.isConnected()) {
            if (!isDemo) {
                ServiceHelper helper = new ServiceHelper("login");
                helper.addParam("username", this.UserName);
                helper.addParam("password", this.generateEncryptedPassword());
                helper.call(this);
            } else {
                ServiceHelper helper = new ServiceHelper("demo_student");
                helper.addParam("user_type", "tga");
                helper.call(this);
            }

        } else {
            m_loginDelegate.LoginFailedWithError("Please check your internet connection");
        }
    }

    public void SaveDemoData(String name, String email, String phone, String purpose, final ModelDelegates.LoginDelegate delegate) {

        if (NetworkConnectivity.isConnected()) {
            // JSONObject.quote wraps each value in double quotes and escapes characters such as
            // quotes and backslashes, so the placeholders need no quotes of their own.
            String json = "{\"name\":%s,\"email\":%s,\"phone\":%s,\"purpose\":%s}";
            json = String.format(json, JSONObject.quote(name), JSONObject.quote(email), JSONObject.quote(phone), JSONObject.quote(purpose));

            ServiceHelper sh = new ServiceHelper("save-dummy-data", ServiceHelper.RequestMethod.POST);
            sh.addParam("json_data", json);

            sh.call(new ServiceHelper.ServiceHelperDelegate() {
                @Override
                public void CallFinish(ServiceResponse res) {
                    if (!res.isError()) {
                        UserInfo info = UserInfo.getUser();

                        if (info != null) {
                            // The flag is set on the stored user when one exists; success is still
                            // reported even if saving it throws.
                            info.isDataUpload = true;
                            try {
                                info.save();
                            } catch (ActiveRecordException e) {
                                e.printStackTrace();
                            }
                        }

                        delegate.LoginDidSuccess();
                    } else {
                        delegate.LoginFailedWithError("Please try Again.");
                    }
                }

                @Override
                public void CallFailure(String ErrorMessage) {
                    delegate.LoginFailedWithError(ErrorMessage);
                }
            });

        } else {
            delegate.LoginFailedWithError("Please check your internet connection");
        }
    }

    @Override
    public void CallFinish(ServiceResponse res) {
        if (!res.isError()) {
            // The entered credentials and the demo flag are copied onto the parsed user before it
            // is saved.
            UserInfo user = UserInfo.parse(res.RawResponse);
            user.UserName = this.UserName;
            user.Password = this.Password;

            // Any previously stored user is deleted first, so the newly saved one replaces it; a
            // failed delete or save is only logged, and success is still reported.
            UserInfo existingUser = UserInfo.getUser();
            if (existingUser != null) {
                try {
                    existingUser.delete();
                } catch (ActiveRecordException e) {
                    e.printStackTrace();
                }
            }

            try {
                user.isDemo = isDemo;
                user.save();
            } catch (ActiveRecordException e) {
                e.printStackTrace();
            }

            m_loginDelegate.LoginDidSuccess();
        } else {
            m_loginDelegate.LoginFailedWithError(res.getErrorMessage());
        }
    }

    @Override
    public void CallFailure(String ErrorMessage) {
        m_loginDelegate.LoginFailedWithError(ErrorMessage);
    }
}
